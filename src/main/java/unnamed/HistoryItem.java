package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A finished action (type 41: a speed boost) with the packages it handled, saved by
 * HistoryItemDao.
 */
public class HistoryItem {

    private int type;
    private String description;
    private long timestamp;
    private List<IgnoreItem> packageinfo = new ArrayList<IgnoreItem>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<IgnoreItem> getPackageinfo() {
        return packageinfo;
    }

    public void setPackageinfo(List<IgnoreItem> packageinfo) {
        this.packageinfo = packageinfo;
    }
}
