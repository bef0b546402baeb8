/*
 * Guides the user to turn on real-time protection. Showing it marks guide function 4 as ignored
 * and logs a view event. Tapping the button records action 64, enables real-time protection in the
 * settings, opens the Wi-Fi scan screen and finishes this one.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;

import unnamed.NewUserRecorder;
import unnamed.AppFunctionGuideManager;
import unnamed.FamilyNavigator;
import unnamed.SettingsManager;
import unnamed.StatusBarUtil;

public class OpenRealTimeProtectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_real_time_protect);

        StatusBarUtil.translucentStatusBar(this, true, 0xff1b6297);

        findViewById(R.id.button).setOnClickListener(this);

        FlurryAgent.logEvent("侧边栏引导开启实时保护页面——展示");

        // Added on each creation, so the same guide entry is marked ignored as soon as this page
        // appears, whether or not protection is enabled.
        AppFunctionGuideManager.ignoredFunctions.add(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 39);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button:

                NewUserRecorder.pendAction(app, 64);
                // Stores the setting before navigating, so the Wi-Fi scan screen can already see
                // protection enabled.
                SettingsManager.getSettingInstance(this).setRealTimeProtect(true);

                FamilyNavigator.toOpenWifiScanActivity(this, false);
                FlurryAgent.logEvent("侧边栏引导开启实时保护页面——点击开启");
                finish();
                break;
        }
    }
}
