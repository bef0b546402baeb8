/*
 * A dialog-style screen that offers to turn on the firewall VPN and logs Flurry events when it is
 * shown, when the button is clicked and when opening succeeds. A click calls
 * FirewallVpnController.openFirewallVpn. Through openFirewallAnimation, the controller's listener
 * hides the dialog and shows a loading dialog that stays up for at least 2000 ms. The listener's
 * success or failure callback reports the result. tryFinish closes the screen once the loading
 * dialog is up, the delay has passed and the result is in, whichever comes last. onDestroy
 * unregisters the controller's receiver, drops the pending task and dismisses the loading dialog.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;

import unnamed.FirewallVpnController;
import unnamed.LoadingDialog;
import unnamed.NewUserRecorder;
import unnamed.StickyEvent;

public class FirewllRemindDialogActivity extends Activity implements View.OnClickListener{
    private Button openButton;
    private FirewallVpnController firewallManager;
    private View rootView;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Posted by openFirewallAnimation; it marks the delay as passed and lets tryFinish close the
     * screen if the result has already arrived.
     */
    Runnable delayedCompleteTask = new Runnable() {
        @Override
        public void run() {
            animationDone = true;
            tryFinish();
        }
    };
    /**
     * tryFinish needs both animationDone and firewallOpened to be true; firewallOpenFailed only
     * suppresses the success toast.
     */
    private boolean animationDone = false;   // 动画完成
    private boolean firewallOpened = false;  // 防火墙开启回调
    private boolean firewallOpenFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_remind_dialog);
        initViews();
        initPlaceholder();
        bindListeners();
        initFirewall();
        FlurryAgent.logEvent("防火墙桌面弹窗--对话框弹出");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an existing instance receives a new intent, onCreate does not run, so the shown
        // event is logged here as well.
        super.onNewIntent(intent);
        FlurryAgent.logEvent("防火墙桌面弹窗--对话框弹出");
    }


    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 34);
    }

    private void initViews(){
        openButton = (Button) findViewById(R.id.open_firewall);
        rootView = findViewById(R.id.root);
    }

    private void initPlaceholder(){

    }

    private void bindListeners(){
        openButton.setOnClickListener(this);
    }

    private void showLoading() {
        // Creates the dialog once and reuses it, and shows it only if it is not already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(R.string.save_result_ad_firewall_openning);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void tryFinish() {
        // Whichever of the delayed task and the result callback runs last finds all four
        // conditions true and closes the screen.
        if (loadingDialog != null && loadingDialog.isShowing() && animationDone && firewallOpened) {
            loadingDialog.dismiss();
            // The failure path has already shown its own toast, so the success toast is shown only
            // when opening did not fail.
            if (!firewallOpenFailed) {
                Toast.makeText(this,R.string.save_result_ad_firewall_open_success, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private void initFirewall() {
        firewallManager = FirewallVpnController.initInstance(this);
        if (firewallManager != null) {
            firewallManager.registerFirewallReceiver();
        }
        firewallManager.setFirewallListener(new FirewallVpnController.FirewallListener() {

            @Override
            public void openFirewallSuccess() {
                StickyEvent.postRemote(new EventFirewallUpdataData(0, false), false);
                firewallOpened = true;
                tryFinish();
                // This is logged after tryFinish, which may already have called finish; finish
                // does not end the method, so the event is still logged.
                FlurryAgent.logEvent("防火墙桌面弹窗--防火墙开启成功");
            }
            @Override
            public void openFirewalllFailed() {
                Toast.makeText(FirewllRemindDialogActivity.this,R.string.save_result_ad_firewall_open_fail, Toast.LENGTH_SHORT).show();
                firewallOpenFailed = true;
                // A failure counts as a result too, so the screen still closes after the loading
                // delay.
                firewallOpened = true;
                tryFinish();
            }
            @Override
            public void closeFirewalllSuccess() {
            }

            @Override
            public void authorizationSuccess() {
            }

            @Override
            public void authorizationFailed() {
                // A refused authorization closes the screen immediately, without the loading
                // delay.
                finish();
            }

            @Override
            public void openFirewallAnimation() {
                rootView.setVisibility(View.INVISIBLE);
                // Clearing any earlier task restarts the wait, so a repeated animation callback
                // gives a fresh 2000 ms rather than two pending tasks.
                handler.removeCallbacks(delayedCompleteTask);
                animationDone = false;
                handler.postDelayed(delayedCompleteTask, 2000);
                showLoading();
            }

            @Override
            public void closeFirewallAnimation() {
            }
        });
    }

    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.open_firewall:
             firewallManager.openFirewallVpn();
            FlurryAgent.logEvent("防火墙桌面弹窗--点击开启防火墙");
             break;
     }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the request and result codes of every returned activity to the controller; the
        // data intent is ignored.
        if (firewallManager != null) {
            firewallManager.getVpnResult(requestCode, resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firewallManager != null) {
            firewallManager.unregisterFirewallReceiver();
        }
        // Keeps the delayed task from calling tryFinish after the activity is destroyed.
        handler.removeCallbacks(delayedCompleteTask);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
    }

}
