/*
 * Maps CleanGrayAppInfo objects to rows of the CLEAN_GRAY_APP_INFO table for greenDAO, keyed by
 * the package-name string. Column positions 0 to 5 are shared by Properties, createTable and
 * readEntity, while bindValues uses the same columns at positions 1 to 6 because SQLite binding
 * starts at 1. The AbstractDao base class calls bindValues to write rows and readEntity and
 * readKey to turn cursor rows back into objects. loadAll and getAllByPaging catch exceptions and
 * return an empty or partial list.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import unnamed.CleanGrayAppInfo;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import de.greenrobot.dao.Property;

/**
 * DAO for table "CLEAN_GRAY_APP_INFO".
 */
public class CleanGrayAppInfoDao extends AbstractDao<CleanGrayAppInfo, String> {

    public static final String TABLENAME = "CLEAN_GRAY_APP_INFO";

    /**
     * Properties of entity CleanGrayAppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column position in createTable and its cursor offset in
         * readEntity; the cleanTimes column is named lowercase "clean_times", unlike the others.
         */
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        public final static Property cleanTimes = new Property(1, long.class, "cleanTimes", false, "clean_times");
        public final static Property maxDownloadSpeed = new Property(2, Long.class, "maxDownloadSpeed", false, "MAX_DOWNLOAD_SPEED");
        public final static Property lastBoostTime = new Property(3, Long.class, "lastBoostTime", false, "LAST_BOOST_TIME");
        public final static Property toStop = new Property(4, Integer.class, "toStop", false, "TO_STOP");
        public final static Property alreadyRead = new Property(5, Boolean.class, "alreadyRead", false, "ALREADY_READ");
    }


    public CleanGrayAppInfoDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table when it already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLEAN_GRAY_APP_INFO\" (" + //
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"clean_times\" INTEGER NOT NULL ," + // 1: cleanTimes
                "\"MAX_DOWNLOAD_SPEED\" INTEGER," + // 2: maxDownloadSpeed
                "\"LAST_BOOST_TIME\" INTEGER," + // 3: lastBoostTime
                "\"TO_STOP\" INTEGER," + // 4: toStop
                "\"ALREADY_READ\" INTEGER);"); // 5: alreadyRead
    }

    @Override
    public List<CleanGrayAppInfo> loadAll() {
        List<CleanGrayAppInfo> appInfos;
        try {
            appInfos = super.loadAll();
        } catch (Exception e) {
            appInfos = new ArrayList<>();
        }
        return appInfos;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CleanGrayAppInfo entity) {
        // Null fields below are left unbound, so clearing first stops a previous entity's values
        // from staying bound in a reused statement.
        stmt.clearBindings();

        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        // cleanTimes is a primitive long, so it is always bound, matching the NOT NULL column.
        stmt.bindLong(2, entity.getCleanTimes());

        Long maxDownloadSpeed = entity.getMaxDownloadSpeed();
        if (maxDownloadSpeed != null) {
            stmt.bindLong(3, maxDownloadSpeed);
        }

        Long lastBoostTime = entity.getLastBoostTime();
        if (lastBoostTime != null) {
            stmt.bindLong(4, lastBoostTime);
        }

        Integer toStop = entity.getToStop();
        if (toStop != null) {
            stmt.bindLong(5, toStop);
        }

        Boolean alreadyRead = entity.getAlreadyRead();
        if (alreadyRead != null) {
            // The Boolean is stored as integer 1 or 0; readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(6, alreadyRead ? 1l : 0l);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CleanGrayAppInfo readEntity(Cursor cursor, int offset) {
        CleanGrayAppInfo entity = new CleanGrayAppInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
                cursor.getLong(offset + 1), // cleanTimes
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // maxDownloadSpeed
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastBoostTime
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // toStop
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // alreadyRead
        );
        return entity;
    }

    /**
     * Reloads a row into an existing entity (AbstractDao.refresh). The key and toStop have no
     * setter and stay as they are.
     */
    @Override
    public void readEntity(Cursor cursor, CleanGrayAppInfo entity, int offset) {
        entity.setCleanTimes(cursor.getLong(offset + 1));
        entity.setMaxDownloadSpeed(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastBoostTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAlreadyRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected String updateKeyAfterInsert(CleanGrayAppInfo entity, long rowId) {
        return entity.getPname();
    }

    @Override
    public String getKey(CleanGrayAppInfo entity) {
        if (entity != null) {
            return entity.getPname();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }




    /**
     * Loads the whole table in pages of step rows, with one query per page. pages is count / step
     * rounded up: count 25 and step 10 give 2, and since 20 < 25 it becomes 3 pages at offsets 0,
     * 10 and 20. step 0 throws ArithmeticException, which is caught, so an empty list is returned;
     * a failure after some pages returns the rows loaded so far.
     */
    public List<CleanGrayAppInfo> getAllByPaging(int step) {
        List<CleanGrayAppInfo> list = new ArrayList<>();
        try {
            long count = queryBuilder().count();
            int pages = (int) (count / step);
            if (pages * step < count) {
                pages += 1;
            }
            for (int i = 0; i < pages; i++) {
                List<CleanGrayAppInfo> users = queryBuilder().offset(i * step).limit(step).build().list();
                list.addAll(users);
            }
        } catch (Exception e) {
        }
        return list;
    }

}
