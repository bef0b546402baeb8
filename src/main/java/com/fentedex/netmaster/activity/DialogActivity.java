/*
 * Hosts a ScreenLockDisableDialog with no layout of its own and lives only as long as that dialog.
 * Confirming turns the Wi-Fi connect window setting off through ServerConfig and logs an event.
 * Dismissing the dialog, or the activity stopping, finishes the activity.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;

import unnamed.ScreenLockDisableDialog;
import unnamed.ServerConfig;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics session opened here is closed in onDestroy.
        FlurryAgent.onStartSession(this);
        ScreenLockDisableDialog dialog =new  ScreenLockDisableDialog(DialogActivity.this, new ScreenLockDisableDialog.ScreenLockDisableListener() {
            @Override
            public void onDismiss() {
                DialogActivity.this.finish();
            }
            @Override
            public void doDisable() {
                FlurryAgent.logEvent("WIFI连接成功弹窗——确定停用");
                ServerConfig.setShowWifiConnectWindow(DialogActivity.this,false);
            }
        });
        dialog.setContent(R.string.disable_wifi_connect_window_describe);
        dialog.setOkButtonText(R.string.screenlock_disable);
        dialog.set_NM_icon();
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving for another screen ends this activity rather than
        // keeping it in the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

}
