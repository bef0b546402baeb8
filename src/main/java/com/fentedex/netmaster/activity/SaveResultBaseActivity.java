/*
 * Base activity for result screens that links a firewall VPN controller to a loading dialog and to
 * two hooks that subclasses override. initFirewallFunc creates the controller once, registers its
 * receiver and attaches a listener. onClickFirewallOpen asks the controller to open the VPN, and
 * onActivityResult hands the permission result back to it. During an open, a 3-second runnable and
 * the listener's success or failure callback each set one flag, and checkFirewallDone closes the
 * dialog only once both flags are set. onDestroy unregisters the receiver, drops pending handler
 * work and closes the dialog.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;

import unnamed.FirewallVpnController;
import unnamed.GiveMarkToast;
import unnamed.LoadingDialog;
import unnamed.NotificationStatistics;
import unnamed.StickyEvent;
import unnamed.RotateYAnimation;
import unnamed.ToastUtils;
import unnamed.AppFunctionGuideManager;
import unnamed.VpnManager;

public abstract class SaveResultBaseActivity extends BaseActivity {
    /**
     * Starts at -1, but onCreate always overwrites it from the "start_from" extra, which becomes 1
     * when the extra is absent.
     */
    public int startFrom = -1;
    protected boolean resumed = false;
    protected Handler handler = new Handler();
    Runnable dismissRunnable = null;
    private LoadingDialog loadingDialog;
    private boolean openAnimationDone = false;
    private boolean firewallCallbackDone = false;
    private boolean firewallOpenSuccess;
    protected int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFunctionGuideManager.setIsReturnFormSaveResult(true);
        startFrom = getIntent().getIntExtra("start_from", 1);
        readScreenSize();
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight so subclasses
     * can lay out against them.
     */
    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on this screen, measured from the inherited lastResumeTime,
        // before the resumed flag is cleared.
        NotificationStatistics.statisticsStayTime("SaveResultBaseActivity", lastResumeTime);
        resumed = false;
    }

    protected FirewallVpnController firewallManager;

    @Override
    protected void onDestroy() {
        if (firewallManager != null)
            firewallManager.unregisterFirewallReceiver();
        // Removes a pending dismissRunnable so checkFirewallDone cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        super.onDestroy();
    }

    /**
     * Waits 2500 ms on a background thread, then shows the toast on the UI thread with a duration
     * of 10000. Using the application context keeps the toast from referring to this activity.
     */
    public void markDialog(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GiveMarkToast.makeText(context.getApplicationContext(), "123", 10000).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * super is not called here; every result is handed to the controller as-is, without any
     * filtering by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (firewallManager != null)
            firewallManager.getVpnResult(requestCode, resultCode);
    }

    protected void initFirewallFunc() {
        // Marks that the minimum loading time is over; it is the second of the two flags that
        // checkFirewallDone waits for.
        dismissRunnable = new Runnable() {

            @Override
            public void run() {
                openAnimationDone = true;
                checkFirewallDone();
            }
        };

        // The null check means repeated calls never register a second receiver or listener. If
        // initInstance returns null, the method returns early, and onClickFirewallOpen then does
        // nothing.
        if (firewallManager == null) {
            firewallManager = FirewallVpnController.initInstance(this);
            if (firewallManager == null) {
                return;
            }
            firewallManager.registerFirewallReceiver();
            firewallManager.setFirewallListener(new FirewallVpnController.FirewallListener() {
                @Override
                public void openFirewallSuccess() {
                    StickyEvent.postRemote(new EventFirewallUpdataData(0, false), false);
                    firewallCallbackDone = true;
                    firewallOpenSuccess = true;
                    checkFirewallDone();
                    FlurryAgent.logEvent("结果页-防火墙开启成功");
                }

                @Override
                public void openFirewalllFailed() {
                    Toast.makeText(SaveResultBaseActivity.this, R.string.save_result_ad_firewall_open_fail, Toast.LENGTH_SHORT).show();
                    firewallCallbackDone = true;
                    firewallOpenSuccess = false;
                    checkFirewallDone();
                }

                @Override
                public void closeFirewalllSuccess() {

                }

                @Override
                public void openFirewallAnimation() {
                    // Resets both flags and restarts the 3000 ms timer, so the dialog stays up for
                    // at least 3 s. Example: the success callback arrives at 1 s and the check
                    // fails because openAnimationDone is false; at 3 s the runnable sets it and
                    // the dialog closes.
                    handler.removeCallbacks(dismissRunnable);
                    openAnimationDone = false;
                    firewallCallbackDone = false;
                    handler.postDelayed(dismissRunnable, 3000);
                    showLoadingDialog();
                }

                @Override
                public void closeFirewallAnimation() {

                }

                @Override
                public void authorizationSuccess() {

                }

                // Unlike an open failure, this calls changeFirewallAdFailed directly, without the
                // dialog and flag gating.
                @Override
                public void authorizationFailed() {
                    ToastUtils.showToast(SaveResultBaseActivity.this, R.string.save_result_ad_firewall_open_fail);
                    if (!isFinishing()) {
                        changeFirewallAdFailed();
                    }
                }
            });
        }
    }

    protected void onClickFirewallOpen() {
        if (firewallManager != null) {
            FlurryAgent.logEvent("结果页-点击防火墙");
            firewallManager.openFirewallVpn();
            VpnManager.getInstance(this).updateVpnAccessDay();
        }
    }

    /**
     * Creates the dialog lazily on first use and reuses it afterwards; it is shown only if it is
     * not already visible.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(R.string.save_result_ad_firewall_openning);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Empty hooks: subclasses override them to update their views after the firewall opens or
     * fails to open.
     */
    protected void changeFirewallAdEnable() {
    }

    protected void changeFirewallAdFailed() {
    }

    // Dismisses the loading dialog once both the minimum animation time and the firewall callback are done
    private void checkFirewallDone() {
        // A callback that arrives while no dialog is showing changes nothing here. Once the
        // activity is finishing, neither hook nor the success toast runs.
        if (loadingDialog != null && loadingDialog.isShowing()
                && openAnimationDone && firewallCallbackDone
                && !isFinishing()) {
            loadingDialog.dismiss();
            if (firewallOpenSuccess) {
                changeFirewallAdEnable();
                Toast.makeText(this, R.string.save_result_ad_firewall_open_success, Toast.LENGTH_SHORT).show();
            } else {
                changeFirewallAdFailed();
            }
        }
    }

    /**
     * Runs a 700 ms RotateYAnimation on the given view.
     */
    protected void rotateYAnimation(View view) {
        RotateYAnimation rotate = new RotateYAnimation();
        rotate.setDuration(700);
        view.startAnimation(rotate);
    }
}
