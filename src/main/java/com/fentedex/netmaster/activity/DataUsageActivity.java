/*
 * Shows a per-app traffic ranking with a monthly curve chart. It uses two pages (mobile data, then
 * total) when FileSizeFormatter.isSupport() and NetworkUtils.isSimNormal both pass, and a single
 * total page otherwise. onCreate fixes tabCount, initViews builds one container, list, header and
 * adapter per page, and initData starts a worker thread that fills trafficList and
 * monthlyFlowLists. The worker posts what codes 0, 1 or 2 to the main-thread handler, which sorts
 * the rows into each page, charts the month, or shows a no-data text. Every touch of trafficList
 * on either thread synchronizes on that list.
 */
package com.fentedex.netmaster.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.CurveChartView;
import com.fentedex.netmaster.view.CustomTextView;
import com.fentedex.netmaster.view.NotScrollViewPager;
import com.fentedex.netmaster.view.VriangleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StatusBarUtil;
import unnamed.DateUtils;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.FileSizeFormatter;
import android.support.v4.view.PagerAdapter;
import unnamed.FamilyNavigator;
import unnamed.TrafficRankAdapter;
import unnamed.TrafficDataManager;
import unnamed.RefreshTimeUtil;
import unnamed.AppUtils;

public class DataUsageActivity extends BaseActivity implements View.OnClickListener {


    private ListView[] listViews;
    /**
     * Shared by the loader thread, the handler and onResume; every access locks on this object, so
     * the field must keep pointing at the same list.
     */
    private List<TrafficRankInfo> trafficList = new ArrayList<>();
    /**
     * One list per page, each owned by the adapter at the same index; the handler refills them
     * from trafficList in that page's sort order.
     */
    private List<TrafficRankInfo>[] rankLists;
    private TrafficRankAdapter[] rankAdapters;
    private ActionBar actionBar;

    /**
     * 2 means page 0 shows mobile data and page 1 shows total; 1 means total only. Every per-page
     * array is sized from this value.
     */
    private int tabCount;

    private View loadingLayout;
    private NotScrollViewPager viewPager;
    private LinearLayout[] pageContainers;
    private VriangleView triangleView;
    private TextView totalTextView, gprsTextView;
    private LinearLayout titleLayout;


    /**
     * Entries whose package is no longer installed, gathered by removeUninstalledApps and then
     * passed to removeAll.
     */
    private List<TrafficRankInfo> removedList = new ArrayList<>();
    /**
     * Header views in page order; the header at index k draws the chart for page k.
     */
    private List<View> headerViews = new ArrayList<>();
    /**
     * Filled by getMonthReport on the loader thread; the handler reverses and pads each inner list
     * in place before charting it.
     */
    private List<List<Long>> monthlyFlowLists = new ArrayList<>();

