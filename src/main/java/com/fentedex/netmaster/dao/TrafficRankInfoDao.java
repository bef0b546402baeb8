/*
 * Maps TrafficRankInfo entities to the TRAFFIC_RANK_INFO table through greenDAO, keyed by PNAME,
 * with eight NOT NULL long counters split by WIFI or MOBI, foreground or background, RX or TX,
 * followed by six nullable totals. createTable, bindValues and both readEntity methods must keep
 * the column order given by the Properties ordinals. Besides the greenDAO hooks, the class reads
 * one package's MOBI background usage with a raw query and offers the same paged loading as
 * TrafficInfoDao.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DaoSession2;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TrafficRankInfoDao extends AbstractDao<TrafficRankInfo, String> {

	public static final String TABLENAME = "TRAFFIC_RANK_INFO";

	/**
	 * Ordinals 0 to 8 use Long.TYPE for the NOT NULL counters and 9 to 14 use Long.class because
	 * those totals may be NULL; each ordinal is the column position that the cursor offsets
	 * follow.
	 */
	public static class Properties {
		public final static Property Pname = new Property(0, String.class, "pname",true, "PNAME");
		public final static Property WifiForegroundRx = new Property(1, Long.TYPE, "wifiForegroundRx",false, "WIFI_FOREGROUND_RX");
		public final static Property WifiForegroundTx = new Property(2, Long.TYPE, "wifiForegroundTx", false,"WIFI_FOREGROUND_TX");
		public final static Property WifiBackgroundRx = new Property(3, Long.TYPE, "wifiBackgroundRx", false,"WIFI_BACKGROUND_RX");
		public final static Property WifiBackgroundTx = new Property(4, Long.TYPE, "wifiBackgroundTx", false,"WIFI_BACKGROUND_TX");
		public final static Property MobiForegroundRx = new Property(5, Long.TYPE, "mobiForegroundRx", false,"MOBI_FOREGROUND_RX");
		public final static Property MobiForegroundTx = new Property(6, Long.TYPE, "mobiForegroundTx",false, "MOBI_FOREGROUND_TX");
		public final static Property MobiBackgroundRx = new Property(7, Long.TYPE, "mobiBackgroundRx",false, "MOBI_BACKGROUND_RX");
		public final static Property MobiBackgroundTx = new Property(8, Long.TYPE, "mobiBackgroundTx",false, "MOBI_BACKGROUND_TX");

		public final static Property WifiTotalRx = new Property(9, Long.class, "wifiTotalRx",false, "WIFI_TOTAL_RX");
		public final static Property WifiTotalTx = new Property(10, Long.class, "wifiTotalTx",false, "WIFI_TOTAL_TX");
		public final static Property MobiTotalRx = new Property(11, Long.class, "mobiTotalRx",false, "MOBI_TOTAL_RX");
		public final static Property MobiTotalTx = new Property(12, Long.class, "mobiTotalTx",false, "MOBI_TOTAL_TX");
		public final static Property LastTotalRx = new Property(13, Long.class, "lastTotalRx",false, "LAST_TOTAL_RX");
		public final static Property LastTotalTx = new Property(14, Long.class, "lastTotalTx",false, "LAST_TOTAL_TX");

	};



	public TrafficRankInfoDao(DaoConfig config,
			DaoSession2 daoSession) {
		super( config,daoSession);
	}


	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Columns 9 to 14 carry no NOT NULL constraint, matching the boxed Long fields that may be
		// null.
		db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_RANK_INFO\" (" +
				"\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
				"\"WIFI_FOREGROUND_RX\" INTEGER NOT NULL ," + // 1: WifiForegroundRx
				"\"WIFI_FOREGROUND_TX\" INTEGER NOT NULL ," + // 2: WifiForegroundTx
				"\"WIFI_BACKGROUND_RX\" INTEGER NOT NULL ," + // 3: WifiBackgroundRx
				"\"WIFI_BACKGROUND_TX\" INTEGER NOT NULL ," + // 4: WifiBackgroundTx
				"\"MOBI_FOREGROUND_RX\" INTEGER NOT NULL ," + // 5: MobiForegroundRx
				"\"MOBI_FOREGROUND_TX\" INTEGER NOT NULL ," + // 6: MobiForegroundTx
				"\"MOBI_BACKGROUND_RX\" INTEGER NOT NULL ," + // 7: MobiBackgroundRx
				"\"MOBI_BACKGROUND_TX\" INTEGER NOT NULL ," + // 8: MobiBackgroundTx
				"\"WIFI_TOTAL_RX\" INTEGER," + // 9: WifiTotalRx
				"\"WIFI_TOTAL_TX\" INTEGER," + // 10: WifiTotalTx
				"\"MOBI_TOTAL_RX\" INTEGER," + // 11: MobiTotalRx
				"\"MOBI_TOTAL_TX\" INTEGER," + // 12: MobiTotalTx
				"\"LAST_TOTAL_RX\" INTEGER," + // 13: LastTotalRx
				"\"LAST_TOTAL_TX\" INTEGER" + // 14: LastTotalTx
				");"); 
	}


	@Override
	protected void bindValues(SQLiteStatement stmt, TrafficRankInfo entity) {
		// Clearing first matters for the optional totals below: a null total skips its bindLong,
		// and only the cleared binding makes that column NULL rather than a value left from the
		// previous entity.
		stmt.clearBindings();


		String pname = entity.getPname();
		if (pname != null) {
			stmt.bindString(1, pname);
		}
		stmt.bindLong(2, entity.getWifiForegroundRx());
		stmt.bindLong(3, entity.getWifiForegroundTx());
		stmt.bindLong(4, entity.getWifiBackgroundRx());
		stmt.bindLong(5, entity.getWifiBackgroundTx());
		stmt.bindLong(6, entity.getMobiForegroundRx());
		stmt.bindLong(7, entity.getMobiForegroundTx());
		stmt.bindLong(8, entity.getMobiBackgroundRx());
		stmt.bindLong(9, entity.getMobiBackgroundTx());

		// Bind indexes 10 to 15 sit one above the column ordinals 9 to 14; each is bound only when
		// the boxed value is non-null.
		Long WifiTotalRx=entity.getWifiTotalRx();
		if(WifiTotalRx!=null){

			stmt.bindLong(10, WifiTotalRx);
		}
		Long WifiTotalTx=entity.getWifiTotalTx();
		if(WifiTotalTx!=null){
			stmt.bindLong(11, WifiTotalTx);
		}
		Long MobiTotalRx=entity.getMobiTotalRx();
		if(MobiTotalRx!=null){
			stmt.bindLong(12, MobiTotalRx);
		}
		Long MobiTotalTx=entity.getMobiTotalTx();
		if(MobiTotalTx!=null){
			stmt.bindLong(13, MobiTotalTx);
		}
		Long LastTotalRx=entity.getLastTotalRx();
		if(LastTotalRx!=null){
			stmt.bindLong(14, LastTotalRx);
		}
		Long LastTotalTx=entity.getLastTotalTx();
		if(LastTotalTx!=null){
			stmt.bindLong(15, LastTotalTx);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// Unlike TrafficInfoDao there is no blob fallback, so a read error reaches the caller.
		return cursor.isNull(offset + 0) ? null : cursor
				.getString(offset + 0);
	}

	@Override
	public TrafficRankInfo readEntity(Cursor cursor, int offset) {


		// The eight counters are read without a null check; the six totals are checked with isNull
		// first so a NULL column becomes a null Long instead of 0.
		TrafficRankInfo entity = new TrafficRankInfo(
				cursor.isNull(offset + 0) ? null : cursor
						.getString(offset + 0), // pname
						cursor.getLong(offset + 1), // WifiForegroundRx
						cursor.getLong(offset + 2), // WifiForegroundTx
						cursor.getLong(offset + 3), // WifiBackgroundRx
						cursor.getLong(offset + 4), // WifiBackgroundTx
						cursor.getLong(offset + 5), // MobiForegroundRx
						cursor.getLong(offset + 6), // MobiForegroundTx
						cursor.getLong(offset + 7), // MobiBackgroundRx
						cursor.getLong(offset + 8), // MobiBackgroundTx
						cursor.isNull(offset + 9) ? null :cursor.getLong(offset + 9), // WifiTotalRx
								cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // WifiTotalTx
										cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // MobiTotalRx
												cursor.isNull(offset + 12) ? null :cursor.getLong(offset + 12), // MobiTotalTx
														cursor.isNull(offset + 13) ? null :  cursor.getLong(offset + 13), // LastTotalRx
																cursor.isNull(offset + 14) ? null :  cursor.getLong(offset + 14) // LastTotalTx



				);
		return entity;
	}

	/**
	 * Reloads a row into an existing entity (AbstractDao.refresh). The key and the six boxed
	 * totals have no setter and stay as they are.
	 */
	@Override
	public void readEntity(Cursor cursor, TrafficRankInfo entity, int offset) {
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
	public String getKey(TrafficRankInfo entity) {
		return entity != null ? entity.getPname() : null;
	}

	@Override
	protected String updateKeyAfterInsert(TrafficRankInfo entity, long rowId) {
		// The natural pname key is returned, so rowId is not used.
		return entity.getPname();
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Returns MOBI background RX plus TX for one package, so 300 and 200 give 500; the result
	 * stays 0 for an empty name, when no row matches or when the query throws. PNAME is the
	 * primary key, so the loop sees at most one row.
	 */
	public long getBgMobileData(String pkgName){
		long value = 0;
		if(!TextUtils.isEmpty(pkgName)){
			SQLiteDatabase db = getSession().getDatabase();
			Cursor cur = null;
			try{
				cur = db.rawQuery("select * from TRAFFIC_RANK_INFO where PNAME = ? ", new String[]{pkgName});
				while (cur.moveToNext()) {
					// mobile background rx + tx
					value = cur.getLong(7) + cur.getLong(8);
				}
			} catch (Exception e1) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return value;
	}

	/**
	 * Same paging as TrafficInfoDao.getAllByPaging: 45 rows with perPageCount 20 give 2 pages,
	 * raised to 3, read at offsets 0, 20 and 40; errors, including a zero page size, are swallowed
	 * and the rows gathered so far are returned.
	 */
	public List<TrafficRankInfo> getAllByPaging(int perPageCount) {
		List<TrafficRankInfo> list = new ArrayList<TrafficRankInfo>();
		try {
			long allCount = queryBuilder().count();
			int PageCount = (int) ( allCount / perPageCount);
			if (PageCount * perPageCount < allCount) {
				PageCount=PageCount+1;
			}
			for(int i=0;i<PageCount;i++){
				List<TrafficRankInfo> tempList = queryBuilder().offset(i * perPageCount)
						.limit(perPageCount).build().list();
				list.addAll(tempList);
			}
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Returns page pageNo, counted from 0, clipped at total: with perPageCount 10 and total 25,
	 * page 2 reads 25 - 20 = 5 rows at offset 20, and a page starting at or past total returns an
	 * empty list. Query errors are not caught here.
	 */
	public List<TrafficRankInfo> getTrafficInfoListByPage(int perPageCount, int pageNo, long total) {
		List<TrafficRankInfo> list = new ArrayList<TrafficRankInfo>();

		if (total - perPageCount *(pageNo) < perPageCount) {

			int count = (int) total - perPageCount * ( pageNo);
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
}
