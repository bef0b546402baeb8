/*
 * Maps TrafficRecord entities to the NEW_TRAFFIC_INFO SQLite table through greenDAO's AbstractDao,
 * keyed by the text PNAME column, and adds three read helpers that scan the table with raw SQL.
 * The generated members bind an entity to statement parameters 1 to 7 and rebuild it from cursor
 * columns 0 to 6 in the same order as createTable, so the table columns, the Properties ordinals,
 * bindValues and both readEntity methods must change together. The helpers sort rows by the suffix
 * of PNAME: "/mobile" rows give package names with the suffix cut off, while
 * getAllSpeedBoostTraffic keeps rows ending in neither "/mobile" nor "/total/background". Each
 * helper swallows any exception, returns what it gathered so far and closes its cursor in finally.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fentedex.netmaster.domain.TrafficInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import unnamed.TrafficRecord;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * DAO for table "NEW_TRAFFIC_INFO".
*/
public class NewTrafficInfoDao extends AbstractDao<TrafficRecord, String> {

    public static final String TABLENAME = "NEW_TRAFFIC_INFO";

    /**
     * Properties of entity TrafficRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index that readEntity reads; the true flag marks pname
         * as the primary key.
         */
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        public final static Property preTime = new Property(1, long.class, "preTime", false, "PRE_TIME");
        public final static Property preValue = new Property(2, long.class, "preValue", false, "PRE_VALUE");
        public final static Property dotNum = new Property(3, int.class, "dotNum", false, "DOT_NUM");
        public final static Property dots = new Property(4, String.class, "dots", false, "DOTS");
        public final static Property hours = new Property(5, String.class, "hours", false, "HOURS");
        public final static Property days = new Property(6, String.class, "days", false, "DAYS");
    };

    public NewTrafficInfoDao(DaoConfig daoConfig, DaoSession2 daoSession) {
        super(daoConfig, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement can run on a database that already holds the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All six non-key columns are NOT NULL, so dots, hours and days must be non-null before an
        // insert or update.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_TRAFFIC_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 1: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL ," + // 2: preValue
                "\"DOT_NUM\" INTEGER NOT NULL ," + // 3: dotNum
                "\"DOTS\" TEXT NOT NULL ," + // 4: dots
                "\"HOURS\" TEXT NOT NULL ," + // 5: hours
                "\"DAYS\" TEXT NOT NULL );"); // 6: days
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_TRAFFIC_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrafficRecord entity) {
        // The statement object is reused for many entities, and pname is skipped when null, so
        // bindings are cleared first; otherwise the previous entity's key could stay bound at
        // parameter 1.
        stmt.clearBindings();
 
        String pname = entity.getPname();
        // A null pname leaves parameter 1 as NULL, which the PRIMARY KEY NOT NULL column rejects.
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        stmt.bindLong(2, entity.getPreTime());
        stmt.bindLong(3, entity.getPreValue());
        stmt.bindLong(4, entity.getDotNum());
        stmt.bindString(5, entity.getDots());
        stmt.bindString(6, entity.getHours());
        stmt.bindString(7, entity.getDays());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so it can be read from a joined cursor where
        // this table's columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrafficRecord readEntity(Cursor cursor, int offset) {
        TrafficRecord entity = new TrafficRecord(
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
    
    /**
     * Reloads a row into an existing entity (AbstractDao.refresh). The key has no setter and
     * stays as it is.
     */
    @Override
    public void readEntity(Cursor cursor, TrafficRecord entity, int offset) {
        // Column offset+0 (the key) is not read; only columns 1 to 6 are copied into the existing
        // object.
        entity.setPreTime(cursor.getLong(offset + 1));
        entity.setPreValue(cursor.getLong(offset + 2));
        entity.setDotNum(cursor.getInt(offset + 3));
        entity.setDots(cursor.getString(offset + 4));
        entity.setHours(cursor.getString(offset + 5));
        entity.setDays(cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TrafficRecord entity, long rowId) {
        // The key is the natural string pname, so the SQLite rowId is ignored and nothing is
        // written back to the entity.
        return entity.getPname();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TrafficRecord entity) {
        if(entity != null) {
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
    
    // KEEP METHODS - put your custom methods here

    public Set<String> getAllPkg() {
        // Column 0 of "select *" is PNAME, because the result follows the table's column order.
        Cursor c = null;
        // A HashSet removes duplicates, so two rows that reduce to the same package give one
        // entry.
        Set<String> res = new HashSet<>();
        SQLiteDatabase db = getSession().getDatabase();
        try {
            c = db.rawQuery("select * from NEW_TRAFFIC_INFO", null);
            while (c.moveToNext()) {
                String s = c.getString(0);
                if(TextUtils.isEmpty(s)){
                    continue;
                }
                String key = s.trim();
                // The suffix is tested on the trimmed string, but the cut is made on the untrimmed
                // one at the first "/mobile", so "com.example.app/mobile" becomes
                // "com.example.app" while leading spaces stay.
                if(key.endsWith("/mobile")){
                    key = s.substring(0,s.indexOf("/mobile"));
                    res.add(key);
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Any exception during the scan is swallowed, so the caller gets the packages collected
        // before the failure, or an empty set.
        return res;
    }
    /**
     * Reads the table 50 rows per query and builds a TrafficInfo for each "/mobile" row, with the
     * suffix stripped from its name.
     */
    public List<TrafficInfo> getAllMobileTraffic(){
    	
        List<TrafficInfo> res = new ArrayList<TrafficInfo>();
        SQLiteDatabase db = getSession().getDatabase();
        Cursor c = null;
        try {
        	final int pageSize = 50;
            final long total = queryBuilder().count() ;
			// Ceiling division: a total of 120 gives 120/50 = 2, and 2*50 = 100 < 120 raises it to
			// 3 pages at offsets 0, 50 and 100; a total of 0 gives no pages and an empty list.
			int pageCount = (int) (total / pageSize);
			if (pageCount * pageSize < total) {
				pageCount += 1;
			}
			for (int i = 0; i < pageCount; i++) {
				// The previous page's cursor is closed before the next query replaces it; the last
				// one is closed in finally.
				if (c != null) {
					c.close();
				}
				c = db.rawQuery("select * from NEW_TRAFFIC_INFO limit ? offset ?" ,   new String[]{String.valueOf(pageSize),String.valueOf( i*pageSize)});
				 while (c.moveToNext()) {
	                String s = c.getString(0);
	                if(TextUtils.isEmpty(s)){
	                    continue;
	                }
	                String key = s.trim();
	                if(key.endsWith("/mobile")){
	                	key = s.substring(0,s.indexOf("/mobile"));
	                	TrafficInfo trafficInfo = new TrafficInfo(key);
	                	// Columns 4, 5, 6, 1 and 2 are DOTS, HOURS, DAYS, PRE_TIME and PRE_VALUE
	                	// in createTable's order; DOT_NUM at column 3 is not copied.
	                	trafficInfo.setDots(c.getString(4));
	                	trafficInfo.setHours(c.getString(5));
	                	trafficInfo.setDays(c.getString(6));
	                	trafficInfo.setPreTime(c.getLong(1));
	                	trafficInfo.setPreValue(c.getLong(2));
                        res.add(trafficInfo);
	                }
				 
				}			
			}
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    	
    	// Exceptions are swallowed, so a failure midway returns the entries from the pages read
    	// before it.
    	return res;
    }

    /**
     * Uses the same 50-row paging as getAllMobileTraffic but keeps the rows that are neither
     * mobile nor total background, copying only dots and hours.
     */
    public List<TrafficInfo> getAllSpeedBoostTraffic(){

        List<TrafficInfo> res = new ArrayList<TrafficInfo>();
        SQLiteDatabase db = getSession().getDatabase();
        Cursor c = null;
        try {
            final int pageSize = 50;
            final long total = queryBuilder().count() ;
            int pageCount = (int) (total / pageSize);
            if (pageCount * pageSize < total) {
                pageCount += 1;
            }
            for (int i = 0; i < pageCount; i++) {
                if (c != null) {
                    c.close();
                }
                c = db.rawQuery("select * from NEW_TRAFFIC_INFO limit ? offset ?" ,   new String[]{String.valueOf(pageSize),String.valueOf( i*pageSize)});
                while (c.moveToNext()) {
                    String s = c.getString(0);
                    if(TextUtils.isEmpty(s)){
                        continue;
                    }
                    String key = s.trim();
                    // "x/mobile" and "x/total/background" are both skipped after trimming; a row
                    // named "x" or "x/other" is kept.
                    if(!key.endsWith("/mobile") && !key.endsWith("/total/background")  ){

                        // The full untrimmed PNAME is used as the name, with no suffix removed.
                        TrafficInfo trafficInfo = new TrafficInfo(s);
                        trafficInfo.setDots(c.getString(4));
                        trafficInfo.setHours(c.getString(5));
                        res.add(trafficInfo);
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    // KEEP METHODS END

}
