package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.dao.NewTrafficInfoDao;
import com.fentedex.netmaster.domain.NetControlInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.DaoManager;
import unnamed.DateUtils;
import unnamed.FamilyNavigator;
import unnamed.FileSizeFormatter;
import unnamed.ServerConfig;
import unnamed.TrafficDataManager;
import unnamed.TrafficRecord;
import unnamed.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {

    /** A SIM, an installed app "Video" (com.example.video) and no traffic records yet. */
    private static NewTrafficInfoDao freshRecordsOfAnInstalledApp(Application app) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.nonLocalizedLabel = "Video";
        shadowOf(app.getPackageManager()).installPackage(video);
        NewTrafficInfoDao records = DaoManager.createDaoSession(app, true).getNewTrafficInfoDao();
        records.deleteAll();
        return records;
    }

    private static String series(int size, long... last) {
        List<Long> values = TrafficRecord.dataAsList("", size);
        for (int i = 0; i < last.length; i++) values.set(size - last.length + i, last[i]);
        return TrafficRecord.listAsData(values);
    }

    /** The screens load on their own thread and hide the loading view when done. */
    private static void waitUntilLoaded(Activity screen) throws InterruptedException {
        View loading = screen.findViewById(R.id.loading_layout);
        for (int i = 0; i < 50 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** The report page as the main screen's data report button opens it, loaded. */
    private static DataUsageReportActivity openLoadedReport() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.data_usage_report).performClick();
        DataUsageReportActivity report = Robolectric.buildActivity(DataUsageReportActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        waitUntilLoaded(report);
        return report;
    }

    @Test
    public void mobileTrafficRecordedTodayShowsInTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the row the monitor writes (usage access is granted here, so the network-stats one): 3 MB of mobile data today
        freshRecordsOfAnInstalledApp(app).insertOrReplace(new TrafficRecord("com.example.video/mobile",
                System.currentTimeMillis(), 0, 1, series(60), series(24, 3L << 20), series(31)));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.data_usage_report).performClick();
        Intent reportIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DataUsageReportActivity.class.getName(), reportIntent.getComponent().getClassName());

        DataUsageReportActivity report = Robolectric.buildActivity(DataUsageReportActivity.class, reportIntent).setup().get();
        ListView list = report.findViewById(R.id.listview_report);
        waitUntilLoaded(report);
        View today = list.getAdapter().getView(0, null, list);
        assertEquals("3.00", ((TextView) today.findViewById(R.id.tv_total_flow)).getText().toString());
        assertEquals("MB", ((TextView) today.findViewById(R.id.tv_unit)).getText().toString());
        View first = today.findViewById(R.id.item_one);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Video", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3.00 MB", ((TextView) first.findViewById(R.id.tv_flow_size)).getText().toString());
        // the title every day's card has
        assertEquals("Daily data report", ((TextView) today.findViewById(R.id.tv_today_prompt)).getText().toString());

        // the day opens its detail list
        today.performClick();
        Intent detailIntent = shadowOf(report).getNextStartedActivity();
        DataUsageReportDetailActivity detail = Robolectric.buildActivity(DataUsageReportDetailActivity.class, detailIntent).setup().get();
        ListView apps = detail.findViewById(R.id.listView_detail);
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Video", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3.00 MB", ((TextView) row.findViewById(R.id.tv_flow_size)).getText().toString());
    }

    @Test
    public void reportDaysCountBackFromTheLastUpdateAndShowInUnits() {
        Application app = RuntimeEnvironment.getApplication();
        NewTrafficInfoDao records = DaoManager.createDaoSession(app, true).getNewTrafficInfoDao();
        records.deleteAll();
        long now = System.currentTimeMillis();
        // a: updated now, 1000 bytes today, 5 the day before yesterday and 7 yesterday
        records.insertOrReplace(new TrafficRecord("a/mobile", now, 0, 1, series(60), series(24, 1000), series(31, 5, 7)));
        records.insertOrReplace(new TrafficRecord("a", now, 0, 1, series(60), series(24, 9000), series(31, 9000)));
        records.insertOrReplace(new TrafficRecord("a/total/background", now, 0, 1, series(60), series(24, 9000), series(31)));
        // b: last updated a millisecond before midnight
        records.insertOrReplace(new TrafficRecord("b/mobile", DateUtils.getCurrentTimesMorning() - 1, 0, 1, series(60), series(24, 300), series(31)));

        List<Map<String, Long>> days = TrafficDataManager.getInstance(app).getReportHis(Arrays.asList(1, 2, 0));
        assertEquals(Collections.singletonMap("a", 1000L), days.get(0));
        assertEquals(Long.valueOf(7), days.get(1).get("a"));
        assertEquals(Long.valueOf(5), days.get(2).get("a"));

        assertEquals("900 B", FileSizeFormatter.formatFileSize(app, 900));
        assertEquals("0.88 KB", FileSizeFormatter.formatFileSize(app, 901));
        assertEquals("10.00 MB", FileSizeFormatter.formatFileSize(app, 10L << 20));
        assertEquals("150 MB", FileSizeFormatter.formatFileSize(app, 150L << 20));
        assertEquals("1.5 GB", FileSizeFormatter.formatFileSizeDataPlan(app, 3L << 29));
    }

    @Test
    public void monthRankingListsTheAppsRecordedThisMonth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewTrafficInfoDao records = freshRecordsOfAnInstalledApp(app);
        long now = System.currentTimeMillis();
        records.insertOrReplace(new TrafficRecord("com.example.video/mobile", now, 0, 1, series(60), series(24, 2L << 20), series(31)));
        records.insertOrReplace(new TrafficRecord("com.example.video", now, 0, 1, series(60), series(24, 5L << 20), series(31)));

        ShadowTrafficStats.setMobileRxBytes(0); // the device counts mobile data: a mobile page and a total page
        DataUsageActivity usage = Robolectric.buildActivity(DataUsageActivity.class, FamilyNavigator.getDataUsageIntent(app, false)).setup().get();
        waitUntilLoaded(usage);
        ViewGroup tabs = usage.findViewById(R.id.title_layout);
        ViewPager pager = usage.findViewById(R.id.viewpager);
        List<String> pages = new ArrayList<>(); // each tab label with the rows of the page it opens
        for (int t = 0; t < tabs.getChildCount(); t++) {
            tabs.getChildAt(t).performClick();
            ListView ranking = (ListView) ((ViewGroup) pager.getChildAt(pager.getCurrentItem())).getChildAt(0);
            List<String> rows = new ArrayList<>(); // after the header and the ad
            for (int i = ranking.getHeaderViewsCount(); i < ranking.getAdapter().getCount(); i++) {
                View row = ranking.getAdapter().getView(i, null, ranking);
                if (row.findViewById(R.id.tv_processname) != null) {
                    rows.add(shownTexts(row));
                }
            }
            pages.add(((TextView) tabs.getChildAt(t)).getText() + ": " + rows);
        }
        assertEquals(Arrays.asList("Mobile: [Video 2.00 MB Total: 5.00 MB]", "All: [Video 5.00 MB Mobile data: 2.00 MB]"), pages);
    }

    /** The non-empty texts a view shows, in layout order. */
    private static String shownTexts(View view) {
        String texts = "";
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts = ((TextView) view).getText().toString();
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = shownTexts(((ViewGroup) view).getChildAt(i));
                texts += texts.isEmpty() || child.isEmpty() ? child : " " + child;
            }
        }
        return texts;
    }

    @Test
    public void aBlockListChangedOnTheDayPageIsWhatTheReportPassesOnNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshRecordsOfAnInstalledApp(app).insertOrReplace(new TrafficRecord("com.example.video/mobile",
                System.currentTimeMillis(), 0, 1, series(60), series(24, 3L << 20), series(31)));
        NetControlInfo mail = new NetControlInfo();
        mail.setPkgname("com.example.mail");
        mail.setControltype(1);
        VpnManager.getInstance(app).updateBlockApps(new ArrayList<>(Collections.singletonList(mail)));

        DataUsageReportActivity report = openLoadedReport();
        ListView list = report.findViewById(R.id.listview_report);

        // the day page opened and left unchanged hands its list back
        list.getAdapter().getView(0, null, list).performClick();
        Intent detailIntent = shadowOf(report).getNextStartedActivity();
        DataUsageReportDetailActivity detail = Robolectric.buildActivity(DataUsageReportDetailActivity.class, detailIntent).setup().get();
        detail.onBackPressed();
        shadowOf(report).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        list.getAdapter().getView(0, null, list).performClick();
        detailIntent = shadowOf(report).getNextStartedActivity();
        assertEquals(Collections.singletonList("com.example.mail"), detailIntent.getSerializableExtra("blockList"));

        // mail unblocked and video blocked there: the list comes back as a copy of the same size
        shadowOf(report).receiveResult(detailIntent, Activity.RESULT_OK,
                new Intent().putExtra("blockList", new ArrayList<>(Collections.singletonList("com.example.video"))));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Collections.singletonList("com.example.video"),
                shadowOf(report).getNextStartedActivity().getSerializableExtra("blockList"));
    }

    @Test
    public void aVipUserSeesNoAdOnTheDayPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshRecordsOfAnInstalledApp(app).insertOrReplace(new TrafficRecord("com.example.video/mobile",
                System.currentTimeMillis(), 0, 1, series(60), series(24, 3L << 20), series(31)));
        ServerConfig.setIsVpnVip(app, true);
        try {
            DataUsageReportActivity report = openLoadedReport();
            ListView list = report.findViewById(R.id.listview_report);
            list.getAdapter().getView(0, null, list).performClick();
            DataUsageReportDetailActivity detail = Robolectric.buildActivity(DataUsageReportDetailActivity.class,
                    shadowOf(report).getNextStartedActivity()).setup().get();
            assertEquals(View.GONE, detail.findViewById(R.id.ll_ad_root).getVisibility());
        } finally {
            ServerConfig.setIsVpnVip(app, false);
        }
    }
}
