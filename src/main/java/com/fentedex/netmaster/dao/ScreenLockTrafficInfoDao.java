/*
 * Maps ScreenLockTrafficInfo entities to the SCREEN_LOCK_TRAFFIC_INFO table through greenDAO, with
 * an autoincrement long _id key and a unique index over (PNAME, DATA_TYPE). Binding and reading
 * follow the column order of createTable, so the Properties ordinals, bindValues and both
 * readEntity methods must change together. PNAME is nullable here and is handled with null checks
 * on both write and read. getAllByPaging loads the whole table through the inherited query
 * builder, one page per query.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.netmaster.domain.ScreenLockTrafficInfo;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * DAO for table "SCREEN_LOCK_TRAFFIC_INFO".
*/
public class ScreenLockTrafficInfoDao extends AbstractDao<ScreenLockTrafficInfo, Long> {

    public static final String TABLENAME = "SCREEN_LOCK_TRAFFIC_INFO";

    /**
     * Properties of entity ScreenLockTrafficInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor column index that readEntity uses for that field.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pname = new Property(1, String.class, "pname", false, "PNAME");
        public final static Property dataType = new Property(2, int.class, "dataType", false, "DATA_TYPE");
        public final static Property preTime = new Property(3, long.class, "preTime", false, "PRE_TIME");
        public final static Property preValue = new Property(4, long.class, "preValue", false, "PRE_VALUE");
        public final static Property dotNum = new Property(5, int.class, "dotNum", false, "DOT_NUM");
        public final static Property dots = new Property(6, String.class, "dots", false, "DOTS");
        public final static Property hours = new Property(7, String.class, "hours", false, "HOURS");
        public final static Property days = new Property(8, String.class, "days", false, "DAYS");
    };

    public ScreenLockTrafficInfoDao(DaoConfig daoConfig, DaoSession2 daoSession) {
        super(daoConfig, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PNAME is nullable, and SQLite treats NULLs as distinct in a unique index, so several
        // rows with a null pname and the same data type can coexist.
        db.execSQL("CREATE TABLE " + constraint + "\"SCREEN_LOCK_TRAFFIC_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PNAME\" TEXT," + // 1: pname
                "\"DATA_TYPE\" INTEGER NOT NULL ," + // 2: dataType
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 3: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL ," + // 4: preValue
                "\"DOT_NUM\" INTEGER NOT NULL ," + // 5: dotNum
                "\"DOTS\" TEXT NOT NULL ," + // 6: dots
                "\"HOURS\" TEXT NOT NULL ," + // 7: hours
                "\"DAYS\" TEXT NOT NULL );"); // 8: days
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SCREEN_LOCK_TRAFFIC_INFO_PNAME_DATA_TYPE ON SCREEN_LOCK_TRAFFIC_INFO"
                + " (\"PNAME\",\"DATA_TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCREEN_LOCK_TRAFFIC_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ScreenLockTrafficInfo entity) {
        // pname and id are skipped when null, so clearing first keeps values from the previously
        // bound entity out of parameters 1 and 2.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id NULL lets SQLite choose the autoincrement value, which updateKeyAfterInsert
        // copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(2, pname);
        }
        stmt.bindLong(3, entity.getDataType());
        stmt.bindLong(4, entity.getPreTime());
        stmt.bindLong(5, entity.getPreValue());
        stmt.bindLong(6, entity.getDotNum());
        // DOTS, HOURS and DAYS are NOT NULL and are bound without checks, so these three must be
        // non-null before saving.
        stmt.bindString(7, entity.getDots());
        stmt.bindString(8, entity.getHours());
        stmt.bindString(9, entity.getDays());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ScreenLockTrafficInfo readEntity(Cursor cursor, int offset) {
        // pname goes through isNull because its column allows NULL; the other non-key columns are
        // NOT NULL and are read directly.
        ScreenLockTrafficInfo entity = new ScreenLockTrafficInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pname
            cursor.getInt(offset + 2), // dataType
            cursor.getLong(offset + 3), // preTime
            cursor.getLong(offset + 4), // preValue
            cursor.getInt(offset + 5), // dotNum
            cursor.getString(offset + 6), // dots
            cursor.getString(offset + 7), // hours
            cursor.getString(offset + 8) // days
        );
        return entity;
    }
    
    /** Reloads a row into an existing entity (AbstractDao.refresh). */
    @Override
    public void readEntity(Cursor cursor, ScreenLockTrafficInfo entity, int offset) {
        // Refresh overwrites every field, including id and a possibly null pname.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDataType(cursor.getInt(offset + 2));
        entity.setPreTime(cursor.getLong(offset + 3));
        entity.setPreValue(cursor.getLong(offset + 4));
        entity.setDotNum(cursor.getInt(offset + 5));
        entity.setDots(cursor.getString(offset + 6));
        entity.setHours(cursor.getString(offset + 7));
        entity.setDays(cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ScreenLockTrafficInfo entity, long rowId) {
        // For example, if SQLite stores the row as rowid 12, the entity's id becomes 12 and that
        // is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ScreenLockTrafficInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    // KEEP METHODS - put your custom methods here
    public List<ScreenLockTrafficInfo> getAllByPaging(int pageSize){
    	List<ScreenLockTrafficInfo> res = new ArrayList<ScreenLockTrafficInfo>();
    	try {
    	    final long total = queryBuilder().count() ;
			// Ceiling division: 45 rows with pageSize 20 gives 45/20 = 2, and 2*20 = 40 < 45 makes
			// 3 pages at offsets 0, 20 and 40.
			int pageCount = (int) (total / pageSize);
			if (pageCount * pageSize < total) {
				pageCount += 1;
			}
    		for (int page = 0; page < pageCount; page++) { 
    			// Each page runs its own query with offset and limit both set before build, and
    			// the results are appended in page order.
    			res.addAll( queryBuilder().offset(page * pageSize).limit(pageSize).build().list()  );
    		}
		} catch (Exception e) {

		} 
    	// Any exception is swallowed, so the list holds the pages loaded before the failure.
    	return res;
    }
    // KEEP METHODS END

}
