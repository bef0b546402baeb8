/*
 * Lists the devices that DeviceDatabase has stored for the network named by the ssid extra,
 * queried with the flag false, and shows a native ad below them. onCreate builds the adapter,
 * fills it once from the database, then sets up the ad; nothing reloads the list afterwards. The
 * ad host is hidden while the user is VIP, and EventNoAd updates that state.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.view.ActionBar;

import java.util.List;

import unnamed.AdConfigurator;
import unnamed.DeviceDatabase;
import unnamed.NativeAdManager;
import unnamed.NewUserRecorder;
import unnamed.OfflineWifiCheck;
import unnamed.StatusBarUtil;
import unnamed.VipUtils;

public class DeviceOfflineActivity extends  BaseActivity {

    private ListView deviceListView;
    private OfflineWifiCheck deviceAdapter;

    /**
     * Read from the intent before the adapter and the database query, which both use it.
     */
    private String ssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_offline);
        StatusBarUtil.translucentStatusBar(this);
        ssid = getIntent().getStringExtra("ssid");

        // initDeviceList creates the adapter that loadOfflineDevices fills, so it must run first.
        initDeviceList();
        loadOfflineDevices();
        initAdHelper();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 28);
        // adHelper is created in onCreate, so it exists by the first onResume.
        adHelper.refreshAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.finitAd();
        }
    }

    /**
     * set up the list and the back button
     */
    private void initDeviceList() {
        deviceListView = (ListView) findViewById(R.id.lv_offline);
        deviceAdapter = new OfflineWifiCheck(this, ssid);
        deviceListView.setAdapter(deviceAdapter);
        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setOnBackClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * load the stored devices of this network
     */
    private void loadOfflineDevices() {
        // The query result replaces the adapter's data, then the list redraws.
        List<EventScanWifiDeviceUpdate.DeviceInfo> infos = DeviceDatabase.getInstance(this).queryDeviceInfoList(ssid,false);
        deviceAdapter.setData(infos);
        deviceAdapter.notifyDataSetChanged();
    }

    private NativeAdManager adHelper;

    /**
     * Same setup as the report detail screen but with the SPOOF_NET id and an empty callback; the
     * VIP state then decides whether ll_ad_root shows.
     */
    private void initAdHelper() {
        adHelper = new NativeAdManager();
        adHelper.context = this;
        adHelper.videoEnabled = false;
        AdConfigurator.setAdId(adHelper,"SPOOF_NET",this);
        adHelper.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
        adHelper.debugMode = true;
        adHelper.admobNativeLayoutId = R.layout.admob_listview_ads;
        adHelper.mopubNativeLayoutId = R.layout.mopub_listview_2lines_ad;
        adHelper.hostView = (View) findViewById(R.id.ll_ad_root);
        adHelper.setCallback(new NativeAdManager.AdCallback() {
        });
        adHelper.initAd();
        updateVipAd(VipUtils.getIsVip(this), false);
    }

    public void onEventMainThread(EventNoAd event) {
        updateVipAd(event.noAd, true);
    }


    /**
     * VIP hides the ad host; otherwise it is shown.
     */
    private void updateVipAd(boolean isVip, boolean forceRefresh) {
        if (adHelper != null) {
            adHelper.setIsVip(isVip);
            if (isVip) {
                adHelper.hostView.setVisibility(View.GONE);
            } else {
                adHelper.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

}
