package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.BoostAppManager;
import unnamed.FamilyNavigator;

/**
 * Screen-on popup of the network speed check (PopupWindowManager state 11): it shows how many
 * apps are slowing the network, with their icons, and sends the user to the one-tap boost. The
 * close button and back go through doBack, so the screen-on rules of BaseScreenWifiActivity apply.
 */
public class ScreenWifiBoostActivity extends BaseScreenWifiActivity implements View.OnClickListener {

    private static final int MAX_ICONS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_wifi_boost);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_boost).setOnClickListener(this);

        List<BatterySaverAppBean> apps = BoostAppManager.getInstance(this).getBoostAppList();
        int count = apps != null ? apps.size() : 0;
        ((TextView) findViewById(R.id.tv_boost_apps)).setText(getString(R.string.screen_wifi_boost_apps, count));
        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.ll_boost_icons);
        int size = getResources().getDimensionPixelSize(R.dimen.dp40);
        for (int i = 0; i < count && i < MAX_ICONS; i++) {
            ImageView icon = new ImageView(this);
            AppIconLoader.setImage(apps.get(i).packageName, getPackageManager(), icon);
            iconLayout.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        // Delivers EventOnHomeClick to BaseScreenWifiActivity.
        registerEvent(false);
    }

    @Override
    protected void onDestroy() {
        unregisterEvent();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                doBack(false);
                break;
            case R.id.btn_boost:
                startActivity(FamilyNavigator.getSpeedBoostIntent(this, true, null));
                finish();
                break;
        }
    }
}
