/*
 * Keeps per-key integer counts in a private SharedPreferences file, reached through a lazily
 * created singleton whose creation is guarded by the class lock. setInt uses apply, so getInt sees
 * the new value at once while the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.netmaster.ApplicationEx;

/**
 * 单独用于存储magic key 使用过的次数
 **/
public class PrefsStore3 {

    private static PrefsStore3 instance;

    private final SharedPreferences prefs;

    public static PrefsStore3 getInstance() {
        synchronized (PrefsStore3.class) {
            if (instance == null) {
                instance = new PrefsStore3();
            }
            return instance;
        }
    }

    private PrefsStore3() {
        prefs = ApplicationEx.getInstance().getSharedPreferences("com.nm.test.key", Context.MODE_PRIVATE);
    }


    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    } // setInt()

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    } // getInt()

}
