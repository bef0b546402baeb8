package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventWifiApStateChanged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;

@RunWith(RobolectricTestRunner.class)
public class PortableHotspotTest {

    /**
     * A device of the Android versions the screen was made for: its WifiManager still has the
     * hidden setWifiApEnabled that WifiApManager calls by reflection (SDK 35 has none).
     */
    public static class HotspotDevice extends WifiManager {
        WifiConfiguration apConfig;
        boolean apOn;

        HotspotDevice(Context context, WifiManager real) {
            super(context, ReflectionHelpers.getField(real, "mService"), Looper.getMainLooper());
        }

        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
            apConfig = config;
            apOn = enabled;
            return true;
        }

        @Override
        public boolean isWifiApEnabled() {
            return apOn;
        }
    }

    private HotspotDevice device;

    /** Opens the screen as HomeFragment does, on a device that can run a hotspot when asked. */
    private PortableHotspotActivity open(boolean oldDevice) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<PortableHotspotActivity> controller = Robolectric.buildActivity(
                PortableHotspotActivity.class, FamilyNavigator.getPortableHotspotIntent(app, false));
        if (oldDevice) {
            device = new HotspotDevice(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE));
            ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext()))
                    .setSystemService(Context.WIFI_SERVICE, device);
        }
        return controller.setup().get();
    }

    private static void type(PortableHotspotActivity screen, String ssid, String password) {
        ((EditText) screen.findViewById(R.id.et_protable_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.et_protable_pass)).setText(password);
        screen.findViewById(R.id.btn_open_protable).performClick();
    }

    @Test
    public void opensAndClosesTheHotspotWithTheTypedNameAndPassword() {
        PortableHotspotActivity screen = open(true);
        type(screen, "CafeNet", "secret123");

        assertTrue(device.apOn);
        assertEquals("CafeNet", device.apConfig.SSID);
        assertEquals("secret123", device.apConfig.preSharedKey);
        assertFalse(device.isWifiEnabled());
        assertEquals("CafeNet", ((TextView) screen.findViewById(R.id.tv_ap_ssid)).getText().toString());
        Button close = screen.findViewById(R.id.btn_close_protable);
        assertFalse(close.isEnabled());

        // WifiRemoteService reports the system's "hotspot enabled" state.
        EventBus.getDefault().post(new EventWifiApStateChanged(13));
        ShadowLooper.idleMainLooper();
        assertTrue(close.isEnabled());
        assertEquals(screen.getString(R.string.protable_close), close.getText().toString());

        close.performClick();
        assertFalse(device.apOn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_ap_open_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.wifi_ap_close_state).getVisibility());
    }

    @Test
    public void checksNameAndPasswordAndOpensWithoutPasswordWhenSwitchedOff() {
        // Android 8 and later have no setWifiApEnabled: the screen says it could not open.
        PortableHotspotActivity modern = open(false);
        type(modern, "CafeNet", "secret123");
        assertEquals(modern.getString(R.string.protable_hotspot_open_error), ShadowToast.getTextOfLatestToast());

        PortableHotspotActivity screen = open(true);
        type(screen, "Caf", "secret123");
        assertEquals(screen.getString(R.string.protable_fill_name_prompt), ShadowToast.getTextOfLatestToast());
        type(screen, "Cafe", "1234567");
        assertEquals(screen.getString(R.string.protable_fill_pass_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(device.apConfig);

        screen.findViewById(R.id.ll_pass_switch).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.et_protable_pass).getVisibility());
        assertFalse(screen.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE)
                .getBoolean("is_set_ap_pass", true));
        type(screen, "Cafe", "");
        assertTrue(device.apOn);
        assertEquals("Cafe", device.apConfig.SSID);
        assertEquals("", device.apConfig.preSharedKey);
        assertTrue(device.apConfig.allowedKeyManagement.isEmpty());
    }
}
