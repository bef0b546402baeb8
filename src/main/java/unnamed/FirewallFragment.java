/*
 * Landing page of the firewall: it shows whether the VPN protection in VpnManager is on and sends
 * taps to the app list or the log screen through FamilyNavigator. onCreateView builds the view
 * once, sets the initial state and starts the shield animation. Each onResume re-reads the
 * protection state, redraws the background, texts and buttons if it changed, and always refreshes
 * the description through a handler message. The host pager can call setAlphaViewPage to fade the
 * page while protection is off.
 */
package unnamed;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.LockShieldView;

public class FirewallFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private View openProtectButton;
    private View openProtectLayout;
    private View viewDetailButton;
    private View protectLogButton;

    private TextView stateText;
    private TextView descText;

    private LockShieldView lockShieldView;

    private ActionBar actionBar;


    private SettingsManager settings;

    /**
     * Created with the fragment on the main thread. Message 0 always calls updateDescription with
     * zeros, so the result is firewall_protected_des when protected and firewall_unprotected_des
     * when not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateDescription(0, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean updating = false;

    /**
     * Compared with the fresh state in onResume, to see if protection changed while the page was
     * away.
     */
    private int protectState = 0;//0:未保护 1:已保护

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.translucentStatusBar(getActivity(), true);
        // Set before onCreateView runs.
        settings = SettingsManager.getSettingInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_firewall, null);
            // From Lollipop on, the 26dp top padding keeps the content below the translucent
            // status bar set up in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootView.setPadding(0, DensityUtil.dp2Px(26), 0, 0);
            }

            initViews();
            initState();
            initListeners();
        }
        return rootView;
    }

    private void initViews() {
        stateText = (TextView) rootView.findViewById(R.id.tv_firewall_protect_state);
        descText = (TextView) rootView.findViewById(R.id.tv_firewall_des);
        openProtectButton = rootView.findViewById(R.id.btn_firewall_open_protect);
        openProtectLayout = rootView.findViewById(R.id.Layout_firewall_open_protect);
        viewDetailButton = rootView.findViewById(R.id.btn_firewall_view_detail);
        protectLogButton = rootView.findViewById(R.id.btn_firewall_protect_log);
        lockShieldView = (LockShieldView) rootView.findViewById(R.id.firewall_lock_shield);
        actionBar = (ActionBar) rootView.findViewById(R.id.actionbar);
    }

    private void initState() {
        adjustButtonLayout();
        // Sets the state first so the following onResume sees no change unless protection changed
        // in between.
        protectState = isProtected() ? 1 : 0;
        lockShieldView.startAnimator();
        refreshProtectView();
    }

    private void initListeners() {
        openProtectButton.setOnClickListener(this);
        viewDetailButton.setOnClickListener(this);
        protectLogButton.setOnClickListener(this);
        lockShieldView.setOnClickListener(this);
    }

    private void clearState() {
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isProtected = isProtected();
        int state = isProtected ? 1 : 0;
        clearState();
        // After a change the view is redrawn before the new state is stored. The description is
        // refreshed on both paths.
        if (state != protectState) {
            refreshProtectView();
            requestDescriptionUpdate();
            protectState = state;
        } else {
            requestDescriptionUpdate();
        }
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 9);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_firewall_open_protect:
                FamilyNavigator.toFirewallAppList(getActivity());
                FlurryAgent.logEvent("防火墙-点击开启保护");
                break;
            case R.id.btn_firewall_view_detail:
                FamilyNavigator.toFirewallAppList(getActivity());
                FlurryAgent.logEvent("防火墙-点击查看详情");
                break;
            case R.id.btn_firewall_protect_log:
                FamilyNavigator.toFirewallFragment(getActivity(), 1);
                FlurryAgent.logEvent("防火墙-点击查看日志");
                break;
            case R.id.firewall_lock_shield:
                FamilyNavigator.toFirewallAppList(getActivity());
                FlurryAgent.logEvent("防火墙-点击保护盾牌");
            default:
                break;
        }
    }

    /**
     * 更新description
     */
    private void updateDescription(long blockTraffic, long blockApps, long allApps) {
        // With protection on, the count text appears only for a nonzero allApps. With it off, the
        // traffic text appears only for a nonzero blockApps, and it formats blockTraffic as a file
        // size.
        if (getActivity() != null) {
            updating = false;
            if (isProtected()) {
                if (allApps != 0) {
                    descText.setText(getResources().getString(R.string.firewall_block_block_count, blockApps, allApps));
                } else {
                    descText.setText(getResources().getString(R.string.firewall_protected_des));
                }
            } else {
                if (blockApps != 0) {
                    descText.setText(getResources().getString(R.string.firewall_used_flow, FileSizeFormatter.formatFileSize(getActivity(), blockTraffic)));
                } else {
                    descText.setText(getResources().getString(R.string.firewall_unprotected_des));
                }
            }
        }
    }

    private void refreshProtectView() {
        if (isProtected()) {
            showProtectedView();
        } else {
            showUnprotectedView();
        }
    }

    private void requestDescriptionUpdate() {
        handler.sendEmptyMessage(0);
    }


    /**
     * 判断是否处于保护状态
     */
    private boolean isProtected() {
        // A detached fragment counts as unprotected, so the view methods and setAlphaViewPage do
        // nothing then.
        return getActivity() != null &&
                VpnManager.getInstance(getActivity()).isEnableNMVPN();
    }

    /**
     * The protected layout shows the two-button layout in place of the open button, on the default
     * background.
     */
    private void showProtectedView() {
        if (rootView != null && getActivity() != null) {
            rootView.setBackgroundResource(R.drawable.background);

            openProtectLayout.setVisibility(View.VISIBLE);
            openProtectButton.setVisibility(View.GONE);

            stateText.setText(getActivity().getResources().getString(R.string.firewall_protected));
        }

    }

    private void showUnprotectedView() {
        if (rootView != null && getActivity() != null) {
            rootView.setBackgroundResource(R.drawable.background_yellow);

            openProtectLayout.setVisibility(View.GONE);
            openProtectButton.setVisibility(View.VISIBLE);

            stateText.setText(getActivity().getResources().getString(R.string.firewall_unprotected));
        }
    }

    /**
     * Only acts while protection is off. Page 0 follows alpha and page 1 follows 1 - alpha, and
     * other positions are ignored. The alpha is changed only when the difference is above 0.1. For
     * example, from 1.0 an alpha of 0.95 is skipped and 0.85 is applied, while page 1 with alpha
     * 0.3 sets 0.7.
     */
    public void setAlphaViewPage(final int pagePosition, final float alpha) {

        if (!isProtected()) {
            if (rootView != null) {
                if (pagePosition == 0) {
                    if (Math.abs(rootView.getAlpha() - alpha) > 0.1) {
                        rootView.setAlpha(alpha);
                    }

                } else if (pagePosition == 1) {
                    if (Math.abs(rootView.getAlpha() - (1 - alpha)) > 0.1) {
                        rootView.setAlpha(1 - alpha);
                    }
                }
            }
        }

    }

    /**
     * In a reversed (right-to-left) layout the two buttons switch places, so their rounded-corner
     * drawables are swapped to keep the outer corners rounded.
     */
    private void adjustButtonLayout() {
        if (getActivity() != null && LayoutUtils.isLayoutReverse(getActivity())) {
            viewDetailButton.setBackgroundResource(R.drawable.shape_fire_wall_right_round);
            protectLogButton.setBackgroundResource(R.drawable.shape_fire_wall_left_round);
        }
    }

}
