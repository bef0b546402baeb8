package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.netmaster.ApplicationEx;

/**
 * Makes the stores of "history.db" by number: 1 BatteryItemDao, 3 HistoryItemDao, 5 AppItemQuery
 * (the ignore list). Other numbers give null.
 */
public class DaoFactory {

    private static DaoFactory instance;

    private final ItemDatabase database;

    public static synchronized DaoFactory getInstance() {
        if (instance == null) {
            instance = new DaoFactory(ApplicationEx.getInstance());
        }
        return instance;
    }

    private DaoFactory(Context context) {
        database = new ItemDatabase(context.getApplicationContext());
    }

    public Object createItemDao(int type) {
        switch (type) {
            case 1:
                return new BatteryItemDao(this);
            case 3:
                return new HistoryItemDao(this);
            case 5:
                return new AppItemQuery(this);
            default:
                return null;
        }
    }

    SQLiteDatabase getDatabase() {
        return database.getWritableDatabase();
    }

    private static class ItemDatabase extends SQLiteOpenHelper {

        ItemDatabase(Context context) {
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ignore_item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " packagename TEXT UNIQUE, type INTEGER, description TEXT, timestamp INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type INTEGER, description TEXT, timestamp INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_package (history_id INTEGER, packagename TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS battery_item (packagename TEXT, uid INTEGER,"
                    + " consumption INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
