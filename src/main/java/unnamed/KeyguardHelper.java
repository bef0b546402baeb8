package unnamed;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * State of the system lock screen.
 */
public class KeyguardHelper {

    /**
     * True while the lock screen is showing.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * True when the lock screen asks for a PIN, pattern or password.
     */
    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }
}
