/*
 * Maps WifiRecord objects to rows of the WIFI_CONFIGURATION_BEAN SQLite table for the greenDAO
 * AbstractDao base class, keyed by the RSSID text column. createTable and dropTable manage the
 * schema, bindValues writes an entity into an insert or update statement, and readKey and the two
 * readEntity methods turn a cursor row back into a key or an entity. Column order is the shared
 * contract: the Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes and
 * the 0-based cursor offsets all describe the same 21 columns in the same order. Null wrapper
 * values map to SQL NULL, and Boolean fields are stored as 0 or 1 integers.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import unnamed.WifiRecord;

/**
 * The key type is String, the RSSID, so the primary key is not SQLite's rowid;
 * updateKeyAfterInsert depends on this.
 */
public class WifiConfigurationBeanDao extends de.greenrobot.dao.AbstractDao<WifiRecord, String>{
    /**
     * CoreContentProvider uses this constant both as the table name and as the URI path it
     * matches.
     */
    public static final String TABLENAME = "WIFI_CONFIGURATION_BEAN";

    /**
     * Column metadata for greenDAO queries; the first argument is the column ordinal, which must
     * equal the cursor offset used in readEntity and be one less than the bind index used in
     * bindValues. Only RSSID passes true as the primary-key flag.
     */
    public static class Properties {
        public static final de.greenrobot.dao.Property RSSID = new de.greenrobot.dao.Property(0, String.class, "rSSID", true, "RSSID");
        public static final de.greenrobot.dao.Property Ssid = new de.greenrobot.dao.Property(1, String.class, "ssid", false, "SSID");
        public static final de.greenrobot.dao.Property Password = new de.greenrobot.dao.Property(2, String.class, "passWord", false, "PASS_WORD");
        public static final de.greenrobot.dao.Property connectTimes = new de.greenrobot.dao.Property(3, Integer.class, "connectTimes", false, "CONNECT_TIMES");
        public static final de.greenrobot.dao.Property HistorySpeed = new de.greenrobot.dao.Property(4, Long.class, "historySpeed", false, "HISTORY_SPEED");
        public static final de.greenrobot.dao.Property SpeedTestTime = new de.greenrobot.dao.Property(5, Long.class, "historySpeedTime", false, "HISTORY_SPEED_TIME");
        public static final de.greenrobot.dao.Property SafeTestResult = new de.greenrobot.dao.Property(6, Integer.class, "safeTestResult", false, "SAFE_TEST_RESULT");
        public static final de.greenrobot.dao.Property SafeTestTime = new de.greenrobot.dao.Property(7, Long.class, "safeTestTime", false, "SAFE_TEST_TIME");
        public static final de.greenrobot.dao.Property Band = new de.greenrobot.dao.Property(8, String.class, "frequency", false, "FREQUENCY");
        public static final de.greenrobot.dao.Property LastConnectTime = new de.greenrobot.dao.Property(9, Long.class, "lastConnectTime", false, "LAST_CONNECT_TIME");
        public static final de.greenrobot.dao.Property LastDayConnectTime = new de.greenrobot.dao.Property(10, Long.class, "lastDayConnectTime", false, "LAST_DAY_CONNECT_TIME");
        public static final de.greenrobot.dao.Property isCommonWifi = new de.greenrobot.dao.Property(11, Boolean.class, "isCommonWifi", false, "IS_COMMON_WIFI");
        public static final de.greenrobot.dao.Property Latitude = new de.greenrobot.dao.Property(12, Double.class, "latitude", false, "LATITUDE");
        public static final de.greenrobot.dao.Property Longitude = new de.greenrobot.dao.Property(13, Double.class, "longitude", false, "LONGITUDE");
        public static final de.greenrobot.dao.Property uploadFlag = new de.greenrobot.dao.Property(14, Integer.class, "uploadflag", false, "UPLOAD_FLAG");
        public static final de.greenrobot.dao.Property Connected = new de.greenrobot.dao.Property(15, Integer.class, "connected", false, "CONNECTED");
        public static final de.greenrobot.dao.Property Status = new de.greenrobot.dao.Property(16, Integer.class, "status", false, "STATUS");
        public static final de.greenrobot.dao.Property Shared = new de.greenrobot.dao.Property(17, Boolean.class, "shared", false, "SHARED");
        public static final de.greenrobot.dao.Property SecurityType = new de.greenrobot.dao.Property(18, Integer.class, "securityType", false, "SECURITY_TYPE");
        public static final de.greenrobot.dao.Property LastConnectState = new de.greenrobot.dao.Property(19, Integer.class, "lastConnectState", false, "LAST_CONNECT_STATE");
        public static final de.greenrobot.dao.Property LastEncryptionMode = new de.greenrobot.dao.Property(20, Integer.class, "lastEncryptionMode", false, "LAST_ENCRYPTION_MODE");
    }


