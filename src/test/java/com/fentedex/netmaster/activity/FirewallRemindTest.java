package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.fentedex.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class FirewallRemindTest {

    @Test
    public void firstRemindOpensTheFirewallAfterItsCountdownAndCloses() throws Exception {
        FirewllFirstRemindDialogActivity remind = Robolectric.buildActivity(FirewllFirstRemindDialogActivity.class).setup().get();
        Button open = remind.findViewById(R.id.open_firewall);
        assertFalse(open.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(open.isEnabled());

        open.performClick();
        for (int i = 0; i < 100 && !remind.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(remind.isFinishing());
        assertTrue(VpnManager.getInstance(remind).isEnableNMVPN());
    }
}
