/*
 * Starts WifiRemoteService from any context, choosing between a plain start and a foreground start
 * by Android version and a server setting. Any exception from the start call is caught and
 * dropped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentedex.netmaster.service.WifiRemoteService;

public class WifiRemoteServiceStarter {

    /**
     * 如果服务没有启动的话，启动服务；如果已经启动了，则直接使用现有的服务
     */
    public static void startRemoteService(Context context) {
        startRemoteService(null, context);
    }

    /**
     * 如果服务没有启动的话，启动服务；如果已经启动了，则直接使用现有的服务
     */
    public static void startRemoteService(Intent intent, Context context) {
        // A null context makes the call do nothing.
        if (context == null) {
            return ;
        }
        // When no intent is given, an empty one is built; the service class is set on whichever
        // intent is used, so a caller's extras are kept.
        if (intent == null) {
            intent = new Intent();
        }
        // Below API 26 a plain startService is used; from API 26 the choice depends on
        // ServerConfig.
        if (Build.VERSION.SDK_INT < 26) {
            try {
                intent.setClass(context, WifiRemoteService.class);
                context.startService(intent);
            } catch (Exception e) {
                // ignore
            }
        } else {
            if (ServerConfig.startForegroundRemoteServiceEnable(context)) {
                try {
                    intent.setClass(context, WifiRemoteService.class);
                    // This boolean extra is added only on the foreground start path.
                    intent.putExtra("com.fentedex.netmaster.binds", true);
                    context.startForegroundService(intent);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                try {
                    intent.setClass(context, WifiRemoteService.class);
                    context.startService(intent);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

}