    private SharedPreferences prefs;
    /**
     * Built on the main thread with the no-argument constructor, so messages posted from the
     * loader thread run on the main looper, where views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 0 means ranking rows are ready, 1 means chart data is ready, and 2 means no rows
            // were found.
            switch (msg.what) {
                case 0:
                    synchronized (trafficList) {
                        // The list is sorted in place under the lock, and each page copies it
                        // right after its own sort. Page 0 therefore keeps the mobile order even
                        // though the list is re-sorted for page 1.
                        if (tabCount == 2) {
                            //Mobile Data
                            Collections.sort(trafficList, TrafficRankInfo.mobileTrafficComparator);
                            rankLists[0].clear();
                            rankLists[0].addAll(trafficList);
                            rankAdapters[0].setSortTotal(false);

                            //Total Data
                            Collections.sort(trafficList, TrafficRankInfo.totalTrafficComparator);
                            rankAdapters[1].setSortTotal(true);
                            rankLists[1].clear();
                            rankLists[1].addAll(trafficList);
                        } else {
                            //Total Data
                            Collections.sort(trafficList, TrafficRankInfo.totalTrafficComparator);
                            rankLists[0].clear();
                            rankLists[0].addAll(trafficList);
                            rankAdapters[0].setSortTotal(true);
                        }

                    }
                    // Adapters read their own rank lists, not trafficList, so notifying them needs
                    // no lock.
                    for (int i = 0; i < listViews.length; i++) {
                        rankAdapters[i].notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    int day = DateUtils.getCurrentDayOfMonth();
                    if (monthlyFlowLists != null) {


                        for (int k = 0; k < headerViews.size(); k++) {
                            List<Long> flowList;
                            // With a single page its only header is the total chart, so it takes
                            // index 1, the same list page 1 uses in the two-page layout.
                            if (headerViews.size() == 1) {
                                flowList = monthlyFlowLists.get(1);
                            } else {
                                flowList = monthlyFlowLists.get(k);
                            }

                            // Reversing flips the order returned by getMonthReport so the series
                            // can be padded at the front.
                            Collections.reverse(flowList);

                            // Zeros are inserted at index 0 until there is one point per day so
                            // far. For example, on day 10 with 7 values, 3 zeros are added, giving
                            // 10 points.
                            if (flowList.size() < day) {
                                int n = day - flowList.size();
                                for (int i = 0; i < n; i++) {
                                    flowList.add(0, 0L);
                                }
                            }

                            CurveChartView curveChartView = (CurveChartView) headerViews.get(k).findViewById(R.id.curve_char);

                            curveChartView.setData(flowList);
                        }

                    }
                    break;
                case 2:

                    // Each page's list and spacer are removed and replaced by a centered no-data
                    // text that fills the page.
                    for (int i = 0; i < pageContainers.length; i++) {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        CustomTextView textView = new CustomTextView(DataUsageActivity.this);
                        textView.setText(getText(R.string.data_usage_no_data));
                        textView.setTextSize(18);
                        textView.setBackgroundColor(getResources().getColor(R.color.white));
                        textView.setTextColor(getResources().getColor(R.color.gray));
                        textView.setLayoutParams(layoutParams);
                        textView.setGravity(Gravity.CENTER);


                        pageContainers[i].removeAllViews();
                        pageContainers[i].addView(textView);
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_usage);
        StatusBarUtil.translucentStatusBar(this);
        // Must be set before initData runs, because loadMonthReport does nothing while prefs is
        // null.
        prefs = getSharedPreferences("com.powerwifi_pref", 8);
        RefreshTimeUtil.initRefreshTime(prefs);

        if (FileSizeFormatter.isSupport() && NetworkUtils.isSimNormal(this)) {
            tabCount = 2;
        } else {
            tabCount = 1;
        }
        // Order matters: initViews sizes its arrays from tabCount, initData needs loadingLayout
        // and the adapters, and listener needs viewPager and both title views.
        initViews();
        initData();
        listener();


    }

    private void initViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        viewPager = (NotScrollViewPager) findViewById(R.id.viewpager);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        pageContainers = new LinearLayout[tabCount];
        listViews = new ListView[pageContainers.length];
        rankAdapters = new TrafficRankAdapter[listViews.length];
        triangleView = (VriangleView) findViewById(R.id.vriangle_view);

        // A raw array is used because Java cannot create an array of List<TrafficRankInfo>
        // directly.
        rankLists = new List[rankAdapters.length];
        for (int i = 0; i < listViews.length; i++) {
            // The container and its ListView share these wrap-content params; the weighted white
            // spacer below takes up the rest of the page height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pageContainers[i] = new LinearLayout(this);
            pageContainers[i].setLayoutParams(layoutParams);
            pageContainers[i].setOrientation(LinearLayout.VERTICAL);

            listViews[i] = new ListView(this);
            listViews[i].setLayoutParams(layoutParams);
            listViews[i].setDividerHeight(0);
            pageContainers[i].addView(listViews[i]);

            View bottomSpaceView = new View(this);
            bottomSpaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            bottomSpaceView.setBackgroundResource(R.color.white);
            pageContainers[i].addView(bottomSpaceView);

            View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_traffic_top_prompt, null);

            if (headerView != null) {
                headerViews.add(headerView);
                // The header is attached before setAdapter is called on this list.
                listViews[i].addHeaderView(headerViews.get(i));
            }


            rankLists[i] = new ArrayList<>();
            rankAdapters[i] = new TrafficRankAdapter(this, rankLists[i], true);
            listViews[i].setAdapter(rankAdapters[i]);

        }

        loadingLayout = findViewById(R.id.loading_layout);
        totalTextView = (TextView) findViewById(R.id.total_textView);
        gprsTextView = (TextView) findViewById(R.id.gprs_textView);
        totalTextView.setOnClickListener(this);
        gprsTextView.setOnClickListener(this);


    }


    /**
     * Starts the background load first, then shows the loading view, which the handler hides on
     * message 0 or 2. Only the first adapter gets the ad.
     */
    public void initData() {
        loadMonthReport();
        loadingLayout.setVisibility(View.VISIBLE);

        if (tabCount != 2) {
            titleLayout.setVisibility(View.GONE);
        }

        rankAdapters[0].initAd(isEnterSmartLock());

        // Pages are the prebuilt containers. instantiateItem adds the stored container instead of
        // creating one, and destroyItem detaches it so it can be added again later.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageContainers[position]);
                return pageContainers[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return listViews.length;
            }


            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }


