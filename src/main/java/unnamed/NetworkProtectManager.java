package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Network protection in the remote service: apps that keep network connections open in the
 * background, as the boost list counts them. checkConnect reports the busiest one to the push
 * manager; with protection on, doNetworkBlock stops such apps and has a notification tell so.
 */
public class NetworkProtectManager {
    /**
     * Fewer open connections than this are not reported.
     */
    private static final int MIN_CONNECTIONS = 5;
    private static final int NOTIFICATION_ID = 20;

    private static NetworkProtectManager instance;

    private final Context context;
    private NotificationLimiter limiter;

    private NetworkProtectManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkProtectManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkProtectManager(context);
        }
        return instance;
    }

    private static int connections(BatterySaverAppBean app) {
        return app.getTcpEstablishedCount() + app.getTcpListenCount();
    }

    private boolean isBlockable(String packageName) {
        return !TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())
                && !BoostWhiteList.whiteList.contains(packageName) && AppUtils.isUserApp(packageName, context);
    }

    /**
     * Posts an AppConnectInfo for the user app with the most open connections, when it has at
     * least MIN_CONNECTIONS.
     */
    public void checkConnect() {
        List<BatterySaverAppBean> apps = BoostAppManager.getInstance(context).getBoostAppList();
        BatterySaverAppBean busiest = null;
        for (BatterySaverAppBean app : apps) {
            if (isBlockable(app.packageName) && (busiest == null || connections(app) > connections(busiest))) {
                busiest = app;
            }
        }
        if (busiest != null && connections(busiest) >= MIN_CONNECTIONS) {
            EventBus.getDefault().post(new AppConnectInfo(busiest.packageName,
                    AppUtils.getAppNameByPackageName(context, busiest.packageName), connections(busiest)));
        }
    }

    /**
     * With network protection on, stops every background user app that holds connections open and
     * posts EventShowProtectNotification for the busiest of them.
     */
    public void doNetworkBlock() {
        if (!AppUtils.isNetworkProtectEnabled(context)) {
            return;
        }
        String blockedName = null;
        int most = 0;
        for (BatterySaverAppBean app : BoostAppManager.getInstance(context).getBoostAppList()) {
            int count = connections(app);
            if (count > 0 && isBlockable(app.packageName)) {
                AppUtils.killApp(context, app.packageName);
                BoostAppManager.getInstance(context).recordBoostAppTime(app.packageName);
                if (count > most) {
                    most = count;
                    blockedName = AppUtils.getAppNameByPackageName(context, app.packageName);
                }
            }
        }
        if (blockedName != null) {
            BoostAppManager.getInstance(context).setForceRefresh(true);
            EventBus.getDefault().post(new EventShowProtectNotification(blockedName));
        }
    }

    /**
     * Tells that protection stopped the named app; a tap opens the network speed screen, where
     * protection is switched.
     */
    public void showProtectNotification(String connectName) {
        Intent intent = FamilyNavigator.getNetworkSpeedIntent(context, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String text = context.getString(R.string.network_protect_notification, connectName);
        if (limiter == null) {
            limiter = new NotificationLimiter(context);
        }
        NotificationCompat.Builder builder = limiter.getNotiBuilder();
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        limiter.postNotify(NOTIFICATION_ID, notification);
    }
}
