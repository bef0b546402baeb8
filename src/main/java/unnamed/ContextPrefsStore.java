package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PrefsStore over the app's private preferences file of the given name.
 */
class ContextPrefsStore implements PrefsStore {

    private final SharedPreferences prefs;

    ContextPrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences get() {
        return prefs;
    }

    @Override
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    @Override
    public boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
