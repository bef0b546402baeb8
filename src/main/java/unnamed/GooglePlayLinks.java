/*
 * Builds the Google Play web details link for a package name, and returns null when the name is
 * null.
 */
package unnamed;

import android.net.Uri;

public final class GooglePlayLinks {

    public static Uri getGooglePlay(String packageName) {
        if (packageName == null) {
            return null;
        } else {
            return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

}
