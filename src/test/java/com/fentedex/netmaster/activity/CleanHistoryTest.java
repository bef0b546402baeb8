package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.AppItemQuery;
import unnamed.BoostAppManager;

@RunWith(RobolectricTestRunner.class)
public class CleanHistoryTest {

    @Test
    public void stoppedAppIsListedWithItsCountAndCanBeIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.radio";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Radio";
        shadowOf(app.getPackageManager()).installPackage(info);
        // the remote service records each app a boost or network protection stops
        BoostAppManager.getInstance(app).recordBoostAppTime("org.example.radio");
        BoostAppManager.getInstance(app).recordBoostAppTime("org.example.radio");

        NetworkSpeedActivity speed = Robolectric.buildActivity(NetworkSpeedActivity.class).setup().get();
        // the history link shows once protection is on
        speed.findViewById(R.id.btn_open_protable_layout).performClick();
        View historyLink = speed.findViewById(R.id.view_clean_history);
        assertTrue(StartApp.runUntil(historyLink::isShown, 5000));
        historyLink.performClick();
        CleanHistoryActivity history = Robolectric.buildActivity(CleanHistoryActivity.class,
                shadowOf(speed).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = history.findViewById(R.id.clean_history_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Radio", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(app.getString(R.string.blocked) + " 2", ((TextView) row.findViewById(R.id.block_times)).getText().toString());
        // the row is on screen, below the ad, not only in the adapter
        assertTrue(StartApp.screenTexts(history).containsAll(Arrays.asList("Radio", app.getString(R.string.blocked) + " 2")));

        list.performItemClick(row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_to_ignore_list_layout).performClick();
        assertTrue(new AppItemQuery().findAllItemPkgName().contains("org.example.radio"));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.ignored), ((TextView) row.findViewById(R.id.ignore_text)).getText().toString());
    }
}
