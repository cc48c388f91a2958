/*
 * Draws a month calendar as a vertical layout of a month/year header with arrows above a
 * CalendarMonthView grid, and marks days that have requests. selectedDay is the shared state: the
 * arrows (moveCalendar) and day taps (onDaySelected) change it, rebuild the grid and report the
 * new day through CalendarViewEventListener. setSelectedDay, called from outside, rebuilds the
 * grid but does not notify the listener. setRequests stores (year, day-of-year) pairs and rebuilds
 * the grid so the markers show.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.view.calendar.model.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SessionsCalendarView extends LinearLayout implements CalendarMonthView.DaySelectedListener {
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("MMMM yyyy");

    private DateTime selectedDay;
    /**
     * Holds day-of-year values only, without the year; the grid markers are read from the
     * year-aware pair list below.
     */
    private HashSet<Integer> daysOfYearWithRequests = new HashSet<>();
    private ArrayList<Pair<Integer, Integer>> daysOfYearWithRequests2 = new ArrayList<>();
    private MonthYearHeader monthYearHeader;
    private CalendarMonthView calendarMonthView;
    private CalendarViewEventListener eventListener;

    public SessionsCalendarView(Context context) {
        super(context);
        init();
    }

    public SessionsCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionsCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        selectedDay = DateTime.now();
        monthYearHeader = new MonthYearHeader(getContext());
        addView(monthYearHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        monthYearHeader.setOnMonthNavClickListener(new MonthYearHeader.OnMonthNavClickListener() {
            @Override
            public void onNextArrowClick() {
                moveCalendar(1);
            }

            @Override
            public void onPrevArrowClick() {
                moveCalendar(-1);
            }
        });


        CalendarDay [][] calendarDays = createCalendarDays(selectedDay.getMonthOfYear(), selectedDay.getYear());
        calendarMonthView = new CalendarMonthView(getContext(), calendarDays);
        addView(calendarMonthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendarMonthView.setDaySelectedListener(this);
    }

    private void initCalendar() {
        // Rebuilds the whole grid for selectedDay's month; it runs after any change of month,
        // selection or requests.
        monthYearHeader.setMonthText(sSimpleDateFormat.format(selectedDay.toDate()));
        CalendarDay[][] calendarDays = createCalendarDays(selectedDay.getMonthOfYear(), selectedDay.getYear());
        calendarMonthView.setDays(calendarDays);
        calendarMonthView.invalidate();
    }

    private void moveCalendar(int direction) {
        // plusMonths clamps to the end of a shorter month (Jan 31 plus one month is Feb 28 or 29),
        // and then the day is set to 1. If the new month is today's month and year,
        // today's day is selected.
        selectedDay = selectedDay.plusMonths(direction).withDayOfMonth(1);
        if (selectedDay.getMonthOfYear() == DateTime.now().getMonthOfYear()
                && selectedDay.getYear() == DateTime.now().getYear()) {
            selectedDay = selectedDay.withDayOfMonth(DateTime.now().getDayOfMonth());
        } else {
            selectedDay = selectedDay.withDayOfMonth(1);
        }
        // The grid is rebuilt before the day is marked, so the mark lands on the new month's
        // cells, and the listener is told last.
        initCalendar();
        calendarMonthView.setSelectedDay(selectedDay.getDayOfMonth());
        sendDayChangedEvent();
    }

    private CalendarDay[][] createCalendarDays(int month, int year) {
        List<CalendarDay> calendarDays = new ArrayList<>();
        DateTime firstOfMonth = new DateTime(year, month, 1, 12, 1);
        // Joda numbers Monday as 1 and Sunday as 7; mapping Sunday to 0 makes weeks start on
        // Sunday. Example: a month starting on Wednesday (3) starts the grid three days earlier,
        // on Sunday.
        int weekdayOfFirstDayOfMonth = firstOfMonth.getDayOfWeek();
        if (weekdayOfFirstDayOfMonth == 7) weekdayOfFirstDayOfMonth = 0;
        DateTime previousDateTime = firstOfMonth.minusDays(weekdayOfFirstDayOfMonth);
        // Continues until a row is complete and the date has reached the next month, so the last
        // row is filled with next-month days.
        while (calendarDays.size() % 7 != 0 || isNotNextMonth(previousDateTime, month)) {
            calendarDays.add(new CalendarDay(previousDateTime.getDayOfMonth(),
                    previousDateTime.getMonthOfYear() == month,
                    previousDateTime.toLocalDate().equals(new LocalDate()),
                    checkIfDayOfYearContainsJob(previousDateTime.getYear(), previousDateTime.getDayOfYear())));
            previousDateTime = previousDateTime.plusDays(1);
        }

        // The loop above exits only on a multiple of 7, so each row gets exactly seven cells.
        CalendarDay[][] calendarDaysArray = new CalendarDay[calendarDays.size() / 7][];
        for (int i = 0; i < calendarDays.size(); i++) {
            int index = i / 7;
            if (calendarDaysArray[index] == null) {
                calendarDaysArray[index] = new CalendarDay[7];
            }
            calendarDaysArray[index][i % 7] = calendarDays.get(i);
        }
        return calendarDaysArray;
    }

    /**
     * Linear scan of the pairs; a day is marked only when both year and day-of-year match.
     */
    private Boolean checkIfDayOfYearContainsJob(int year, int dayOfYear) {
        for (Pair<Integer, Integer> pair : daysOfYearWithRequests2) {
            if (pair.first == year && pair.second == dayOfYear) {
                return true;
            }
        }
        return false;
    }



    /**
     * True while the date has not passed the target month. For January the prior December counts
     * as before it; for December only January counts as after it. Example: for May, April and May
     * dates give true and the first June date gives false.
     */
    private static boolean isNotNextMonth(DateTime previousDateTime, int month) {
        boolean isNot = false;
        if (month == 1) {
            if (previousDateTime.getMonthOfYear() == 12) {
                return true;
            } else if (previousDateTime.getMonthOfYear() < month + 1){
                return true;
            }
        } else if (month < 12) {
            if (previousDateTime.getMonthOfYear() < month + 1) {
                return true;
            }
        } else {
            if (previousDateTime.getMonthOfYear() != 1) {
                return true;
            }
        }
        return isNot;
    }

    public void setEventListener(CalendarViewEventListener eventListener) {
        this.eventListener = eventListener;
    }


    private void sendDayChangedEvent() {
        if (eventListener != null) {
            eventListener.onDaySelected(selectedDay.getDayOfMonth(), selectedDay.getMonthOfYear(), selectedDay.getYear());
        }
    }

    @Override
    public void onDaySelected(CalendarDay day, int monthOffset) {
        if (monthOffset == 0) {
            selectedDay = selectedDay.withDayOfMonth(day.getDayOfMonth());
        } else {
            selectedDay = selectedDay.plusMonths(monthOffset).withDayOfMonth(day.getDayOfMonth());
            if (selectedDay.getMonthOfYear() == DateTime.now().getMonthOfYear()) {
                selectedDay = selectedDay.withDayOfMonth(day.getDayOfMonth());
            } else {
                selectedDay = selectedDay.withDayOfMonth(day.getDayOfMonth());
            }
            initCalendar();
        }
        calendarMonthView.setSelectedDay(selectedDay.getDayOfMonth());
        sendDayChangedEvent();
    }

    public void setRequests(List<Request> requestList) {
        createDaysOfYearWithRequestsSet(requestList);

    }

    /**
     * Does not call sendDayChangedEvent, so the fragment can set the day while scrolling without
     * triggering another scroll.
     */
    public void setSelectedDay(DateTime localRequestDateTime) {
        selectedDay = localRequestDateTime;
        initCalendar();
        calendarMonthView.setSelectedDay(selectedDay.getDayOfMonth());
    }

    private void createDaysOfYearWithRequestsSet(List<Request> requestList) {
        // Both collections are replaced rather than merged, so callers must pass the full list.
        daysOfYearWithRequests.clear();
        daysOfYearWithRequests2.clear();
        for (Request request : requestList) {
            daysOfYearWithRequests.add(request.getLocalRequestDateTime().getDayOfYear());
            daysOfYearWithRequests2.add(new Pair<>(request.getLocalRequestDateTime().getYear(), request
                    .getLocalRequestDateTime().getDayOfYear()));

        }
        initCalendar();
    }

    public interface CalendarViewEventListener {
        void onDaySelected(int day, int month, int year);
    }
}
