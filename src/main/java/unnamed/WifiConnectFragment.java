/*
 * Runs the Wi‑Fi screen: a header with the current connection name, state text and upload/download
 * speeds, and a list of scanned access points grouped into saved, open and password-needed
 * sections. System Wi‑Fi broadcasts go through stateReceiver to WifiHelper, which is given this
 * fragment as its WifiStateListener; those callbacks keep the connecting, connected and
 * safeChecking flags up to date, rewrite the header and trigger list rebuilds. List work runs on
 * workHandler's background thread: it reads saved records and scan results, keeps one result per
 * SSID, reloads configMap and classifies each network. The finished lists are then posted to
 * uiHandler for the adapter. While Wi‑Fi is off the list view shows toolsAdapter instead of
 * wifiListAdapter, and EventBus messages supply network type, speeds and data-plan data.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.eventbus.message.EventWifiScanMode;
import com.fentedex.netmaster.view.DisableSwipeRefreshLayout;
import com.fentedex.netmaster.view.RedTipTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the click target of the per-network operations menu (onOperateClick) and as the receiver
 * of WifiHelper's connection and radio state callbacks (the on* methods near the end).
 */
public class WifiConnectFragment extends Fragment implements OperationListDialog.OperateListener, WifiHelper.WifiStateListener {

    private DataPlanAdapter toolsAdapter;
    /**
     * True from the moment a connect is requested or reported until onConnected, onDisconnected,
     * onPasswordError or a Wi‑Fi shutdown clears it; while true, the check button stays disabled
     * and computeItemStatus marks the matching network with status 5.
     */
    private boolean connecting = false;
    /**
     * Starts as whether the supplicant had reached COMPLETED when the view was built; later set
     * only by the connect and disconnect callbacks.
     */
    private boolean connected = false;
    /**
     * True while the safety-check thread runs; any callback that clears it makes that thread stop
     * at its next checkpoint and clear the progress UI.
     */
    private boolean safeChecking = false;
    /**
     * Created in initViews on the main thread, so every runnable posted here touches views on the
     * UI thread.
     */
    private Handler uiHandler;
    private ProgressBar progressBar;
    private View refreshButton;
    private ListView wifiListView;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private LinearLayout speedLayout;
    private LinearLayout stateLayout;
    /**
     * Saved system Wi‑Fi configurations keyed by SSID with quotes removed; it is written on the
     * work thread and in click handlers and read on both threads, hence the concurrent map.
     */
    private ConcurrentHashMap<String, WifiConfiguration> configMap;
    private WifiHelper wifiHelper;
    /**
     * After a depth refresh this holds at most one result per non-empty SSID (the strongest);
     * buildWifiList reads it on the work thread.
     */
    private List<ScanResult> scanResults;
    /**
     * Stays null until the first depth refresh with scan results, and buildWifiList takes null as
     * "not loaded yet".
     */
    private List<WifiConfiguration> configurations;
    private View uploadIcon;
    private View downloadIcon;
    /**
     * Backing list of wifiListAdapter; it is cleared and refilled only inside the UI-thread
     * runnable at the end of buildWifiList.
     */
    private List<WifiNetworkInfo> wifiItems;
    private WifiListAdapter wifiListAdapter;
    private View titleView;
    private LinearLayout checkButton;
    private DisableSwipeRefreshLayout swipeRefreshLayout;
    private Thread refreshThread;
    private Handler workHandler;
    private View gpsButton;
    private OperationListDialog operationListDialog;
    private DisableSwipeRefreshLayout noHotPointLayout;
    /**
     * Network the user last chose from the password dialog, or the network buildWifiList found to
     * be connected; onConnected ignores completions for any other SSID, and onPasswordWrong names
     * it in its toast.
     */
    private WifiNetworkInfo targetWifi;
    private WifiDetailDialog passwordDialog;
    private View rootView;
    private TextView connectNameText;
    private TextView connectStateText;
    private RedTipTextView startCheckText;
    /**
     * Connection type code from WifiHelper.getType or EventConnectionTypeChanged; setNetworkState
     * picks the header text from it, and one value (the flighting-mode one) keeps the check button
     * disabled.
     */
    private int networkType;
    private SharedPreferences prefs;
    private int screenWidth;
    private float density;
    private long usedDataSize;
    private String operatorName = "";
    /**
     * Set only by the password-dialog connect; while true, onDisconnected leaves the header alone,
     * so the drop of the previous network does not overwrite the "connecting" text.
     */
    private boolean userConnecting = false;
    private boolean resumed = false;
    /**
     * Both onDisabling and onDisabled switch the list to toolsAdapter; whichever clears this first
     * prevents onDisabled from repeating the switch, so onDisabled only does it when onDisabling
     * did not run after the last enable.
     */
    private boolean wifiEnabled = true;
    /**
     * Stored per-network records keyed by raw SSID, reloaded from WifiConfigDao on every depth
     * refresh and used by buildWifiList and fillWifiItem.
     */
    private HashMap<String, WifiRecord> savedRecords;
    /**
     * Hands every one of the five Wi‑Fi actions registered in registerWifiReceiver to
     * wifiHelper.handleEvent; the listener set in bindListeners is how results come back to this
     * fragment.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            wifiHelper.handleEvent(intent);
        }
    };
    /**
     * Formatted zero-size string built in initStatusText and passed to FileSizeFormatter with
     * every speed update.
     */
    private String sizeUnit = "0";
    /**
     * Used by openWifi to close the hotspot before turning Wi‑Fi on.
     */
    private WifiApManager hotspotManager;
    private boolean visible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so openWifi has it regardless of view
        // state.
        hotspotManager = new WifiApManager(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The view and everything below are built once; later calls reuse rootView and skip setup,
        // receiver registration and EventBus registration.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_connect, null);

            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above the content is pushed down by 26 dp of top padding.
                rootView.setPadding(0, DensityUtil.dp2Px(26), 0, 0);
            }

