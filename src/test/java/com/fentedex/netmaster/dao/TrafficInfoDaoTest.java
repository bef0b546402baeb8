package com.fentedex.netmaster.dao;

import static org.junit.Assert.assertEquals;

import com.fentedex.netmaster.domain.TrafficInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class TrafficInfoDaoTest {

    private static Set<String> names(List<TrafficInfo> rows) {
        Set<String> names = new HashSet<>();
        for (TrafficInfo row : rows) names.add(row.getPname());
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void queriesPickTheirKindOfRow() {
        TrafficInfoDao dao = DaoManager.createDaoSession(RuntimeEnvironment.getApplication(), true).getTrafficInfoDao();
        dao.deleteAll();
        for (String key : new String[]{"a", "a/mobile", "a/total/background", "b/mobile", "c"}) {
            dao.insertOrReplace(new TrafficInfo(key, 42, 7, 1, "1|2", "3|4", "5|6"));
        }

        TrafficInfo read = dao.load("a/mobile");
        assertEquals(42, read.getPreTime());
        assertEquals(7, read.getPreValue());
        assertEquals("3|4", read.getHours());
        assertEquals("5|6", read.getDays());

        List<TrafficInfo> mobile = dao.getAllMobileTraffic();
        assertEquals(set("a", "b"), names(mobile));
        assertEquals("3|4", mobile.get(0).getHours());
        assertEquals(set("a", "b"), dao.getAllPkg());
        assertEquals(set("a", "a/mobile", "b/mobile", "c"), names(dao.getMonthReport()));
        assertEquals(set("a", "c"), names(dao.getAllSpeedBoostTraffic()));
        assertEquals(set("a", "c"), new HashSet<>(dao.getPkgListFromDB()));

        // pages of 2 over 5 rows: 2, 2, 1, then none
        assertEquals(2, dao.getTrafficInfoListByPage(2, 1, 5).size());
        assertEquals(1, dao.getTrafficInfoListByPage(2, 2, 5).size());
        assertEquals(0, dao.getTrafficInfoListByPage(2, 3, 5).size());
        assertEquals(5, dao.getAllByPaging(2).size());
    }
}
