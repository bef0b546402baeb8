package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings file "com.fentedex.netmaster.setting" behind SettingsManager. The app and its
 * ":remote" service process both use it, so every access opens the file in multi-process mode
 * (which reloads it when another process changed it) and every write is committed at once.
 */
public class PrefsStore2 {

    static final String NAME = "com.fentedex.netmaster.setting";

    private final Context context;

    public PrefsStore2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressWarnings("deprecation")
    SharedPreferences prefs() {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void put(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
