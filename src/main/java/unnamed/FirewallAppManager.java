/*
 * Builds the list of installed user apps, each with a mobile-traffic figure and a score, and picks
 * a recommended subset for firewall control. Each public getter first calls loadAppSources to
 * gather traffic from network stats and/or the VPN, then buildAppLists to fill the shared allApps
 * and recommendApps, and finally selectRecommended to sort and mark. The getters lock on the
 * static instance, so getInstance must have run first; locking on a null instance throws
 * NullPointerException. Every call clears and refills the same two list objects, so lists returned
 * earlier change on later calls.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @Description: 整理已经安装应用列表和推荐控制的应用列表，并计算
 * 将流量统计列表，vpn流量统计列表及已安装的应用进行合并，得到最终列表
 *
 */
public class FirewallAppManager {

    private static FirewallAppManager instance = null;
    private final VpnManager vpnManager;
    private boolean vpnEnabled;
    /**
     * These two lists are reused across calls: they are cleared at the start of each build and
     * handed back to callers as live objects.
     */
    private List<NetControlInfo> allApps = null, recommendApps = null;
    private Context context;

    /**
     * Refreshed on each loadAppSources call. It decides whether buildAppLists reads traffic from
     * the monthly network-stats report or from the VPN.
     */
    private static boolean useNetworkStats;

    public FirewallAppManager(Context context) {
        this.context = context;
        allApps = new ArrayList<NetControlInfo>();
        recommendApps = new ArrayList<NetControlInfo>();
        vpnManager = VpnManager.getInstance(context);
    }

