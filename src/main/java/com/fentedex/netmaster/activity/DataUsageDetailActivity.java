/*
 * Shows a list of per-app traffic entries received in the "trafficInfo" intent extra, with the
 * "date" extra as the title, and sets up an AdManager that is refreshed on each resume. Tapping an
 * entry with osType 0 opens an AppInfoDialog and records its position. On each resume after the
 * first, entries whose package fails AppUtils.checkPackage are removed: only the tapped one after
 * a tap, otherwise every osType 0 entry. Going back returns the possibly shortened list to the
 * caller as "trafficInfo_detail" with RESULT_OK.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.manager.AdListener;
import com.fentedex.netmaster.manager.AdManager;
import unnamed.DateUtils;
import unnamed.AppUtils;
import unnamed.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfoDialog;
import unnamed.TrafficRankAdapter2;

public class DataUsageDetailActivity extends BaseActivity implements View.OnClickListener {

    private View returnView;
    private ListView detailListView;
    private TextView titleView;
    private View loadingLayout;

    private AdManager adManager;
    private TrafficRankAdapter2 adapter;
    /**
     * Collects entries to drop during the full scan in onResume, then passes them to removeAll.
     */
    private List<TrafficRankInfo> removedItems = new ArrayList<TrafficRankInfo>();

    List<TrafficRankInfo> trafficInfoList = new ArrayList<TrafficRankInfo>();
    /**
     * Set by a tap in the list and consumed by the next onResume, which then checks only the entry
     * at selectedPosition.
     */
    boolean returnedFromDetail = false;
    /**
     * Lets the first onResume skip the package checks, since the list has just been loaded from
     * the intent.
     */
    private boolean firstResume = true;
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_detail);
        StatusBarUtil.translucentStatusBar(this);
        returnView = findViewById(R.id.imgReturn);
        titleView = (TextView) findViewById(R.id.txtTitle);
        detailListView = (ListView) findViewById(R.id.listView_detail);
        loadingLayout = findViewById(R.id.loading_layout);

        // Any exception here is only printed; the loading layout is still hidden and the listeners
        // are still attached below.
        try {
            adManager = new AdManager();
            adManager.context = this;
            adManager.activity = this;
            adManager.autoShow = false;
            adManager.pageTag = "DAILY_REPORT_DETAIL";
            adManager.admobUnitId = "ca-app-pub-0000000000000000/0000000000";
            adManager.fbPlacementId = "YOUR_FB_PLACEMENT_ID";
            adManager.adCacheTime = 120000;
            adManager.refreshInterval = 60000;
            adManager.fbLayoutId = R.layout.facebook_listview_2lines_ad;
            adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
            adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;

            // The ad views are placed relative to the activity's content view.
            adManager.rootView = this.findViewById(android.R.id.content);

            adManager.setCallback(new AdListener() {

                @Override
                public void onFbLoaded() {
                }

                @Override
                public void onFbFailed(int error) {
                }

                @Override
                public void onAdmobLoaded() {
                }

                @Override
                public void onAdmobFailed(int error) {
                }
            });

            adManager.initAd();

            // The list is null when the extra is absent; the adapter is then never created, and
            // later code checks for null.
            trafficInfoList = (List<TrafficRankInfo>) getIntent().getSerializableExtra("trafficInfo");
            String title = getIntent().getStringExtra("date");
            if (title != null) {
                titleView.setText(title);
            }
            if (trafficInfoList != null) {
                // The adapter gets isSaturday() directly, while the dialog below gets its
                // negation.
                adapter = new TrafficRankAdapter2(this, 0, DateUtils.isSaturday(), trafficInfoList);
                detailListView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.GONE);

        returnView.setOnClickListener(this);
        detailListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only osType 0 entries (plain apps) open the detail dialog. The position and flag are
                // recorded so the next resume rechecks just that entry.
                if (trafficInfoList.get(position).osType == 0) {
                    AppInfoDialog dialog = new AppInfoDialog(DataUsageDetailActivity.this,
                            !DateUtils.isSaturday(), trafficInfoList.get(position));
                    dialog.show();

                    selectedPosition = position;
                    returnedFromDetail = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        adManager.refreshAd();

        if (!firstResume) {
            if (returnedFromDetail) {
                // The bounds check keeps an index recorded before a later removal from going past
                // the end of the list.
                if (trafficInfoList != null && trafficInfoList.size() != 0 &&
                        (selectedPosition >= 0 && selectedPosition < trafficInfoList.size())) {
                    TrafficRankInfo mTraInfo = trafficInfoList.get(selectedPosition);
                    if (mTraInfo != null && mTraInfo.osType == 0) {
                        // The entry is dropped when AppUtils.checkPackage returns false for
                        // its package name.
                        if (!AppUtils.checkPackage(mTraInfo.getPname(), this)) {
                            if (adapter != null) {
                                // Removal is only done when an adapter exists, so the change is
                                // followed by notifyDataSetChanged.
                                trafficInfoList.remove(selectedPosition);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Cleared so the next resume without a tap does the full scan instead.
                returnedFromDetail = false;
            } else {
                try {
                    if (trafficInfoList != null) {
                        // Matches are collected first and removed afterwards, because removing
                        // from the list inside a for-each would throw
                        // ConcurrentModificationException.
                        for (TrafficRankInfo info : trafficInfoList) {
                            if (info.osType == 0 && !AppUtils.checkPackage(info.getPname(), this)) {
                                removedItems.add(info);
                            }
                        }

                        // removeAll returns true only if something was removed, so the list view
                        // is refreshed only then.
                        if (trafficInfoList.removeAll(removedItems)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        firstResume = true;
        firstResume = false;
    }

    @Override
    public void onBackPressed() {
        if (trafficInfoList != null) {
            Intent intent = new Intent();
            // The caller receives the list with removals applied; no result is set when the list
            // is null.
            intent.putExtra("trafficInfo_detail", (Serializable) trafficInfoList);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The return icon behaves the same as the back key, so it also sets the result.
        if (v.getId() == R.id.imgReturn) {
            onBackPressed();
        }
    }
}
