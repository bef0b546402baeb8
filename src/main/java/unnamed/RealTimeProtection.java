/*
 * Reports whether real-time protection is on, as read from ServerConfig.
 */
package unnamed;

import android.content.Context;

public class RealTimeProtection {

    public static boolean isOpenRealTimeProtect(Context context) {
        return ServerConfig.getRealTimeProtectState(context);
    }
}
