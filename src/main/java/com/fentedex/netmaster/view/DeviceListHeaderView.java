package com.fentedex.netmaster.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import unnamed.DeviceDatabase;

/**
 * Header of the device list: the scan prompt (ll_device_prompt_info, driven by
 * DevicePromptController), the time of the network's last finished scan and a slot for an ad.
 */
public class DeviceListHeaderView extends LinearLayout {

    public LinearLayout adLayout;
    private TextView resultTimeText;
    private long lastScanTime = 0;
    private boolean scanning = false;

    public DeviceListHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_devices_list_header, this, true);
        adLayout = (LinearLayout) findViewById(R.id.ll_list_header_ad);
        resultTimeText = (TextView) findViewById(R.id.tv_last_scan_time);
    }

    /**
     * While scanning the time is replaced by the scanning text.
     */
    public void setStatus(boolean scanning) {
        this.scanning = scanning;
        updateResultTime();
    }

    /**
     * Reads the last scan time of the network with this gateway MAC and SSID.
     */
    public void reloadResultTime(String macAddress, String ssid) {
        lastScanTime = DeviceDatabase.getInstance(getContext()).getLastUpdateTime(ssid, macAddress);
        updateResultTime();
    }

    /**
     * Refreshes the relative time ("5 minutes ago"); hidden when the network was never scanned.
     */
    public void updateResultTime() {
        if (scanning) {
            resultTimeText.setText(R.string.scanning);
            resultTimeText.setVisibility(View.VISIBLE);
        } else if (lastScanTime > 0) {
            CharSequence when = DateUtils.getRelativeTimeSpanString(lastScanTime,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            resultTimeText.setText(getContext().getString(R.string.device_last_scan_time, when));
            resultTimeText.setVisibility(View.VISIBLE);
        } else {
            resultTimeText.setVisibility(View.GONE);
        }
    }
}