    public void listener() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The continuous position from 0 to 1 drives the triangle indicator and
                // cross-fades the two titles.
                triangleView.setState(position + positionOffset);
                // The alpha is 127 times (2 - p) for this title and 127 times (1 + p) for the
                // total title. At p=0 they are 254 and 127, and at p=1 they are 127 and 254, so
                // the current page's title is brighter.
                gprsTextView.setTextColor(Color.argb((int) (127 * (2 - position - positionOffset)), 0xff, 0xff, 0xff));
                totalTextView.setTextColor(Color.argb((int) (127 * (1 + position + positionOffset)), 0xff, 0xff, 0xff));
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

    }


    /**
     * Runs on the loader thread. It merges the OS entries into trafficList through fillAppInfo
     * under the lock, then posts 0 and 1 for a non-empty list or 2 for an empty one.
     */
    private void loadTrafficData() {

        synchronized (trafficList) {
            List<TrafficRankInfo> osList = TrafficRankInfo.createOsAAndRemoveList(this);
            TrafficRankInfo.fillAppInfo(trafficList, osList, this);

            if (trafficList.size() > 0) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);

            } else {
                handler.sendEmptyMessage(2);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 25);
        updateAD();
        // Pruning runs only once rows exist; on the first resume the list is still empty while the
        // loader works.
        boolean isEmpty = false;
        synchronized (trafficList) {
            if (trafficList == null || trafficList.size() == 0) {
                isEmpty = true;
            }
        }
        if (!isEmpty) {
            removeUninstalledApps();
        }
    }

    public void updateAD() {
        if (rankAdapters != null && rankAdapters[0] != null)
            rankAdapters[0].refreshAD();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rankAdapters != null)
            for (TrafficRankAdapter adapter : rankAdapters) {
                adapter.onDestory();
            }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the toolbar or smart lock, the main screen is started
        // before this one finishes.
        if (isEnterToolsbar() || isEnterSmartLock()) {
            FamilyNavigator.toMain(DataUsageActivity.this, 0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    /**
     * Only entries with osType 0 are checked against installed packages. removeAll returns true
     * when something was dropped, and only then is message 0 posted to re-sort and refresh the
     * pages.
     */
    private void removeUninstalledApps() {
        try {
            synchronized (trafficList) {
                if (trafficList != null) {
                    for (TrafficRankInfo receiveInfo : trafficList) {
                        if (receiveInfo.osType == 0) {
                            if (!AppUtils.checkPackage(receiveInfo.getPname(), this)) {
                                removedList.add(receiveInfo);
                            }
                        }
                    }

                    boolean isSuccess = trafficList.removeAll(removedList);

                    if (isSuccess) {
                        handler.sendEmptyMessage(0);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Title taps map the gprs title to page 0 and the total title to page 1, matching the
        // two-page order.
        switch (v.getId()) {
            case R.id.gprs_textView:

                viewPager.setCurrentItem(0);
                break;

            case R.id.total_textView:

                viewPager.setCurrentItem(1);
                break;

        }
    }

    /**
     * The worker thread lets getMonthReport fill monthlyFlowLists and return rows. A null result
     * leaves trafficList as it was, and loadTrafficData still runs afterwards.
     */
    private void loadMonthReport() {
        if (prefs != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    List<TrafficRankInfo> osList =
                            TrafficDataManager.getInstance(DataUsageActivity.this).getMonthReport(monthlyFlowLists);

                    synchronized (trafficList) {
                        if (osList != null) {
                            trafficList.clear();
                            trafficList.addAll(osList);
                        }
                    }

                    loadTrafficData();


                }
            }).start();
        }
    }

    /**
     * Passes the event's noAd flag to the first adapter, which is the only one initData gives an
     * ad.
     */
    public void onEventMainThread(EventNoAd event) {
        if (rankAdapters != null && rankAdapters.length > 0 && rankAdapters[0] != null) {
            rankAdapters[0].setAdStatus(event.noAd, true);
        }
    }
}
