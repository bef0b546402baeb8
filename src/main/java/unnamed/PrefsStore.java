package unnamed;

import android.content.SharedPreferences;

/**
 * A preferences file: read it with get(), change it with edit() and save(editor).
 */
interface PrefsStore {

    SharedPreferences get();

    SharedPreferences.Editor edit();

    boolean save(SharedPreferences.Editor editor);
}
