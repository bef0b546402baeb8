package com.fentedex.netmaster.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import unnamed.FamilyNavigator;

/**
 * Status row of the news toast: the current connection (Wi-Fi name, mobile data or offline), which
 * opens the speed test, and a boost entry. A tap starts the screen, then reports the entry's index
 * (0 connection, 1 boost) to the listener. onCreate and onDestory follow the connection while the
 * toast lives.
 */
public class NewsToastStatusView extends LinearLayout implements View.OnClickListener {
    private TextView networkText;
    private StatusClickListener listener;
    private boolean receiverRegistered = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnectStatus();
        }
    };

    public NewsToastStatusView(Context context) {
        super(context);
        init(context);
    }

    public NewsToastStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_news_toast_status, this);
        networkText = (TextView) findViewById(R.id.tv_status_network);
        findViewById(R.id.ll_status_network).setOnClickListener(this);
        findViewById(R.id.ll_status_boost).setOnClickListener(this);
    }

    public void setToastStatusViewListner(StatusClickListener listener) {
        this.listener = listener;
    }

    public void initData() {
        checkConnectStatus();
    }

    public void checkConnectStatus() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkText.setText(R.string.news_toast_status_offline);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            if (ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
                networkText.setText(R.string.news_toast_status_wifi);
            } else {
                networkText.setText(ssid.replace("\"", ""));
            }
        } else {
            networkText.setText(R.string.news_toast_status_mobile);
        }
    }

    public void onCreate() {
        if (!receiverRegistered) {
            getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public void onDestory() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onClick(View v) {
        int index;
        if (v.getId() == R.id.ll_status_network) {
            index = 0;
            FamilyNavigator.toNetworkSpeed(getContext());
        } else {
            index = 1;
            FamilyNavigator.toSpeedBoost(getContext(), false);
        }
        if (listener != null) {
            listener.onStatusClick(index);
        }
    }

    public interface StatusClickListener {
        void onStatusClick(int index);
    }
}