            savedRecords = new HashMap<>();
            // Order matters: the work thread must exist before anything posts to workHandler,
            // initViews creates wifiHelper and the views the next steps use, and bindListeners
            // sets the helper's listener before registerWifiReceiver starts delivering broadcasts.
            initWorkThread();
            initViews();
            initStatusText();
            bindListeners();
            initDisplayMetrics();
            registerWifiReceiver();
            // Sticky registration delivers the last sticky events right away, so handlers such as
            // the EventConnectionTypeChanged one can run here, before networkType is read below.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().registerSticky(this);
            // Seeds networkType from the currently active network, so the header is correct before
            // any change event arrives.
            networkType = WifiHelper.getType(((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
            setNetworkState(networkType);
            connected = wifiHelper.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;
        }
        return rootView;
    }

    private void initWorkThread() {
        // A dedicated background looper for list building and database reads; onDestroy quits it,
        // which drops any runnables still queued.
        HandlerThread handlerThread = new HandlerThread("WifiConnectDevice");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because onCreateView runs there.
        uiHandler = new Handler();
        titleView = findViewInRoot(R.id.wifi_connect_ad_title);
        progressBar = (ProgressBar) titleView.findViewById(R.id.title_progressBar);
        checkButton = (LinearLayout) titleView.findViewById(R.id.start_check2);
        startCheckText = (RedTipTextView) titleView.findViewById(R.id.start_check_text);
        startCheckText.setShowRedTip(false);
        connectNameText = (TextView) titleView.findViewById(R.id.connect_name);
        connectStateText = (TextView) titleView.findViewById(R.id.connect_state);

        if (getActivity() != null && !getActivity().isFinishing())
            prefs = getActivity().getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);

        stateLayout = (LinearLayout) titleView.findViewById(R.id.state_layout);
        speedLayout = (LinearLayout) titleView.findViewById(R.id.speed_layout);
        downloadSpeedText = (TextView) titleView.findViewById(R.id.network_speed_num);
        uploadSpeedText = (TextView) titleView.findViewById(R.id.network_upload_speed_num);
        downloadIcon = titleView.findViewById(R.id.img_download);
        uploadIcon = titleView.findViewById(R.id.img_download);
        prefs = getActivity().getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
        swipeRefreshLayout = (DisableSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        wifiHelper = new WifiHelper(getActivity());
        wifiListView = (ListView) findViewInRoot(R.id.wifi_connect_listview);
        scanResults = new ArrayList<>();
        configMap = new ConcurrentHashMap<>();
        wifiItems = new ArrayList<>();
        // The adapter is given wifiItems itself, so buildWifiList's clear and refill followed by
        // notifyDataSetChanged is how the list updates.
        wifiListAdapter = new WifiListAdapter(wifiItems, getActivity(), this);
        wifiListView.setAdapter(wifiListAdapter);
        // Shown in wifiListView in place of the Wi‑Fi list while Wi‑Fi is disabling or disabled.
        toolsAdapter = new DataPlanAdapter(getActivity(), this);
        refreshButton = findViewInRoot(R.id.wifi_refresh);
        gpsButton = findViewInRoot(R.id.wifi_open_gps);

        // Empty-state layout shown instead of swipeRefreshLayout when a depth refresh finds no
        // scan results; pull-to-refresh is turned off for it in initStatusText.
        noHotPointLayout = (DisableSwipeRefreshLayout) findViewInRoot(R.id.no_hot_point_layout);
    }

    private void initStatusText() {
        // Must run after initViews, because it changes the layout params of the speed views found
        // there.
        adjustLayoutForRtl();
        noHotPointLayout.setRefreshAble(false);
        // Builds the fileSizeSuffix string from a locale-formatted 0 and the short byte unit; the
        // result is reused by every speed update.
        sizeUnit = getActivity().getResources().getString(R.string.fileSizeSuffix,
                AppRunningUtils.formatNumber(getActivity(), 0.0f), getString(R.string.byteShort));

    }

    private void bindListeners() {

        startCheckText.setText(R.string.network_boost_title);
        // The speed-boost button opens the boost screen and hides its red tip; setCheckEnabled
        // turns its clickability off while a connect or safety check is in progress.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 81);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    FamilyNavigator.toSpeedBoost(getActivity(), false);
                    startCheckText.setShowRedTip(false);
                }
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without coarse location permission, a request is made and success is routed into
                // the same handler EventBus would call, refreshing the header and list; with the
                // permission already granted, the button opens this app's system details settings
                // page instead.
                if (!PermissionRequester.isGrantedPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    PermissionHintRequester.with(getActivity()).permission(Manifest.permission.ACCESS_COARSE_LOCATION).addGrantedSuccessCallBack(new PermissionHintRequester.GrantSuccessCallback() {
                        @Override
                        public void grantedSuccess(String permission) {
                            switch (permission) {
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                    onEventMainThread(new EventPermissionGranted());
                                    break;
                            }
                        }
                    }).request();
                } else {
                    NewUserRecorder.pendAction(ApplicationEx.getInstance(), 85);
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(intent);
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 84);
                // Starts a scan and shows the empty-state spinner; whatever the scan returns, both
                // spinners are stopped after 5000 ms.
                wifiHelper.startScan();
                noHotPointLayout.setRefreshing(true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noHotPointLayout.setRefreshing(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only starts a scan; the spinner is stopped at the end of
                // buildWifiList once results are processed.
                wifiHelper.startScan();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(0xffa7cc32, 0xfffab533, 0xffb4b4b4);
        noHotPointLayout.setColorSchemeColors(0xffa7cc32, 0xfffab533, 0xffb4b4b4);
        operationListDialog = new OperationListDialog(getActivity(), null, this);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (getActivity() == null) return;
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 82);

                // Subtracts header rows so the index lines up with wifiItems; taps on headers, and
                // anything out of range, fall outside the check and are ignored.
                position = position - wifiListView.getHeaderViewsCount();
                if (position >= 0 && position < wifiItems.size()) {
                    final WifiNetworkInfo info = wifiItems.get(position);
                    // computeItemStatus gives 4 to the network that is currently connected; items
                    // with status 3 or 4 open the operations menu instead of starting a connect.
                    if (info.getStatus() == 3 || info.getStatus() == 4) {
                        operationListDialog.setData(getActivity(), info);
                        operationListDialog.show();
                    } else {
                        // Types come from buildWifiList: 1 for secured networks with a usable
                        // saved configuration, 2 for open networks and 3 for other secured ones;
                        // type 0 does nothing.
                        switch (info.getType()) {
                            case 0:
                                break;
                            case 1:
                                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 86);
                                // A type 1 network reconnects using its saved configuration with
                                // no password prompt; the header keeps the current SSID but
                                // switches to the connecting text.
                                WifiConfiguration config = configMap.get(WifiHelper.removeQuotedString(info.getSsid()));
                                if (config != null) {
                                    setCheckEnabled(false);
                                    String ssid = wifiHelper.getConnectionInfo().getSSID();
                                    String text = getString(R.string.tools_bar_wifi_connecting);
                                    connecting = true;
                                    connected = false;
                                    updateConnectionLabel(ssid, text);
                                    // Records connect type 2 and reuses the existing configuration
                                    // instead of deleting old ones.
                                    connectConfig(config, 2, false);
                                }
                                break;
                            case 2:
                            case 3:
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                // Only one password dialog is kept; any dialog still showing is
                                // dismissed before a new one is created.
                                if (passwordDialog != null && passwordDialog.isShowing()) passwordDialog.dismiss();

                                passwordDialog = new WifiDetailDialog(getActivity(), info) {
                                    @Override
                                    public void onclick(WifiNetworkInfo item, String password, int requestCode) {
                                        // Submissions made after the fragment stopped being
                                        // visible are dropped.
                                        if (!WifiConnectFragment.this.isVisible()) return;

                                        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 88);
                                        WifiConfiguration config = wifiHelper.createWifiInfo(item.getSsid(), password, item.getEncryptionMode());
                                        userConnecting = true;
                                        connecting = true;
                                        connected = false;
                                        String ssid = wifiHelper.getConnectionInfo().getSSID();
                                        String text = getString(R.string.tools_bar_wifi_connecting);
                                        updateConnectionLabel(ssid, text);
                                        // Old configurations are deleted first unless the stored
                                        // state marks the network with last connect state 1 or
                                        // last encryption mode 1. For example, a record with a
                                        // null last connect state and last encryption mode 3 gives
                                        // true, so connectNetworkAndDeleteOldConfi is used.
                                        connectConfig(config, 1, (item == null || item.getLastConnectState() == null || item.getLastConnectState() != 1) && (item == null || item.getLastEncryptionMode() == null || item.getLastEncryptionMode() != 1));
                                        // Set so that onConnected accepts this network's
                                        // completion and onPasswordWrong can name it.
                                        targetWifi = item;
                                        setCheckEnabled(false);
                                        wifiHelper.startScan();
                                        item.setPassWord(password);
                                        // The new configuration goes into configMap at once, so
                                        // the rebuild below already treats the network as saved,
                                        // before the next full refresh.
                                        configMap.put(WifiHelper.removeQuotedString(config.SSID), config);
                                        if (getActivity() != null)
                                            WifiConfigManager.getInstance(getActivity().getApplicationContext()).updatePassword(item.getBssid(), item.getPassWord());
                                        refreshListView();
                                    }
                                };
                                passwordDialog.show();
                                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 87);
                                // The dialog is widened to the full screen width measured in
                                // initDisplayMetrics.
                                WindowManager.LayoutParams layoutParams = passwordDialog.getWindow().getAttributes();
                                layoutParams.width = screenWidth;
                                passwordDialog.getWindow().setAttributes(layoutParams);
                                break;
                        }
                    }
                }
            }
        });
        // Registers this fragment to receive WifiHelper's state callbacks.
        wifiHelper.setWifiStateListener(this);
    }

    private void connectConfig(WifiConfiguration config, int connectType, boolean accordOldConfi) {
        // accordOldConfi chooses between connecting after removing older entries for the network
        // and connecting with the configuration as given. The connect type is then stored under
        // the configuration's SSID: callers pass 2 for saved-network reconnects and 1 for
        // password-dialog connects.
        if (accordOldConfi) {
            wifiHelper.connectNetworkAndDeleteOldConfi(config);
        } else {
            wifiHelper.connectNetwork(config);
        }
        if (getActivity() != null)
            WifiConfigManager.getInstance(getActivity().getApplicationContext()).updateState(config.SSID, connectType);
    }

    public OperationListDialog getOperationListDialog() {
        return operationListDialog;
    }

    private void updateConnectionLabel(String ssidStr, String stateStr) {
        // Changes are applied only when ssidStr is still non-empty after convertValidString, and,
        // during a connect, only once the current connection's SSID is valid; otherwise the call
        // is dropped and the header stays as it was. Callers also pass status strings such as
        // opening_wifi as ssidStr, and these land in the name field.
        if (!TextUtils.isEmpty(WifiHelper.convertValidString(ssidStr)) && (!connecting || !WifiHelper.isInvalidSSID(wifiHelper.getConnectionInfo()))) {
            if (!TextUtils.isEmpty(ssidStr))
                connectNameText.setText(WifiHelper.removeQuotedString(ssidStr));
            // An empty stateStr clears the state line, while null leaves it unchanged.
            if (stateStr != null)
                connectStateText.setText(stateStr);

            // Every accepted update recomputes the button: it is enabled only with no safety
            // check, no connect in progress and a network type other than the flighting-mode one.
            setCheckEnabled(!safeChecking && !connecting && networkType != 268435458);

        }
    }

    private void setCheckEnabled(boolean enabled) {
        // Enabled shows the speed row and a white label on the normal background; disabled shows
        // the state row instead, uses white at alpha 0x40 (about 25%), hides the red tip and uses
        // the gray background.
        if (enabled) {
            speedLayout.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
            startCheckText.setTextColor(0xffffffff);
            checkButton.setBackgroundResource(R.drawable.shape_check_button);
        } else {
            speedLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            startCheckText.setTextColor(0x40ffffff);
            startCheckText.setShowRedTip(false);
            checkButton.setBackgroundResource(R.drawable.shape_check_button_gray);
        }
        checkButton.setClickable(enabled);
    }

    public void setNetworkState(int netState) {
        // Nothing happens once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // The button is re-enabled first; only the flighting-mode case turns it off again below.
        setCheckEnabled(true);
        String networkDesc = "";
        switch (netState) {
            // Mobile types show the operator name and generation, or the generation plus the
            // mobile-network label when no operator name is known. For example, type 8196 with
            // operatorName "X" gives "X " followed by the network_4g text.
            case 8193:
                networkDesc = !TextUtils.isEmpty(operatorName) ? operatorName + " " + getString(R.string.network_2g) :
                        getString(R.string.network_2g) + " " + getString(R.string.tools_bar_mobile_network);
                break;
            case 8196:
                networkDesc = !TextUtils.isEmpty(operatorName) ? operatorName + " " + getString(R.string.network_4g) :
                        getString(R.string.network_4g) + " " + getString(R.string.tools_bar_mobile_network);
                break;
            case 8194:
                networkDesc = !TextUtils.isEmpty(operatorName) ? operatorName + " " + getString(R.string.network_3g2) :
                        getString(R.string.network_3g2) + " " + getString(R.string.tools_bar_mobile_network);
                break;
            case 4096:
                // The Wi‑Fi type shows the current connection's SSID and returns early, so it
                // skips the description path below.
                updateConnectionLabel(wifiHelper.getConnectionInfo().getSSID(), "");
                return;
            case 268435458:
                networkDesc = getString(R.string.flighting_mode);
                setCheckEnabled(false);
                break;

        }
        // Types that match no case leave networkDesc empty, which updateConnectionLabel ignores,
        // so the header keeps its previous text.
        updateConnectionLabel(networkDesc, "");
    }

    @Override
    public void onDestroy() {
        // Pending UI runnables are removed so that none of them touch views after destruction;
        // quitting the work looper then drops any queued list work.
        uiHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        unregisterWifiReceiver();
        if (workHandler != null)
            workHandler.getLooper().quit();
        super.onDestroy();
    }

    private void unregisterWifiReceiver() {
        // Any exception from unregistering is ignored, covering a receiver that never registered;
        // the field is set to null so a second call does nothing.
        Activity activity = getActivity();
        if (activity != null)
            if (stateReceiver != null) {
                try {
                    activity.unregisterReceiver(stateReceiver);
                    stateReceiver = null;
                } catch (Exception e) {

                }
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are set before the refresh; resumed is one of the conditions onConnected uses
        // to decide on an automatic safety check.
        visible = true;
        resumed = true;
        // Reloads everything on return to the screen; with false, a device with Wi‑Fi off only
        // refreshes toolsAdapter.
        depthRefreshListView(false);
        // Announces scan mode on while the screen is in front; onPause sends the matching off
        // event.
        StickyEvent.postRemote(new EventWifiScanMode(true), true);
    }

    @Override
    public void onPause() {
        visible = false;
        // Both dialogs are closed so their callbacks do not run while the fragment is paused.
        if (operationListDialog != null && operationListDialog.isShowing())
            operationListDialog.dismiss();
        if (passwordDialog != null && passwordDialog.isShowing())
            passwordDialog.dismiss();
        resumed = false;
        StickyEvent.postRemote(new EventWifiScanMode(false), true);
        super.onPause();
    }

    private void startSafeCheck(final boolean depth) {
        // Only one check at a time. A new thread is also refused while the previous one is still
        // alive, for example after a cancel while it is still sleeping.
        if (safeChecking) return;

        if (refreshThread == null || !refreshThread.isAlive()) {
            refreshThread = new Thread() {
                // Steps: wait 500 ms, optionally rebuild the list, show progress, wait a random
                // 200 to 699 ms (Math.random() is in [0,1), so 0.999 × 500 + 200 truncates to
                // 699), run the checks, store the result, wait 500 ms, then finish on the UI
                // thread. Every pause is followed by a safeChecking test, so clearing the flag
                // elsewhere ends the run with clearCheckProgress.
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (depth) refreshListView();

                    if (!safeChecking) {
                        clearCheckProgress();
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                connectStateText.setText(R.string.safe_checking);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    if (!safeChecking) {
                        clearCheckProgress();
                        return;
                    }

                    try {
                        Thread.sleep((long) (Math.random() * 500 + 200));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!safeChecking) {
                        clearCheckProgress();
                        return;
                    }

                    int result = runSafetyCheck();
                    // runSafetyCheck returns only 0 to 5, so every outcome is stored, including 0
                    // for a cancelled run.
                    if (result >= 0 && result <= 5 && getActivity() != null)
                        WifiConfigManager.getInstance(getActivity().getApplicationContext()).updateSafe(result);

                    if (!safeChecking) {
                        clearCheckProgress();
                        return;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before the final UI post so that the setCheckEnabled call inside it
                    // sees the check as finished and can re-enable the button.
                    safeChecking = false;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                progressBar.setVisibility(View.GONE);
                                // A safe result (5) also posts EventHomeRefresh.
                                if (result == 5) EventBus.getDefault().post(new EventHomeRefresh());
                                setCheckEnabled(!safeChecking && !connecting && networkType != 268435458);
                                depthRefreshListView(false);
                            }

                        }
                    });
                }
            };
            // Set before start so the thread's first checkpoint already sees the check as running.
            safeChecking = true;
            refreshThread.start();
        }
    }

    private void setCheckStatusText(final int stringId) {
        // Posts to the UI thread, so the worker thread in startSafeCheck and runSafetyCheck can
        // call it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing())
                    connectStateText.setText(stringId);
            }
        });
    }

    private void clearCheckProgress() {
        // Hides the spinner and clears the state line; this is the cleanup step for every
        // cancelled checkpoint.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    connectStateText.setText("");
                }
            }
        });
    }

    // Result: 1 weak encryption, 2 DNS hijacking, 3 ARP attack, 4 SSL hijacking, 5 safe, 0 when cancelled
    private int runSafetyCheck() {
        // Runs on the safety-check thread. The checks run in the order encryption, DNS, ARP, SSL,
        // and the first one that fails decides the result; each stage shows its status text before
        // running. The first wait is Math.round(500) + 500 = 1000 ms.
        int result = 0;
        setCheckStatusText(R.string.get_wifi_info);

        if (!safeChecking) {
            clearCheckProgress();
            return result;
        }

        double baseDelayMs = 500;
        int extraDelayMs = 500;
        try {
            Thread.sleep(Math.round(baseDelayMs) + extraDelayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!safeChecking) {
            clearCheckProgress();
            return result;
        }

        setCheckStatusText(R.string.check_encryption);
        // An encryption type of 1 or -1 counts as weak, and no further checks run.
        if (wifiHelper.getEncryptionType() == 1 || wifiHelper.getEncryptionType() == -1) {
            setCheckStatusText(R.string.wifi_weak_encryption);
            return 1;
        }

        if (!safeChecking) {
            clearCheckProgress();
            return result;
        }

        setCheckStatusText(R.string.check_dns);
        // checkDns reports success with true, while checkArp and checkHttpsHook below report a
        // detected problem with true, so the tests have opposite senses.
        if (!wifiHelper.checkDns()) {
            if (!safeChecking) {
                clearCheckProgress();
                return result;
            }
            setCheckStatusText(R.string.dns_hijacking);
            return 2;
        }

        if (!safeChecking) {
            clearCheckProgress();
            return result;
        }

        setCheckStatusText(R.string.check_arp);
        if (wifiHelper.checkArp()) {
            if (!safeChecking) {
                clearCheckProgress();
                return result;
            }
            setCheckStatusText(R.string.arp_attack);
            return 3;
        }

        if (!safeChecking) {
            clearCheckProgress();
            return result;
        }

        setCheckStatusText(R.string.check_ssl);
        if (wifiHelper.checkHttpsHook()) {
            if (!safeChecking) {
                clearCheckProgress();
                return result;
            }
            setCheckStatusText(R.string.ssl_hijacking);
            return 4;
        } else {
            if (!safeChecking) {
                clearCheckProgress();
                return result;
            }
            setCheckStatusText(R.string.wifi_safe);
            return 5;
        }
    }

    private View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    public void refreshListView() {
        // Only reclassifies the cached scanResults, configMap and savedRecords on the work thread;
        // it does not scan or reread the database.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                buildWifiList();
            }
        });
    }

    void fillWifiItem(WifiNetworkInfo item, ScanResult result, boolean encrypy) {
        // Records are keyed by the raw scan SSID, matching how depthRefreshListView fills
        // savedRecords.
        WifiRecord record = savedRecords.get(result.SSID);
        item.setSsid(result.SSID);
        item.setBssid(result.BSSID);
        item.setSavePassword(encrypy);
        item.setIsLabel(false);
        item.setLevel(result.level);
        // WPA is tested first, so a capabilities string that names both WPA and WEP gets mode 3; a
        // string with neither gets mode 1.
        if (result.capabilities.contains("WPA")) {
            item.setEncryptionMode(3);
        } else if (result.capabilities.contains("WEP")) {
            item.setEncryptionMode(2);
        } else {
            item.setEncryptionMode(1);
        }

        // Integer division buckets the frequency: 2412 MHz / 2000 = 1 gives "2.4GHZ", 5180 / 2000
        // = 2 gives "5.0GHZ", and any value outside 2000 to 3999 also gives "5.0GHZ".
        if (result.frequency / 2000 == 1) {
            item.setFrequency("2.4GHZ");
        } else {
            item.setFrequency("5.0GHZ");
        }

        if (record != null) {
            item.setHistorySpeed(record.getHistorySpeed());
            item.setHistorySpeedTime(record.getHistorySpeedTime());
            item.setSafeTestTime(record.getSafeTestTime());
            item.setSafeTestResult(record.getSafeTestResult());
            item.setPassWord(record.getPassWord());
            item.setLongitude(record.getLongitude());
            item.setLatitude(record.getLatitude());
            item.setLastConnectTime(record.getLastConnectTime());
            item.setConnectTimes(record.getConnectTimes());
            // Last connect state and last encryption mode are copied only when present, so the
            // item keeps its own values otherwise.
            if (record.getLastConnectState() != null)
                item.setLastConnectState(record.getLastConnectState());
            if (record.getLastEncryptionMode() != null)
                item.setLastEncryptionMode(record.getLastEncryptionMode());
        }
        // Status is set last because computeItemStatus reads the SSID and the type, and callers
        // set the type before calling here.
        item.setStatus(computeItemStatus(item));
    }

    private void buildWifiList() {
        // Until a depth refresh has loaded configurations, the list is sent back to
        // depthRefreshListView, which calls here again only when scan results exist.
        if (configurations == null) {
            depthRefreshListView(false);
            return;
        }

        final List<WifiNetworkInfo> connectInfoList = new ArrayList<>();
        final List<WifiNetworkInfo> openInfoList = new ArrayList<>();
        final List<WifiNetworkInfo> cryptInfoList = new ArrayList<>();
        WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
        WifiNetworkInfo target = null;
        for (ScanResult scanResult : scanResults) {
            WifiRecord wifiRecord = savedRecords.get(scanResult.SSID);
            WifiConfiguration config = configMap.get(WifiHelper.removeQuotedString(scanResult.SSID));
            // Secured network with a saved configuration and no stored record: type 1, a saved
            // network that can connect directly.
            if ((config != null) && (wifiRecord == null) && ((scanResult.capabilities.contains("WEP")) || (scanResult.capabilities.contains("WPA")))) {
                WifiNetworkInfo item = new WifiNetworkInfo();
                item.setType(1);
                fillWifiItem(item, scanResult, true);
                if ((wifiInfo != null) && (WifiHelper.isSameSSID(item.getSsid(), wifiInfo.getSSID()))) {
                    target = item;
                    item.setTitle(true);
                }
                connectInfoList.add(item);

            } else if ((config != null) && (wifiRecord != null) && ((scanResult.capabilities.contains("WEP")) || (scanResult.capabilities.contains("WPA"))) &&
                    ((wifiRecord.getLastConnectState() == null) || (wifiRecord.getLastConnectState() != 1)) &&
                    ((wifiRecord.getLastEncryptionMode() == null) || (wifiRecord.getLastEncryptionMode() != 1))) {
                WifiNetworkInfo item = new WifiNetworkInfo();
                item.setType(1);
                fillWifiItem(item, scanResult, true);
                if ((wifiInfo != null) && (WifiHelper.isSameSSID(item.getSsid(), wifiInfo.getSSID()))) {
                    target = item;
                    item.setTitle(true);
                }
                connectInfoList.add(item);

            } else if (((scanResult.capabilities.contains("WEP")) || (scanResult.capabilities.contains("WPA")))) {
                WifiNetworkInfo item = new WifiNetworkInfo();
                item.setType(3);
                fillWifiItem(item, scanResult, false);
                cryptInfoList.add(item);

            } else if ((!scanResult.capabilities.contains("WEP")) && (!scanResult.capabilities.contains("WPA"))) {
                WifiNetworkInfo item = new WifiNetworkInfo();
                item.setType(2);
                fillWifiItem(item, scanResult, false);
                if ((wifiInfo != null) && (WifiHelper.isSameSSID(item.getSsid(), wifiInfo.getSSID()))) {
                    target = item;
                    item.setTitle(true);
                }
                openInfoList.add(item);
            }
        }
        // Each section is ordered by WifiNetworkInfo's own comparison.
        Collections.sort(connectInfoList);
        Collections.sort(openInfoList);
        Collections.sort(cryptInfoList);
        final WifiNetworkInfo newTarget = target;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // targetWifi is replaced only if the device is still on the same SSID when the
                // post runs.
                if (newTarget != null) {
                    WifiInfo current = wifiHelper.getConnectionInfo();
                    if ((current != null) && WifiHelper.isSameSSID(newTarget.getSsid(), current.getSSID()))
                        targetWifi = newTarget;
                }
                wifiItems.clear();
                if (getActivity() == null || getActivity().isFinishing()) return;

                // Sections are appended in the order saved, open, password-needed, each headed by
                // a label row, and an empty section gets no label.
                if (connectInfoList.size() > 0) {
                    WifiNetworkInfo item = new WifiNetworkInfo();
                    item.setIsLabel(true);
                    item.setLabelText(getString(R.string.free_wifi));
                    wifiItems.add(item);
                    wifiItems.addAll(connectInfoList);
                }
                if (openInfoList.size() > 0) {
                    WifiNetworkInfo item = new WifiNetworkInfo();
                    item.setIsLabel(true);
                    item.setLabelText(getString(R.string.public_wifi));
                    wifiItems.add(item);
                    wifiItems.addAll(openInfoList);
                }
                if (cryptInfoList.size() > 0) {
                    WifiNetworkInfo item = new WifiNetworkInfo();
                    item.setIsLabel(true);
                    item.setLabelText(getString(R.string.password_needed));
                    wifiItems.add(item);
                    wifiItems.addAll(cryptInfoList);
                }
                swipeRefreshLayout.setRefreshing(false);
                wifiListAdapter.notifyDataSetChanged();
            }
        });

    }

    public void depthRefreshListView(final boolean needScanList) {
        // With Wi‑Fi not enabled, only the tools list is refreshed, unless needScanList forces a
        // full reload, as openWifi does while Wi‑Fi is still starting.
        if (wifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED && !needScanList) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    toolsAdapter.notifyDataSetChanged();

                }
            });
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null || getActivity().isFinishing()) return;

                    // Runs on the work thread: stored records are reloaded first so that
                    // fillWifiItem sees current history.
                    savedRecords.clear();
                    List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(getActivity(), new WifiConfigQuery());
                    for (WifiRecord wifiRecord : wifiRecordList) {
                        savedRecords.put(wifiRecord.getSsid(), wifiRecord);
                    }
                    List<ScanResult> scanResultList = wifiHelper.getWifiList();
                    // An empty or null scan list keeps the previous results instead of clearing
                    // them.
                    if ((scanResultList != null) && (scanResultList.size() != 0)) {
                        scanResults.clear();
                        scanResults.addAll(scanResultList);
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Switches the view back from toolsAdapter to the Wi‑Fi list once
                            // Wi‑Fi is enabling or enabled.
                            if (!(wifiListView.getAdapter() instanceof WifiListAdapter) && getActivity() != null &&
                                    !getActivity().isFinishing() && (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLING
                                    || wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLED))
                                wifiListView.setAdapter(wifiListAdapter);
                        }
                    });
                    if ((scanResults != null) && (scanResults.size() != 0)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                noHotPointLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // Keeps the strongest result per SSID. For example, two "Home" entries at
                        // -70 and -55 dBm leave the -55 one.
                        HashMap<String, ScanResult> listItemMap = new HashMap<>();
                        for (ScanResult scanResult : scanResults) {
                            ScanResult item = listItemMap.get(scanResult.SSID);
                            if (item == null) {
                                listItemMap.put(scanResult.SSID, scanResult);
                                continue;
                            }
                            if (scanResult.level > item.level) {
                                listItemMap.put(scanResult.SSID, scanResult);
                            }
                        }

                        scanResults.clear();
                        // Results with an empty SSID are dropped. Map key order is arbitrary,
                        // which does not matter because buildWifiList sorts each section.
                        for (String scanResult : listItemMap.keySet()) {
                            if (!TextUtils.isEmpty(scanResult))
                                scanResults.add(listItemMap.get(scanResult));
                        }

                        // Saved configurations are reread on every refresh, so configMap reflects
                        // configurations added or removed outside this screen.
                        configurations = wifiHelper.getConfiguration();
                        configMap.clear();
                        for (WifiConfiguration config : configurations) {
                            configMap.put(WifiHelper.removeQuotedString(config.SSID), config);
                        }

                        // Called directly because this already runs on the work thread.
                        buildWifiList();
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                noHotPointLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            }
                        });

                    }

                } catch (Exception e) {
                    // Any failure is printed and swallowed, leaving the list as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateNetworkStateLater() {
        // Defers setNetworkState to a later UI pass, so onDisabled's header update runs again
        // after the current callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;

                setNetworkState(networkType);
            }
        });
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        // Covers connection, radio, supplicant, network-ID and scan-result changes; a failed
        // registration is ignored, and then no Wi‑Fi callbacks arrive.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        try {
            getActivity().registerReceiver(stateReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void onPasswordWrong() {
        // Does nothing unless a target network is known.
        if (targetWifi != null) {
            try {
                if (getActivity() != null && !getActivity().isFinishing())
                    Toast.makeText(getActivity(),
                            targetWifi.getSsid() + " " + getResources().getString(R.string.worng_password), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // If the toast throws, for example once the fragment is detached, the rest of the
                // cleanup is skipped.
                return;
            }
            WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
            if (wifiInfo != null) {
                // The failed configuration is deleted under both the raw and the quoted SSID, so
                // it is removed whichever form it was saved in.
                wifiHelper.deleteNetWork(wifiInfo.getSSID());
                wifiHelper.deleteNetWork(WifiHelper.convertToQuotedString(wifiInfo.getSSID()));
            }
            // Status 1 resets the target item to the plain state used for networks that are not
            // connected.
            targetWifi.setStatus(1);
            userConnecting = false;
            updateConnectionLabel(getString(R.string.connection_failure), "");
            // The failure text stays for 1 s before the normal network header is restored.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNetworkState(networkType);
                }
            }, 1000);
            depthRefreshListView(false);
        }
    }

    public void onEventMainThread(EventOpenWifiRequest eventOpenWifiRequest) {
        // Wi‑Fi is turned on only from the fully disabled state; in the enabling and disabling
        // states the request is ignored.
        if (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
            wifiHelper.openWifi();
    }

    public void onEventMainThread(EventPermissionGranted evt) {
        // Also called directly by the GPS button's grant callback; the null test skips it before
        // the view has been built.
        if (wifiHelper != null) {
            updateConnectionLabel(wifiHelper.getConnectionInfo().getSSID(), "");
            depthRefreshListView(false);
        }
    }

    public void onEventMainThread(FlagEvent flagEvent) {
        if (flagEvent.flag) {
            updateConnectionLabel(getString(R.string.opening_wifi), "");
        } else {
            updateConnectionLabel(getString(R.string.closeing_wifi), "");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new type and operator name, but rewrites the header only when no connect is in
     * progress or Wi‑Fi is turning off, so a mobile change during a Wi‑Fi connect keeps the
     * connecting text.
     */
    public void onEventMainThread(EventConnectionTypeChanged event) {
        networkType = event.networkType;
        operatorName = event.description;
        int wifiState = wifiHelper.getWifiState();
        if (!connecting || wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_DISABLED)
            setNetworkState(networkType);
    }

    public void onEventMainThread(EventRefreshToolsBarData evt) {
        // Both speeds are formatted with the sizeUnit pattern and shown as per-second values.
        String upValue = FileSizeFormatter.formatFileSize(getActivity(), evt.uploadSpeed, sizeUnit);
        String downValue = FileSizeFormatter.formatFileSize(getActivity(), evt.downloadSpeed, sizeUnit);
        uploadSpeedText.setText(upValue + "/s");
        downloadSpeedText.setText(downValue + "/s");
    }

    public void onEventMainThread(DataPlanHolder evt) {
        // Data-plan updates only affect toolsAdapter, the list shown while Wi‑Fi is off.
        toolsAdapter.setDataPlan(evt.getDataPlan());
        toolsAdapter.notifyDataSetChanged();
    }

    private void initDisplayMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // screenWidth sizes the password dialog, and density is exposed through getDensity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        density = outMetrics.density;
    }

    public long getUsedDataSize() {
        return usedDataSize;
    }

    private boolean isOnMainTab() {
        // The cast assumes the host is MainActivity; the check is true only when that activity's
        // currentTab is 2.
        return getActivity() != null && !getActivity().isFinishing() && ((MainActivity) getActivity()).currentTab == 2;
    }

    public void openWifi() {
        // The refresh is posted before Wi‑Fi starts, with needScanList true so it runs even though
        // Wi‑Fi is not yet enabled. The hotspot is closed before Wi‑Fi is turned on.
        updateConnectionLabel(getString(R.string.opening_wifi), "");
        if (wifiHelper != null) {
            depthRefreshListView(true);
            hotspotManager.closeWifiAp();
            wifiHelper.openWifi();
        }
    }

    public float getDensity() {
        return density;
    }

    private int computeItemStatus(WifiNetworkInfo item) {
        // No connection info gives -1. On the current SSID, connecting takes precedence (5) over
        // connected (4). Otherwise a saved type 1 network gets 2 and everything else gets 1; for
        // example, a saved network that is not current gets 2.
        int status = 1;
        WifiInfo currentConnect = wifiHelper.getConnectionInfo();

        if (currentConnect != null) {
            boolean isSameSSID = WifiHelper.isSameSSID(currentConnect.getSSID(), item.getSsid());
            if (isSameSSID && connecting) {
                status = 5;
            } else if (isSameSSID && connected) {
                status = 4;
            } else if (item.getType() == 1) {
                status = 2;
            }
        } else {
            status = -1;
        }
        return status;
    }

    @Override
    public void onScanResultAvailable() {
        // New scan results trigger a full reload rather than just a reclassification.
        depthRefreshListView(false);
    }

    @Override
    public void onScanning() {

    }

    @Override
    public void onObtainAddress() {
        // Shows the geting_ip text under the current SSID while an address is being obtained.
        updateConnectionLabel(wifiHelper.getConnectionInfo().getSSID(), getString(R.string.geting_ip));
    }

    @Override
    public void onConnected(NetworkInfo networkInfo) {
        // Only Wi‑Fi connections are handled, and only when a target network is known and is the
        // one now connected.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
            return;

        if (getActivity() == null) return;
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;

        WifiInfo currentConnect = wifiManager.getConnectionInfo();

        if (currentConnect == null || targetWifi == null)
            return;

        SupplicantState state = currentConnect.getSupplicantState();

        // Both SSIDs pass through convertToQuotedString so that they are compared in the same
        // form.
        if (!WifiHelper.convertToQuotedString(currentConnect.getSSID()).equals(WifiHelper.convertToQuotedString(targetWifi.getSsid())))
            return;

        if (state != SupplicantState.COMPLETED) return;

        // Clears every in-progress flag before the header update, so updateConnectionLabel
        // re-enables the check button.
        connecting = false;
        userConnecting = false;
        connected = true;
        String ssidRaw = wifiHelper.getConnectionInfo().getSSID();
        // Records connect type 2 for the now connected SSID.
        if (getActivity() != null)
            WifiConfigManager.getInstance(getActivity().getApplicationContext()).updateState(ssidRaw, 2);
        String stateStr = getString(R.string.connected);

        updateConnectionLabel(ssidRaw, stateStr);

        // The automatic safety check runs only if the target was not tested today, the Wi‑Fi tab
        // is showing and the fragment is resumed; otherwise the speed-boost hint replaces
        // "connected" after 1 s.
        if (!AppRunningUtils.thisTimeIsToday(targetWifi.getSafeTestTime()) && isOnMainTab() && resumed)
            startSafeCheck(true);
        else
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    String ssid = wifiHelper.getConnectionInfo().getSSID();
                    String state = getString(R.string.speed_boost_describe);
                    updateConnectionLabel(ssid, state);
                }
            }, 1000);
        refreshListView();
    }

    @Override
    public void onDisconnected() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        // Clearing safeChecking cancels any running safety check at its next checkpoint.
        connecting = false;
        safeChecking = false;
        connected = false;
        // A disconnect caused by the user's own password-dialog connect keeps the connecting
        // header.
        if (!userConnecting) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            int type = WifiHelper.getType(networkInfo);
            setNetworkState(type);
        }
        refreshListView();
    }

    @Override
    public void onConnecting() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        // Status changes feed computeItemStatus, so the list is rebuilt to mark the connecting
        // network with status 5.
        connecting = true;
        connected = false;
        updateConnectionLabel(wifiHelper.getConnectionInfo().getSSID(), getString(R.string.tools_bar_wifi_connecting));
        refreshListView();
    }

    @Override
    public void onPasswordError() {
        connecting = false;
        connected = false;
        // Flags are cleared before onPasswordWrong so that its header update is not blocked by the
        // connecting condition in updateConnectionLabel.
        onPasswordWrong();
    }

    @Override
    public void onEnabling() {
        updateConnectionLabel(getString(R.string.opening_wifi), "");
        wifiEnabled = true;
    }

    @Override
    public void onEnabled() {
        // The header is taken from the active network, then a scan and a full reload fill the
        // list.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int type = WifiHelper.getType(networkInfo);
        setNetworkState(type);
        wifiHelper.startScan();
        depthRefreshListView(false);
        wifiEnabled = true;
    }

    @Override
    public void onDisabling() {
        if (getActivity() == null) return;

        // Cancels any safety check and connect, shows toolsAdapter in the list and clears the
        // target so that no later connect completion matches it.
        safeChecking = false;
        connecting = false;
        wifiListView.setAdapter(toolsAdapter);
        noHotPointLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        updateConnectionLabel(getString(R.string.closeing_wifi), "");
        swipeRefreshLayout.setRefreshing(false);
        targetWifi = null;
        wifiEnabled = false;
    }

    @Override
    public void onDisabled() {
        if (getActivity() == null) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int type = WifiHelper.getType(networkInfo);
        // The header is always updated from the active network; the list switch and the deferred
        // second header update happen only if onDisabling has not already cleared wifiEnabled.
        setNetworkState(type);
        safeChecking = false;
        connecting = false;
        if (wifiEnabled) {
            wifiListView.setAdapter(toolsAdapter);
            noHotPointLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            updateNetworkStateLater();
            targetWifi = null;
            wifiEnabled = false;
        }
    }

    @Override
    public void onUnknown() {

    }

    @Override
    public void onOperateClick(View view, WifiNetworkInfo item) {
        if (item == null) return;
        // Menu actions only apply to networks with a saved configuration; everything else is
        // ignored.
        WifiConfiguration config = configMap.get(WifiHelper.removeQuotedString(item.getSsid()));
        if (config == null) return;

        switch (view.getId()) {
            case R.id.wifi_todo_connect:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 89);
                // Connect reuses the saved configuration with connect type 2.
                connectConfig(config, 2, false);
                FlurryAgent.logEvent("WiFi连接菜单--连接");
                break;
            case R.id.wifi_todo_disconnect:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 92);
                wifiHelper.disConnectionWifi(config);
                FlurryAgent.logEvent("WiFi连接菜单--断开");
                break;
            case R.id.wifi_todo_modify_password:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NewUserRecorder.pendAction(ApplicationEx.getInstance(), 91);
                    // On API 23 and above the password cannot be changed here, so a failure toast
                    // is shown instead of the dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Toast.makeText(getActivity(), getString(R.string.operation_failed_reset_password), Toast.LENGTH_LONG).show();
                    } else {
                        PasswordDialog dialog = new PasswordDialog(getActivity(), item, wifiHelper,
                                this);
                        dialog.show();
                    }
                }
                FlurryAgent.logEvent("WiFi连接菜单--修改");
                break;
            case R.id.wifi_todo_remove_password:
            case R.id.wifi_todo_remove_password2:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NewUserRecorder.pendAction(ApplicationEx.getInstance(), 90);
                    // Only a failed delete on API 23 and above shows a toast. Otherwise, including
                    // a failed delete below API 23, the entry is dropped from configMap and the
                    // list is rebuilt.
                    if (!wifiHelper.deleteNetWork(config) && (Build.VERSION.SDK_INT >= 23)) {
                        Toast.makeText(getActivity(), getString(R.string.operation_failed_delete_password), Toast.LENGTH_LONG).show();
                    } else {
                        configMap.remove(WifiHelper.removeQuotedString(config.SSID));
                        refreshListView();
                    }
                }
                FlurryAgent.logEvent("WiFi连接菜单--删除");
                break;
            case R.id.wifi_todo_speed_test:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    FamilyNavigator.toCheckAll(getActivity(), 1, 1);
                    FlurryAgent.logEvent("WiFi连接菜单--速度测试");
                }
                break;
            case R.id.wifi_todo_single_improve:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    FamilyNavigator.toCheckAll(getActivity(), 1, 3);
                    FlurryAgent.logEvent("WiFi连接菜单--信号优化");
                }
                break;
            case R.id.wifi_todo_safe_check:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    FamilyNavigator.toCheckAll(getActivity(), 1, 2);
                    FlurryAgent.logEvent("WiFi连接菜单--安全检查");
                }
                break;
            case R.id.wifi_todo_rubnet_check:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    FamilyNavigator.toDevices(getActivity());
                    FlurryAgent.logEvent("WiFi连接菜单--蹭网检测");
                }
                break;
        }
        // Every menu action ends with a scan so that the list reflects the change.
        wifiHelper.startScan();
    }

    private void adjustLayoutForRtl() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // In a reversed layout the margins are mirrored: 72 dp on the download icon's right, none
        // left of the download speed, and 72 dp left of the upload speed.
        if (LayoutUtils.isLayoutReverse(getActivity())) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) downloadIcon.getLayoutParams();
            lp.rightMargin = DensityUtil.dp2Px(72);
            downloadIcon.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) downloadSpeedText.getLayoutParams();
            lp.leftMargin = 0;
            downloadSpeedText.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) uploadSpeedText.getLayoutParams();
            lp.leftMargin = DensityUtil.dp2Px(72);
            lp.rightMargin = 0;
            uploadSpeedText.setLayoutParams(lp);
        }
    }
}
