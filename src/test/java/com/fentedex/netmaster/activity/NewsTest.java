package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.service.LocalService;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import unnamed.FamilyNavigator;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void newsListLoadsFromTheServerAndAnArticleOpens() throws Exception {
        // The remote process's service, bound by LocalService as on a device.
        Application app = RuntimeEnvironment.getApplication();
        WifiRemoteService remote = Robolectric.buildService(WifiRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiRemoteService.class), remote.onBind(new Intent()));
        Robolectric.buildService(LocalService.class).create();

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class,
                FamilyNavigator.getNewsListIntent(app, null, false)).setup().get();
        ListView list = activity.findViewById(R.id.lv_news);
        for (long end = System.currentTimeMillis() + 10000;
             list.getAdapter().getCount() < 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The weather header, then the stand-in server's five articles.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Placeholder article 1", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        WebView page = detail.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("article/article-1"));
    }
}
