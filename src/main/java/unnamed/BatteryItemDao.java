package unnamed;

import android.database.Cursor;

/**
 * Reads battery use per package from table battery_item of "history.db".
 */
public class BatteryItemDao {

    private final DaoFactory factory;

    BatteryItemDao(DaoFactory factory) {
        this.factory = factory;
    }

    /**
     * The package's record, or null when there is none.
     */
    public BatteryItemBean findByPkgName(String packageName) {
        return findOne("packagename = ?", packageName);
    }

    /**
     * The record of a uid (-1: the whole device), or null when there is none.
     */
    public BatteryItemBean findItemByUid(int uid) {
        return findOne("uid = ?", String.valueOf(uid));
    }

    private BatteryItemBean findOne(String selection, String arg) {
        Cursor cursor = factory.getDatabase().query("battery_item",
                new String[]{"packagename", "uid", "consumption"}, selection, new String[]{arg}, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BatteryItemBean bean = new BatteryItemBean();
            bean.packageName = cursor.getString(0);
            bean.uid = cursor.getInt(1);
            bean.consumption = cursor.getLong(2);
            return bean;
        } finally {
            cursor.close();
        }
    }
}
