/*
 * Shows one day's or one week's per-app usage list passed in by intent, with a native ad and a
 * boost button. loadDetail reads the trafficInfo, blockList and date extras and builds the adapter
 * only when both lists are present. Tapping an app row opens AppInfoDialog and marks that row, and
 * each later onResume drops rows whose package fails AppUtils.checkPackage: only the tapped row,
 * or every row if none was tapped. Going back returns blockList as the result.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.view.ActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfigurator;
import unnamed.AppInfoDialog;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.FamilyNavigator;
import unnamed.NativeAdManager;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;
import unnamed.TrafficRankAdapter2;
import unnamed.VipUtils;

public class DataUsageReportDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView detailListView;

    private TrafficRankAdapter2 detailAdapter;

    /**
     * Rows that removeUninstalledItems found failing the package check; they are removed from
     * trafficList with removeAll.
     */
    private List<TrafficRankInfo> removedItems = new ArrayList<TrafficRankInfo>();

    private List<TrafficRankInfo> trafficList = new ArrayList<TrafficRankInfo>();

    private List<String> blockList = new ArrayList<String>();

    private ActionBar actionBar;

    /**
     * Row tapped last; removeClickedIfUninstalled reads it only while pendingRemoveCheck is true.
     */
    private int clickedPosition;

    /**
     * Set by a row tap so the next onResume checks only that row instead of scanning all of them.
     */
    private boolean pendingRemoveCheck = false;

    private View loadingLayout;

    private Button boostButton;

    /**
     * True so the onResume that follows onCreate skips the removal checks; every onResume then
     * leaves it false.
     */
    private boolean skipResumeCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_report_detail);
        StatusBarUtil.translucentStatusBar(this);

        findViews();

        loadDetail();

        initListeners();
    }

    /**
     * find the views
     */
    private void findViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        detailListView = (ListView) findViewById(R.id.listView_detail);
        loadingLayout = findViewById(R.id.loading_layout);
        boostButton = (Button) findViewById(R.id.btn_power_boost);
        updateBoostButton();
    }

    /**
     * show the boost button only when boosting is recommended
     */
    private void updateBoostButton() {
        if (AppUtils.isRecommendBoost(this))
            boostButton.setVisibility(View.VISIBLE);
        else {
            boostButton.setVisibility(View.GONE);
        }

    }

    /**
     * set up the ad and fill the list from the intent
     */
    private void loadDetail() {
        // Any exception from the ad setup or the extras is printed and swallowed, and the loading
        // view is still hidden afterwards.
        try {
            initAdHelper();

            trafficList = (List<TrafficRankInfo>) this.getIntent()
                    .getSerializableExtra("trafficInfo");
            blockList = (List<String>) this.getIntent().getSerializableExtra(
                    "blockList");

            String date = this.getIntent().getStringExtra("date");
            if (date != null) {
                actionBar.setTitle(date);
            }

            // If either extra is missing no adapter is set and the list stays empty.
            if (trafficList != null
                    && blockList != null) {
                detailAdapter = new TrafficRankAdapter2(this,
                        0,
                        DateUtils.isSaturday(),
                        trafficList,
                        blockList);
                detailListView.setAdapter(detailAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        boostButton.setOnClickListener(this);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only osType 0 rows open AppInfoDialog; the position is saved so onResume can
                // check just that package.
                if (trafficList.get(position).osType == 0) {
                    new AppInfoDialog(
                            DataUsageReportDetailActivity.this,
                            !DateUtils.isSaturday(),
                            trafficList.get(position)).show();
                    clickedPosition = position;
                    pendingRemoveCheck = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 27);

        adHelper.refreshAd();
        // Uses the flag's value from before this call, so the check never runs on the first
        // resume.
        if (!skipResumeCheck) {
            if (pendingRemoveCheck) {
                removeClickedIfUninstalled();
            } else {
                removeUninstalledItems();
            }
        }
        skipResumeCheck = true;
        skipResumeCheck = false;
    }

    @Override
    public void onBackPressed() {
        if (trafficList != null) {
            Intent resultIntent = new Intent();
            // blockList is sent back whether or not it changed, and only when the traffic extra
            // was read; the report screen reads a blockList extra for request code 0.
            resultIntent.putExtra("blockList", (Serializable) blockList);
            setResult(RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }

    /**
     * button click event
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power_boost: {
                // Request code 100 brings the result back to onActivityResult, which re-checks
                // whether the boost button should show.
                FamilyNavigator.toSpeedBoost(this,100);
                FlurryAgent.logEvent("流量报表--日报详情页进入powerboost");
                break;
            }
            default:
                break;
        }
    }

    private NativeAdManager adHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativead
        if (adHelper != null) {
            adHelper.finitAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            updateBoostButton();
        }
    }

    /**
     * Sets up the native ad with the DATA_USAGE id, a layout for each ad source and ll_ad_root as
     * host, then shows or hides the host by VIP state. It runs inside loadDetail's try.
     */
    private void initAdHelper() {
        // init ad
        adHelper = new NativeAdManager();
        adHelper.context = this;
        adHelper.videoEnabled = false;
        AdConfigurator.setAdId(adHelper,"DATA_USAGE",this);

        adHelper.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
        adHelper.debugMode = true;
        adHelper.admobNativeLayoutId = R.layout.admob_listview_ads;
        adHelper.mopubNativeLayoutId = R.layout.mopub_listview_2lines_ad;
        adHelper.hostView = (View) findViewById(R.id.ll_ad_root);
        adHelper.initAd();
        updateVipAd(VipUtils.getIsVip(this), false);
    }

    /**
     * Drops the tapped row only if the position is still in range, the row is osType 0 and its
     * package fails AppUtils.checkPackage. The pending flag is cleared in every case.
     */
    private void removeClickedIfUninstalled() {
        if (trafficList != null && trafficList.size() != 0
                && clickedPosition >= 0 && clickedPosition < trafficList.size()) {
            TrafficRankInfo info = trafficList.get(clickedPosition);
            if (info != null && info.osType == 0) {
                if (!AppUtils.checkPackage(info.getPname(), DataUsageReportDetailActivity.this)) {
                    if (detailAdapter != null) {
                        trafficList.remove(clickedPosition);
                        detailAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        pendingRemoveCheck = false;
    }

    /**
     * Scans every osType 0 row; notifyDataSetChanged runs only when removeAll changed the list.
     * Exceptions, such as from a null detailAdapter, are ignored.
     */
    private void removeUninstalledItems() {
        try {
            if (trafficList != null) {
                for (TrafficRankInfo info : trafficList) {
                    if (info.osType == 0) {
                        if (!AppUtils.checkPackage(info.getPname(), DataUsageReportDetailActivity.this)) {
                            removedItems.add(info);
                        }
                    }
                }
                if (trafficList.removeAll(removedItems)) {
                    detailAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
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
