/*
 * Drives a home-screen app widget that shows upload and download speeds, the remaining monthly
 * data plan and a count of devices on the Wi-Fi network. It refreshes from EventBus events rather
 * than from onUpdate. Because the system can create a fresh provider object for each broadcast,
 * switchRegistration keeps one static instance subscribed, and onEnabled or the custom test action
 * in onReceive hand the subscription to the newest object after storing its Context.
 * onEvent(EventRefreshToolsBarData) derives the plan markers into dataAmount and dataUnit and then
 * calls updateWidget, while scan and connection events rebuild the device line. Each push is a
 * partial update, so it only changes the views it sets.
 */
package com.fentedex.netmaster.manager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;

import unnamed.NetworkUtils;
import unnamed.AppRunningUtils;
import unnamed.FileSizeFormatter;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.DataPlanCalculator;

public class AppWidgetProviderThreeManager extends AppWidgetProvider {

	/**
	 * Set by onEnabled and onReceive before this object is subscribed; updateWidget,
	 * showDeviceText and the event handlers all build RemoteViews and look up resources through
	 * it.
	 */
	private Context context;
	/**
	 * Written together by onEvent(EventRefreshToolsBarData) just before it calls updateWidget,
	 * which reads them; they hold the last computed plan state of this object.
	 */
	public String dataAmount,dataUnit;
	/**
	 * The one provider object currently subscribed to EventBus, kept static so that a later
	 * instance can unsubscribe the earlier one.
	 */
	private static AppWidgetProviderThreeManager registeredInstance;

