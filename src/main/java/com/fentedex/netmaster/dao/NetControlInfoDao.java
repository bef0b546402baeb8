/*
 * Stores per-package network control records in the NET_CONTROL_INFO table through greenDAO, with
 * an autoincrement _id as the key and a unique package-name column. The standard mapping methods
 * use shared column positions 0 to 12: Properties, createTable and readEntity use them directly,
 * while bindValues uses positions 1 to 13. Two raw-SQL helpers bypass entity objects, reading the
 * package names whose CONTROLTYPE is 1 and changing CONTROLTYPE for one package. Entities already
 * in memory do not see those raw changes until they are reloaded. getAllByPaging reads all rows in
 * pages.
 */
package com.fentedex.netmaster.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.netmaster.domain.NetControlInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import de.greenrobot.dao.Property;

public class NetControlInfoDao extends AbstractDao<NetControlInfo, Long> {

    public static final String TABLENAME = "NET_CONTROL_INFO";

    public NetControlInfoDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // _id is the integer row key with AUTOINCREMENT, and PKGNAME is UNIQUE, so there is at
        // most one row per non-null package name; SQLite still allows several NULLs in a UNIQUE
        // column.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NET_CONTROL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PKGNAME\" TEXT UNIQUE ," + // 1: pkgname
                "\"CONTROLTYPE\" INTEGER NOT NULL ," + // 2: controltype
                "\"BLOCKCOUNT\" INTEGER NOT NULL ," + // 3: blockcount
                "\"PRE_BLOCKCOUNT\" INTEGER," + // 4: pre_blockcount
                "\"STATUS\" TEXT," + // 5: status
                "\"USE_TIME\" INTEGER," + // 6: use_time
                "\"BLOCK_TIME\" INTEGER," + // 7: block_time
                "\"PRE_BLOCK_START\" INTEGER," + // 8: pre_block_start
                "\"BG_MOBILE_DATA_TOTAL\" INTEGER," + // 9: bg_mobile_data_total
                "\"BG_MOBILE_DATA_START\" INTEGER," + // 10: bg_mobile_data_start
                "\"BG_MOBILE_DATA_END\" INTEGER," + // 11: bg_mobile_data_end
                "\"DESC\" TEXT);"); // 12: desc
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops the table, and with ifExists true an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_CONTROL_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Properties of entity NetControlInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is its column position in createTable and readEntity, and
         * bindValues uses that position plus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pkgname = new Property(1, String.class, "pkgname", false, "PKGNAME");
        public final static Property controltype = new Property(2, int.class, "controltype", false, "CONTROLTYPE");
        public final static Property blockcount = new Property(3, int.class, "blockcount", false, "BLOCKCOUNT");
        public final static Property pre_blockcount = new Property(4, Integer.class, "pre_blockcount", false, "PRE_BLOCKCOUNT");
        public final static Property status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property use_time = new Property(6, Long.class, "use_time", false, "USE_TIME");
        public final static Property block_time = new Property(7, Long.class, "block_time", false, "BLOCK_TIME");
        public final static Property pre_block_start = new Property(8, Long.class, "pre_block_start", false, "PRE_BLOCK_START");
        public final static Property bg_mobile_data_total = new Property(9, Long.class, "bg_mobile_data_total", false, "BG_MOBILE_DATA_TOTAL");
        public final static Property bg_mobile_data_start = new Property(10, Long.class, "bg_mobile_data_start", false, "BG_MOBILE_DATA_START");
        public final static Property bg_mobile_data_end = new Property(11, Long.class, "bg_mobile_data_end", false, "BG_MOBILE_DATA_END");
        public final static Property desc = new Property(12, String.class, "desc", false, "DESC");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NetControlInfo entity) {
        // Clears bindings from an earlier use, so nullable fields that are skipped below end up
        // NULL.
        stmt.clearBindings();

        // A null id is left unbound, and SQLite stores NULL into an INTEGER PRIMARY KEY by
        // assigning the next row id; updateKeyAfterInsert then copies that id back into the
        // entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pkgname = entity.getPkgname();
        if (pkgname != null) {
            stmt.bindString(2, pkgname);
        }
        // controltype and blockcount are primitives, always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getControltype());
        stmt.bindLong(4, entity.getBlockcount());

        Integer pre_blockcount = entity.getPre_blockcount();
        if (pre_blockcount != null) {
            stmt.bindLong(5, pre_blockcount);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }

        Long use_time = entity.getUse_time();
        if (use_time != null) {
            stmt.bindLong(7, use_time);
        }

        Long block_time = entity.getBlock_time();
        if (block_time != null) {
            stmt.bindLong(8, block_time);
        }

        Long pre_block_start = entity.getPre_block_start();
        if (pre_block_start != null) {
            stmt.bindLong(9, pre_block_start);
        }

        Long bg_mobile_data_total = entity.getBg_mobile_data_total();
        if (bg_mobile_data_total != null) {
            stmt.bindLong(10, bg_mobile_data_total);
        }

        Long bg_mobile_data_start = entity.getBg_mobile_data_start();
        if (bg_mobile_data_start != null) {
            stmt.bindLong(11, bg_mobile_data_start);
        }

        Long bg_mobile_data_end = entity.getBg_mobile_data_end();
        if (bg_mobile_data_end != null) {
            stmt.bindLong(12, bg_mobile_data_end);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
    }

    /**
     * Returns the distinct PKGNAME values of rows whose CONTROLTYPE is 1. The HashSet removes
     * duplicates, so the list order is unspecified, and a NULL name can appear once. Any exception
     * ends the loop and returns the names gathered so far, and the cursor is closed in every case.
     */
    public List<String> getBlockedPkgs() {
        SQLiteDatabase db = this.getSession().getDatabase();
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        Set<String> tempSet = new HashSet<String>();
        try {
            // With select *, the columns come back in createTable order, which is why getString(1)
            // below reads PKGNAME.
            String sql = "select * from " + TABLENAME + " where CONTROLTYPE = 1 ";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                tempSet.add(cursor.getString(1));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        list.addAll(tempSet);
        return list;
    }


    /**
     * Sets CONTROLTYPE to blockType on the row whose PKGNAME equals pkgName, and returns true only
     * if a row changed. With no such row, it inserts nothing and returns false. Because it writes
     * SQL directly, entity objects already loaded keep their old controltype.
     */
    public boolean updateBlockedState(String pkgName, int blockType) {
        SQLiteDatabase db = this.getSession().getDatabase();
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("CONTROLTYPE", blockType);

        boolean have = db.update(TABLENAME, cv, "PKGNAME=?", new String[]{pkgName}) > 0;
        return have;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id key from the first column of this entity's range, or null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NetControlInfo readEntity(Cursor cursor, int offset) {
        NetControlInfo entity = new NetControlInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgname
                cursor.getInt(offset + 2), // controltype
                cursor.getInt(offset + 3), // blockcount
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // pre_blockcount
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // use_time
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // block_time
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // pre_block_start
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // bg_mobile_data_total
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // bg_mobile_data_start
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // bg_mobile_data_end
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // desc
        );
        return entity;
    }

    /**
     * Reloads a row into an existing entity (AbstractDao.refresh).
     */
    @Override
    public void readEntity(Cursor cursor, NetControlInfo entity, int offset) {
        // Unlike the other tables' refresh, every field is reloaded here, including the id, since
        // each column has a setter.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkgname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setControltype(cursor.getInt(offset + 2));
        entity.setBlockcount(cursor.getInt(offset + 3));
        entity.setPre_blockcount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUse_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBlock_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPre_block_start(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setBg_mobile_data_total(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setBg_mobile_data_start(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setBg_mobile_data_end(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(NetControlInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NetControlInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true lets greenDAO update and refresh these entities.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Loads every row in pages of step rows, each page a separate offset and limit query. count 10
     * and step 4 give 10 / 4 = 2 pages, and since 8 < 10 a third is added at offsets 0, 4 and 8.
     * step 0 throws ArithmeticException, which is caught, so an empty list comes back, as does any
     * failure before the first page.
     */
    public List<NetControlInfo> getAllByPaging(int step) {
        List<NetControlInfo> list = new ArrayList<>();
        try {
            long count = queryBuilder().count();
            int pages = (int) (count / step);
            if (pages * step < count) {
                pages += 1;
            }
            for (int i = 0; i < pages; i++) {
                List<NetControlInfo> users = queryBuilder().offset(i * step).limit(step).build().list();
                list.addAll(users);
            }
        } catch (Exception e) {
        }
        return list;
    }

}
