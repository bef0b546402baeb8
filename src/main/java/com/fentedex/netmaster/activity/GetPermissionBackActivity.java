/*
 * Opens the system settings page for one permission, chosen by the int extra under extraKey, and
 * closes itself when that permission is already granted. onCreate reads the type and registers a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS. The first onResume does the check once and, when the
 * settings page was opened, posts a ToastEvent on EventBus. Types 1, 5 and 6 check usage access, 2
 * checks the accessibility service and 3 checks notification access; any other value finishes at
 * once.
 */
package com.fentedex.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fentedex.netmaster.service.PowerAccessibilityService;

import unnamed.PermissionUtils;
import unnamed.ToastEvent;
import de.greenrobot.event.EventBus;

public class GetPermissionBackActivity extends BaseActivity {
    public static String extraKey = "open";
    public static boolean isActive = false;
    private int permissionType = -1;
    private boolean shouldCheck = false;
    private HomeKeyReceiver homeKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is missing; that value falls into the default branch,
        // which finishes the activity.
        permissionType = getIntent().getIntExtra(extraKey, -1);
        // shouldCheck limits the check to the first onResume after onCreate, so coming back to
        // this screen later does not run it again.
        shouldCheck = true;
        try {
            homeKeyReceiver = new HomeKeyReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        if (homeKeyReceiver != null) {
            try {
                this.unregisterReceiver(homeKeyReceiver);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldCheck) {
            shouldCheck = false;
            // Any exception from a check or from opening a settings page is swallowed, and the
            // activity then stays open.
            try {
                switch (permissionType) {
                    case 1:
                    case 5:
                    case 6:
                        if (!PermissionUtils.isUsageStatsPermissionGranted(this)) {
                            if (PermissionUtils.showUsageAccessSettings(GetPermissionBackActivity.this)) {
                                // The event carries permissionType itself, so types 1, 5 and 6
                                // each post their own value.
                                EventBus.getDefault().post(new ToastEvent(permissionType));
                            }
                        } else {
                            finish();
                        }
                        break;
                    case 2:
                        if (!PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            if (PowerAccessibilityService.showAccessibilitySettings(GetPermissionBackActivity.this)) {
                                EventBus.getDefault().post(new ToastEvent(2));
                            }
                        } else {
                            finish();
                        }
                        break;
                    case 3:
                        if (!PermissionUtils.isNotificationPermissionEnable(this)) {
                            if (PermissionUtils.showNotificationAccessSettings(GetPermissionBackActivity.this)) {
                                EventBus.getDefault().post(new ToastEvent(3));
                            }
                        } else {
                            finish();
                        }
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (Exception e) {

            }
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system puts "homekey" in the reason extra when the close-dialogs broadcast comes
            // from the Home key.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                isActive = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result closes this screen, whatever its codes.
        finish();
    }

}
