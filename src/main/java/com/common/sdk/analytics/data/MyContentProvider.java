package com.common.sdk.analytics.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DataDbHelper;

public class MyContentProvider extends ContentProvider {

    //数据库
    DataDbHelper dbHelper = null;
    //核心访问类
    SQLiteDatabase database = null;


    @Override
    public boolean onCreate() {
        dbHelper = new DataDbHelper(getContext());
        //获得数据库
        database = dbHelper.getReadableDatabase();
        return true;
    }

    //uri   内容的标识    select projectiong 查询的内容     selection 条件内容       args 参数
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.query("analytics_data", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }



    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Cursor cursor = null;
        try {
            cursor = database.query("analytics_data", new String[]{"rowid", "key"}, "key=?", new String[]{values.getAsString("key")}, null, null, null);

            boolean isExist  = false;
            long existingId = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    if(key.equals(values.getAsString("key"))){
                        isExist  = true;
                        existingId = cursor.getLong(0);
                        break;
                    }
                }
            }

            long id;
            if (isExist) {
                int rows = database.update("analytics_data", values, "key=?", new String[]{values.getAsString("key")});
                id = rows > 0 ? existingId : -1;
            } else {
                id = database.insert("analytics_data", null, values);
            }
            if (id > 0) {
                Uri retUri = ContentUris.withAppendedId(Uri.parse("content://com.analytics.data.9/analytics_data"), id);
                //发送通知独数据已经改变
                getContext().getContentResolver().notifyChange(retUri, null);
                if (cursor != null) {
                    cursor.close();
                }
                return retUri;
            }

            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete("analytics_data", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update("analytics_data", values, selection, selectionArgs);
    }
}
