package com.fentedex.netmaster.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row of NET_CONTROL_INFO (NetControlInfoDao): the firewall state of one package. controltype 1
 * means blocked, 0 and 2 allowed. The public fields are not stored; the firewall lists fill them
 * for display. Stored columns and display fields both travel in a Parcel (EventFirewallUpdataData)
 * and as Serializable (intent extras).
 */
public class NetControlInfo implements Serializable, Parcelable {

    /**
     * Most mobile bytes first; equal amounts keep their order.
     */
    public static final Comparator<NetControlInfo> COMPARATOR = new Comparator<NetControlInfo>() {
        @Override
        public int compare(NetControlInfo lhs, NetControlInfo rhs) {
            return Long.compare(rhs.mobileData, lhs.mobileData);
        }
    };

    private Long id;
    private String pkgname;
    private int controltype;
    private int blockcount;
    private int pre_blockcount;
    private String status;
    private Long use_time;
    private Long block_time;
    private Long pre_block_start;
    private long bg_mobile_data_total;
    private long bg_mobile_data_start;
    private long bg_mobile_data_end;
    private String desc;

    private int score;
    /** Label shown for the package. */
    public String appName;
    /** Mobile bytes of the package (background bytes when network stats are not used). */
    public long mobileData;
    public long todayBgBytes;
    /** Bytes of the package's type 1 screen-lock series (24 hours). */
    public long blockTime;
    public boolean recommended;
    /** A log list header row: headerType 0 for the screen-lock part, 1 for the blocked apps. */
    public boolean isHeader;
    public int headerType;
    public int appCount;

    public NetControlInfo() {
    }

    public NetControlInfo(Long id, String pkgname, int controltype, int blockcount, Integer pre_blockcount,
                          String status, Long use_time, Long block_time, Long pre_block_start,
                          Long bg_mobile_data_total, Long bg_mobile_data_start, Long bg_mobile_data_end,
                          String desc) {
        this.id = id;
        this.pkgname = pkgname;
        this.controltype = controltype;
        this.blockcount = blockcount;
        this.pre_blockcount = pre_blockcount == null ? 0 : pre_blockcount;
        this.status = status;
        this.use_time = use_time;
        this.block_time = block_time;
        this.pre_block_start = pre_block_start;
        this.bg_mobile_data_total = bg_mobile_data_total == null ? 0 : bg_mobile_data_total;
        this.bg_mobile_data_start = bg_mobile_data_start == null ? 0 : bg_mobile_data_start;
        this.bg_mobile_data_end = bg_mobile_data_end == null ? 0 : bg_mobile_data_end;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public int getControltype() {
        return controltype;
    }

    public void setControltype(int controltype) {
        this.controltype = controltype;
    }

    public int getBlockcount() {
        return blockcount;
    }

    public void setBlockcount(int blockcount) {
        this.blockcount = blockcount;
    }

    public int getPre_blockcount() {
        return pre_blockcount;
    }

    public void setPre_blockcount(int pre_blockcount) {
        this.pre_blockcount = pre_blockcount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getUse_time() {
        return use_time;
    }

    public void setUse_time(Long use_time) {
        this.use_time = use_time;
    }

    public Long getBlock_time() {
        return block_time;
    }

    public void setBlock_time(Long block_time) {
        this.block_time = block_time;
    }

    public Long getPre_block_start() {
        return pre_block_start;
    }

    public void setPre_block_start(Long pre_block_start) {
        this.pre_block_start = pre_block_start;
    }

    public long getBg_mobile_data_total() {
        return bg_mobile_data_total;
    }

    public void setBg_mobile_data_total(long bg_mobile_data_total) {
        this.bg_mobile_data_total = bg_mobile_data_total;
    }

    public long getBg_mobile_data_start() {
        return bg_mobile_data_start;
    }

    public void setBg_mobile_data_start(long bg_mobile_data_start) {
        this.bg_mobile_data_start = bg_mobile_data_start;
    }

    public long getBg_mobile_data_end() {
        return bg_mobile_data_end;
    }

    public void setBg_mobile_data_end(long bg_mobile_data_end) {
        this.bg_mobile_data_end = bg_mobile_data_end;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    protected NetControlInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        pkgname = in.readString();
        controltype = in.readInt();
        blockcount = in.readInt();
        pre_blockcount = in.readInt();
        status = in.readString();
        use_time = (Long) in.readValue(Long.class.getClassLoader());
        block_time = (Long) in.readValue(Long.class.getClassLoader());
        pre_block_start = (Long) in.readValue(Long.class.getClassLoader());
        bg_mobile_data_total = in.readLong();
        bg_mobile_data_start = in.readLong();
        bg_mobile_data_end = in.readLong();
        desc = in.readString();
        score = in.readInt();
        appName = in.readString();
        mobileData = in.readLong();
        todayBgBytes = in.readLong();
        blockTime = in.readLong();
        recommended = in.readByte() != 0;
        isHeader = in.readByte() != 0;
        headerType = in.readInt();
        appCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(pkgname);
        dest.writeInt(controltype);
        dest.writeInt(blockcount);
        dest.writeInt(pre_blockcount);
        dest.writeString(status);
        dest.writeValue(use_time);
        dest.writeValue(block_time);
        dest.writeValue(pre_block_start);
        dest.writeLong(bg_mobile_data_total);
        dest.writeLong(bg_mobile_data_start);
        dest.writeLong(bg_mobile_data_end);
        dest.writeString(desc);
        dest.writeInt(score);
        dest.writeString(appName);
        dest.writeLong(mobileData);
        dest.writeLong(todayBgBytes);
        dest.writeLong(blockTime);
        dest.writeByte((byte) (recommended ? 1 : 0));
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeInt(headerType);
        dest.writeInt(appCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetControlInfo> CREATOR = new Creator<NetControlInfo>() {
        @Override
        public NetControlInfo createFromParcel(Parcel in) {
            return new NetControlInfo(in);
        }

        @Override
        public NetControlInfo[] newArray(int size) {
            return new NetControlInfo[size];
        }
    };

    /**
     * Keyed by package name; a later entry with the same name replaces an earlier one.
     */
    public static Map<String, NetControlInfo> listAsMap(List<NetControlInfo> infos) {
        Map<String, NetControlInfo> map = new HashMap<String, NetControlInfo>();
        if (infos != null) {
            for (NetControlInfo info : infos) {
                if (info != null) {
                    map.put(info.getPkgname(), info);
                }
            }
        }
        return map;
    }
}