    public WifiConfigurationBeanDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is added only on request, so calling with ifNotExists false on a database
        // that already has the table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RSSID is TEXT PRIMARY KEY NOT NULL, so a record whose RSSID is null cannot be inserted;
        // Boolean fields use INTEGER columns and Double fields use REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_CONFIGURATION_BEAN\" (" + //
                "\"RSSID\" TEXT PRIMARY KEY NOT NULL ," + // 0: rSSID
                "\"SSID\" TEXT," + // 1: ssid
                "\"PASS_WORD\" TEXT," + // 2: passWord
                "\"CONNECT_TIMES\" INTEGER," + // 3: connectTimes
                "\"HISTORY_SPEED\" INTEGER," + // 4: historySpeed
                "\"HISTORY_SPEED_TIME\" INTEGER," + // 5: historySpeedTime
                "\"SAFE_TEST_RESULT\" INTEGER," + // 6: safeTestResult
                "\"SAFE_TEST_TIME\" INTEGER," + // 7: safeTestTime
                "\"FREQUENCY\" TEXT," + // 8: frequency
                "\"LAST_CONNECT_TIME\" INTEGER," + // 9: lastConnectTime
                "\"LAST_DAY_CONNECT_TIME\" INTEGER," + // 10: lastDayConnectTime
                "\"IS_COMMON_WIFI\" INTEGER," + // 11: isCommonWifi
                "\"LATITUDE\" REAL," + // 12: latitude
                "\"LONGITUDE\" REAL," + // 13: longitude
                "\"UPLOAD_FLAG\" INTEGER," + // 14: uploadFlag
                "\"CONNECTED\" INTEGER," + // 15: connected
                "\"STATUS\" INTEGER," + // 16: status
                "\"SHARED\" INTEGER," + // 17: shared
                "\"SECURITY_TYPE\" INTEGER," + // 18: securityType
                "\"LAST_CONNECT_STATE\" INTEGER," + // 19: lastConnectState
                "\"LAST_ENCRYPTION_MODE\" INTEGER);"); // 20: lastEncryptionMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_CONFIGURATION_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WifiRecord entity) {
        // The statement is reused across entities, and every field below is bound only when
        // non-null; clearing first resets all parameters to NULL, so a null field is written as
        // NULL instead of keeping a value bound for the previous entity.
        stmt.clearBindings();

        // Bind indexes are 1-based, so the field with Properties ordinal n is bound at index n+1;
        // for example lastEncryptionMode, ordinal 20, is bound at 21.
        String rSSID = entity.getRSSID();
        if (rSSID != null) {
            stmt.bindString(1, rSSID);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(3, passWord);
        }

        Integer connectTimes = entity.getConnectTimes();
        if (connectTimes != null) {
            // Integer fields are unboxed and widened to long, because SQLiteStatement binds every
            // integer type through bindLong.
            stmt.bindLong(4, connectTimes);
        }

        Long historySpeed = entity.getHistorySpeed();
        if (historySpeed != null) {
            stmt.bindLong(5, historySpeed);
        }

        Long historySpeedTime = entity.getHistorySpeedTime();
        if (historySpeedTime != null) {
            stmt.bindLong(6, historySpeedTime);
        }

        Integer safeTestResult = entity.getSafeTestResult();
        if (safeTestResult != null) {
            stmt.bindLong(7, safeTestResult);
        }

        Long safeTestTime = entity.getSafeTestTime();
        if (safeTestTime != null) {
            stmt.bindLong(8, safeTestTime);
        }

        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(9, frequency);
        }

        Long lastConnectTime = entity.getLastConnectTime();
        if (lastConnectTime != null) {
            stmt.bindLong(10, lastConnectTime);
        }

        Long lastDayConnectTime = entity.getLastDayConnectTime();
        if (lastDayConnectTime != null) {
            stmt.bindLong(11, lastDayConnectTime);
        }

        Boolean isCommonWifi = entity.getIsCommonWifi();
        if (isCommonWifi != null) {
            // Booleans are stored as 1 or 0; readEntity reads them back with != 0, so any non-zero
            // value comes back as true.
            stmt.bindLong(12, isCommonWifi ? 1L: 0L);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Double fields go through bindDouble to match the REAL columns of LATITUDE and
            // LONGITUDE.
            stmt.bindDouble(13, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(14, longitude);
        }

        Integer uploadFlag = entity.getUploadflag();
        if (uploadFlag != null) {
            stmt.bindLong(15, uploadFlag);
        }

        Integer connected = entity.getConnected();
        if (connected != null) {
            stmt.bindLong(16, connected);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(17, status);
        }

        Boolean shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(18, shared ? 1L: 0L);
        }

        Integer securityType = entity.getSecurityType();
        if (securityType != null) {
            stmt.bindLong(19, securityType);
        }

        Integer lastConnectState = entity.getLastConnectState();
        if (lastConnectState != null) {
            stmt.bindLong(20, lastConnectState);
        }

        Integer lastEncryptionMode = entity.getLastEncryptionMode();
        if (lastEncryptionMode != null) {
            stmt.bindLong(21, lastEncryptionMode);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the RSSID column at offset + 0; offset lets the row be read from a wider
        // cursor in which this table's columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WifiRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order and must match the WifiRecord constructor's parameter
        // order; each column is checked with isNull so that SQL NULL becomes a null wrapper
        // instead of 0, 0.0 or false.
        return new WifiRecord(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // rSSID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // passWord
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // connectTimes
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // historySpeed
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // historySpeedTime
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // safeTestResult
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // safeTestTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // frequency
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lastConnectTime
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // lastDayConnectTime
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isCommonWifi
                cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // latitude
                cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // longitude
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // uploadFlag
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // connected
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // status
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // shared
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // securityType
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // lastConnectState
                cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // lastEncryptionMode
        );
    }	

    /** Reloads a row into an existing entity (AbstractDao.refresh). */
    @Override
    public void readEntity(Cursor cursor, WifiRecord entity, int offset) {
        // Same mapping as the constructing readEntity, but through setters, so every field of the
        // given entity, including the RSSID key, is overwritten with the row's values.
        entity.setRSSID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassWord(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConnectTimes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setHistorySpeed(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHistorySpeedTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSafeTestResult(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSafeTestTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFrequency(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastConnectTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLastDayConnectTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // A stored 1 becomes true and 0 becomes false; a NULL column leaves the field null rather
        // than false.
        entity.setIsCommonWifi(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLongitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setUploadflag(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setConnected(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setShared(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setSecurityType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setLastConnectState(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setLastEncryptionMode(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WifiRecord entity, long rowId) {
        // The key is the RSSID text, so the rowId that SQLite returns from the insert is ignored
        // and the entity's own RSSID is reported as its key.
        return entity.getRSSID();
    }

    /** @inheritdoc */
    @Override
    public String getKey(WifiRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRSSID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
