package unnamed;

import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.List;

/**
 * One entry of the data usage report: a day, or with weekdata a week whose per-day totals are in
 * weekDataList (day ids in weekDate).
 */
public class DayReport {

    private String date;
    private long totalMoblie;
    private List<TrafficRankInfo> list;
    private boolean weekdata;
    private List<Long> weekDataList;
    private List<Integer> weekDate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTotalMoblie() {
        return totalMoblie;
    }

    public void setTotalMoblie(long totalMoblie) {
        this.totalMoblie = totalMoblie;
    }

    public List<TrafficRankInfo> getList() {
        return list;
    }

    public void setList(List<TrafficRankInfo> list) {
        this.list = list;
    }

    public boolean isWeekdata() {
        return weekdata;
    }

    public void setWeekdata(boolean weekdata) {
        this.weekdata = weekdata;
    }

    public List<Long> getWeekDataList() {
        return weekDataList;
    }

    public void setWeekDataList(List<Long> weekDataList) {
        this.weekDataList = weekDataList;
    }

    public List<Integer> getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(List<Integer> weekDate) {
        this.weekDate = weekDate;
    }
}
