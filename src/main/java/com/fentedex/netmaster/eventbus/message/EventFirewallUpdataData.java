package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.domain.NetControlInfo;

/**
 * Firewall change for the remote service. Action 0 blocks the recommended apps (listType is
 * FirewallAppManager's checkHasUseWhiteSetting); action 1 adds netControlInfo to the pending block
 * list; action 2 sets the block state (blockCount) of packageName. For actions 1 and 2, isFinish
 * flushes what was collected.
 */
public class EventFirewallUpdataData implements Parcelable {
    public int action;
    public boolean listType;
    public NetControlInfo netControlInfo;
    public String packageName;
    public int blockCount;
    public boolean isFinish;

    public EventFirewallUpdataData(int action, boolean listType) {
        this.action = action;
        this.listType = listType;
    }

    public EventFirewallUpdataData(int action, NetControlInfo netControlInfo, boolean isFinish) {
        this.action = action;
        this.netControlInfo = netControlInfo;
        this.isFinish = isFinish;
    }

    public EventFirewallUpdataData(int action, String packageName, int blockCount, boolean isFinish) {
        this.action = action;
        this.packageName = packageName;
        this.blockCount = blockCount;
        this.isFinish = isFinish;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeByte(this.listType ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.netControlInfo, flags);
        dest.writeString(this.packageName);
        dest.writeInt(this.blockCount);
        dest.writeByte(this.isFinish ? (byte) 1 : (byte) 0);
    }

    protected EventFirewallUpdataData(Parcel in) {
        this.action = in.readInt();
        this.listType = in.readByte() != 0;
        this.netControlInfo = in.readParcelable(NetControlInfo.class.getClassLoader());
        this.packageName = in.readString();
        this.blockCount = in.readInt();
        this.isFinish = in.readByte() != 0;
    }

    public static final Creator<EventFirewallUpdataData> CREATOR = new Creator<EventFirewallUpdataData>() {
        @Override
        public EventFirewallUpdataData createFromParcel(Parcel source) {
            return new EventFirewallUpdataData(source);
        }

        @Override
        public EventFirewallUpdataData[] newArray(int size) {
            return new EventFirewallUpdataData[size];
        }
    };
}
