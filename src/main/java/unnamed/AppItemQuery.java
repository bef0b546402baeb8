package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The ignore list (table ignore_item of "history.db"): packages that boosts and scans leave alone.
 * One row per package; saving a package again replaces its row.
 */
public class AppItemQuery {

    private final DaoFactory factory;

    public AppItemQuery() {
        this(DaoFactory.getInstance());
    }

    AppItemQuery(DaoFactory factory) {
        this.factory = factory;
    }

    public void saveItem(IgnoreRecord record) {
        if (record == null || record.getPackageinfo() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("packagename", record.getPackageinfo().getPackagsname());
        values.put("type", record.getType());
        values.put("description", record.getDescription());
        values.put("timestamp", record.getTimestamp());
        factory.getDatabase().insertWithOnConflict("ignore_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteItem(IgnoreItem item) {
        if (item == null) {
            return;
        }
        factory.getDatabase().delete("ignore_item", "packagename = ?", new String[]{item.getPackagsname()});
    }

    /**
     * Oldest first.
     */
    public List<IgnoreRecord> findAllItems() {
        List<IgnoreRecord> records = new ArrayList<IgnoreRecord>();
        Cursor cursor = factory.getDatabase().query("ignore_item",
                new String[]{"packagename", "type", "description", "timestamp"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                IgnoreItem item = new IgnoreItem();
                item.setPackagsname(cursor.getString(0));
                IgnoreRecord record = new IgnoreRecord();
                record.setPackageinfo(item);
                record.setType(cursor.getInt(1));
                record.setDescription(cursor.getString(2));
                record.setTimestamp(cursor.getLong(3));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public List<String> findAllItemPkgName() {
        List<String> names = new ArrayList<String>();
        for (IgnoreRecord record : findAllItems()) {
            names.add(record.getPackageinfo().getPackagsname());
        }
        return names;
    }
}
