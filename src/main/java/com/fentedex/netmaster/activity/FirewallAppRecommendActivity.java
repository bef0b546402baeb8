/*
 * Lists the apps passed in the intent extra "firewall_auto_app_protect_list", sorted by
 * NetControlInfo.COMPARATOR, and lets the user take each one off the list. onCreate dismisses a
 * firewall red point and then calls findViews, loadProtectList and initListeners in that order,
 * because each one uses fields the one before it set. The adapter reports a removal through the
 * RemoveProtectListener callback; the activity then saves the change with VpnManager and refreshes
 * the list it shares with the adapter.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.view.ActionBar;

import java.util.Collections;
import java.util.List;

import unnamed.VpnManager;
import unnamed.FirewallProtectAdapter;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.RedPointManager;
import unnamed.StatusBarUtil;

public class FirewallAppRecommendActivity extends BaseActivity implements
        FirewallProtectAdapter.RemoveProtectListener {

    private ListView appListView;
    private FirewallProtectAdapter adapter;
    private List<NetControlInfo> protectList;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RedPointManager.getInstance(this).tryDismissRedpointModFirewall();
        setContentView(R.layout.activity_firewall_app_recommend);
        StatusBarUtil.setTranslucentStatusBarColor(this, getResources().getColor(R.color.status_bar_color_yellow));
        findViews();
        loadProtectList();
        initListeners();
    }

    private void findViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        appListView = (ListView) findViewById(R.id.app_listview);
    }

    private void loadProtectList() {
        // The extra comes in as a Serializable and is cast to a list of NetControlInfo without a
        // type check.
        protectList = (List<NetControlInfo>) getIntent().getSerializableExtra("firewall_auto_app_protect_list");
        // Without the extra, adapter stays null and initListeners skips the listener.
        if (protectList != null) {
            // Sorting in place also fixes the order the adapter shows, since both use the same
            // list.
            Collections.sort(protectList, NetControlInfo.COMPARATOR);
            adapter = new FirewallProtectAdapter(this, protectList);
            appListView.setAdapter(adapter);
        }
    }

    private void initListeners() {
        actionBar.setOnBackClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (adapter != null) {
            adapter.setListener(this);
        }
    }


    /**
     * Runs on every resume, so the action is recorded again each time the screen comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 31);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main screen is opened with argument 0 only when the screen was entered from the
        // tools bar, after the default back handling has run.
        if (isEnterToolsbar()) {
            FamilyNavigator.toMain(this, 0);
        }
        finish();
    }

    @Override
    public void removeProtect(NetControlInfo info) {
        // protectList is null exactly when the adapter was never created, so this guard also keeps
        // notifyDataSetChanged from being called on a null adapter.
        if (protectList != null) {
            // Stores control type 2 through VpnManager before dropping the item. The adapter
            // shares protectList, so it only needs a refresh.
            info.setControltype(2);
            VpnManager.getInstance(this).updateBlockApp(info);
            protectList.remove(info);
            Collections.sort(protectList, NetControlInfo.COMPARATOR);
            adapter.notifyDataSetChanged();
        }
    }
}
