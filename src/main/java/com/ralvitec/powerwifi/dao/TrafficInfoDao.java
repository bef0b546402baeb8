/*
 * Maps TrafficInfo entities to the TRAFFIC_INFO SQLite table through greenDAO's AbstractDao, keyed
 * by the string pname. createTable and dropTable manage the schema, bindValues writes an entity
 * into a prepared statement, and readKey and both readEntity methods read a cursor row back. All
 * of them use the column order of Properties, offsets 0 to 6, so the table, binds and reads must
 * change together. The key is the entity's own pname, not the SQLite rowid.
 */
package com.ralvitec.powerwifi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralvitec.powerwifi.domain.TrafficInfo;

/**
 * DAO for table "TRAFFIC_INFO".
 */
public class TrafficInfoDao extends de.greenrobot.dao.AbstractDao<TrafficInfo, String> {

    public static final String TABLENAME = "TRAFFIC_INFO";

    /**
     * Properties of entity TrafficInfo.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the cursor offset and, plus one, the bind index, e.g. days is ordinal 6
         * and bind index 7.
         */
        public final static de.greenrobot.dao.Property pname = new de.greenrobot.dao.Property(0, String.class, "pname", true, "PNAME");
        public final static de.greenrobot.dao.Property preTime = new de.greenrobot.dao.Property(1, long.class, "preTime", false, "PRE_TIME");
        public final static de.greenrobot.dao.Property preValue = new de.greenrobot.dao.Property(2, long.class, "preValue", false, "PRE_VALUE");
        public final static de.greenrobot.dao.Property dotNum = new de.greenrobot.dao.Property(3, int.class, "dotNum", false, "DOT_NUM");
        public final static de.greenrobot.dao.Property dots = new de.greenrobot.dao.Property(4, String.class, "dots", false, "DOTS");
        public final static de.greenrobot.dao.Property hours = new de.greenrobot.dao.Property(5, String.class, "hours", false, "HOURS");
        public final static de.greenrobot.dao.Property days = new de.greenrobot.dao.Property(6, String.class, "days", false, "DAYS");
    }


    public TrafficInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column is NOT NULL, and only PNAME is the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 1: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL ," + // 2: preValue
                "\"DOT_NUM\" INTEGER NOT NULL ," + // 3: dotNum
                "\"DOTS\" TEXT NOT NULL ," + // 4: dots
                "\"HOURS\" TEXT NOT NULL ," + // 5: hours
                "\"DAYS\" TEXT NOT NULL );"); // 6: days
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TrafficInfo entity) {
        // Clearing matters because the statement is reused: a null pname leaves index 1 NULL
        // instead of the previous entity's value, and the NOT NULL key column rejects it.
        stmt.clearBindings();

        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        stmt.bindLong(2, entity.getPreTime());
        stmt.bindLong(3, entity.getPreValue());
        stmt.bindLong(4, entity.getDotNum());
        // These strings are bound without a null check; SQLiteStatement.bindString throws
        // IllegalArgumentException on null.
        stmt.bindString(5, entity.getDots());
        stmt.bindString(6, entity.getHours());
        stmt.bindString(7, entity.getDays());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor; column 0 at
        // that offset is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TrafficInfo readEntity(Cursor cursor, int offset) {
        TrafficInfo entity = new TrafficInfo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
                cursor.getLong(offset + 1), // preTime
                cursor.getLong(offset + 2), // preValue
                cursor.getInt(offset + 3), // dotNum
                cursor.getString(offset + 4), // dots
                cursor.getString(offset + 5), // hours
                cursor.getString(offset + 6) // days
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrafficInfo entity, int offset) {
        entity.setPname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPreTime(cursor.getLong(offset + 1));
        entity.setPreValue(cursor.getLong(offset + 2));
        entity.setDotNum(cursor.getInt(offset + 3));
        entity.setDots(cursor.getString(offset + 4));
        entity.setHours(cursor.getString(offset + 5));
        entity.setDays(cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TrafficInfo entity, long rowId) {
        // The rowid is ignored; the key stays the pname already set on the entity.
        return entity.getPname();
    }

    /** @inheritdoc */
    @Override
    public String getKey(TrafficInfo entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getPname();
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
