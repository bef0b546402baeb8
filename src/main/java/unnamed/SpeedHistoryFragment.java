/*
 * Shows a history list of installed apps that have a stored clean record, combined with this
 * month's traffic totals and asynchronously fetched package sizes. Each resume runs loadHistory,
 * which reads the traffic report, the whitelist, up to a page of clean records from the DAO and
 * the installed package list. It joins them by package name into AppCleanInfo rows, which replace
 * the contents of the list the adapter shows. A tapped row opens a reusable dialog whose ignore
 * changes refresh the list. A native ad manager runs in a host view that is hidden or shown
 * according to the VIP state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.dao.CleanedAppInfoDao;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the dialog's ignore listener so whitelist toggles made in the dialog redraw
 * the rows.
 */
public class SpeedHistoryFragment extends Fragment implements CleanHistoryDialog.OnIgnoreChangeListener {

    private ListView            historyList;
    private CleanHistoryAdapter adapter;
    private View                emptyView;

    /**
     * The adapter keeps this same list instance, so it must only be cleared and refilled, never
     * reassigned.
     */
    private List<AppCleanInfo> cleanInfos;
    /**
     * Package names on the whitelist; only key membership is read here to mark rows as ignored.
     */
    private Map<String,String> whiteList;

    /**
     * Created on the first row tap and reused afterwards through initData.
     */
    private CleanHistoryDialog dialog;
    /**
     * Reflective handle to the hidden size query, looked up once and reused for every package.
     */
    private Method sizeMethod;

    private View rootView;

    private NativeAdManager adManager;
    private LinearLayout    adContainer;

