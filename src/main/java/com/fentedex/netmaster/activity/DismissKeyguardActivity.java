/*
 * Shows a blank fullscreen window over the lock screen that asks the system to dismiss the
 * keyguard, and closes itself once the user is present or taps the screen. startItself launches it
 * only while the keyguard is locked. onCreate stores the live instance in a static field, sets the
 * window flags and registers a receiver for ACTION_USER_PRESENT, and onDestroy unregisters the
 * receiver and clears the field.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

import unnamed.KeyguardHelper;

public class DismissKeyguardActivity extends Activity {
    /**
     * Holds the activity between onCreate and onDestroy and is null otherwise; if a second
     * instance is created before the first is destroyed, the first one's onDestroy clears the
     * field anyway.
     */
    public static DismissKeyguardActivity instance;
    private boolean isDismissed = false;
    private boolean isRegistered = false;
    private Runnable pendingRunnable = null;

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // ACTION_USER_PRESENT arrives after the user unlocks the device, so the window closes
            // once the keyguard is gone.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    public static final void startItself(Context context) {
        // When the keyguard is not locked, nothing is started, so no blank window covers an
        // unlocked screen.
        if (KeyguardHelper.isKeyguardLocked(context)) {
            context.startActivity(new Intent(context,
                    DismissKeyguardActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_blank);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        winParams.flags |= bits;
        win.setAttributes(winParams);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Receiver priority only affects delivery order for ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(userPresentReceiver, filter);
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DismissKeyguardActivity.this.finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch swallows that,
        // and the field then stays non-null.
        try {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        } catch (Exception e) {

        }
        instance = null;

    }

}
