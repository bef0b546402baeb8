package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Saves history items to "history.db": the item to history_item, its packages to
 * history_package.
 */
public class HistoryItemDao {

    private final DaoFactory factory;

    HistoryItemDao(DaoFactory factory) {
        this.factory = factory;
    }

    public void saveItem(HistoryItem item) {
        SQLiteDatabase db = factory.getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("type", item.getType());
            values.put("description", item.getDescription());
            values.put("timestamp", item.getTimestamp());
            long id = db.insert("history_item", null, values);
            if (item.getPackageinfo() != null) {
                for (IgnoreItem packageItem : item.getPackageinfo()) {
                    ContentValues packageValues = new ContentValues();
                    packageValues.put("history_id", id);
                    packageValues.put("packagename", packageItem.getPackagsname());
                    db.insert("history_package", null, packageValues);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
