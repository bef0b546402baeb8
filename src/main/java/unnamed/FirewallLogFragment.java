/*
 * Shows the firewall block log as a list with ads. A worker thread gathers two groups, each led by
 * a header entry: the screen-lock block counts passed in the intent, then the apps VpnManager
 * reports as blocked. It then signals the main-looper handler to show the list (message 0) or the
 * no-data stub (message 1). When the adapter asks to stop an app, the system app-details screen
 * opens, and onResume compares that app's running state to update the adapter.
 */
package unnamed;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.domain.NetControlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirewallLogFragment extends Fragment implements Handler.Callback, FirewallLogAdapter.StopAppListener {

    private ListView logListView;

    private FirewallLogAdapter logAdapter;

    /**
     * Filled on the worker thread and read on the main thread only after the handler message.
     */
    private List<NetControlInfo> logList = new ArrayList<NetControlInfo>();

    private LazyViewStub noDataView;

    private Handler handler;

    private PackageManager packageManager;

    private View rootView;

    private SettingsManager settings;

    /**
     * Set by stopApp and cleared only by cleanData. onResume compares it against appRunning, the
     * running state captured when the details screen was opened.
     */
    private NetControlInfo pendingApp;

    private boolean appRunning;

    private VpnManager vpnManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across view re-creation, so logs load once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_firewall_protect_log, null);
            settings = SettingsManager.getSettingInstance(getActivity());
            FlurryAgent.logEvent("防火墙页面--进入日志页面");
            vpnManager = VpnManager.getInstance(getActivity());

            initViews();
            initAdapter();
            initListeners();
        }
        return rootView;
    }

    private void initViews() {
        logListView = (ListView) findView(R.id.firewall_listview);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initAdapter() {
        noDataView = new LazyViewStub(getActivity(), (ViewStub) findView(R.id.vstub_firewall_log_no_data));
        // The handler is created before loadLogs because the worker thread posts to it. Messages
        // go to handleMessage on the main looper.
        handler = new Handler(getActivity().getMainLooper(), this);
        logAdapter = new FirewallLogAdapter(getActivity());
        logAdapter.setData(logList);
        logListView.setAdapter(logAdapter);
        loadLogs();
    }

    private void initListeners() {
        logAdapter.setOnStopAppListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        logAdapter.refreshAD();
        // For example, if the app was running when its details opened and the user force-stopped
        // it, newRunning is false and the adapter is told to change the app state.
        if (pendingApp != null) {
            boolean newRunning = AppRunningUtils.isAppRunning(getActivity(), pendingApp.getPkgname());
            if (appRunning != newRunning) {
                logAdapter.changeAppState();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logAdapter != null) {
            logAdapter.onDestory();
        }
    }

    private void loadLogs() {
        // Fetched on the main thread before the worker, which uses it for every label lookup.
        packageManager = getActivity().getPackageManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The screen-lock group comes first in the list, followed by the blocked-apps
                // group.
                loadScreenLockLogs();
                loadBlockedApps();
                if (logList.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void loadScreenLockLogs() {
        // Only when the page was opened from the tools bar. The intent extra must then be a
        // FirewallLogData.
        if (getActivity().getIntent().getBooleanExtra("enter_tools_bar", false)) {
            FirewallLogData appList = (FirewallLogData) getActivity().getIntent().getExtras().get("firewall_screen_lock_log");
            if (appList != null) {
                Map<String, Integer> map = appList.getMap();
                if (map != null && map.size() > 0) {
                    List<NetControlInfo> newList = new ArrayList<>();
                    Set<String> pkgSet = map.keySet();

                    int count = 0;
                    // A package that is no longer installed throws before its count is added, so
                    // it is left out of both the list and the header total.
                    for (String pkg : pkgSet) {
                        try {
                            NetControlInfo appControlInfo = new NetControlInfo();
                            appControlInfo.setPkgname(pkg);
                            appControlInfo.appName = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA).loadLabel(packageManager).toString();
                            appControlInfo.setBlockcount(map.get(pkg));
                            count += map.get(pkg);
                            newList.add(appControlInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // An extra entry goes at the front with isHeader true, headerType 0 and the summed block
                    // count, and appCount holds the number of app entries before insertion. For example,
                    // two installed apps with 3 and 2 blocks give a front entry with count 5 and appCount
                    // 2, followed by the two apps.
                    NetControlInfo appControlInfo = new NetControlInfo();
                    appControlInfo.isHeader = true;
                    appControlInfo.headerType = 0;
                    appControlInfo.setBlockcount(count);
                    appControlInfo.appCount = newList.size();
                    newList.add(0, appControlInfo);

                    logList.addAll(newList);
                }
            }
        }
    }

    private void loadBlockedApps() {
        if (vpnManager != null) {
            List<NetControlInfo> blockedApps = vpnManager.getListBlocked();
            List<NetControlInfo> newList = new ArrayList<>();
            // Nothing is added when no apps are blocked. Without a PackageManager only the front
            // entry is added, with count 0 and appCount 0.
            if (blockedApps.size() > 0) {
                int count = 0;
                if (packageManager != null) {
                    // The app names are set in place on the objects returned by VpnManager.
                    // Uninstalled packages are skipped and their counts are not summed.
                    for (NetControlInfo vpnBean : blockedApps) {
                        try {
                            vpnBean.appName = packageManager.getApplicationInfo(vpnBean.getPkgname(), PackageManager.GET_META_DATA).loadLabel(packageManager).toString();
                            newList.add(vpnBean);
                            count += vpnBean.getBlockcount();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The same front entry as in the screen-lock part, but with headerType 1.
                NetControlInfo appControlInfo = new NetControlInfo();
                appControlInfo.isHeader = true;
                appControlInfo.headerType = 1;
                appControlInfo.setBlockcount(count);
                appControlInfo.appCount = newList.size();
                newList.add(0, appControlInfo);

                logList.addAll(newList);
            }
        }
    }

    /**
     * Hands the whole list to the adapter, which already got it through setData in initAdapter.
     */
    private void showLogs() {
        if (logAdapter != null) {
            logAdapter.addData(logList);
            logAdapter.notifyDataSetChanged();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The ad state is set before the rows are shown. The read-point flag is cleared
                // only when at least one entry exists.
                logAdapter.initAd();
                logAdapter.setAdStatus(VipUtils.getIsVip(getActivity()), false, ForegroundChecker.isForeground(getActivity()));
                showLogs();
                settings.setBoolean("firewall_log_read_point_show", false);
                break;
            case 1:
                noDataView.enable();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void stopApp(NetControlInfo appInfo) {
        // The running state is captured before the details screen opens, so onResume can tell if
        // the user stopped the app.
        appRunning = AppRunningUtils.isAppRunning(getActivity(), appInfo.getPkgname());
        ApplicationEx.showInstalledAppDetails(getActivity(), appInfo.getPkgname(), 1);
        pendingApp = appInfo;
    }

    @Override
    public void cleanData() {
        pendingApp = null;
    }

    public void onEventMainThread(EventNoAd event) {
        // Passes the event's noAd flag with true as the second argument, while the first call in
        // handleMessage passes false.
        logAdapter.setAdStatus(event.noAd, true, ForegroundChecker.isForeground(getActivity()));
    }

}
