package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aChannelChangeFetchesDecryptsAndStoresTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getSettingInstance(app);
        settings.setInt("server_ads_new_user_time_interval", -1);
        Robolectric.buildService(WifiRemoteService.class).create();
        // As InstallRefererReceiver announces a new channel: the remote service asks for the
        // config again at once.
        app.sendBroadcast(new Intent("com.fentedex.netmaster.chchange"));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && settings.getLong("app_server_configuration_request_time", 0) == 0; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stored only once every section of the decrypted answer was read.
        assertNotEquals(0, settings.getLong("app_server_configuration_request_time", 0));
        assertEquals(72, settings.getInt("server_ads_new_user_time_interval", -1));

        // What was not encrypted with the app's key reads as nothing.
        assertEquals("{\"a\":\"é\"}", CryptoUtil.decrypt(CryptoUtil2.encrypt("{\"a\":\"é\"}")));
        assertEquals("", CryptoUtil.decrypt(CryptoUtil2.toHex("{\"a\":1}".getBytes())));
        assertEquals("", CryptoUtil.decrypt("not hex"));
    }
}
