/*
 * Shows the VPN result screen, a header text and cards, with an interstitial ad for non-VIP users
 * when the pref allows it. If the ad shows, the content is hidden. On each resume a posted
 * runnable either shows the first-connection hint and reveals the content at once, or slides the
 * content down into view. The resumed and animating flags keep that runnable and the animation
 * from acting while paused or twice.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import unnamed.InterstitialAdManager;
import com.fentedex.netmaster.manager.VipHintManager;
import com.fentedex.netmaster.utils.CardHelper;
import com.fentedex.netmaster.utils.UserPrefs;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.afvpn.VpnTrafficHelper;
import unnamed.VipUtils;

public class SaveResultVpnActivity extends BaseActivity{

	private TextView titleView, contentView;
	private LinearLayout contentLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_result_vpn);
		FlurryAgent.logEvent("VPN结果页-展示");
		initViews();
		setupResultText();
		if (UserPrefs.isShowVpnConnectAds(this)) {
			if(!VipUtils.getIsVip(this)){ // make sure user is not vip
				FlurryAgent.logEvent("VPN结果页-显示插页AD");
				if (InterstitialAdManager.getInstance().tryShow()) {
					FlurryAgent.logEvent("VPN结果页-显示插页AD成功");
					// Hiding the content here means the runnable posted in onResume will animate
					// it in once the user returns from the ad.
					contentLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_header_title);
		contentView = (TextView) findViewById(R.id.tv_header_content);
		contentLayout = (LinearLayout) findViewById(R.id.ll_vpn_result_content);
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);	
		actionbar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void setupResultText(){
		// VIP users get a fixed text; others get text formatted with the remaining-traffic string.
		if(VipUtils.getIsVip(this)){ //if is vip, without traffic values
			contentView.setText(R.string.vpn_result_des_vip);
		}else{
			String tips=VpnTrafficHelper.getRemoved50MRemainTraffic(this);
			contentView.setText(getString(R.string.vpn_result_des,tips));
		}
		CardHelper.initCard(this, contentLayout);
	}
	
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread.
	 */
	Handler handler=new Handler();	
	
	Runnable refreshRunnable=new Runnable() {
		
		@Override
		public void run() {
			// The runnable can run after onPause, so it does nothing unless the activity is still
			// resumed.
			if (resumed) {
				if (UserPrefs.isShowVpnFirstConnectedSuccessHint(SaveResultVpnActivity.this)) {//show vpn first success connected hint
					new VipHintManager().showVpnConnectedSuccessHint(SaveResultVpnActivity.this);
					contentLayout.setVisibility(View.VISIBLE);
				}else{
					if(contentLayout.getVisibility()!=View.VISIBLE){
						showContentAnimated();
					}
				}
				
			}
		}
	};
	
	/**
	 * resumed mirrors the onResume/onPause state; animating is true only while the slide-down
	 * runs.
	 */
	boolean resumed=false;
	boolean animating=false;
	@Override
	protected void onResume() {
		super.onResume();
		resumed=true;
		// Removing before posting keeps at most one pending refresh queued.
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
	}


	@Override
	protected void onPause() {
		super.onPause();
		resumed=false;
	}
	
	private void showContentAnimated(){
		// Prevents a second animation from starting while one is running.
		if(!animating){
			animating=true;
			// Starts one measured height above its place and slides to it; with a 300px layout it
			// moves from -300 to 0 over 700ms.
			Animation slideDown=new TranslateAnimation(0, 0, -contentLayout.getMeasuredHeight(), 0);
			slideDown.setDuration(700);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					animating=false;
					// Visibility is set only at the end, so the layout counts as not visible until
					// then and a later refresh could try again.
					contentLayout.setVisibility(View.VISIBLE);
				}
			});
			contentLayout.startAnimation(slideDown);
		}
		
	}
}
