package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import unnamed.AppTrafficRecord;
import unnamed.FamilyNavigator;
import unnamed.FileSizeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ProcessInfoTest {

    @Test
    public void homeOpensProcessListAndARowShowsTheAppsDetails() throws Exception {
        File apk = File.createTempFile("maps", ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(4_000_000);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.maps";
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Maps";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.process_info_layout).performClick();
        ActivityController<ProcessInfoActivity> controller = Robolectric.buildActivity(ProcessInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ProcessInfoActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < 200 && activity.findViewById(R.id.getting_process).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int row = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.nativeAdTitle);
            if ("Maps".contentEquals(name.getText())) {
                row = i;
            }
        }
        assertNotEquals(-1, row);

        list.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maps", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("2.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        TextView size = dialog.findViewById(R.id.tv_app_size);
        String expected = FileSizeFormatter.formatFileSize(activity, 4_000_000);
        for (int i = 0; i < 100 && !expected.contentEquals(size.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, size.getText().toString());

        dialog.findViewById(R.id.ll_uninstall_app).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.maps", uninstall.getDataString());
        controller.pause().stop().destroy();
    }

    @Test
    public void cpuNotificationWithNoRunningAppsStillFillsTheLiveList() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // no app of the user's is running: the app itself counts as stopped
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        ActivityController<ProcessInfoActivity> controller = Robolectric.buildActivity(ProcessInfoActivity.class,
                FamilyNavigator.getProcessInfoIntentNotify(app, "click_notification_cpu", false,
                        new HashMap<Integer, AppTrafficRecord>(), 40)).setup();
        View loading = controller.get().findViewById(R.id.getting_process);
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        controller.pause().stop().destroy();
    }
}
