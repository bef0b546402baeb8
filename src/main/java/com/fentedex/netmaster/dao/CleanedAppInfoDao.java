/*
 * Maps CleanAppInfo objects to the four-column CLEANED_APP_INFO table for greenDAO, keyed by the
 * package-name string. createTable, Properties and readEntity share column positions 0 to 3, and
 * bindValues binds the same columns at 1 to 4. dropTable removes the table. getAllByPaging reads
 * all rows in fixed-size pages and returns whatever it loaded if an exception occurs.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import unnamed.CleanAppInfo;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import de.greenrobot.dao.Property;

public class CleanedAppInfoDao extends AbstractDao<CleanAppInfo, String> {

    public static final String TABLENAME = "CLEANED_APP_INFO";

    public CleanedAppInfoDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }


    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so a second create with ifNotExists false fails
        // because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLEANED_APP_INFO\" (" + //
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"clean_times\" INTEGER NOT NULL ," + // 1: cleanTimes
                "\"MAX_DOWNLOAD_SPEED\" INTEGER," + // 2: maxDownloadSpeed
                "\"LAST_BOOST_TIME\" INTEGER);"); // 3: lastBoostTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table does nothing instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLEANED_APP_INFO\"";
        db.execSQL(sql);
    }


    public static class Properties {
        /**
         * Ordinals 0 to 3 must stay in step with the createTable column order and the cursor
         * offsets in readEntity.
         */
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        public final static Property cleanTimes = new Property(1, long.class, "cleanTimes", false, "clean_times");
        public final static Property maxDownloadSpeed = new Property(2, Long.class, "maxDownloadSpeed", false, "MAX_DOWNLOAD_SPEED");
        public final static Property lastBoostTime = new Property(3, Long.class, "lastBoostTime", false, "LAST_BOOST_TIME");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CleanAppInfo entity) {
        // Clears earlier bindings so that a null maxDownloadSpeed or lastBoostTime is stored as
        // NULL instead of a value left from a previous entity.
        stmt.clearBindings();

        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        // Always bound because cleanTimes is a primitive and its column is NOT NULL.
        stmt.bindLong(2, entity.getCleanTimes());

        Long maxDownloadSpeed = entity.getMaxDownloadSpeed();
        if (maxDownloadSpeed != null) {
            stmt.bindLong(3, maxDownloadSpeed);
        }

        Long lastBoostTime = entity.getLastBoostTime();
        if (lastBoostTime != null) {
            stmt.bindLong(4, lastBoostTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CleanAppInfo readEntity(Cursor cursor, int offset) {
        CleanAppInfo entity = new CleanAppInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
                cursor.getLong(offset + 1), // cleanTimes
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // maxDownloadSpeed
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastBoostTime
        );
        return entity;
    }

    /**
     * Reloads a row into an existing entity (AbstractDao.refresh). The key has no setter and
     * stays as it is.
     */
    @Override
    public void readEntity(Cursor cursor, CleanAppInfo entity, int offset) {
        entity.setCleanTimes(cursor.getLong(offset + 1));
        entity.setMaxDownloadSpeed(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastBoostTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(CleanAppInfo entity, long rowId) {
        return entity.getPname();
    }

    @Override
    public String getKey(CleanAppInfo entity) {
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
     * Rounds count / step up to whole pages: count 7 and step 3 give 2 pages, then 2 * 3 = 6 < 7
     * adds a third, so the queries run at offsets 0, 3 and 6. A zero step or any query error is
     * caught, and the list built so far is returned.
     */
    public List<CleanAppInfo> getAllByPaging(int step)
    {
        List<CleanAppInfo> list = new ArrayList<>();
        try {
            long count = queryBuilder().count();
            int pages = (int) (count / step);
            if (pages * step < count)
            {
                pages += 1;
            }
            for (int i = 0; i < pages; i++)
            {
                List<CleanAppInfo> users = queryBuilder().offset(i * step).limit(step).build().list();
                list.addAll(users);
            }
        }catch (Exception e){

        }
        return list;
    }

}
