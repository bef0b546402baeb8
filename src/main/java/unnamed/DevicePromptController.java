package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.netmaster.R;

/**
 * The prompt at the top of the device list: a progress bar while scanning, then how many devices
 * share the network, and, with device protection on, how many new devices are unread (a tap opens
 * the spy protection records). Also asks to turn device protection on.
 */
public class DevicePromptController implements OnlineCounter {

    public final View promptView;
    public final ProgressBar progressBar;
    public boolean protectEnabled;
    public int unreadRecordCount;
    public int onlineDeviceCount;

    private final Activity activity;
    private final TextView statusText;
    private final TextView recordText;
    private String ssid;
    private boolean resultMode;
    private AlertDialog protectDialog;

    public DevicePromptController(Activity activity, View promptView) {
        this.activity = activity;
        this.promptView = promptView;
        ViewGroup group = (ViewGroup) promptView;
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        statusText = new TextView(activity);
        recordText = new TextView(activity);
        recordText.setVisibility(View.GONE);
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicePromptController.this.activity.startActivity(
                        FamilyNavigator.getSpyProtect(DevicePromptController.this.activity, ssid, -1));
            }
        });
        group.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        group.addView(statusText);
        group.addView(recordText);
        protectEnabled = AppUtils.isDeviceProtectEnabled(activity);
    }

    @Override
    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setOnlineCount(int count) {
        if (onlineDeviceCount != count) {
            onlineDeviceCount = count;
            if (resultMode) {
                showResult();
            }
        }
    }

    public void setHeaderProgressMode() {
        resultMode = false;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.scanning);
    }

    public void setHeaderResultMode() {
        resultMode = true;
        progressBar.setVisibility(View.GONE);
        showResult();
    }

    private void showResult() {
        if (onlineDeviceCount <= 1) {
            statusText.setText(R.string.device_sharing_bandwidth_color_one);
        } else {
            statusText.setText(Html.fromHtml(activity.getString(R.string.device_sharing_bandwidth_color,
                    AppRunningUtils.formatNumber(activity, onlineDeviceCount))));
        }
    }

    public void setDeviceProtectView(boolean enabled) {
        protectEnabled = enabled;
        recordText.setVisibility(enabled && unreadRecordCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rereads the protection switch and the unread new-device records of this network.
     */
    public void updateRecordUnreadDisplay() {
        protectEnabled = AppUtils.isDeviceProtectEnabled(activity);
        unreadRecordCount = ssid == null ? 0 : DeviceDatabase.getInstance(activity).getProtectRecordUnreadCount(ssid, 1);
        recordText.setText(activity.getString(R.string.device_protect_item_title_newdev,
                AppRunningUtils.formatNumber(activity, unreadRecordCount)));
        setDeviceProtectView(protectEnabled);
    }

    /**
     * Offers to turn device protection on; turning it on also refreshes the unread display.
     */
    public void showProtectDialog(boolean cancelable) {
        if (activity.isFinishing() || (protectDialog != null && protectDialog.isShowing())) {
            return;
        }
        protectDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.device_protect_dialog_title)
                .setMessage(R.string.device_protect_dialog_hint)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.push_device_protect_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager.getSettingInstance(activity).setBoolean("device_protect_switch", true);
                        updateRecordUnreadDisplay();
                    }
                })
                .create();
        protectDialog.show();
    }

    public void closeProtectDialog() {
        if (protectDialog != null && protectDialog.isShowing()) {
            protectDialog.dismiss();
        }
    }

    /**
     * A VPN being set up hides the local network, so the scan may miss devices.
     */
    public void showVpnHint() {
        Toast.makeText(activity, R.string.device_scan_vpn_hint, Toast.LENGTH_LONG).show();
    }
}
