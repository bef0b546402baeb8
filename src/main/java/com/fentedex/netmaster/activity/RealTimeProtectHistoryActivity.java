/*
 * Shows the apps recorded in RealTimeProtectManager.boostAppMap and offers to stop them through
 * PowerBoostWindow. initData joins that map with the installed packages, marks whitelisted apps as
 * ignored and fills in their labels; an empty map shows the good state instead. The boost button
 * counts the apps that are not ignored. If the accessibility service is off, it requests authority
 * with request code 1586, and onActivityResult starts the boost once the service is on. A
 * ToastEvent of type 2 shows an AuthorToastWindow, which is dismissed on resume or on a home-click
 * event.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.beans.RealTimeProtectBoostAppBean;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.service.PowerAccessibilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.StatusBarUtil;
import unnamed.NewUserRecorder;
import unnamed.RealTimeProtectManager;
import unnamed.RealTimeHistoryAdapter;
import unnamed.ResultInterstitialAdManager;
import unnamed.ResultCachedAdManager;
import unnamed.ToastEvent;
import unnamed.AuthorToastWindow;
import unnamed.PowerBoostWindow;
import unnamed.AppUtils;

public class RealTimeProtectHistoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView describeText;
    private View goodLayout;
    private View badLayout;
    private ListView listView;
    private View iconLayout;

    private AuthorToastWindow progressDialog;

    /**
     * Set only when boostAppMap has entries. It holds the same bean objects as the map, so
     * setIgnore and setAppName change the map's entries too.
     */
    private List<RealTimeProtectBoostAppBean> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_protect_history);
        StatusBarUtil.translucentStatusBar(this);
        initViews();
        initListeners();
        initData();
        registerEvent(false);
        ResultInterstitialAdManager.getInstance(this).requestInterstitialAds(false, "RealTimeProtect");
    }

    private void initViews() {
        iconLayout = findViewById(R.id.icon_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        describeText = (TextView) findViewById(R.id.describe_text);
        goodLayout = findViewById(R.id.good_layout);
        badLayout = findViewById(R.id.bad_layout);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.boost_button).setOnClickListener(this);
    }

    private void initData() {

        if (RealTimeProtectManager.boostAppMap.size() > 0) {
            iconLayout.setBackgroundResource(R.drawable.shape_yellow_white_stroke);
            titleText.setText(R.string.real_time_protect_history_bad_title);
            describeText.setText(R.string.real_time_protect_history_bad_describe);
            goodLayout.setVisibility(View.GONE);
            appList = new ArrayList<>();
            // Iterating over installed packages rather than map keys drops entries for apps that
            // are no longer installed, and orders rows as the package manager lists them.
            List<PackageInfo> pii = getPackageManager().getInstalledPackages(0);
            HashMap<String, String> ignoreApps = AppUtils.getWhiteListAppIgnorePg();
            for (PackageInfo info : pii) {
                RealTimeProtectBoostAppBean appBean = RealTimeProtectManager.boostAppMap.get(info.packageName);
                if (appBean != null) {
                    // Whitelisted packages stay in the list but are flagged ignored, so tryBoost's
                    // count and startBoost both skip them.
                    appBean.setIgnore(ignoreApps.containsKey(appBean.getPackageName()));
                    // Appending "" turns the CharSequence label into a String.
                    appBean.setAppName(info.applicationInfo.loadLabel(getPackageManager()) + "");
                    appList.add(appBean);
                }
            }
            listView.setAdapter(new RealTimeHistoryAdapter(this, appList));
        } else {
            iconLayout.setBackgroundResource(R.drawable.shape_green_white_stroke);
            titleText.setText(R.string.real_time_protect_history_good_title);
            describeText.setText(R.string.real_time_protect_history_good_describe);
            badLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 43);
        // Hides the hint window when the user returns, for example from the accessibility
        // settings.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.boost_button:
                tryBoost();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvent();
    }

    private void tryBoost() {
        // Counts apps that are not ignored. For example, three listed apps with one whitelisted
        // give 2, which moves on to the accessibility check; a count of 0 shows the no-item toast.
        int count = 0;
        for (int i = 0; i < appList.size(); i++) {
            if (!appList.get(i).isIgnore()) {
                count++;
            }
        }
        if (count == 0) {
            Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
        } else {
            if (!PowerAccessibilityService.isEnabled(this)) {
                // 1586 is the request code that onActivityResult matches.
                getAuthority(this, 2, 1586);
            } else {
                startBoost();
            }
        }
    }

    public void onEventMainThread(EventOnHomeClick e) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        switch (req) {
            case 1586:
                // The boost starts only if the service is now enabled; otherwise the result is
                // ignored.
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    startBoost();
                }
                break;
        }
    }

    private void startBoost() {
        // Interstitial and cached result ads are loaded before the boost begins.
        ResultInterstitialAdManager.getInstance(this).loadInterstitialAds("RealTimeProtectBoost");
        ResultCachedAdManager.getInstance().tryLoad(RealTimeProtectHistoryActivity.this);
        FlurryAgent.logEvent("实时保护-强力优化");
        // Builds one BatterySaverAppBean, with package name and label, for each app that is not
        // ignored.
        final List<BatterySaverAppBean> list = new ArrayList<>();
        getPackageManager();
        try {
            for (int i = 0; i < appList.size(); i++) {
                RealTimeProtectBoostAppBean boostAppBean = appList.get(i);
                if (!boostAppBean.isIgnore()) {
                    BatterySaverAppBean batterySaverAppBean = new BatterySaverAppBean();
                    batterySaverAppBean.packageName = boostAppBean.getPackageName();
                    batterySaverAppBean.name = boostAppBean.getAppName();
                    list.add(batterySaverAppBean);
                }
            }

            // Any exception thrown while building the list or running the boost window is caught
            // and dropped, leaving the screen as it was.
            PowerBoostWindow pbw = new PowerBoostWindow(this, list, 0, 0, 0d, true, 0, null, false);
            pbw.setType(2);
            pbw.init();
            pbw.doBoost();
        } catch (Exception ignored) {

        }
    }

    public void onEventMainThread(ToastEvent event) {
        // Only type 2 is handled; the window is created on first use and reused afterwards.
        if (event.getToastType() == 2) {
            if (progressDialog == null) {
                progressDialog = new AuthorToastWindow(this);
            }
            progressDialog.show();
        }
    }

}
