package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.fentedex.netmaster.dao.CleanGrayAppInfoDao;
import com.fentedex.netmaster.dao.CleanedAppInfoDao;
import com.fentedex.netmaster.dao.NetControlInfoDao;
import com.fentedex.netmaster.dao.NewTrafficInfoDao;
import com.fentedex.netmaster.dao.RankPreInfoDao;
import com.fentedex.netmaster.dao.ScreenLockTrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficRankInfoDao;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.domain.ScreenLockTrafficInfo;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DAOs of one TrafficDatabase ("traffic.db"), made by TrafficDatabase.newSession(); apps get
 * one through DaoManager.createDaoSession.
 */
public class DaoSession2 extends AbstractDaoSession {

    private final TrafficInfoDao trafficInfoDao;
    private final TrafficRankInfoDao trafficRankInfoDao;
    private final NewTrafficInfoDao newTrafficInfoDao;
    private final NetControlInfoDao netControlInfoDao;
    private final ScreenLockTrafficInfoDao screenLockTrafficInfoDao;
    private final CleanGrayAppInfoDao cleanGrayAppInfoDao;
    private final CleanedAppInfoDao cleanedAppInfoDao;
    private final RankPreInfoDao rankPreInfoDao;

    public DaoSession2(SQLiteDatabase db, IdentityScopeType type,
                       Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        trafficInfoDao = new TrafficInfoDao(config(daoConfigMap, TrafficInfoDao.class, type), this);
        trafficRankInfoDao = new TrafficRankInfoDao(config(daoConfigMap, TrafficRankInfoDao.class, type), this);
        newTrafficInfoDao = new NewTrafficInfoDao(config(daoConfigMap, NewTrafficInfoDao.class, type), this);
        netControlInfoDao = new NetControlInfoDao(config(daoConfigMap, NetControlInfoDao.class, type), this);
        screenLockTrafficInfoDao = new ScreenLockTrafficInfoDao(config(daoConfigMap, ScreenLockTrafficInfoDao.class, type), this);
        cleanGrayAppInfoDao = new CleanGrayAppInfoDao(config(daoConfigMap, CleanGrayAppInfoDao.class, type), this);
        cleanedAppInfoDao = new CleanedAppInfoDao(config(daoConfigMap, CleanedAppInfoDao.class, type), this);
        rankPreInfoDao = new RankPreInfoDao(config(daoConfigMap, RankPreInfoDao.class, type), this);

        registerDao(TrafficInfo.class, trafficInfoDao);
        registerDao(TrafficRankInfo.class, trafficRankInfoDao);
        registerDao(TrafficRecord.class, newTrafficInfoDao);
        registerDao(NetControlInfo.class, netControlInfoDao);
        registerDao(ScreenLockTrafficInfo.class, screenLockTrafficInfoDao);
        registerDao(CleanGrayAppInfo.class, cleanGrayAppInfoDao);
        registerDao(CleanAppInfo.class, cleanedAppInfoDao);
        registerDao(AppRuleInfo.class, rankPreInfoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public TrafficInfoDao getTrafficInfoDao() {
        return trafficInfoDao;
    }

    public TrafficRankInfoDao getTrafficRankInfoDao() {
        return trafficRankInfoDao;
    }

    public NewTrafficInfoDao getNewTrafficInfoDao() {
        return newTrafficInfoDao;
    }

    public NetControlInfoDao getNetControlInfoDao() {
        return netControlInfoDao;
    }

    public ScreenLockTrafficInfoDao getScreenLockTrafficInfoDao() {
        return screenLockTrafficInfoDao;
    }

    public CleanGrayAppInfoDao getCleanGrayAppInfoDao() {
        return cleanGrayAppInfoDao;
    }

    public CleanedAppInfoDao getCleanedAppInfoDao() {
        return cleanedAppInfoDao;
    }
}
