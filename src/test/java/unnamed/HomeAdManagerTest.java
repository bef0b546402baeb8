package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentedex.netmaster.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeAdManagerTest {

    @Test
    public void homePopupFollowsEntryCountDailyLimitAndGap() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().clear().commit();
        SettingsManager settings = SettingsManager.getSettingInstance(app);
        settings.setInt("server_homesus_from_count", 0);
        HomeAdManager.recordEnterHome(app);
        // The server leaves the popup off.
        assertFalse(HomeAdManager.isEnablePopupHomeAds(app, app, true));

        // From the second home entry of a day, at most twice a day, 30 minutes apart.
        settings.setInt("server_homesus_from_count", 2);
        settings.setInt("server_homesus_max_count_count", 2);
        settings.setInt("server_homesus_show_gap", 30);
        app.getGlobalSettingPreference().edit().clear().commit();
        assertFalse(HomeAdManager.isEnablePopupHomeAds(app, app, false));
        HomeAdManager.recordEnterHome(app);
        assertTrue(HomeAdManager.isEnablePopupHomeAds(app, app, false));

        HomeAdManager.recordStartHomeSus(app);
        HomeAdManager.recordShowHomeSus(app);
        assertFalse(HomeAdManager.isEnablePopupHomeAds(app, app, false));
        // A start from the splash screen does not wait for the gap.
        assertTrue(HomeAdManager.isEnablePopupHomeAds(app, app, true));
        HomeAdManager.recordShowHomeSus(app);
        assertFalse(HomeAdManager.isEnablePopupHomeAds(app, app, true));

        // Shows and entries of an earlier day do not count.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        app.getGlobalSettingPreference().edit().putLong("last_homesus_show_time", yesterday)
                .putLong("last_home_enter_time", yesterday).putInt("home_enter_count", 5).commit();
        assertFalse(HomeAdManager.isEnablePopupHomeAds(app, app, true));
        HomeAdManager.recordEnterHome(app);
        assertTrue(HomeAdManager.isEnablePopupHomeAds(app, app, true));
    }
}