	/**
	 * Moves the EventBus subscription from the stored instance to next, so only one object
	 * receives events and pushes updates; passing null just drops the subscription. The
	 * isRegistered checks avoid registering an object twice or unregistering one that was never
	 * registered.
	 */
	private static void switchRegistration(AppWidgetProviderThreeManager next) {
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
		
		// Records in shared preferences that the large widget exists; onDisabled writes false
		// under the same key.
		SharedPreferences serviceSharedPreferences = context.getSharedPreferences("com.powerwifi_pref", 0);
		SharedPreferences.Editor spEditor = serviceSharedPreferences.edit();
		spEditor.putBoolean("big_widget_creates", true);
		spEditor.commit();
		
		// Opens a short analytics session only to log the widget-created event, then closes it.
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("桌面蓝色widget-创建");
		FlurryAgent.onEndSession(context);
		
		this.context=context;
		
		// Registration comes after context is stored, so any event handled from here on can build
		// views.
		switchRegistration(this);
		
		this.context=context;
		// Reads the last sticky scan result so the device count shows at once instead of waiting
		// for the next scan event; a missing event or a null device list leaves the layout
		// default.
		EventScanWifiDeviceUpdate mEventScanWifiDeviceUpdate=EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
		if(mEventScanWifiDeviceUpdate!=null&&mEventScanWifiDeviceUpdate.devices!=null){
			
			
			String deviceText=context.getResources().getString(R.string.widget_equipment_number,mEventScanWifiDeviceUpdate.devices.size());
			showDeviceText(deviceText);
		}
		
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		
		SharedPreferences serviceSharedPreferences = context.getSharedPreferences("com.powerwifi_pref", 0);
		SharedPreferences.Editor spEditor = serviceSharedPreferences.edit();
		spEditor.putBoolean("big_widget_creates", false);
		spEditor.commit();
		
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("桌面蓝色widget-删除");
		FlurryAgent.onEndSession(context);
		
		super.onDisabled(context);
		
		// Drops the stored subscriber once the last widget is removed, so no later event tries to
		// update it.
		switchRegistration(null);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Pushes the bare layout with no click targets or text. The widget shows the layout
		// defaults until the next refresh event calls updateWidget.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.item_widgetflowthree);
		// Any exception from the widget manager is swallowed, leaving the widget as it was.
		try {
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		// Only this object is unregistered here; registeredInstance is not cleared.
		if(EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * networkSpeed
	 * @param remoteViews
	 */
	public void NetworkSpeed(RemoteViews remoteViews, Context context) {
		
		// A single PendingIntent is attached to both the lower area and the speed view, so a tap
		// on either opens the same screen; the NOTIFICATION_FLAG extra names this click.
		Intent it = FamilyNavigator.getNetworkSpeedIntent(context,true);
		it.putExtra("NOTIFICATION_FLAG", "click_widget_network_speed ");
		PendingIntent pi = PendingIntent.getActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK,it, Intent.FLAG_ACTIVITY_NEW_TASK);
		
			remoteViews.setOnClickPendingIntent(R.id.wet3_lyout_down, pi);
			remoteViews.setOnClickPendingIntent(R.id.widget_ws, pi);

	}
	
	/**
	 * DataPlanButton
	 * @param remoteViews
	 */
	public void DataPlanSetting(RemoteViews remoteViews, Context context) {
		
		// The same PendingIntent is attached to three views, so the whole data area works as one
		// tap target.
		Intent mIntent = FamilyNavigator.getMainIntent(context, 3,true);
		mIntent.putExtra("NOTIFICATION_FLAG", "click_widget_data_plan ");
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		remoteViews.setOnClickPendingIntent(R.id.lyout_widget, mPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.widget_data_font, mPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.widget_lt, mPendingIntent);
		
	}

	/**
	 * Network
	 * @param remoteViews
	 */
	public void Network(RemoteViews remoteViews, Context context) {
		
		// The device-list intent is attached to the upper area and the device view, so tapping
		// either opens it.
		Intent it = FamilyNavigator.getDevicesIntent(context, 6);
		it.putExtra("NOTIFICATION_FLAG", "click_widget_device_neo");
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		remoteViews.setOnClickPendingIntent(R.id.wet3_lyout_up, pi);
		remoteViews.setOnClickPendingIntent(R.id.widget_cw, pi);
	}
	
	
	//发布更新widget
	public void updateWidget(String pInfo,String fInfo,Context context){
		
		// A fresh RemoteViews is built on each call, so every click target and text this widget
		// needs is set again here; the three helper calls re-attach the PendingIntents before the
		// update is sent.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.item_widgetflowthree);
		
		ComponentName thisWidget = new ComponentName(context, AppWidgetProviderThreeManager.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		NetworkSpeed(views,context);//run
		DataPlanSetting(views,context);//set
		Network(views,context);//net
		
		views.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment));
		views.setTextViewText(R.id.widget_data_font, context.getResources().getString(R.string.widget_remaining_month_data));
		views.setTextViewText(R.id.tv_widget_three_up, pInfo);
		views.setTextViewText(R.id.tv_widget_three_down, fInfo);
		
		// Without a usable SIM the plan markers are ignored and only the no-SIM text shows. Each
		// branch sets the visibility of all three data views, so views from an earlier state do
		// not stay visible.
		boolean simNormal = NetworkUtils.isSimNormal(context);
		if(simNormal){
			// dataAmount carries markers set in onEvent. "-1" means no plan is set, which shows
			// the no-data text. "-2" means the plan is used up, which shows the above-quota text.
			// Any other value is the formatted remaining amount, shown with dataUnit.
			if(dataAmount.equals("-1")){
				views.setViewVisibility(R.id.tv_widget_three_data, View.GONE);
				views.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE);
				views.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);
				views.setTextViewText(R.id.tv_widget_three_data2, context.getResources().getString(R.string.widget_not_data));
			}else{
				if(dataAmount.equals("-2")){
					views.setViewVisibility(R.id.tv_widget_three_data, View.GONE);
					views.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE);
					views.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);
					views.setTextViewText(R.id.tv_widget_three_data2, context.getResources().getString(R.string.widget_above_quota));
				}else{
					views.setViewVisibility(R.id.tv_widget_three_unit, View.VISIBLE);
					views.setViewVisibility(R.id.tv_widget_three_data2, View.GONE);
					views.setViewVisibility(R.id.tv_widget_three_data, View.VISIBLE);
					views.setTextViewText(R.id.tv_widget_three_data, ""+dataAmount);
					views.setTextViewText(R.id.tv_widget_three_unit, dataUnit);
				}
			}
		}else{
			views.setViewVisibility(R.id.tv_widget_three_data, View.GONE);
			views.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE);
			views.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);
			views.setTextViewText(R.id.tv_widget_three_data2, context.getResources().getString(R.string.widget_not_sim_card));
		}

		try {
			// Targets every placed instance of this provider; partiallyUpdateAppWidget merges
			// these changes into the current views. Exceptions are swallowed.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		// super.onReceive dispatches the standard widget broadcasts to onEnabled, onUpdate,
		// onDeleted and onDisabled before the custom action is checked.
		super.onReceive(paramContext, paramIntent);
		
		// Stored on every broadcast, so the instance about to be registered has a Context.
		this.context=paramContext;
		String action = paramIntent.getAction();
		// The custom action re-subscribes this new object and repaints the device count from the
		// sticky scan event, as onEnabled does. getAction() is used directly, so the incoming
		// intent must carry an action.
		if (action.equals("com.fentedex.netmaster.ian.test")) {
			switchRegistration(this);
			
			EventScanWifiDeviceUpdate mEventScanWifiDeviceUpdate=EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
			if(mEventScanWifiDeviceUpdate!=null&&mEventScanWifiDeviceUpdate.devices!=null){
				
				String deviceText=paramContext.getResources().getString(R.string.widget_equipment_number,mEventScanWifiDeviceUpdate.devices.size());
				showDeviceText(deviceText);
			}
			
		}
	}
	
	/**
	 * Runs on the posting thread, following EventBus's onEvent naming. It reads the plan through
	 * context, so it relies on onEnabled or onReceive having set context on this object.
	 */
	public void onEvent(EventRefreshToolsBarData event){
		
		// The upload speed goes to tv_widget_three_up and the download speed to
		// tv_widget_three_down, each with a "/s" suffix.
		String pInfo = AppRunningUtils.formatDataUseSize(event.uploadSpeed)+"/s";
        String fInfo = AppRunningUtils.formatDataUseSize(event.downloadSpeed)+"/s";
        
        DataPlanBean dataPlanData = DataPlanCalculator.getDataPlanData(context);
		long totalDataPlan = dataPlanData.getTotalDataPlan();
		long usedDataPlan = dataPlanData.getUsedDataPlan();
		
		// Example: a total of 1000 with 400 used gives the formatted 600 in dataAmount. A total of
		// -1 gives the marker "-1", and 1000 or more used out of 1000 gives "-2". updateWidget
		// checks for these markers.
		if(totalDataPlan==-1){
			dataAmount="-1";
		}else{
			if(usedDataPlan>=totalDataPlan){
				dataAmount="-2";
			}else{
				dataAmount = FileSizeFormatter.formatFileSize(context, totalDataPlan - usedDataPlan, false);
			}
		}
		// The unit is recomputed from the remaining amount in every case, but it is only shown
		// when dataAmount holds a real amount.
		dataUnit = FileSizeFormatter.getFileSizeUnit(context, totalDataPlan-usedDataPlan);
		
		updateWidget(pInfo,fInfo,context);
	}
	
	/**
	 * Shows deviceText as the device line. The equipment label is hidden when deviceText equals the
	 * no-net or no-wifi text exactly as resolved from resources.
	 */
	public void showDeviceText(String deviceText){
		// Reads context, so onEnabled or onReceive must already have run on this object.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.item_widgetflowthree);
		
		ComponentName thisWidget = new ComponentName(context, AppWidgetProviderThreeManager.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		views.setTextViewText(R.id.wifi_spy_detect, deviceText);
		views.setViewVisibility(R.id.tv_widget_three_device, View.VISIBLE);
		views.setViewVisibility(R.id.wifi_spy_detect, View.VISIBLE);
		views.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment));
		
		// The device label is hidden for the two message strings, leaving only the message. equals
		// compares against the current resource text, so callers must pass those exact strings, as
		// onEvent(EventConnectionTypeChanged) does.
		if(deviceText.equals(context.getResources().getString(R.string.widget_no_net))||deviceText.equals(context.getResources().getString(R.string.widget_no_wifi))){
			views.setViewVisibility(R.id.tv_widget_three_device, View.GONE);
		}

		try {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on the main thread, following EventBus's onEventMainThread naming. A device list shows
	 * the label and the count. A null list hides the count view and puts the no-Wi-Fi text into
	 * the label view instead.
	 */
	public void onEventMainThread(EventScanWifiDeviceUpdate from) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.item_widgetflowthree);
		ComponentName thisWidget = new ComponentName(context, AppWidgetProviderThreeManager.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		if(from.devices!=null){
			views.setViewVisibility(R.id.tv_widget_three_device, View.VISIBLE);
			views.setViewVisibility(R.id.wifi_spy_detect, View.VISIBLE);
			views.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment));
			String str = context.getResources().getString(R.string.widget_equipment_number, from.devices.size());
			views.setTextViewText(R.id.wifi_spy_detect, str);
		}else{
			views.setViewVisibility(R.id.wifi_spy_detect, View.GONE);
			views.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_no_wifi));
		}
		
		try {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
		} catch (Exception e) {
		}
	}
	
	public void onEvent(EventConnectionTypeChanged event) {

		// connection type codes delivered by the event
		switch (event.networkType) {
		// Only these five codes change the device line; any other code leaves it as it is. The
		// first four show the no-Wi-Fi text and the last shows the no-network text, and both texts
		// hide the label in showDeviceText.
		case 8193:
		case 8194:
		case 8196:
		case 268435457:
			showDeviceText(context.getResources().getString(R.string.widget_no_wifi));
			break;
		case 268435458:
			showDeviceText(context.getResources().getString(R.string.widget_no_net));
			break;
		}
	}
	
	
}
