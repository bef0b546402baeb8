/*
 * Shows the installed apps with a per-app block toggle, and starts or stops the firewall VPN from
 * that choice. onCreateView builds everything once: it reads the VPN state, wires views and
 * listeners, registers the firewall controller, then loads the app list on a worker thread. The
 * worker fills the shared lists and blockedCount, then posts to AppListHandler, which runs
 * addApp_list on the main thread to attach the adapter and pick the protected or unprotected
 * layout. Item toggles change each app's control type and blockedCount. The start button saves
 * allAppList to VpnManager and opens the VPN; the controller's success callbacks open
 * SaveResultActivity and finish the host activity.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.FireWallManagerActivity;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;
import com.fentedex.netmaster.eventbus.message.EventVpnFirewall;
import com.fentedex.netmaster.view.PullToScaleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirewallAppListFragment extends Fragment {
    private View rootView;
    private View footerView;
    private View maskView;
    // 屏蔽数量
    private int blockedCount;
    // 防火墙vpn
    private FirewallVpnController firewallVpn;
    // VpnManager
    VpnManager vpnManager;
    private int maxBlockCount = 64;
    // 所有应用列表
    ArrayList<NetControlInfo> allAppList = null;
    // 建议屏蔽应用列表
    ArrayList<NetControlInfo> recommendList = null;
    // 已经保护的列表
    ArrayList<NetControlInfo> protectedList = null;
    // 适配器
    FirewallAppAdapter appAdapter = null;
    // 列表listView
    ListView appListView = null;
    // 异步加载消息handler
    AppListHandler handler = null;

    // 关闭vpn
    TextView closeProtectText;
    // ///// TopBar区域
    private View cancelLayout;
    // ///// HeadView区域
    private View headerLayout;
    private View adDescLayout;
    private View headDescLayout;
    // 保护状态提示文本
    TextView openStateText;
    // 文本描述
    TextView detailText;

    // ===========================ListView HeadView=======================
    private PullToScaleLayout pullScaleLayout;
    // =======================Views=======================
    // 启动防火墙button
    Button openButton = null;
    // 提示文本
    TextView titleText = null;
    // 正在查询app列表的loadingView
    View loadingView = null;
    View listLayout = null;

    /**
     * Read once when the view is first built and not refreshed later, so the whole page reflects
     * the state at entry.
     */
    private boolean vpnEnabled = false; // 保护状态
    /**
     * Guards openFirewallSuccess so the result screen is launched at most once, even if the
     * controller reports success more than once.
     */
    private boolean firewallOpened = false;


    public FirewallAppListFragment() {
    }

    public int getFirewallRecommendCount() {
        return blockedCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view re-creation, so setup and the list load run once per
        // fragment instance. The order matters: initData needs the views from initViews, and
        // initListeners needs the adapter from initData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_for_vpn_list, null);
            vpnManager = VpnManager.getInstance(getActivity());
            vpnEnabled = vpnManager.isEnableNMVPN();
            vpnManager.updateVpnAccessDay();
            initViews();
            initData();
            initListeners();
            initFirewallVpn();
            loadAppList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Posts one more update event with no app and the final flag set to true, after the
        // per-item events posted while protection was on.
        if (vpnEnabled) {
            StickyEvent.postRemote(new EventFirewallUpdataData(
                    1, null, true), false);
        }
        // Balances the registerFirewallReceiver call made in initFirewallVpn.
        if (firewallVpn != null) {
            firewallVpn.unregisterFirewallReceiver();
        }
        super.onDestroy();
    }

    /**
     * findView
     */
    private void initViews() {
        // The footer is inflated without a parent. Its mask view is shown only in the unprotected
        // layout.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_fire_wall_list, null);
        maskView = footerView.findViewById(R.id.mask_view);
        appListView = (ListView) findView(R.id.app_listview);
        appListView.setScrollbarFadingEnabled(true);
        openButton = (Button) findView(R.id.fire_open);

        loadingView = findView(R.id.loading_app_vpn_list_layout);

        listLayout = findView(R.id.vpn_list_ll);

        cancelLayout = findView(R.id.ly_cancel);
        closeProtectText = (TextView) findView(R.id.close_vpn_protect);
        openStateText = (TextView) findView(R.id.firewall_open_text);
        detailText = (TextView) findView(R.id.firewall_detail_text);
        headerLayout = findView(R.id.ly_header);
        pullScaleLayout = (PullToScaleLayout) findView(R.id.pcl_scale_layout);
        headDescLayout = findView(R.id.ly_headdesc);
        adDescLayout = findView(R.id.ly_ad_des);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * init data
     */
    private void initData() {
        // The footer is added here, before addApp_list sets the adapter, because older ListView
        // versions reject footers added after an adapter is set.
        appListView.addFooterView(footerView);
        allAppList = new ArrayList<>();
        recommendList = new ArrayList<>();
        if (vpnEnabled) {
            protectedList = (ArrayList<NetControlInfo>) vpnManager.getAllList();
        }

        handler = new AppListHandler();

        // The adapter gets this fragment and the live allAppList, so the worker's fill becomes
        // visible after notifyDataSetChanged.
        appAdapter = new FirewallAppAdapter(getActivity(), this, allAppList);
        // 计算table的实际高度
        listLayout.getHeight();


        // The Flurry entry event records whether protection was already on.
        Map<String, String> map = new HashMap<>();
        if (vpnEnabled) {
            map.put("enterActivity", "open Protect");
        } else {
            map.put("enterActivity", "not open protect");
        }
        FlurryAgent.logEvent("防火墙页面--進入頁面", map);

    }

    /**
     * add listener
     */
    private void initListeners() {
        // listView item checkBox选中监听
        appAdapter.setOnItemCheckListener(new FirewallAppAdapter.OnItemCheckListener() {
            @Override
            public void itemcheck(NetControlInfo vpninfo) {
                // With protection on, unmarking an app that has type 1 sets it to 2 if it is in
                // recommendList and to 0 otherwise. For example, a recommended app at 1 with
                // blockedCount 3 becomes 2, and the count becomes 2. Each change is posted at once
                // so the running VPN gets it.
                if (vpnEnabled) {
                    if (vpninfo.getControltype() == 1) {
                        if (recommendList.contains(vpninfo)) {
                            vpninfo.setControltype(2);
                        } else {
                            vpninfo.setControltype(0);
                        }
                        blockedCount--;
                    } else {
                        vpninfo.setControltype(1);
                        blockedCount++;
                    }
                    StickyEvent.postRemote(new EventFirewallUpdataData(
                            1, vpninfo, false), false);
                } else {
                    // With protection off, the toggle only switches between 1 and 0 (a type 2
                    // becomes 1). The choice is saved later by updateBlockApps when the start
                    // button is pressed.
                    if (vpninfo.getControltype() == 1) {
                        vpninfo.setControltype(0);
                        blockedCount--;
                    } else {
                        vpninfo.setControltype(1);
                        blockedCount++;

                    }
                }
                // The listener can fire after the fragment detaches, and both getString and Toast
                // need the activity.
                if (getActivity() != null) {
                    if(vpninfo.getControltype() == 1) {
                        Toast.makeText(getActivity(), getString(R.string.firewall_item_ban, vpninfo.appName), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.firewall_item_allow, vpninfo.appName), Toast.LENGTH_SHORT).show();
                    }
                }

                // The button only looks disabled when nothing is marked. The click handler checks
                // blockedCount itself.
                if (blockedCount == 0) {
                    openButton.setBackgroundResource(R.drawable.shape_gray2_bg);
                    openButton.setTextColor(getResources().getColor(R.color.vpn_gray_btn_text));
                } else {
                    openButton.setBackgroundResource(R.drawable.shape_green_bg);
                    openButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // 启动button
        openButton.setOnClickListener(new View.OnClickListener() {
            // Starts protection only when at least one app is marked and protection is not already
            // on. The marked list is written to VpnManager before the VPN opens.
            @Override
            public void onClick(View v) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 78);
                if (blockedCount > 0 && !vpnEnabled) {
                    vpnManager.updateBlockApps(allAppList);
                    // The block list is saved and the event logged even when no controller exists
                    // to open the VPN.
                    if (firewallVpn != null) {
                        firewallVpn.openFirewallVpn();
                    }
                    FlurryAgent.logEvent("防火墙页面--開啟保護");
                } else {
                    // This toast also appears when protection is already on, not only when no app
                    // is marked.
                    Toast.makeText(getActivity(), getString(R.string.firewall_no_having), Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeProtectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 79);
                // 关闭防火墙
                stopFirewall();
                FlurryAgent.logEvent("防火墻頁面--關閉保護");

            }

        });

    }

    /**
     * The controller reports the result through closeFirewalllSuccess, which leaves the screen.
     */
    private void stopFirewall() {
        if (firewallVpn != null) {
            firewallVpn.closeFirewallVpn();
        }
    }

    private void initFirewallVpn() {
        // The receiver registered here is unregistered in onDestroy.
        firewallVpn = FirewallVpnController.initInstance(getActivity());
        if (firewallVpn != null) {
            // 注册防火墙广播监听
            firewallVpn.registerFirewallReceiver();
        }
        firewallVpn.setFirewallListener(new FirewallVpnController.FirewallListener() {

            @Override
            public void openFirewalllFailed() {
                FlurryAgent.logEvent("防火墻頁面--開啟保護失敗");

            }

            @Override
            public void openFirewallSuccess() {
                // The first success marks the state, opens the result screen with protection
                // enabled, and logs the count of blocked apps.
                if (!firewallOpened) {
                    firewallOpened = true;
                    startSaveResult(true);
                    FlurryAgent.logEvent("防火墻頁面--開啟保護成功");
                    flurryAppBlockCount();
                }
            }

            @Override
            public void closeFirewalllSuccess() {
                // Posts an EventVpnFirewall with action 4 to both remote and local listeners,
                // then leaves for the result screen.
                EventVpnFirewall event = new EventVpnFirewall();
                event.action = 4;
                StickyEvent.postRemoteAndLoal(event, true);
                startSaveResult(false);
            }

            @Override
            public void authorizationSuccess() {
            }

            @Override
            public void authorizationFailed() {
            }

            @Override
            public void openFirewallAnimation() {
                // Both animation callbacks swap the list for the loading view while the VPN
                // changes state. The success callbacks then leave the page through
                // startSaveResult.
                if (loadingView != null && listLayout != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeFirewallAnimation() {
                if (loadingView != null && listLayout != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Counts entries of allAppList with type 1 and logs them to Flurry in buckets. For example, 4
     * gives "4~5", 7 gives "6~10" and 11 gives ">10".
     */
    public void flurryAppBlockCount(){
        int app_count =0;
        String app_count_text=null;
        for (int i =0;i<allAppList.size();i++){
            if(allAppList.get(i).getControltype()==1){
                app_count++;
            }

        }
        Map<String, String> map = new HashMap<>();
        if (app_count==1) {
            app_count_text = "1";
        } else if (app_count<=3) {
            app_count_text = "2~3";
        } else if (app_count<=5) {
            app_count_text = "4~5";
        } else if (app_count<=10) {
            app_count_text ="6~10";
        } else  {
            app_count_text =">10";
        }
        map.put("Firewall stop app count", app_count_text);

        FlurryAgent.logEvent("防火墙页面--阻拦应用个数",map);
    }




    /**
     * Casts the host to FireWallManagerActivity, so this fragment must live in that activity. It
     * passes the tools-bar flag through from the host's own intent and finishes the host so Back
     * does not return here.
     */
    private void startSaveResult(boolean enable) {
        if (getActivity() != null) {
            if (enable) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 80);
            }
            Intent intent = new Intent(getActivity(), SaveResultActivity.class);
            intent.putExtra("start_from", 8);
            intent.putExtra("enter_screen_lock",
                    ((FireWallManagerActivity) getActivity()).isEnterSmartLockFragment());
            intent.putExtra("nm_vpn_is_enabled", enable);
            intent.putExtra("enter_tools_bar", getActivity().getIntent().getBooleanExtra("enter_tools_bar", false));
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * vpn开启状态
     */
    private void showProtectedUi() {
        // The protected layout hides the start button, the footer mask and the ad description, and
        // shows the cancel layout.
        openButton.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);
        adDescLayout.setVisibility(View.GONE);
        openStateText.setText(getResources().getString(R.string.firewall_open_title));
        detailText.setText(getResources().getString(R.string.firewall_open_detail));
    }

    /**
     * VPN未开启状态
     */
    private void showUnprotectedUi() {
        openButton.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        adDescLayout.setVisibility(View.VISIBLE);
        openStateText.setText(getResources().getString(R.string.firewall_not_open_title));
        detailText.setText(getResources().getString(R.string.firewall_not_open_detail));
    }

    /**
     * The loading view stays up until AppListHandler calls addApp_list. The worker writes
     * allAppList, recommendList and blockedCount off the main thread, and only the handler message
     * hands the work back.
     */
    private void loadAppList() {
        loadingView.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Index 0 holds all apps and index 1 holds the recommended ones. A null result
                // leaves the lists unchanged but still sends the message, so the loading view is
                // still replaced.
                List<NetControlInfo>[] appLists = FirewallAppManager.getInstance(getActivity()).getFirewallAllListAndRecommendList();
                if (appLists != null) {
                    allAppList.clear();
                    if (appLists[0] != null) {
                        allAppList.addAll(appLists[0]);
                    }
                    recommendList.clear();
                    if (appLists[1] != null) {
                        recommendList.addAll(appLists[1]);
                        blockedCount = appLists[1].size();
                    }
                }
                // The message is empty, since AppListHandler ignores its contents.
                Message message = new Message();
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * 添加appList
     */
    public void addApp_list() {
        // The message can arrive after the fragment detaches. Nothing is touched then, and the
        // list stays hidden.
        if (getActivity() != null) {
            // The adapter is set here rather than in initData, after the footer was added and once
            // the data is ready.
            appListView.setAdapter(appAdapter);
            appAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            if (vpnEnabled) {
                showProtectedUi();
            } else {
                showUnprotectedUi();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes reach the controller. The data intent is not passed
        // on.
        if (firewallVpn != null) {
            firewallVpn.getVpnResult(requestCode, resultCode);
        }
    }

    /**
     * Created on the main thread in initData, so every message runs addApp_list there, whatever
     * its contents.
     */
    public class AppListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            addApp_list();
        }

    }

}
