/*
 * Keeps typed key/value settings in rows reached through a ContentResolver at one fixed content
 * URI. Each row holds key, value and a type tag ("String", "Long", "Boolean", "Integer"). Every
 * put inserts a row with its tag. Every getter reads only the first row matching the key and
 * returns the default unless the tag matches its own type. One process-wide instance serves all
 * callers, and every failure is swallowed rather than thrown.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 使用ContentProvider交换数据
 * */

public class DataStore {
	/**
	 * Volatile so the double-checked creation in getManager publishes a fully built instance to
	 * other threads.
	 */
	private static volatile DataStore instance;

	/**
	 * Gets manager.
	 *
	 * @param context the context
	 * @return the manager
	 */
	public static DataStore getManager(Context context) {
		// The context is used only on the first call; later calls get the existing instance
		// whatever context they pass.
		if( instance == null ) {
			synchronized (DataStore.class) {
				if( instance == null )
					instance = new DataStore(context);
			}
		}
		return instance;
	}

	/**
	 * Callers pass the Application, so the held context lives as long as the process.
	 */
	private DataStore(Context context) {
		this.context = context;
	}

	private Context context;

	/**
	 * Put.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void put(String key, String value) {
		// Every exception from building or inserting the row is swallowed; the caller cannot tell
		// that a write failed.
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put("key", key);
			contentValues.put("value", value);
			contentValues.put("type", "String");
			// A plain insert per put: whether an existing row for the key is replaced depends on
			// the provider, while readers only look at the first matching row.
			context.getContentResolver().insert(Uri.parse("content://com.analytics.data.9/analytics_data"), contentValues);
		} catch (Exception e) {
		}

	}

	/**
	 * Put.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void put(String key, Long value) {
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put("key", key);
			contentValues.put("value", value);
			contentValues.put("type", "Long");
			context.getContentResolver().insert(Uri.parse("content://com.analytics.data.9/analytics_data"), contentValues);
		} catch (Exception e) {
		}

	}

	/**
	 * Put.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void put(String key, Boolean value) {
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put("key", key);
			contentValues.put("value", value);
			contentValues.put("type", "Boolean");
			context.getContentResolver().insert(Uri.parse("content://com.analytics.data.9/analytics_data"), contentValues);
		} catch (Exception e) {
		}

	}

	/**
	 * Put.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void put(String key, Integer value) {
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put("key", key);
			contentValues.put("value", value);
			contentValues.put("type", "Integer");
			context.getContentResolver().insert(Uri.parse("content://com.analytics.data.9/analytics_data"), contentValues);
		} catch (Exception e) {
		}

	}

	/**
	 * Gets string.
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @return the string
	 */
	public String getString(String key, String defaultValue) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {

			// The selection binds the key as an argument rather than pasting it into the SQL text.
			cursor = contentResolver.query(Uri.parse("content://com.analytics.data.9/analytics_data"), null, "key=?", new String[]{key}, null);
			if (cursor != null) {
				// Only the first matching row is read; any further rows for the same key are
				// ignored.
				if (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					// A type mismatch throws here, which the catch below turns into the default;
					// e.g. a key written with put(String, Long) read by getString yields
					// defaultValue.
					if ("String".equals(type)) {
						String value = cursor.getString(cursor.getColumnIndex("value"));
						return value;
					} else {
						throw new IllegalArgumentException("数据类型错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached on no row, a null cursor, a wrong type tag or any exception; the finally block
		// has already closed the cursor.
		return defaultValue;
	}

	/**
	 * Gets int.
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @return the int
	 */
	public int getInt(String key, int defaultValue) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Uri.parse("content://com.analytics.data.9/analytics_data"), null, "key=?", new String[]{key}, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					if ("Integer".equals(type)) {
						// Read only after the tag is "Integer"; a key stored as Long is rejected
						// even when its value would fit.
						int value = cursor.getInt(cursor.getColumnIndex("value"));
						return value;
					} else {
						throw new IllegalArgumentException("数据类型错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultValue;
	}

	/**
	 * Gets long.
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @return the long
	 */
	public long getLong(String key, long defaultValue) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Uri.parse("content://com.analytics.data.9/analytics_data"), null, "key=?", new String[]{key}, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					if ("Long".equals(type)) {
						// getLong requires the "Long" tag, so keys such as "key_launch_number"
						// must always be written through the Long overload.
						long value = cursor.getLong(cursor.getColumnIndex("value"));
						return value;
					} else {
						throw new IllegalArgumentException("数据类型错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultValue;
	}

	/**
	 * Gets boolean.
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @return the boolean
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Uri.parse("content://com.analytics.data.9/analytics_data"), null, "key=?", new String[]{key}, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					if ("Boolean".equals(type)) {
						// The value is read as text and passed to parseBoolean, so both a stored
						// "1" and "true" count as true.
						String value = cursor.getString(cursor.getColumnIndex("value"));
						return parseBoolean(value);
					} else {
						throw new IllegalArgumentException("数据类型错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultValue;
	}

	/**
	 * Contains boolean.
	 *
	 * @param key the key
	 * @return the boolean
	 */
	public boolean contains(String key) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// True when any row exists for the key, whatever its type tag or value.
			cursor = contentResolver.query(Uri.parse("content://com.analytics.data.9/analytics_data"), null, "key=?", new String[]{key}, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Null and any other text, including "0" and "false", give false.
	 */
	private boolean parseBoolean(String s) {
		return s != null && (s.equals("1") || s.equals("true"));
	}

}
