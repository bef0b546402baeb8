/*
 * Builds the Play Store details URI for a package name; null gives null.
 */
package unnamed;

import android.net.Uri;

final class PlayStoreUris {

    static Uri buildPlayStoreUri(String packageName) {
        return packageName == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
