package com.velvotia.serveturelibrary.provider.view.calendar.model;

/**
 * Switches the provider's sessions between the calendar and the list.
 */
public class ToggleEvent {

    public final boolean isCalenderMode;

    public ToggleEvent(boolean isCalenderMode) {
        this.isCalenderMode = isCalenderMode;
    }
}
