package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.netmaster.dao.CleanGrayAppInfoDao;
import com.fentedex.netmaster.dao.CleanedAppInfoDao;
import com.fentedex.netmaster.dao.NetControlInfoDao;
import com.fentedex.netmaster.dao.NewTrafficInfoDao;
import com.fentedex.netmaster.dao.RankPreInfoDao;
import com.fentedex.netmaster.dao.ScreenLockTrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficRankInfoDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The greenDAO master of the traffic database: its tables and the sessions (DaoSession2) over
 * one open SQLiteDatabase.
 */
public class TrafficDatabase extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TrafficInfoDao.createTable(db, ifNotExists);
        TrafficRankInfoDao.createTable(db, ifNotExists);
        NewTrafficInfoDao.createTable(db, ifNotExists);
        NetControlInfoDao.createTable(db, ifNotExists);
        ScreenLockTrafficInfoDao.createTable(db, ifNotExists);
        CleanGrayAppInfoDao.createTable(db, ifNotExists);
        CleanedAppInfoDao.createTable(db, ifNotExists);
        RankPreInfoDao.createTable(db, ifNotExists);
    }

    /**
     * Opens (and on first use creates) the tables of this schema.
     */
    public static class Helper extends SQLiteOpenHelper {

        public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        /**
         * Tables missing from an older file are added; existing rows stay.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createAllTables(db, true);
        }
    }

    public TrafficDatabase(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TrafficInfoDao.class);
        registerDaoClass(TrafficRankInfoDao.class);
        registerDaoClass(NewTrafficInfoDao.class);
        registerDaoClass(NetControlInfoDao.class);
        registerDaoClass(ScreenLockTrafficInfoDao.class);
        registerDaoClass(CleanGrayAppInfoDao.class);
        registerDaoClass(CleanedAppInfoDao.class);
        registerDaoClass(RankPreInfoDao.class);
    }

    @Override
    public DaoSession2 newSession() {
        return new DaoSession2(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession2 newSession(IdentityScopeType type) {
        return new DaoSession2(db, type, daoConfigMap);
    }
}
