package unnamed;

/**
 * One entry of the ignore list kept by AppItemQuery: a package the user chose to leave alone,
 * with why (type, e.g. 203 from the battery saver, 204 from app details) and when.
 */
public class IgnoreRecord {

    private int type;
    private String description;
    private long timestamp;
    private IgnoreItem packageinfo;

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

    public IgnoreItem getPackageinfo() {
        return packageinfo;
    }

    public void setPackageinfo(IgnoreItem packageinfo) {
        this.packageinfo = packageinfo;
    }
}
