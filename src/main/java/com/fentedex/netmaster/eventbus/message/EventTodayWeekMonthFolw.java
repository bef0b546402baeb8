package com.fentedex.netmaster.eventbus.message;

/**
 * Mobile data used today, this week and this month, in bytes, with the flow type.
 */
public class EventTodayWeekMonthFolw {
    public long todayFlow;
    public long weekFlow;
    public long monthFlow;
    public int flowType;

    public EventTodayWeekMonthFolw(long todayFlow, long weekFlow, long monthFlow, int flowType) {
        this.todayFlow = todayFlow;
        this.weekFlow = weekFlow;
        this.monthFlow = monthFlow;
        this.flowType = flowType;
    }
}
