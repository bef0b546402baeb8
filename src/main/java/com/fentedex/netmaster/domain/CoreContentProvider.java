/*
 * Exposes the WIFI_CONFIGURATION_BEAN table to other components through a ContentProvider under
 * the com.fentedex.netmaster.provider authority. Each URI's path is matched against tableNames,
 * and the match code doubles as the index into that array, so getTableName turns a match into a
 * table name or rejects the URI. insert, delete, update and query each open the database through
 * WifiDatabaseHelper, run the matching SQLiteDatabase call, and notify or register observers on
 * the same URI. Exceptions thrown inside their try blocks are printed and turned into null or 0.
 */
package com.fentedex.netmaster.domain;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.dao.WifiDatabaseHelper;

public class CoreContentProvider extends ContentProvider {
    /**
     * Order matters: the index of each name becomes its UriMatcher code.
     */
    private static final String[] tableNames = new String[] { WifiConfigurationBeanDao.TABLENAME };

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < tableNames.length; i++)
            uriMatcher.addURI("com.fentedex.netmaster.provider", tableNames[i], i);
    }

    /**
     * Builds a URI of the form the matcher above accepts for the given table name.
     */
    public static Uri getContentUri(String tableName) {
        return Uri.parse("content://com.fentedex.netmaster.provider/" + tableName);
    }

    @Override
    public boolean onCreate() {
        de.greenrobot.dao.DaoLog.d("Content Provider started: com.fentedex.netmaster.provider");
        return true;
    }

    private String getTableName(int match, Uri uri) {
        // UriMatcher.match returns NO_MATCH, which is -1, for unknown URIs, and the lower-bound
        // check rejects it.
        if ((match >= tableNames.length) || (match < 0))
            throw new IllegalArgumentException("Unknown URI: " + uri);

        return tableNames[match];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        int match = uriMatcher.match(uri);
        // getTableName runs before the try block, so an unknown URI throws
        // IllegalArgumentException to the caller instead of producing a null result.
        String tableName = getTableName(match, uri);

        SQLiteDatabase db = WifiDatabaseHelper.getSQLiteOpenHelper(getContext()).getWritableDatabase();

        try {
            long row = db.insert(tableName, null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            // The result is the table name plus the new rowid, for example
            // WIFI_CONFIGURATION_BEAN/5; SQLiteDatabase.insert returns -1 when the row cannot be
            // inserted, which gives WIFI_CONFIGURATION_BEAN/-1.
            result = Uri.parse(tableName + "/" + row);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        int match = uriMatcher.match(uri);
        String tableName = getTableName(match, uri);

        SQLiteDatabase db = WifiDatabaseHelper.getSQLiteOpenHelper(getContext()).getWritableDatabase();

        try {
            result = db.delete(tableName, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        int match = uriMatcher.match(uri);
        String tableName = getTableName(match, uri);

        SQLiteDatabase db = WifiDatabaseHelper.getSQLiteOpenHelper(getContext()).getWritableDatabase();

        try {
            result = db.update(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        int match = uriMatcher.match(uri);
        String tableName = getTableName(match, uri);

        SQLiteDatabase db = WifiDatabaseHelper.getSQLiteOpenHelper(getContext()).getReadableDatabase();

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(tableName);
            result = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registering the request URI means observers of this cursor hear about the
            // notifyChange calls that insert, delete and update make on that same URI.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        // The MIME type is the directory cursor type followed by the table name; an unknown URI
        // throws IllegalArgumentException.
        return "vnd.android.cursor.dir/" + getTableName(match, uri);
    }
}
