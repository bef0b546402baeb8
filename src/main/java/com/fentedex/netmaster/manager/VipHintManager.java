package com.fentedex.netmaster.manager;

import android.app.Activity;
import android.view.View;

import com.fentedex.netmaster.R;

import unnamed.AppAlertDialog;
import unnamed.DensityUtil;

/**
 * Dialogs of the VIP purchase flow: the first-connection hint, the wait while a purchase is
 * verified, the verification error with retry or mail, and the missing-purchase-info note with
 * mail. One dialog at a time; showing another dismisses the previous one.
 */
public class VipHintManager {
    private AppAlertDialog dialog;

    public void showVpnConnectedSuccessHint(Activity activity) {
        show(activity, R.string.vpn_connected_hint_title, R.string.vpn_connected_hint_content,
                R.string.ok_string, 0, true, null, null);
    }

    public void showVpnVipVerifyHint(Activity activity) {
        show(activity, R.string.vpn_vip_verify_hint_title, R.string.vpn_vip_verify_hint_content,
                0, 0, false, null, null);
    }

    public void dismissVpnVipVerifyHint() {
        dismiss();
    }

    /**
     * Action retries through vpnVipRestore, the second button mails support through vpnVipEmailUs.
     */
    public void showVpnVipVerifyErrorHint(Activity activity, final VipHintListener listener) {
        show(activity, R.string.vpn_vip_verify_error_title, R.string.vpn_vip_verify_error_content,
                R.string.vpn_vip_retry, R.string.vpn_email_us, true, new Runnable() {
                    @Override
                    public void run() {
                        listener.vpnVipRestore();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.vpnVipEmailUs();
                    }
                });
    }

    /**
     * Mail still goes out through vpnVipEmailUs, without the purchase details.
     */
    public void showVipEmailInfoErrorDialog(Activity activity, final VipHintListener listener) {
        show(activity, R.string.vpn_email_info_error_title, R.string.vpn_email_info_error_content,
                R.string.vpn_email_us, 0, true, new Runnable() {
                    @Override
                    public void run() {
                        listener.vpnVipEmailUs();
                    }
                }, null);
    }

    /**
     * A 0 button text hides that button. A button closes the dialog before its action runs.
     */
    private void show(Activity activity, int titleId, int contentId, int actionId, int secondId,
                      boolean cancelable, final Runnable action, final Runnable second) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(activity)
                .setContentView(R.layout.dialog_vpn_vip_hint)
                .setMarginLeftAndRight(DensityUtil.dp2Px(24), DensityUtil.dp2Px(24))
                .setOnCancelable(cancelable)
                .setText(R.id.tv_title, activity.getString(titleId))
                .setText(R.id.tv_content, activity.getString(contentId));
        builder.setVisibility(R.id.tv_action, actionId == 0 ? View.GONE : View.VISIBLE);
        if (actionId != 0) {
            builder.setText(R.id.tv_action, activity.getString(actionId))
                    .setOnclickListener(R.id.tv_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (action != null) {
                                action.run();
                            }
                        }
                    });
        }
        builder.setVisibility(R.id.cancel_view, secondId == 0 ? View.GONE : View.VISIBLE);
        if (secondId != 0) {
            builder.setText(R.id.cancel_view, activity.getString(secondId))
                    .setOnclickListener(R.id.cancel_view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (second != null) {
                                second.run();
                            }
                        }
                    });
        }
        dialog = builder.create();
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public interface VipHintListener {
        void vpnVipRestore();

        void vpnVipEmailUs();
    }
}
