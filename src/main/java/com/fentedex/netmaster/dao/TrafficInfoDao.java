/*
 * Maps TrafficInfo entities to the TRAFFIC_INFO table through greenDAO, keyed by the text column
 * PNAME, and adds raw and paged queries over that table. The greenDAO hooks rely on the column
 * order set in createTable, which the Properties ordinals and the cursor offsets repeat. The
 * custom queries read rows with select * and pick columns by position, then sort rows by the end
 * of PNAME: names ending in /mobile, names ending in /total/background, and names with no slash
 * are handled as separate groups. Several of them swallow errors and return whatever was collected
 * before the failure.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fentedex.netmaster.domain.TrafficInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DaoSession2;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TrafficInfoDao extends AbstractDao<TrafficInfo, String> {

	public static final String TABLENAME = "TRAFFIC_INFO";
	
	/**
	 * Column descriptors for the query builder; each ordinal equals the column's position in
	 * createTable and the cursor offset used below, so a new column must be added in all three
	 * places in the same order.
	 */
	public static class Properties {
		public final static Property Pname = new Property(0, String.class, "pname",true, "PNAME");
		public final static Property PreTime = new Property(1, Long.TYPE, "preTime",false, "PRE_TIME");
		public final static Property PreValue = new Property(2, Long.TYPE, "preValue",false, "PRE_VALUE");
		public final static Property DotNum = new Property(3, Integer.TYPE, "dotNum",false, "DOT_NUM");
		public final static Property Dots = new Property(4, String.class, "dots",false, "DOTS");
		public final static Property Hours = new Property(5, String.class, "hours",false, "HOURS");
		public final static Property Days = new Property(6, String.class, "days",false, "DAYS");
	};


	public TrafficInfoDao(DaoConfig config,
			DaoSession2 daoSession) {
		super(config,daoSession);
	}


	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
		// a database that already has the table.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_INFO\" (" +
				"\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
				"\"PRE_TIME\" INTEGER NOT NULL ," + // 1: preTime
				"\"PRE_VALUE\" INTEGER NOT NULL ," + // 2: preValue
				"\"DOT_NUM\" INTEGER NOT NULL ," + // 3: dotNum
				"\"DOTS\" TEXT NOT NULL ," + // 4: dots
				"\"HOURS\" TEXT NOT NULL ," + // 5: hours
				"\"DAYS\" TEXT NOT NULL );"); // 6: days
	}


	@Override
	protected void bindValues(SQLiteStatement stmt, TrafficInfo entity) {
		// The statement is reused across entities, so old values are cleared first; a null pname
		// then leaves parameter 1 unbound, which binds NULL.
		stmt.clearBindings();
		String pname = entity.getPname();
		if (pname != null) {
			stmt.bindString(1, pname);
		}
		// Bind indexes are 1-based, one above the column ordinals in Properties.
		stmt.bindLong(2, entity.getPreTime());
		stmt.bindLong(3, entity.getPreValue());
		stmt.bindLong(4, entity.getDotNum());
		stmt.bindString(5, entity.getDots());
		stmt.bindString(6, entity.getHours());
		stmt.bindString(7, entity.getDays());
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		try {
			return cursor.isNull(offset + 0) ? null : cursor
					.getString(offset + 0);
		} catch (SQLiteException e) {
			// the key may be stored as a blob; decode it as UTF-8
			try {
				// If this fallback also throws, for instance when the column is NULL and new
				// String receives null, the key comes back as an empty string instead of an
				// exception.
				return new String(cursor.isNull(offset + 0) ? null : cursor.getBlob(offset + 0), "UTF-8");
			} catch (Exception e2) {
				return "";
			}

		}
	}

	@Override
	public TrafficInfo readEntity(Cursor cursor, int offset) {


		TrafficInfo entity = null;
		try {
			// Hours is read as a blob and decoded as UTF-8 while the other text columns are read
			// as strings; if any read throws, the stack trace is printed and null is returned, so
			// callers must handle a null entity.
			entity = new TrafficInfo(
					cursor.isNull(offset + 0) ? null : cursor
							.getString(offset + 0), // pname
							cursor.getLong(offset + 1), // preTime
							cursor.getLong(offset + 2), // preValue
							cursor.getInt(offset + 3), // dotNum
							cursor.getString(offset + 4), // dots
							new String(cursor.isNull(offset + 5) ? null :  cursor
									.getBlob(offset + 5), "UTF-8"), // hours
							cursor.getString(offset + 6)// days
					);
		} catch (Exception e) {
			

			e.printStackTrace();
		} 
		return entity;
	}

	/** @inheritdoc */
	@Override
	public String getKey(TrafficInfo entity) {
		return entity != null ? entity.getPname() : null;
	}

	/** Reloads a row into an existing entity (AbstractDao.refresh). */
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

	/**
	 * The key is the natural pname, so the SQLite rowId is not used.
	 */
	@Override
	protected String updateKeyAfterInsert(TrafficInfo entity, long rowId) {
		return entity.getPname();
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Counts all rows and reads them 50 at a time: for 120 rows the page count is 120 / 50 = 2,
	 * raised to 3 because 2 * 50 < 120, giving offsets 0, 50 and 100.
	 */
	public List<TrafficInfo> getAllMobileTraffic() {

		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cur = null;

		try{
			long allCount = queryBuilder().count();
			int PageCount = (int) (allCount / 50);
			if (PageCount * 50 < allCount) {
				PageCount++;
			}
			for (int i = 0; i < PageCount; i++) {
				String offset =  String.valueOf(i * 50);
				String limit =  String.valueOf(50);
				// Each page opens a new cursor, so the previous one is closed first; the finally
				// block closes the last one.
				if (cur != null) {
					cur.close();
				}
				cur = db.rawQuery("select * from TRAFFIC_INFO limit ? offset ?",
						new String[] {limit,offset});
				while (cur.moveToNext()) {
					String pname = cur.getString(0);
					// Only rows whose trimmed name ends in /mobile are kept, and the name is cut
					// before the first /mobile, so com.example.app/mobile becomes com.example.app;
					// dotNum is not copied.
					if(!TextUtils.isEmpty(pname) && pname.trim().endsWith("/mobile")){
						String packageNm = pname.substring(0, pname.indexOf("/mobile"));
						TrafficInfo trafficInfo = new TrafficInfo(packageNm);
						trafficInfo.setDots(cur.getString(4));
						trafficInfo.setHours(cur.getString(5));
						trafficInfo.setDays(cur.getString(6));
						trafficInfo.setPreTime(cur.getLong(1));
						trafficInfo.setPreValue(cur.getLong(2));
						list.add(trafficInfo);
					}
				}
			}
		} catch (Exception e1) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Any exception ends the scan silently, so the list may hold only the pages read before
		// it.
		return list;
	}

	/**
	 * Applies the same /mobile filter and cut as getAllMobileTraffic over one unpaged query; the
	 * set drops repeated package names, and an error returns the names found so far.
	 */
	public Set<String> getAllPkg(){

		Set<String> pkgNames = new HashSet<String>();
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cur = null;
		try{
			cur = db.rawQuery("select * from TRAFFIC_INFO", null);
			while (cur.moveToNext()) {
				String pname = cur.getString(0);
				if(!TextUtils.isEmpty(pname) && pname.trim().endsWith("/mobile")){
					String packageNm = pname.substring(0, pname.indexOf("/mobile"));
					pkgNames.add(packageNm);
				}
			}
		} catch (Exception e1) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return pkgNames;
	} 
	/**
	 * Returns every row except those whose trimmed name ends in /total/background, keeping the
	 * full pname, so /mobile rows and names without a suffix are both included.
	 */
	public List<TrafficInfo> getMonthReport() {

		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cur = null;
		try{
			cur = db.rawQuery("select * from TRAFFIC_INFO", null);
			while (cur.moveToNext()) {
				String pname = cur.getString(0);
				if(!TextUtils.isEmpty(pname) && !pname.trim().endsWith("/total/background")){
					TrafficInfo trafficInfo = new TrafficInfo(pname);
					trafficInfo.setDots(cur.getString(4));
					trafficInfo.setHours(cur.getString(5));
					trafficInfo.setDays(cur.getString(6));
					trafficInfo.setPreTime(cur.getLong(1));
					trafficInfo.setPreValue(cur.getLong(2));
					list.add(trafficInfo);
				}
			}
		} catch (Exception e1) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * Loads rows through the query builder one page at a time with the same round-up page count as
	 * getAllMobileTraffic; a perPageCount of 0 throws in the division and, being caught, yields an
	 * empty list.
	 */
	public List<TrafficInfo> getAllByPaging(int perPageCount) {
		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		try {
			long allCount = queryBuilder().count();
			int PageCount = (int) ( allCount / perPageCount);
			if (PageCount * perPageCount < allCount) {
				PageCount=PageCount+1;
			}
			for(int i=0;i<PageCount;i++){
				List<TrafficInfo> tempList = queryBuilder().offset(i * perPageCount)
						.limit(perPageCount).build().list();
				list.addAll(tempList);
			}
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Loads page pageNo, counted from 0, without going past total: with perPageCount 20 and total
	 * 45, page 2 has 45 - 40 = 5 rows left and reads 5 at offset 40, while page 3 gives -15 and
	 * returns an empty list. Errors are not caught here.
	 */
	public List<TrafficInfo> getTrafficInfoListByPage(int perPageCount, int pageNo, long total) {
		List<TrafficInfo> list = new ArrayList<TrafficInfo>();

		if (total - perPageCount *(pageNo) < perPageCount) {
			int count = (int) total - perPageCount * (pageNo );
			if(count > 0 ){
				list.addAll(queryBuilder()
						.offset(pageNo * perPageCount)
						.limit(count)
						.build().list());
			}
		} else {

			list.addAll(queryBuilder()
					.offset(pageNo * perPageCount)
					.limit(perPageCount)
					.build().list());
		}

		return list;
	}
	/**
	 * Pages through the table 30 rows at a time and collects each pname that has no slash, in
	 * first-seen order; the contains check skips repeats. Errors are not caught here.
	 */
	public List<String> getPkgListFromDB() {

		int perPageCount = 30 ;
		List<String> listPkg = new ArrayList<String>();

		long total = count();
		int PageCount = (int) ( total / perPageCount);
		if (PageCount * perPageCount < total) {
			PageCount=PageCount+1;
		}
		for(int j =0; j < PageCount; j++){
			List<TrafficInfo> listTraffic = queryBuilder()
					.offset(j * perPageCount)
					.limit(perPageCount)
					.build().list();

			for(int i =0; i < listTraffic.size(); i++){

				TrafficInfo pkgname = listTraffic.get(i);
				if(pkgname != null && pkgname.getPname() != null && (pkgname.getPname() == null || !pkgname.getPname().contains("/"))){
					if(listPkg.contains(pkgname.getPname())){
						continue;
					}

					listPkg.add(pkgname.getPname());	
				} 

			}
		}


		return listPkg;
	}

	/**
	 * Applies the same no-slash filter and duplicate check as getPkgListFromDB to a list the
	 * caller has already loaded; null entries and null names are skipped.
	 */
	public List<String> getPkgListFromPage(List<TrafficInfo> listTraffic) {

		List<String> listPkg = new ArrayList<String>();

		for(int i =0; i < listTraffic.size(); i++){

			TrafficInfo pkgname = listTraffic.get(i);
			if(pkgname != null && pkgname.getPname() != null){
				String tempName =pkgname.getPname() ;
				if( !tempName.contains("/") && !listPkg.contains(tempName)){
					listPkg.add(tempName);	
				}
			} 
		}
		return listPkg;
	}

   /**
    * Keeps rows whose trimmed name ends in neither /total/background nor /mobile, and copies only
    * dots and hours; preTime, preValue and days are not read.
    */
   public  List<TrafficInfo> getAllSpeedBoostTraffic(){
    	
    	List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cur = null;
		try{
			cur = db.rawQuery("select * from TRAFFIC_INFO", null);
			while (cur.moveToNext()) {
				String pname = cur.getString(0);
				if(!TextUtils.isEmpty(pname) && !pname.trim().endsWith("/total/background") && !pname.trim().endsWith("/mobile")){
					TrafficInfo trafficInfo = new TrafficInfo(pname);
					trafficInfo.setDots(cur.getString(4));
					trafficInfo.setHours(cur.getString(5));
					list.add(trafficInfo);
				}
			}
		} catch (Exception e1) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
    	
    }
}
