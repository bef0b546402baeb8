/*
 * Drives a smaller home-screen widget that shows the remaining monthly data plan with a picture
 * chosen by how much of the plan is used. It uses the same single-subscriber EventBus hand-off as
 * the large widget, with the subscriber replaced on enable and on the custom test action. On each
 * EventRefreshToolsBarData event, onEvent stores the formatted amount and unit in static fields,
 * picks a state code from used versus total, and posts the code to handler. handleMessage then
 * calls updateWidget with that code, which rebuilds and replaces the whole widget view.
 */
package com.fentedex.netmaster.manager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;

import unnamed.NetworkUtils;
import unnamed.FileSizeFormatter;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.DataPlanCalculator;

public class AppWidgetProviderTwoManager extends AppWidgetProvider {

	/**
	 * Set in onEnabled and onReceive; onEvent does nothing while it is null.
	 */
	private Context context;
	/**
	 * Static, so the last computed amount and unit are shared by every provider object, including
	 * one created for a later broadcast.
	 */
	public static String dataAmount;
	public static String dataUnit;
	private static AppWidgetProviderTwoManager registeredInstance;

	/**
	 * Unregisters the previous instance, stores next and registers it unless it is null, so at
	 * most one object of this class is subscribed.
	 */
	private static void switchRegistration(AppWidgetProviderTwoManager next) {
		if (registeredInstance != null && EventBus.getDefault().isRegistered(registeredInstance)) {
			EventBus.getDefault().unregister(registeredInstance);
		}
		registeredInstance = next;
		if (next != null && !EventBus.getDefault().isRegistered(next)) {
			EventBus.getDefault().register(next);
		}
	}
	@Override
	public void onEnabled(Context context) {
		
		SharedPreferences serviceSharedPreferences = context.getSharedPreferences("com.powerwifi_pref", 0);
		SharedPreferences.Editor spEditor = serviceSharedPreferences.edit();
		// Marks the small widget as present; onDisabled clears the same key.
		spEditor.putBoolean("small_widget_creates", true);
		spEditor.commit();
		
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("桌面圆形widget-创建");
		FlurryAgent.onEndSession(context);
		super.onEnabled(context);
		
		// Registration happens before context is assigned; the null check in onEvent covers an
		// event that arrives in between.
		switchRegistration(this);
		
		this.context=context;
	}

