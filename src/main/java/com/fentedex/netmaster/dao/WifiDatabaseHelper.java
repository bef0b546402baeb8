package com.fentedex.netmaster.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database "wifi_config.db" behind CoreContentProvider; it holds the WIFI_CONFIGURATION_BEAN
 * table of WifiConfigurationBeanDao.
 */
public class WifiDatabaseHelper extends SQLiteOpenHelper {

    private static WifiDatabaseHelper instance;

    private WifiDatabaseHelper(Context context) {
        super(context, "wifi_config.db", null, 1);
    }

    /**
     * One helper per process, built on the application context.
     */
    public static synchronized SQLiteOpenHelper getSQLiteOpenHelper(Context context) {
        if (instance == null) {
            instance = new WifiDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WifiConfigurationBeanDao.createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
