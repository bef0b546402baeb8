package com.fentedex.netmaster.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Works the system settings pages while a screen of the app has asked for it with setCando(true):
 * on an app's details page it presses "Force stop" and then the confirmation, on a permission page
 * (usage access, notification access, overlay) it opens the app's entry and turns its switch on.
 * Each finished step is reported once to the receivers added with addCallback.
 */
public class PowerAccessibilityService extends AccessibilityService {

    private static final String ACTION_DONE = "com.fentedex.netmaster.ACCESSIBILITY_ACTION_DONE";
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * Set by the screens that start an automated step; the service does nothing while it is false.
     */
    private static volatile boolean cando = false;
    private static volatile boolean reported = false;
    private static volatile boolean confirmPending = false;

    /**
     * True when the system lists this service among the enabled accessibility services.
     */
    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, PowerAccessibilityService.class);
        for (String item : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system accessibility settings; false when no screen could be started.
     */
    public static boolean showAccessibilitySettings(Activity from) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            from.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * true starts a new step (its result is reported once), false stops the automation.
     */
    public static void setCando(Context context, boolean value) {
        cando = value;
        reported = false;
        confirmPending = false;
    }

    public static void addCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_DONE));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!cando || reported || event == null || event.getPackageName() == null
                || !event.getPackageName().toString().contains("settings")) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (confirmPending) {
            // The confirmation dialog of "Force stop" has its positive button as button1.
            AccessibilityNodeInfo ok = findById(root, "android:id/button1");
            if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                reportDone();
            }
            return;
        }
        AccessibilityNodeInfo forceStop = findById(root, SETTINGS_PACKAGE + ":id/force_stop_button");
        if (forceStop == null) {
            forceStop = findByText(root, getSettingsString("force_stop"));
        }
        if (forceStop != null) {
            AccessibilityNodeInfo button = clickableOf(forceStop);
            // A disabled button means the app is stopped already.
            if (button != null && button.isEnabled() && button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                confirmPending = true;
            } else {
                reportDone();
            }
            return;
        }
        turnOnOwnSwitch(root);
    }

    /**
     * On a permission list the app's row is opened (or switched on when the switch sits in the
     * row); on the app's own permission page its switch is turned on.
     */
    private void turnOnOwnSwitch(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo label = findByText(root, getApplicationInfo().loadLabel(getPackageManager()).toString());
        if (label == null) {
            return;
        }
        AccessibilityNodeInfo row = clickableOf(label);
        AccessibilityNodeInfo toggle;
        if (row != null) {
            toggle = findCheckable(row);
            if (toggle == null) {
                // A list row without its own switch opens the app's page.
                row.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                return;
            }
        } else {
            // The app's own page: its name as a plain title and one switch.
            toggle = findCheckable(root);
        }
        if (toggle == null) {
            return;
        }
        if (!toggle.isChecked()) {
            AccessibilityNodeInfo target = clickableOf(toggle);
            if (target == null || !target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return;
            }
        }
        reportDone();
    }

    private void reportDone() {
        reported = true;
        confirmPending = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DONE));
    }

    private String getSettingsString(String name) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
            return id != 0 ? res.getString(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static AccessibilityNodeInfo findById(AccessibilityNodeInfo root, String viewId) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(viewId);
        return nodes != null && !nodes.isEmpty() ? nodes.get(0) : null;
    }

    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo root, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes != null) {
            for (AccessibilityNodeInfo node : nodes) {
                if (node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim())) {
                    return node;
                }
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo clickableOf(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node;
    }

    private static AccessibilityNodeInfo findCheckable(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (node.isCheckable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findCheckable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