	@Override
	public void onDisabled(Context context) {
		
		SharedPreferences serviceSharedPreferences = context.getSharedPreferences("com.powerwifi_pref", 0);
		SharedPreferences.Editor spEditor = serviceSharedPreferences.edit();
		spEditor.putBoolean("small_widget_creates", false);
		spEditor.commit();
		
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("桌面圆形widget-删除");
		FlurryAgent.onEndSession(context);
		
		super.onDisabled(context);
		
		switchRegistration(null);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Pushes the bare layout; text, picture and click target come from the next updateWidget.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.item_widgetflow);
		try {
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		} catch (Exception e) {
		}
	}
	
	/**
	 * DataPlan2
	 * @param remoteViews
	 */
	public void DataPlanSetting(RemoteViews remoteViews, Context context) {

		Intent mIntent = FamilyNavigator.getMainIntent(context, 3, true);
		mIntent.putExtra("NOTIFICATION_FLAG", "click_widget_data_plan_circle ");
		// Uses request code 6 with FLAG_UPDATE_CURRENT, so an existing matching PendingIntent
		// keeps its identity but takes this intent's extras.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 6, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.widget_data, mPendingIntent);
	}
	
	/**
	 * State codes travel as Message.what from onEvent through handler to updateWidget. 0 is also
	 * the default what of a new Message.
	 */
	private final int stateUnknown=0;
	private final int stateLow=1;
	private final int stateMid=2;
	private final int stateHigh=3;
	private final int stateOver=4;
	private final int stateNoSim=5;
	int defaultState=6;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this instance, so
	 * updateWidget runs on that thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Each recognised code is forwarded unchanged to updateWidget; any other what is
			// ignored.
			if(msg.what==stateUnknown){
				updateWidget(stateUnknown);
			}
			if(msg.what==stateLow){
				
				updateWidget(stateLow);
				
			}
			if(msg.what==stateMid){
				
				updateWidget(stateMid);
				
			}
			if(msg.what==stateHigh){
				
				updateWidget(stateHigh);
			}
			if(msg.what==stateOver){
				
				updateWidget(stateOver);
			}
			if(msg.what==stateNoSim){
				updateWidget(stateNoSim);
			}
		}		
	};
	
	
	
	//发布更新widget
	public void updateWidget(int id){

		// Every call builds the full view. Amount, unit, click target and a default prompt are set
		// first, then the switch picks visibility, picture and prompt for the state. A code with
		// no case keeps the defaults.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.item_widgetflow);
		ComponentName thisWidget = new ComponentName(context, AppWidgetProviderTwoManager.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The amount and unit are written in every state; the states that hide these views simply
		// leave the values invisible.
		views.setTextViewText(R.id.flow_num, ""+dataAmount);
		views.setTextViewText(R.id.flow_Unit, dataUnit);
		// The click target must be attached on every call because updateAppWidget replaces the
		// whole view.
		DataPlanSetting(views,context);
		views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_not_data));
		switch (id) {
		case stateNoSim:
			views.setViewVisibility(R.id.flow_num, View.GONE);
			views.setViewVisibility(R.id.flow_Unit, View.GONE);
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_not_sim_card));
			break;
		case stateUnknown:
			views.setViewVisibility(R.id.flow_num, View.GONE);
			views.setViewVisibility(R.id.flow_Unit, View.GONE);
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_not_data));
			break;
		case stateLow:
			views.setViewVisibility(R.id.flow_num, View.VISIBLE);
			views.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_remaining_data));
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
			
			break;
		case stateMid:
			views.setViewVisibility(R.id.flow_num, View.VISIBLE);
			views.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_two);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_remaining_data));
			
			break;
		case stateHigh:
			views.setViewVisibility(R.id.flow_num, View.VISIBLE);
			views.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_four);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_remaining_data));
			
			break;
		case stateOver:
			views.setViewVisibility(R.id.flow_num, View.GONE);
			views.setViewVisibility(R.id.flow_Unit, View.GONE);
			views.setImageViewResource(R.id.flow_mage, R.drawable.flow_there);
			views.setTextViewText(R.id.flow_num_up, context.getResources().getString(R.string.widget_above_quota));
			
			break;
		default:
			break;
		}
		try {
			// Replaces the view of every instance of this provider; exceptions are swallowed.
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (Exception e) {
		}
	}
	

	
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		super.onReceive(paramContext, paramIntent);
		
		this.context=paramContext;
		String action = paramIntent.getAction();
		// The custom action makes this new object the EventBus subscriber. getAction() is compared
		// directly, so the intent must carry an action.
		if (action.equals("com.fentedex.netmaster.ian.test")) {
			switchRegistration(this);
			
		}
	}

	/**
	 * Runs on the posting thread, so the chosen state is sent through handler and updateWidget
	 * runs on the handler's thread.
	 */
	public void onEvent(EventRefreshToolsBarData event){
		if(context!=null){
			
			DataPlanBean dataPlanData = DataPlanCalculator.getDataPlanData(context);
			long totalDataPlan=dataPlanData.getTotalDataPlan();
			long usedDataPlan=dataPlanData.getUsedDataPlan();
			
			Message msg=new Message();
			
			boolean simNormal = NetworkUtils.isSimNormal(context);
			
			if(!simNormal){
				msg.what=stateNoSim;
				handler.sendEmptyMessage(msg.what);
				
			}else{
				// The amount is formatted even when the total is -1, and updateWidget hides it in
				// that state. The unit is only updated for a real plan, so with no plan it keeps
				// its previous value.
				dataAmount = FileSizeFormatter.formatFileSize(context, totalDataPlan-usedDataPlan, false);
				if(totalDataPlan!=-1&&context!=null){
					dataUnit = FileSizeFormatter.getFileSizeUnit(context, totalDataPlan-usedDataPlan);
				}
				// Example with a total of 1000: used 0 to 250 gives stateLow (1000/4 = 250 by
				// integer division), 251 to 850 gives stateMid, 851 to 999 gives stateHigh, and
				// 1000 or more gives stateOver. Used -1 fails every range and lands on
				// stateUnknown. Any other value that matches no branch leaves what at its default
				// 0, which is also stateUnknown.
				if(totalDataPlan==-1){
					msg.what=stateUnknown;
				}else if(usedDataPlan>=0&&usedDataPlan<=totalDataPlan/4){
					msg.what=stateLow;
				}else if(usedDataPlan>totalDataPlan/4&&usedDataPlan<=(totalDataPlan*0.85)){
					msg.what=stateMid;
				}else if(usedDataPlan>(totalDataPlan*0.85)&&usedDataPlan<totalDataPlan){
					msg.what=stateHigh;
				}else if(usedDataPlan>=totalDataPlan&&usedDataPlan!=-1){
					msg.what=stateOver;
				}else if(usedDataPlan==-1){
					msg.what=stateUnknown;
				}
				
				handler.sendEmptyMessage(msg.what);
			}
		}
	}
}