    private View sizeChangeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so views, adapter, listener and ads are set up
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clean_history, null);
            initViews();
            initAdapter();
            initListener();

            initAd();
            // Must follow initAd, which creates adManager.
            adManager.refreshAd();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so records, traffic and whitelist changes made elsewhere show
        // up.
        loadHistory(TrafficDataManager.getInstance(getActivity()).getMonthReport());
    }

    private void initViews() {
        historyList = (ListView) findView(R.id.clean_history_listview);
        emptyView = findView(R.id.no_history);

        adContainer = (LinearLayout) findView(R.id.nativeAdContainer);

        sizeChangeView = findView(R.id.sizeChangeLinearLayout);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initAdapter() {
        cleanInfos = new ArrayList<>();
        adapter = new CleanHistoryAdapter(getActivity(), cleanInfos);
        historyList.setAdapter(adapter);
    }

    private void initListener(){
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (dialog == null) {
                    dialog = new CleanHistoryDialog(getActivity(), cleanInfos.get(i), whiteList);
                    dialog.setListener(SpeedHistoryFragment.this);
                    dialog.show();
                } else {
                    // Reuses the existing dialog, which keeps the whiteList map it was built with.
                    dialog.initData(cleanInfos.get(i));
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onClickIgnoreButton() {
        // Ignore flags live on the row objects, so a redraw is enough to reflect them.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.finitAd();
        }
    }

    private void loadHistory(List<TrafficRankInfo> allApps) {
        whiteList = AppUtils.getWhiteListAppIgnorePg();
        Map<String,TrafficRankInfo> trafficRankInfoMap = new HashMap<>();
        if(allApps != null){
            for(TrafficRankInfo trafficRankInfo : allApps){
                // If two entries share a package name, the later one wins.
                trafficRankInfoMap.put(trafficRankInfo.getPname(),trafficRankInfo);
            }
        }

        DaoSession2 daoSession = DaoManager.createDaoSession(getActivity(), true);

        // With no session the list keeps whatever it showed before.
        if (daoSession == null) {
            return;
        }

        CleanedAppInfoDao cleanedAppInfoDao = daoSession
                .getCleanedAppInfoDao();

        PackageManager packageManager = getActivity().getPackageManager();

        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        List<CleanAppInfo> dated = cleanedAppInfoDao.getAllByPaging(50);

        // Returning here leaves cleanInfos untouched, only hidden behind the empty view.
        if (dated.size() == 0) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        historyList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // If the join below yields nothing, this clear is what leaves the list empty.
        cleanInfos.clear();
        // the hidden size query takes a user id argument since API 17
        if (sizeMethod == null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sizeMethod = packageManager.getClass().getDeclaredMethod(
                            "getPackageSizeInfo", new Class[]{String.class, int.class,
                                    IPackageStatsObserver.class});
                } else {
                    sizeMethod = packageManager.getClass().getDeclaredMethod(
                            "getPackageSizeInfo", new Class[]{String.class,
                                    IPackageStatsObserver.class});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Indexes clean records by package name for the join with installed packages.
        Map<String, CleanAppInfo> temp = new HashMap<String, CleanAppInfo>();

        for (CleanAppInfo info : dated) {
            temp.put(info.getPname(), info);
        }

        List<AppCleanInfo> usages2Map = new ArrayList<AppCleanInfo>();

        // Row order follows the installed package list; records for packages no longer installed
        // are dropped.
        for (PackageInfo info : packageInfoList) {
            CleanAppInfo cache = temp.get(info.packageName);
            if (cache == null) {
                continue;
            }

            AppCleanInfo m = new AppCleanInfo();

            // Ignore flag depends only on whitelist membership.
            if(whiteList.containsKey(info.packageName)){
                m.setIgnore(true);
            }else{
                m.setIgnore(false);
            }

            TrafficRankInfo trafficRankInfo = trafficRankInfoMap.get(info.packageName);
            if(trafficRankInfo != null){
                // Apps absent from the month report keep the default traffic value.
                m.setUseData(trafficRankInfo.getTotalTraffic());
            }

            m.setMaxDownloadSpeed(cache.getMaxDownloadSpeed());
            m.setCleanTimes(cache.getCleanTimes());

            // Concatenating with an empty string turns the CharSequence label into a String.
            m.setName("" + info.applicationInfo.loadLabel(packageManager));
            m.setVersion(info.versionName);
            m.setDate(info.firstInstallTime);
            m.setSystemApp((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            m.setpName(info.packageName);
            m.setUid(info.applicationInfo.uid);

            // The size is not known on return; the observer writes it into this same object later.
            setPacakgeSize(m.getpName(), m, packageManager);

            m.setLastRefreshTime(System.currentTimeMillis());

            usages2Map.add(m);
        }


        // Reached when every clean record belongs to an uninstalled package.
        if (usages2Map.size() == 0) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        historyList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // The list was already cleared above; it is refilled in place so the adapter sees the new
        // rows.
        cleanInfos.clear();
        cleanInfos.addAll(usages2Map);

        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing when the package name or reflective method is missing; invocation errors are
     * only printed.
     */
    public void setPacakgeSize(String pkgname, AppCleanInfo info,
                               PackageManager pm) {
        try {
            if (pkgname != null && sizeMethod != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // user id is derived from the uid
                    sizeMethod.invoke(pm, pkgname,
                            android.os.Process.myUid() / 100000,
                            new PackageSizeObserver(info));
                } else {
                    sizeMethod.invoke(pm, pkgname, new PackageSizeObserver(info));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the row to update; the result arrives on the observer callback rather than on the
     * calling thread.
     */
    static class PackageSizeObserver extends IPackageStatsObserver.Stub {

        AppCleanInfo info = null;

        public PackageSizeObserver(AppCleanInfo info) {
            this.info = info;
        }

        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {

            // The total sums all reported parts, for example cache 2,000 plus data 8,000 plus code
            // 40,000 gives 50,000 bytes on older releases.
            long cacheSize = pStats.cacheSize;
            long dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            long size = 0;
            // Releases below Ice Cream Sandwich use only the three internal sizes; newer ones also
            // add the five external sizes.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                size = cacheSize + dataSize + codeSize;
            } else {
                long externalCodeSize = pStats.externalCodeSize;
                long externalCacheSize = pStats.externalCacheSize;
                long externalDataSize = pStats.externalDataSize;
                long externalMediaSize = pStats.externalMediaSize;
                long externalObbSize = pStats.externalObbSize;

                size = cacheSize + dataSize + codeSize + externalCodeSize
                        + externalCacheSize + externalDataSize + externalMediaSize
                        + externalObbSize;
            }
            // Writes into the shared row object; the value appears once the adapter redraws that
            // row.
            info.setSize(size);
        }
    }

    /**
     * Does nothing until initAd has created the manager.
     */
    public void loadAd() {

        if (adManager != null) {
            adManager.refreshAd();
        }
    }

    /**
     * Configures the manager's context, ad id, per-network list layouts and host view before
     * initAd starts it.
     */
    private void initAd() {
        adManager = new NativeAdManager();
        adManager.context = getActivity();
        adManager.videoEnabled=false;
        AdConfigurator.setAdId(adManager, "REAL_SPEED_HIS", getActivity());
        adManager.facebookLayoutId=R.layout.facebook_listview_ad;

        adManager.debugMode = true;
        adManager.admobNativeLayoutId = R.layout.admob_listview_ads;
        adManager.mopubNativeLayoutId = R.layout.mopub_listview_ad;
        // Must run after initViews, since the host view is what setVipState shows or hides.
        adManager.hostView = sizeChangeView;
        // Every callback is empty; loading and failure need no handling here.
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobFailed(int errorCode) {

            }

            @Override
            public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd adObj) {
            }

            @Override
            public void onAdmobOtherOpened(String pkg) {

            }

            @Override
            public void onAdmobOtherLoaded(String pkg, UnifiedNativeAd adObj) {
            }
        });

        // Applies the stored VIP state before initAd so the manager starts with the right flag and
        // host visibility.
        setVipState(VipUtils.getIsVip(getActivity()), false);
        adManager.initAd();
    }

    /**
     * Receives EventNoAd and applies its noAd flag as the new VIP state.
     */
    public void onEventMainThread(EventNoAd event) {

        setVipState(event.noAd, true);
    }

    /**
     * A VIP user gets the ad host hidden; others get it shown. removeForNow is not read. Before
     * initAd runs there is no manager and nothing changes.
     */
    private void setVipState(boolean isPro, boolean removeForNow) {
        if (adManager != null) {
            adManager.setIsVip(isPro);

            if (isPro) {
                adManager.hostView.setVisibility(View.GONE);
            } else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }


}
