package com.fentedex.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.WindowManager;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventWifiSignals;

import de.greenrobot.event.EventBus;
import unnamed.AppUtils;
import unnamed.VpnManager;
import unnamed.ProtectOffPanel;
import unnamed.ProtectOnPanel;

/**
 * Lock screen of the firewall protection. With the firewall on it shows ProtectOnPanel (data the
 * firewall saved while the screen was off, the function module or an ad), otherwise
 * ProtectOffPanel (data apps used while the screen was off, and a button to turn the firewall
 * on). Back unlocks; the panels' buttons open the firewall and unlock through onSlideFinishLock.
 */
public class ScreenLockProtectActivity extends BaseFragmentActivity {

    private ProtectOnPanel onPanel;
    private ProtectOffPanel offPanel;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPanel.refreshTime();
            offPanel.refreshTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_lock_protect_panel);
        onPanel = new ProtectOnPanel(this, (ViewStub) findViewById(R.id.vstub_protect_on));
        offPanel = new ProtectOffPanel(this, (ViewStub) findViewById(R.id.vstub_protect_off));
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VpnManager.getInstance(this).isEnableNMVPN()) {
            offPanel.hide();
            onPanel.enable();
            // The panel handles these clicks but does not register itself.
            findViewById(R.id.tv_protect_on_dataflow).setOnClickListener(onPanel);
            findViewById(R.id.tv_flow_save).setOnClickListener(onPanel);
            findViewById(R.id.tv_flow_save_hint).setOnClickListener(onPanel);
            onPanel.refreshTime();
            onPanel.setOnResume(true);
            onPanel.onResume();
        } else {
            onPanel.hide();
            offPanel.enable();
            offPanel.refreshTime();
            offPanel.setData();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onPanel.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPanel.setOnResume(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onPanel.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(timeReceiver);
        } catch (Exception e) {
        }
        onPanel.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onSlideFinishLock();
        finish();
    }

    /**
     * Records this showing, as the smart lock does when it is unlocked.
     */
    @Override
    public void onSlideFinishLock() {
        updateScreenLastShow();
        AppUtils.writeSmartlockLastPresentFrequency(this);
    }

    @Override
    public int getCurrentIndex() {
        return 1;
    }

    public void onEventMainThread(EventConnectionTypeChanged event) {
        onPanel.updateNetworkState(event);
    }

    public void onEventMainThread(EventNetworkSpeed event) {
        onPanel.updateNetworkSpeed(event);
    }

    public void onEventMainThread(EventCpu event) {
        onPanel.updateCpu(event);
    }

    public void onEventMainThread(EventWifiSignals event) {
        onPanel.upDateWifSignals(event);
    }
}
