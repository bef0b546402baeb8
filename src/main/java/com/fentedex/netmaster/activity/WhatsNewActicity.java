package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import unnamed.ServerConfig;
import unnamed.SettingsManager;

/**
 * Lists what is new in this version. When the server config enables it
 * (ServerConfig.isEnablePopupWindowSwitchWhatsNew), the page also holds the switch of the
 * screen-on protection popups (real-time protection).
 */
public class WhatsNewActicity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View switchLayout = findViewById(R.id.ll_popup_switch);
        if (ServerConfig.isEnablePopupWindowSwitchWhatsNew(this)) {
            final SettingsManager settings = SettingsManager.getSettingInstance(this);
            CheckBox popupSwitch = (CheckBox) findViewById(R.id.cb_popup_switch);
            popupSwitch.setChecked(settings.getRealTimeProtect(false));
            popupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setRealTimeProtect(isChecked);
                }
            });
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }
    }
}
