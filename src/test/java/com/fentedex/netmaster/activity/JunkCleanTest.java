package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import unnamed.FamilyNavigator;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    @Test
    public void junkScanShowsTheMegabytesAndCleanOpensTheCleanerInTheStore() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/org.example.cam/cache");
        cache.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(cache, "thumbs.db"), "rw")) {
            f.setLength(150_000_000L);
        }
        Activity host = Robolectric.buildActivity(Activity.class).get();
        FamilyNavigator.toJunkClean(host, false);
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && junk.findViewById(R.id.junclean_result).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the number rises to its end over 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("150MB", ((TextView) junk.findViewById(R.id.junks_MB)).getText().toString());

        junk.findViewById(R.id.bt_Clean_Up_Now).performClick();
        String store = shadowOf(junk).getNextStartedActivity().getDataString();
        assertEquals("market://details?id=com.fentedex.powerclean", store.substring(0, store.indexOf('&')));
    }
}
