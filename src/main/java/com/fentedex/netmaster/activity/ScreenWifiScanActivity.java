package com.fentedex.netmaster.activity;

/**
 * The screen-on protection page that ScreenWifiScanMgrActivity and WifiScanScreen open when the
 * window overlay is not used; it shows the "WIFI_SAFE" ad placement, as the overlay does.
 */
public class ScreenWifiScanActivity extends ScreenWifiScanBaseActivity {

    @Override
    protected String getPriorityId() {
        return "WIFI_SAFE";
    }
}
