package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppInfo;
import unnamed.AppItemQuery;
import unnamed.AppListAdapter;
import unnamed.IgnoreItem;
import unnamed.IgnoreRecord;

/**
 * The ignore list that boosts and scans leave alone: the upper list holds the ignored apps
 * (AppListAdapter mode 0, "remove"), the lower one the other launchable user apps (mode 1, "add").
 * A row's button hands its app to setAPP and then calls delete or add. Any change is returned as
 * RESULT_OK and announced with the "com.fentedex.netmaster.update" broadcast.
 */
public class AppIgnoreListActivity extends BaseActivity implements AppListAdapter.AppListListener {

    private final List<AppInfo> ignoredApps = new ArrayList<AppInfo>();
    private final List<AppInfo> otherApps = new ArrayList<AppInfo>();
    private AppListAdapter ignoredAdapter;
    private AppListAdapter otherAdapter;
    private AppItemQuery itemQuery;
    private AppInfo selectedApp;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ignore_list);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemQuery = new AppItemQuery();
        loadApps();

        ignoredAdapter = new AppListAdapter(this, ignoredApps, 0);
        ignoredAdapter.setListener(this);
        ((ListView) findViewById(R.id.lv_ignored_apps)).setAdapter(ignoredAdapter);
        otherAdapter = new AppListAdapter(this, otherApps, 1);
        otherAdapter.setListener(this);
        ((ListView) findViewById(R.id.lv_other_apps)).setAdapter(otherAdapter);
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        Set<String> ignored = new HashSet<String>();
        for (IgnoreRecord record : itemQuery.findAllItems()) {
            String pkg = record.getPackageinfo().getPackagsname();
            if (ignored.add(pkg)) {
                AppInfo info = new AppInfo();
                info.setpName(pkg);
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                    info.setName(String.valueOf(appInfo.loadLabel(pm)));
                    info.setSystemApp((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                } catch (PackageManager.NameNotFoundException e) {
                    info.setName(pkg);
                }
                ignoredApps.add(info);
            }
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            // System apps are not offered: the ignored list keeps them without a remove button.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || appInfo.packageName.equals(getPackageName())
                    || !ignored.add(appInfo.packageName)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setpName(appInfo.packageName);
            info.setName(String.valueOf(appInfo.loadLabel(pm)));
            otherApps.add(info);
        }
    }

    /**
     * The app whose button was pressed; delete or add follows.
     */
    public void setAPP(AppInfo app) {
        selectedApp = app;
    }

    @Override
    public void delete() {
        if (selectedApp == null || !ignoredApps.remove(selectedApp)) {
            return;
        }
        IgnoreItem item = new IgnoreItem();
        item.setPackagsname(selectedApp.getpName());
        itemQuery.deleteItem(item);
        otherApps.add(0, selectedApp);
        onListChanged();
    }

    @Override
    public void add() {
        if (selectedApp == null || !otherApps.remove(selectedApp)) {
            return;
        }
        IgnoreItem item = new IgnoreItem();
        item.setPackagsname(selectedApp.getpName());
        IgnoreRecord record = new IgnoreRecord();
        record.setDescription("");
        record.setTimestamp(System.currentTimeMillis());
        record.setPackageinfo(item);
        itemQuery.saveItem(record);
        ignoredApps.add(selectedApp);
        onListChanged();
    }

    private void onListChanged() {
        selectedApp = null;
        ignoredAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
        if (!changed) {
            changed = true;
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        if (changed) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fentedex.netmaster.update"));
        }
        super.onDestroy();
    }
}
