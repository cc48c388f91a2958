package com.velvotia.serveturelibrary.provider.view.calendar.model;

/**
 * One cell of the month calendar. Days of the previous and next month that fill the first and
 * last week are not inCurrentMonth.
 */
public class CalendarDay {

    private final int dayOfMonth;
    private final boolean inCurrentMonth;
    private final boolean today;
    private final boolean hasJob;

    public CalendarDay(int dayOfMonth, boolean inCurrentMonth, boolean today, boolean hasJob) {
        this.dayOfMonth = dayOfMonth;
        this.inCurrentMonth = inCurrentMonth;
        this.today = today;
        this.hasJob = hasJob;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public boolean isInCurrentMonth() {
        return inCurrentMonth;
    }

    public boolean isToday() {
        return today;
    }

    public boolean showHasJob() {
        return hasJob;
    }
}
