package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The type Data db helper.
 */
public class DataDbHelper extends SQLiteOpenHelper {


	/**
	 * Instantiates a new Data db helper.
	 *
	 * @param context the context
	 */
	public DataDbHelper(Context context) {
		super(context, "test.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS analytics_data(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("key VARCHAR NOT NULL,");
		sql.append("value,");
		sql.append("type);");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