    public static FirewallAppManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new FirewallAppManager(context);
            return instance;
        }
    }

    /**
     * 获得推荐控制列表
     */
    public List<NetControlInfo> getFirallRecommendAppList() {
        synchronized (instance) {

            if (recommendApps == null) {
                recommendApps = new ArrayList<NetControlInfo>();
            }
            List<TrafficRankInfo> listtraffic = new ArrayList<TrafficRankInfo>();
            List<NetControlInfo> listvpntraffic = new ArrayList<NetControlInfo>();
            loadAppSources(listtraffic, listvpntraffic);
            // vpnEnabled was just set inside loadAppSources. With the VPN on, apps that already
            // have a VPN entry keep their control type instead of being re-recommended by score.
            buildAppLists(listvpntraffic, listtraffic, vpnEnabled);
            return recommendApps;
        }
    }

    /**
     * 获得推荐控制列表
     */
    public List<NetControlInfo> getFirallRecommendAppList(boolean checkHasUseWhiteSetting) {
        synchronized (instance) {

            if (recommendApps == null) {
                recommendApps = new ArrayList<NetControlInfo>();
            }
            List<TrafficRankInfo> listtraffic = new ArrayList<TrafficRankInfo>();
            List<NetControlInfo> listvpntraffic = new ArrayList<NetControlInfo>();
            loadAppSources(listtraffic, listvpntraffic);
            // The caller's flag replaces vpnEnabled when choosing between score-based
            // recommendation and keeping existing control types.
            buildAppLists(listvpntraffic, listtraffic, checkHasUseWhiteSetting);
            return recommendApps;
        }
    }

    /**
     * 获得所有应用列表和推荐控制列表
     */
    @SuppressWarnings("rawtypes")
    public List[] getFirewallAllListAndRecommendList() {
        synchronized (instance) {
            if (allApps == null) {
                allApps = new ArrayList<NetControlInfo>();
                recommendApps = new ArrayList<NetControlInfo>();

            }
            List<TrafficRankInfo> listtraffic = new ArrayList<TrafficRankInfo>();
            List<NetControlInfo> listvpntraffic = new ArrayList<NetControlInfo>();
            loadAppSources(listtraffic, listvpntraffic);
            buildAppLists(listvpntraffic, listtraffic, vpnEnabled);
            // Index 0 holds all apps and index 1 the recommended ones; both are the shared lists,
            // not copies.
            return new List[]{allApps, recommendApps};
        }
    }

    /**
     * With network stats, the monthly report is always loaded and the VPN list only when the VPN
     * is enabled. Without network stats, only the VPN list is loaded, whatever the VPN state.
     */
    private void loadAppSources(List<TrafficRankInfo> listtraffic,
                                List<NetControlInfo> listvpntraffic) {
        useNetworkStats = AppUtils.isUseNetworkStats();
        vpnEnabled = vpnManager.isEnableNMVPN();
        if (useNetworkStats) {
            // 支持networkstats时，获取networkstats数据
            TrafficDataManager manager = TrafficDataManager.getInstance(context);
            listtraffic.addAll(manager.getMonthReport());
            // 如果vpn开启， 获取vpn接口数据
            if (vpnEnabled) {
                listvpntraffic.addAll(vpnManager.getAllList());
            }
        } else {
            // 如果不支持networkstats，从VPN接口中获取数据
            listvpntraffic.addAll(vpnManager.getAllList());
        }
    }

    private void buildAppLists(List<NetControlInfo> listvpntraffic,
                               List<TrafficRankInfo> listtraffic, boolean checkHasUseWhiteSetting) {

        // Clearing first means entries from an earlier call never mix with this build.
        allApps.clear();
        recommendApps.clear();
        List<PackageInfo> listpackageinfo = context.getPackageManager()
                .getInstalledPackages(0);
        Map<String, NetControlInfo> maplistvpntraffic = NetControlInfo.listAsMap(listvpntraffic);
        Map<String, TrafficRankInfo> maplisttraffic = TrafficRankInfo.listAsMap(listtraffic);

        for (int i = 0; i < listpackageinfo.size(); i++) {
            // Each package has its own try block, so an exception drops only that package and the
            // loop continues.
            try {
                String packagename = listpackageinfo.get(i).packageName;
                // 如果是是三方应用，并且不在陌生应用白名单，则加入显示列表
                if (AppUtils.isUserApp(packagename, context, true)
                        && !BoostWhiteList.whiteList
                        .contains(packagename)) {

                    // Without the flag, every eligible app gets a fresh NetControlInfo, so any
                    // control type stored in the VPN entries is ignored here.
                    if(!checkHasUseWhiteSetting) {
                        NetControlInfo data = new NetControlInfo();
                        data.setPkgname(packagename);
                        if (useNetworkStats) {
                            TrafficRankInfo trafficInfo = maplisttraffic
                                    .get(packagename);
                            // The figure is the report's foreground mobile receive bytes for the
                            // package, or 0 when the report has no row for it.
                            data.mobileData = (trafficInfo != null ? trafficInfo
                                    .getMobiForegroundRx() : 0);
                        } else {
                            data.mobileData = vpnManager.getBgMobileData(data
                                    .getPkgname());
                        }

                        computeScore(data);
                        allApps.add(data);
                    }else if(maplistvpntraffic.containsKey(packagename)){
                        if (useNetworkStats) {
                            TrafficRankInfo trafficInfo = maplisttraffic
                                    .get(packagename);
                            long bgMobileDatas = (trafficInfo != null ? trafficInfo
                                    .getMobiForegroundRx() : 0);
                            maplistvpntraffic.get(packagename).mobileData = bgMobileDatas;
                        } else {
                            maplistvpntraffic.get(packagename).mobileData = vpnManager
                                    .getBgMobileData(packagename);
                        }
                        computeScore(maplistvpntraffic.get(packagename));
                        allApps.add(maplistvpntraffic.get(packagename));
                    }else {
                        NetControlInfo data = new NetControlInfo();
                        data.setPkgname(packagename);
                        if (useNetworkStats) {
                            TrafficRankInfo trafficInfo = maplisttraffic
                                    .get(packagename);
                            data.mobileData = (trafficInfo != null ? trafficInfo
                                    .getMobiForegroundRx() : 0);
                        } else {
                            data.mobileData = vpnManager.getBgMobileData(data
                                    .getPkgname());
                        }

                        computeScore(data);
                        allApps.add(data);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This must come after the loop: selection sorts and walks the complete, fully scored
        // list.
        selectRecommended(checkHasUseWhiteSetting);

    }

    /**
     * Maps mobileData bytes to a score. Below 10240 the score is 0, below 102400 it is 1, below
     * 512000 it is 2, and below 1048576 it is 3. From 1 MiB up the score is 3 plus whole MiB, so 3
     * MiB (3145728) scores 6. A score of 5, the threshold in selectRecommended, needs at least 2
     * MiB.
     */
    private void computeScore(NetControlInfo info) {
        long datas = info.mobileData;
        int finalScore = 0;
        if (datas < 10240) {// <10k
            finalScore = 0;
        } else if (datas < 10 * 10240) { // <100k
            finalScore = 1;
        } else if (datas < 50 * 10240) { // <500k
            finalScore = 2;
        } else if (datas < 1024 * 1024) { // <1m
            finalScore = 3;
        } else {
            finalScore = 3 + (int) (datas / (1024 * 1024)); // >=1m
        }
        info.setScore(finalScore);

    }

    private void selectRecommended(boolean checkHasUseWhiteSetting) {

        // Sorting happens before any marking, so the fill-up pass below picks apps in the
        // comparator's order.
        Collections.sort(allApps, NetControlInfo.COMPARATOR);

        // 如果应用列表不为空
        if (allApps.size() > 0) {
            // 条件1 计算得分5分以上的应用全部选中。
            // 条件2
            // 不够5个应用，按照排序选中剩余（5减已选中的数量）个应用

            // 已选中应用数量
            int selectedCount = 0;



            if (!checkHasUseWhiteSetting) {

                // Score-based mode: every app scoring 5 or more that is not in the firewall white
                // list becomes control type 1 and is recommended.
                for (int m = 0; m < allApps.size(); m++) {

                    if ((allApps.get(m)).getScore() >= 5
                            && !BoostWhiteList.isPackageInFirewall((allApps.get(m)).getPkgname())) {
                        (allApps.get(m)).setControltype(1);
                        (allApps.get(m)).recommended = true;
                        recommendApps.add(allApps.get(m));
                        selectedCount++;

                        // Walks back from m, swapping each adjacent pair whose earlier item is not
                        // type 1. This pushes marked apps toward the front; for example [A0, B0,
                        // C1] becomes [C1, A0, B0].
                        for (int k = m; k > 0; k--) {
                            if ((allApps.get(k - 1)).getControltype() != 1) {
                                Collections.swap(allApps, k, k - 1);
                            }

                        }
                    }
                }

                // Tops the selection up to five. For example, if two apps scored 5 or more, up to
                // three more are taken in list order, skipping white-listed apps, gray-listed apps
                // and apps already of type 1.
                if (selectedCount < 5) {
                    for (int i = 0; i < allApps.size(); i++) {
                        if (!BoostWhiteList.isPackageInFirewall(allApps.get(i).getPkgname()) && !GrayListManager.getInstance(context).grayListHaveThisPkg(allApps.get(i).getPkgname())) {
                            if (allApps.get(i).getControltype() != 1) {
                                (allApps.get(i)).setControltype(1);
                                (allApps.get(i)).recommended = true;
                                recommendApps.add((allApps.get(i)));

                                for (int k = i; k > 0; k--) {
                                    if ((allApps.get(k - 1)).getControltype() != 1) {
                                        Collections.swap(allApps, k, k - 1);
                                    }

                                }
                                selectedCount++;

                                // Stops once five apps are selected in total. If too few apps
                                // qualify, fewer than five are recommended.
                                if (selectedCount >= 5) {
                                    break;
                                }
                            }
                        }

                    }
                }
            } else {
                // White-setting mode: only apps whose stored control type is already 1 are
                // recommended. Each one is moved forward past items of type 0 or 2, and no new
                // apps are marked.
                for (int n = 0; n < allApps.size(); n++) {
                    if ((allApps.get(n)).getControltype() == 1) {
                        recommendApps.add(allApps.get(n));
                        (allApps.get(n)).recommended = true;
                        for (int k = n; k > 0; k--) {
                            if ((allApps.get(k - 1))
                                    .getControltype() == 0
                                    || (allApps.get(k - 1)).getControltype() == 2) {
                                Collections.swap(allApps, k, k - 1);
                            }
                        }
                    }
                }
            }

        }

    }

}
