/*
 * A dialog-style screen that asks the user to turn on the firewall VPN, with the open button
 * locked for a three-second countdown. After a click, FirewallVpnController drives the flow
 * through its listener. openFirewallAnimation hides the dialog, shows a loading dialog and starts
 * a 3000 ms timer. The success or failure callback then sets firewallOpened. tryFinish closes the
 * screen only when the loading dialog is showing, the timer has fired and the result has arrived,
 * whichever of these comes last. onDestroy unregisters the receiver and stops the timer, the
 * countdown and the dialog.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;

import unnamed.FirewallVpnController;
import unnamed.LoadingDialog;
import unnamed.NewUserRecorder;
import unnamed.StickyEvent;

public class FirewllFirstRemindDialogActivity extends Activity implements View.OnClickListener{
    private Button openButton;
    private FirewallVpnController firewallManager;
    private View rootView;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Posted by openFirewallAnimation. It marks the minimum loading time as passed, so tryFinish
     * can close the screen if the firewall result is already in.
     */
    Runnable delayedCompleteTask = new Runnable() {
        @Override
        public void run() {
            animationDone = true;
            tryFinish();
        }
    };
    /**
     * animationDone and firewallOpened are the two conditions tryFinish waits for;
     * firewallOpenFailed only decides whether the success toast is shown.
     */
    private boolean animationDone = false;   // 动画完成
    private boolean firewallOpened = false;  // 防火墙开启回调
    private boolean firewallOpenFailed = false;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_first_remind_dialog);
        initViews();
        startCountdown();
        bindListeners();
        initFirewall();
    }

    private void initViews(){
        openButton = (Button) findViewById(R.id.open_firewall);
        rootView = findViewById(R.id.root);
    }

    private void startCountdown(){
        openButton.setEnabled(false);
        openButton.setBackgroundResource(R.drawable.shape_gray_bg);
        // Counts 3000 ms with a tick every 500 ms. The label uses integer division, so 2999 ms
        // left reads "2s" and 999 ms reads "0s".
        countDownTimer = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                openButton.setText(getResources().getString(R.string.firewall_first_remind_dialog_btn)+"("+ millisUntilFinished / 1000+"s)");
            }
            @Override
            public void onFinish() {
                openButton.setText(getResources().getString(R.string.firewall_first_remind_dialog_btn));
                // Only onFinish enables the button, so it cannot be clicked during the countdown.
                openButton.setEnabled(true);
                openButton.setBackgroundResource(R.drawable.shape_green_bg);
            }
        }.start();
    }

    private void bindListeners(){
        openButton.setOnClickListener(this);
    }

    private void showLoading() {
        // The dialog is created once and reused, and the isShowing check keeps it from being shown
        // twice when openFirewallAnimation fires again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(R.string.save_result_ad_firewall_openning);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void tryFinish() {
        // If the result arrives before the dialog is up or before the delay has passed, nothing
        // happens yet; the later call from the delayed task or from the callback closes the
        // screen.
        if (loadingDialog != null && loadingDialog.isShowing() && animationDone && firewallOpened) {
            loadingDialog.dismiss();
            // On failure, openFirewalllFailed has already shown the fail toast, so only success
            // gets a toast here.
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
            }
            @Override
            public void openFirewalllFailed() {
                Toast.makeText(FirewllFirstRemindDialogActivity.this,R.string.save_result_ad_firewall_open_fail, Toast.LENGTH_SHORT).show();
                firewallOpenFailed = true;
                // A failure also sets firewallOpened, so the screen still closes once the delay
                // has passed.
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
                // A refused authorization closes the screen at once, without waiting for the
                // loading delay.
                finish();
            }

            @Override
            public void openFirewallAnimation() {
                rootView.setVisibility(View.INVISIBLE);
                // Removing any earlier posted task first restarts the 3000 ms wait instead of
                // leaving two timers running.
                handler.removeCallbacks(delayedCompleteTask);
                animationDone = false;
                handler.postDelayed(delayedCompleteTask, 3000);
                showLoading();
            }

            @Override
            public void closeFirewallAnimation() {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 33);
    }

    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.open_firewall:
             firewallManager.openFirewallVpn();
             break;
     }
    }


    /**
     * Passes the request and result codes of every returned activity to the controller; the data
     * intent is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        // Dropping the pending task keeps tryFinish from running after the activity is destroyed.
        handler.removeCallbacks(delayedCompleteTask);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition(0, 0) right after super.finish turns off the closing
        // animation.
        overridePendingTransition(0, 0);
    }

}
