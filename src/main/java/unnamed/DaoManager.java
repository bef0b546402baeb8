package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out sessions on "traffic.db", the database that SpeedBoostActivity also opens through
 * TrafficDatabase.Helper. All sessions of the process share one helper and one master.
 */
public class DaoManager {

    private static TrafficDatabase.Helper helper;
    private static TrafficDatabase master;

    /**
     * A new session, on the writable database when writable is true. Null when the database
     * cannot be opened.
     */
    public static synchronized DaoSession2 createDaoSession(Context context, boolean writable) {
        try {
            if (helper == null) {
                helper = new TrafficDatabase.Helper(context.getApplicationContext(), "traffic.db", null);
            }
            SQLiteDatabase db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
            if (master == null || master.getDatabase() != db) {
                master = new TrafficDatabase(db);
            }
            return master.newSession();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
