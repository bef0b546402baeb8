/*
 * Maps TrafficRankInfo entities to the TRAFFIC_RANK_INFO SQLite table through greenDAO's
 * AbstractDao, keyed by the string pname. Besides the key, each row holds eight long counters, one
 * per combination of wifi or mobi, foreground or background, and rx or tx. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and readKey
 * and the readEntity methods read a cursor row back. All of them follow the Properties order,
 * offsets 0 to 8, so the table, binds and reads must change together.
 */
package com.ralvitec.powerwifi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralvitec.powerwifi.domain.TrafficRankInfo;

/**
 * DAO for table "TRAFFIC_RANK_INFO".
 */
public class TrafficRankInfoDao extends de.greenrobot.dao.AbstractDao<TrafficRankInfo, String> {

    public static final String TABLENAME = "TRAFFIC_RANK_INFO";

    /** Properties of entity TrafficRankInfo.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the cursor offset and, plus one, the bind index, e.g. mobiBackgroundTx is
         * ordinal 8 and bind index 9.
         */
        public final static de.greenrobot.dao.Property pname = new de.greenrobot.dao.Property(0, String.class, "pname", true, "PNAME");
        public final static de.greenrobot.dao.Property wifiForegroundRx = new de.greenrobot.dao.Property(1, long.class, "wifiForegroundRx", false, "WIFI_FOREGROUND_RX");
        public final static de.greenrobot.dao.Property wifiForegroundTx = new de.greenrobot.dao.Property(2, long.class, "wifiForegroundTx", false, "WIFI_FOREGROUND_TX");
        public final static de.greenrobot.dao.Property wifiBackgroundRx = new de.greenrobot.dao.Property(3, long.class, "wifiBackgroundRx", false, "WIFI_BACKGROUND_RX");
        public final static de.greenrobot.dao.Property wifiBackgroundTx = new de.greenrobot.dao.Property(4, long.class, "wifiBackgroundTx", false, "WIFI_BACKGROUND_TX");
        public final static de.greenrobot.dao.Property mobiForegroundRx = new de.greenrobot.dao.Property(5, long.class, "mobiForegroundRx", false, "MOBI_FOREGROUND_RX");
        public final static de.greenrobot.dao.Property mobiForegroundTx = new de.greenrobot.dao.Property(6, long.class, "mobiForegroundTx", false, "MOBI_FOREGROUND_TX");
        public final static de.greenrobot.dao.Property mobiBackgroundRx = new de.greenrobot.dao.Property(7, long.class, "mobiBackgroundRx", false, "MOBI_BACKGROUND_RX");
        public final static de.greenrobot.dao.Property mobiBackgroundTx = new de.greenrobot.dao.Property(8, long.class, "mobiBackgroundTx", false, "MOBI_BACKGROUND_TX");
    }


    public TrafficRankInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All nine columns are NOT NULL; PNAME is the primary key and the eight counters are
        // INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_RANK_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"WIFI_FOREGROUND_RX\" INTEGER NOT NULL ," + // 1: wifiForegroundRx
                "\"WIFI_FOREGROUND_TX\" INTEGER NOT NULL ," + // 2: wifiForegroundTx
                "\"WIFI_BACKGROUND_RX\" INTEGER NOT NULL ," + // 3: wifiBackgroundRx
                "\"WIFI_BACKGROUND_TX\" INTEGER NOT NULL ," + // 4: wifiBackgroundTx
                "\"MOBI_FOREGROUND_RX\" INTEGER NOT NULL ," + // 5: mobiForegroundRx
                "\"MOBI_FOREGROUND_TX\" INTEGER NOT NULL ," + // 6: mobiForegroundTx
                "\"MOBI_BACKGROUND_RX\" INTEGER NOT NULL ," + // 7: mobiBackgroundRx
                "\"MOBI_BACKGROUND_TX\" INTEGER NOT NULL );"); // 8: mobiBackgroundTx
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_RANK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TrafficRankInfo entity) {
        // Clearing matters because the statement is reused: a null pname leaves index 1 NULL
        // instead of the previous entity's value, and the NOT NULL key column rejects it.
        stmt.clearBindings();
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        // The counters are primitive longs, so they are bound with no null case, in the same order
        // as the table's columns.
        stmt.bindLong(2, entity.getWifiForegroundRx());
        stmt.bindLong(3, entity.getWifiForegroundTx());
        stmt.bindLong(4, entity.getWifiBackgroundRx());
        stmt.bindLong(5, entity.getWifiBackgroundTx());
        stmt.bindLong(6, entity.getMobiForegroundRx());
        stmt.bindLong(7, entity.getMobiForegroundTx());
        stmt.bindLong(8, entity.getMobiBackgroundRx());
        stmt.bindLong(9, entity.getMobiBackgroundTx());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor; column 0 at
        // that offset is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrafficRankInfo readEntity(Cursor cursor, int offset) {
        // Reads the key as null when the column is NULL, then the eight counters from offsets 1 to
        // 8 in Properties order.
        TrafficRankInfo entity = new TrafficRankInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
            cursor.getLong(offset + 1), // wifiForegroundRx
            cursor.getLong(offset + 2), // wifiForegroundTx
            cursor.getLong(offset + 3), // wifiBackgroundRx
            cursor.getLong(offset + 4), // wifiBackgroundTx
            cursor.getLong(offset + 5), // mobiForegroundRx
            cursor.getLong(offset + 6), // mobiForegroundTx
            cursor.getLong(offset + 7), // mobiBackgroundRx
            cursor.getLong(offset + 8) // mobiBackgroundTx
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrafficRankInfo entity, int offset) {
        // Refreshes the eight counters of an existing entity in place from offsets 1 to 8; column
        // 0, the key, is not read by this method.
        entity.setWifiForegroundRx(cursor.getLong(offset + 1));
        entity.setWifiForegroundTx(cursor.getLong(offset + 2));
        entity.setWifiBackgroundRx(cursor.getLong(offset + 3));
        entity.setWifiBackgroundTx(cursor.getLong(offset + 4));
        entity.setMobiForegroundRx(cursor.getLong(offset + 5));
        entity.setMobiForegroundTx(cursor.getLong(offset + 6));
        entity.setMobiBackgroundRx(cursor.getLong(offset + 7));
        entity.setMobiBackgroundTx(cursor.getLong(offset + 8));
    }
     
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TrafficRankInfo entity, long rowId) {
        // The rowid is ignored; the key stays the pname already set on the entity.
        return entity.getPname();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TrafficRankInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getPname();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write this DAO's entities back with update calls.
        return true;
    }
    
}
