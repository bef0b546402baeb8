package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultCardProviderTest {

    private static List<Integer> ids(List<ResultCard> cards) {
        List<Integer> ids = new ArrayList<>();
        for (ResultCard card : cards) {
            ids.add(card.cardId);
        }
        return ids;
    }

    private static void switches(Context context, boolean smartLock, boolean realTime, boolean network, boolean device) {
        AppUtils.setSmartlockOpen(context, smartLock);
        AppUtils.setRealTimeProtectState(context, realTime);
        AppUtils.setNetworkProtectStatus(context, network);
        SettingsManager.getSettingInstance(context).setBoolean("device_protect_switch", device);
    }

    @Test
    public void cardsFollowWhatIsSwitchedOffTheCurrentCardAndTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A provider over this test's application (the app keeps one from its first call).
        Constructor<ResultCardProvider> create = ResultCardProvider.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        ResultCardProvider provider = create.newInstance(app);

        // Smart lock on: real-time protection takes the lead; the partner card goes to the middle.
        switches(app, true, false, true, false);
        assertEquals("[7, 5, 3]", ids(provider.getResulrCardList(-1)).toString());
        // The page's own card is left out.
        assertEquals("[3, 5]", ids(provider.getResulrCardList(7)).toString());
        switches(app, true, true, true, false);
        assertEquals("[5]", ids(provider.getResulrCardList(3)).toString());

        // Usage access not granted puts the permission card in front on the firewall result.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertEquals("[6, 5, 3]", ids(provider.getResulrCardList(6)).toString());

        // Without a network there is no partner card.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("[3]", ids(provider.getResulrCardList(-1)).toString());
    }

    @Test
    public void theRemainingEligibleCardAlwaysShowsBesideTheCurrentOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constructor<ResultCardProvider> create = ResultCardProvider.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        ResultCardProvider provider = create.newInstance(app);

        // Network and device protection both off; the page is the network protection card's own.
        switches(app, true, true, false, false);
        for (int i = 0; i < 20; i++) {
            assertEquals("[3, 5]", ids(provider.getResulrCardList(2)).toString());
        }
    }
}
