package unnamed;

import android.net.Uri;

final class PlayStoreUris {

    static Uri buildPlayStoreUri(String js_name) {
        return js_name == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + js_name);
    }
}
