package com.fentedex.netmaster.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.SpyProtectListView;

import java.util.List;

import unnamed.AppUtils;
import unnamed.DeviceDatabase;
import unnamed.FamilyNavigator;
import unnamed.SettingsManager;
import unnamed.SpyProtectRecord;
import unnamed.SpyProtectRecordAdapter;

/**
 * Device protection of one network: the switch of the protection and its records (new devices,
 * blocked devices seen again), newest first, a page at a time as the list is scrolled to its end.
 * The "ssid" extra names the network; without it (from the notification) the connected one is
 * used. Opening the page marks its records read; the unread dots stay for this visit.
 */
public class SpyProtectActivity extends BaseActivity implements SpyProtectListView.LoadMoreListener {

    private static final int PAGE_SIZE = 20;

    private String ssid;
    private SpyProtectRecordAdapter adapter;
    private int loadedCount = 0;
    private boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spy_protect);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ssid = getIntent().getStringExtra("ssid");
        if (TextUtils.isEmpty(ssid)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = DevicesNeoActivity.getDevicesSSID(wifiManager.getConnectionInfo());
        }

        CheckBox protectSwitch = (CheckBox) findViewById(R.id.cb_device_protect);
        protectSwitch.setChecked(AppUtils.isDeviceProtectEnabled(this));
        protectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsManager.getSettingInstance(SpyProtectActivity.this).setBoolean("device_protect_switch", isChecked);
            }
        });

        SpyProtectListView listView = (SpyProtectListView) findViewById(R.id.lv_spy_records);
        listView.setEmptyView(findViewById(R.id.tv_spy_empty));
        adapter = new SpyProtectRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setLoadListener(this);
        loadRecords();
        if (!TextUtils.isEmpty(ssid)) {
            DeviceDatabase.getInstance(this).setProtectRecordsRead(ssid);
        }

        FamilyNavigator.showSplash(getIntent(), this);
    }

    public String getSSID() {
        return ssid;
    }

    @Override
    public void onLoadMore() {
        loadRecords();
    }

    private void loadRecords() {
        if (allLoaded || TextUtils.isEmpty(ssid)) {
            return;
        }
        List<SpyProtectRecord> page = DeviceDatabase.getInstance(this).queryProtectRecords(ssid, loadedCount, PAGE_SIZE);
        int size = page != null ? page.size() : 0;
        allLoaded = size < PAGE_SIZE;
        loadedCount += size;
        adapter.addData(page);
        adapter.notifyDataSetChanged();
    }
}
