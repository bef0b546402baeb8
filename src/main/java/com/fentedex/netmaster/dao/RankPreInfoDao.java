/*
 * Maps AppRuleInfo entities to the RANK_PRE_INFO table through greenDAO, with an autoincrement
 * long _id key and a unique index over (PNAME, DATA_TYPE, PRE_TYPE). bindValues and both
 * readEntity methods follow the column order of createTable and the Properties ordinals. The
 * nullable columns _id, DATA_VALUE, DESC, IS_UNINSTALLED and IS_USERAPP are bound only when
 * non-null and come back as null through cursor.isNull checks, while PNAME, DATA_TYPE and PRE_TYPE
 * are always bound. After an insert, the new SQLite row id is written back into the entity's id.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import unnamed.DaoSession2;
import unnamed.AppRuleInfo;

// KEEP INCLUDES END
/**
 * DAO for table "RANK_PRE_INFO".
*/
public class RankPreInfoDao extends AbstractDao<AppRuleInfo, Long> {

    public static final String TABLENAME = "RANK_PRE_INFO";

    /**
     * Properties of entity AppRuleInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The name strings such as "data_value" use underscores, in line with the entity's getters
         * like getData_value.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pname = new Property(1, String.class, "pname", false, "PNAME");
        public final static Property dataValue = new Property(2, Long.class, "data_value", false, "DATA_VALUE");
        public final static Property dataType = new Property(3, int.class, "data_type", false, "DATA_TYPE");
        public final static Property preType = new Property(4, int.class, "pre_type", false, "PRE_TYPE");
        public final static Property desc = new Property(5, String.class, "desc", false, "DESC");
        /**
         * Integer rather than int lets these flags be null, matching the nullable columns that
         * default to 0.
         */
        public final static Property isUninstalled = new Property(6, Integer.class, "is_uninstalled", false, "IS_UNINSTALLED");
        public final static Property isUserapp = new Property(7, Integer.class, "is_userapp", false, "IS_USERAPP");
    };

  

	public RankPreInfoDao(DaoConfig daoConfig, DaoSession2 daoSession) {
        super(daoConfig, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created next means a plain insert of a second row with the same pname,
        // data type and pre type fails; the same IF NOT EXISTS choice is applied to the index.
        db.execSQL("CREATE TABLE " + constraint + "\"RANK_PRE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PNAME\" TEXT NOT NULL ," + // 1: pname
                "\"DATA_VALUE\" INTEGER," + // 2: data_value
                "\"DATA_TYPE\" INTEGER NOT NULL ," + // 3: data_type
                "\"PRE_TYPE\" INTEGER NOT NULL ," + // 4: pre_type
                "\"DESC\" TEXT," + // 5: desc
                "\"IS_UNINSTALLED\" INTEGER DEFAULT 0 ," + // 6: is_uninstalled
                "\"IS_USERAPP\" INTEGER DEFAULT 0 );"); // 7: is_userapp
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RANK_PRE_INFO_PNAME_DATA_TYPE_PRE_TYPE ON RANK_PRE_INFO"
                + " (\"PNAME\",\"DATA_TYPE\",\"PRE_TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RANK_PRE_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppRuleInfo entity) {
        // Several parameters are skipped when their values are null, so clearing first makes each
        // skipped one NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next autoincrement value, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // PNAME is NOT NULL and is bound without a check, so an entity must carry a pname before
        // it is saved.
        stmt.bindString(2, entity.getPname());
 
        Long data_value = entity.getData_value();
        if (data_value != null) {
            stmt.bindLong(3, data_value);
        }
        stmt.bindLong(4, entity.getData_type());
        stmt.bindLong(5, entity.getPre_type());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }
 
        // A null flag leaves parameter 7 unbound, so it is NULL, and readEntity maps a NULL column
        // back to null.
        Integer is_uninstalled = entity.getIs_uninstalled();
        if (is_uninstalled != null) {
            stmt.bindLong(7, is_uninstalled);
        }
 
        Integer is_userapp = entity.getIs_userapp();
        if (is_userapp != null) {
            stmt.bindLong(8, is_userapp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppRuleInfo readEntity(Cursor cursor, int offset) {
    	// Nullable columns are checked with isNull first, because getLong and getInt return 0 for
    	// NULL and the difference between null and 0 would be lost.
    	AppRuleInfo entity = new AppRuleInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // pname
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // data_value
            cursor.getInt(offset + 3), // data_type
            cursor.getInt(offset + 4), // pre_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // is_uninstalled
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // is_userapp
        );
        return entity;
    }
    
    /** Reloads a row into an existing entity (AbstractDao.refresh). */
    @Override
    public void readEntity(Cursor cursor, AppRuleInfo entity, int offset) {
        // Unlike a String-keyed refresh, this also overwrites id from column offset+0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPname(cursor.getString(offset + 1));
        entity.setData_value(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setData_type(cursor.getInt(offset + 3));
        entity.setPre_type(cursor.getInt(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_uninstalled(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIs_userapp(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppRuleInfo entity, long rowId) {
        // For example, an entity inserted with a null id that SQLite stores as row 7 gets id 7
        // here, and 7 becomes its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppRuleInfo entity) {
        // A null entity yields a null key instead of throwing.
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

    // KEEP METHODS END

}
