package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One device protection record of a network, as the record list shows it: recordType 1 is a new
 * device that joined (DeviceDatabase writes these), 2 a blacklisted device. recordDay is
 * "yyyy-MM-dd" of the record, lastConnectTime when the device was last seen.
 */
public class SpyProtectRecord {

    private String mac;
    private int recordType;
    private String recordDay;
    private long lastConnectTime;
    private boolean read;
    private int category;
    private String vendor;
    private String remark;
    private String customCategoryName;
    private String displayName;
    private int connectRate;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getRecordDay() {
        return recordDay;
    }

    public void setRecordDay(String recordDay) {
        this.recordDay = recordDay;
    }

    /**
     * The record's day as the device's date format writes it, "" without a day.
     */
    public String getFormatRecordDay(Context context) {
        if (TextUtils.isEmpty(recordDay)) {
            return "";
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(recordDay);
            return DateUtils.formatDateTime(context, day.getTime(), DateUtils.FORMAT_SHOW_DATE);
        } catch (Exception e) {
            return recordDay;
        }
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    /**
     * lastConnectTime as "HH:mm".
     */
    public String getFormatLastConnectTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastConnectTime));
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCustomCategoryName() {
        return customCategoryName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Percentage of the network's scans since the device was first seen in which it was present.
     */
    public int getConnectRate() {
        return connectRate;
    }

    public void setConnectRate(int connectRate) {
        this.connectRate = connectRate;
    }
}
