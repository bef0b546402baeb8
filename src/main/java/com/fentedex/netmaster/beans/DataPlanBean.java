/*
 * Mutable holder for mobile data-plan figures, such as totals, used and remaining amounts, day and
 * month flow, percentages and remaining days, that can travel through a Parcel. The no-arg
 * constructor leaves the field defaults in place, and setters fill them in. The Parcel constructor
 * reads the twelve fields in the same order writeToParcel writes them: a byte, five longs, two
 * ints, a byte, two ints and a long. renewsDay and dataMobileSetMonth have setters but no getters
 * here, so outside this class their values only travel through writeToParcel.
 */
package com.fentedex.netmaster.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPlanBean implements Parcelable {
    /**
     * Starts as true on an instance from the no-arg constructor; the Parcel constructor replaces
     * it with the value that was sent.
     */
    private boolean success = true;
    private long totalDataPlan;
    private long remainDataPlan;
    private long usedDataPlan;
    private long dayFlow;
    private long monthFlow;
    private int renewsDay;
    private int dataMobileSetMonth;
    private boolean setDataPlan;
    private int usedPercent;
    /**
     * Starts at 0 until set or read from a Parcel.
     */
    private int remainingDay = 0;
    /**
     * Starts at -1, not 0, on an instance from the no-arg constructor, until setDaily or the
     * Parcel constructor replaces it.
     */
    private long daily = -1;

    public DataPlanBean() {
    }

    /**
     * The read order must match writeToParcel field for field, and each boolean comes back as true
     * for any nonzero byte.
     */
    protected DataPlanBean(Parcel in) {
        success = in.readByte() != 0;
        totalDataPlan = in.readLong();
        remainDataPlan = in.readLong();
        usedDataPlan = in.readLong();
        dayFlow = in.readLong();
        monthFlow = in.readLong();
        renewsDay = in.readInt();
        dataMobileSetMonth = in.readInt();
        setDataPlan = in.readByte() != 0;
        usedPercent = in.readInt();
        remainingDay = in.readInt();
        daily = in.readLong();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTotalDataPlan() {
        return totalDataPlan;
    }

    public void setTotalDataPlan(long totalDataPlan) {
        this.totalDataPlan = totalDataPlan;
    }

    public long getRemainDataPlan() {
        return remainDataPlan;
    }

    public void setRemainDataPlan(long remainDataPlan) {
        this.remainDataPlan = remainDataPlan;
    }

    public long getUsedDataPlan() {
        return usedDataPlan;
    }

    public void setUsedDataPlan(long usedDataPlan) {
        this.usedDataPlan = usedDataPlan;
    }

    public long getDayFlow() {
        return dayFlow;
    }

    public void setDayFlow(long dayFlow) {
        this.dayFlow = dayFlow;
    }

    public long getMonthFlow() {
        return monthFlow;
    }

    public void setMonthFlow(long monthFlow) {
        this.monthFlow = monthFlow;
    }

    /**
     * No getter exists in this class; the value is carried only through writeToParcel.
     */
    public void setRenewsDay(int renewsDay) {
        this.renewsDay = renewsDay;
    }

    /**
     * Like renewsDay, readable outside this class only after a trip through a Parcel.
     */
    public void setDataMobileSetMonth(int dataMobileSetMonth) {
        this.dataMobileSetMonth = dataMobileSetMonth;
    }

    public boolean isSetDataPlan() {
        return setDataPlan;
    }

    public void setSetDataPlan(boolean setDataPlan) {
        this.setDataPlan = setDataPlan;
    }

    public int getUsedPercent() {
        return usedPercent;
    }

    public void setUsedPercent(int usedPercent) {
        this.usedPercent = usedPercent;
    }

    public int getRemainingDay() {
        return remainingDay;
    }

    public void setRemainingDay(int remainingDay) {
        this.remainingDay = remainingDay;
    }

    public long getDaily() {
        return daily;
    }

    public void setDaily(long daily) {
        this.daily = daily;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte, 1 or 0; adding or moving a field here needs the same
        // change in the Parcel constructor.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeLong(totalDataPlan);
        dest.writeLong(remainDataPlan);
        dest.writeLong(usedDataPlan);
        dest.writeLong(dayFlow);
        dest.writeLong(monthFlow);
        dest.writeInt(renewsDay);
        dest.writeInt(dataMobileSetMonth);
        dest.writeByte((byte) (setDataPlan ? 1 : 0));
        dest.writeInt(usedPercent);
        dest.writeInt(remainingDay);
        dest.writeLong(daily);
    }

    public static final Creator<DataPlanBean> CREATOR = new Creator<DataPlanBean>() {
        @Override
        public DataPlanBean createFromParcel(Parcel in) {
            return new DataPlanBean(in);
        }

        @Override
        public DataPlanBean[] newArray(int size) {
            return new DataPlanBean[size];
        }
    };
}
