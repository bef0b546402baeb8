// Stand-in for DPreference (preferences shared between processes): values are kept in the named
// SharedPreferences file of this app.
package me.dozen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DPreference {
    private final SharedPreferences preferences;

    public DPreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getPrefLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setPrefLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
