package unnamed;

import android.os.Build;

/**
 * Facts about the device sent along with server requests.
 */
public class DeviceInfoUtil {

    /**
     * The Android release, such as "14".
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
