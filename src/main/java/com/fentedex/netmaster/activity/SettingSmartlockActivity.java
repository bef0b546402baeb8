/*
 * Runs a settings screen with a single smart-lock switch, stored under "is_smartlock_open" with a
 * default of false and redrawn from storage on each onResume. A click flips the stored value and
 * the icon; switching off may also open an ad dialog, depending on a ServerConfig value and on
 * whether the screen was opened with the "is_from_sl" extra.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import unnamed.StatusBarUtil;
import unnamed.ServerConfig;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.SmartlockAdDialog;
import unnamed.SettingsManager;

public class SettingSmartlockActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout switchLayout;
    private ImageView switchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_smartlock);
        StatusBarUtil.translucentStatusBar(this);
        findViews();
    }

    private void findViews() {
        switchLayout = (LinearLayout) findViewById(R.id.ll_smartlock_switch);
        switchImage = (ImageView) findViewById(R.id.iv_smartlock_switch);
        switchLayout.setOnClickListener(this);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The activity itself is the back listener; onClick treats a click on R.id.imgReturn as
        // back.
        actionBar.setOnBackClickListener(this);
    }

    private void updateSwitchIcon() {
        SettingsManager sm = SettingsManager.getSettingInstance(this);
        boolean isWifiNoticePush = sm.getBoolean("is_smartlock_open", false);
        if (isWifiNoticePush) {
            switchImage.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            switchImage.setBackgroundResource(R.drawable.ic_switch_off);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSwitchIcon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgReturn:
                onBackPressed();
                break;
            case R.id.ll_smartlock_switch:
                SettingsManager settingManager = SettingsManager.getSettingInstance(this);
                boolean isWifiNoticePush = settingManager.getBoolean("is_smartlock_open", false);

                // The value is flipped first, so the branch below tests the new state.
                isWifiNoticePush = !isWifiNoticePush;

                if (isWifiNoticePush) {
                    switchImage.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    switchImage.setBackgroundResource(R.drawable.ic_switch_off);

                    // The close ad is offered only when switching off, never when switching on.
                    showCloseAd();
                }
                settingManager.setBoolean("is_smartlock_open", isWifiNoticePush);
                break;
        }

    }

    private boolean isFromSmartLock() {
        return getIntent().getBooleanExtra("is_from_sl", false);
    }

    private void showCloseAd() {
        int from = ServerConfig.getSmartlockOffGuideFrom(this);
        // A value of 2 always allows the dialog, 1 allows it only when the screen came from smart
        // lock, and any other value never does; for example 1 with the extra absent gives false.
        boolean showOffChecked = from == 2 || (from == 1 && isFromSmartLock());

        if (showOffChecked) {

            AdItem adConfig = AdManager.getInstance(this).getAd("LOCK_CLOSE");

            // With no "LOCK_CLOSE" ad configured, nothing is shown.
            if (adConfig != null) {
                // The dialog is created on first use and reused on later switch-offs, with fresh
                // data set each time.
                if (smartlockDialog == null)
                    smartlockDialog = new SmartlockAdDialog(this);
                smartlockDialog.setData(adConfig);
                smartlockDialog.show();
            }
        }
    }

    /**
     * Null until showCloseAd first finds an ad.
     */
    private SmartlockAdDialog smartlockDialog;
}
