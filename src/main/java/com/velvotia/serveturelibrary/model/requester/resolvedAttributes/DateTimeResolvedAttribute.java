/*
 * Holds a moment twice: as a Calendar, which is the resolved data, and as a Joda DateTime, which
 * is used for display and JSON. Each constructor fills both. The Calendar constructor and
 * setResolvedData move the DateTime to UTC, while the String and DateTime constructors keep the
 * zone they were given. Display strings are converted to the device's default zone, but
 * "value_text" uses the DateTime's own zone.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import android.util.Log;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeResolvedAttribute extends ResolvedAttribute<Calendar> {
    private static final String TAG = "DateTimeResolved";

    private DateTime dateTime;

    /**
     * A twelve-hour time with minutes and an AM/PM marker, such as "3:05 PM".
     */
    private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mm aa");

    public DateTimeResolvedAttribute(Attribute attribute, String resolvedData) {
        // The string is parsed twice, once for the Calendar and once for the stored DateTime, so a
        // string Joda cannot parse throws here.
        super(attribute, new DateTime(resolvedData).toCalendar(Locale.getDefault()));
        dateTime = new DateTime(resolvedData);
    }

    public DateTimeResolvedAttribute(Attribute attribute, Calendar data) {
        super(attribute, data);
        dateTime = new LocalDateTime(data).toDateTime().withZone(DateTimeZone.UTC);
        Log.d(TAG, dateTime.toString());
    }

    public DateTimeResolvedAttribute(Attribute attribute, DateTime data) {
        super(attribute, data.toCalendar(Locale.getDefault()));
        dateTime = data;
    }

    @Override
    public String[] getResolvedDisplayValues() {
        // Gives two strings, both converted to the default zone first: the weekday, month name,
        // day and year, then the time in timeFormat.
        String[] displayValues = new String[]{dateTime.withZone(DateTimeZone.getDefault()).toString("EEEE, MMMM d, y"),
                dateTime.withZone(DateTimeZone.getDefault()).toLocalTime().toString(timeFormat)};

        Log.d(TAG, displayValues[0] + ", " + displayValues[1]);

        return displayValues;
    }

    /**
     * Builds an attribute for the current time, rounded to the hour when the attribute's default
     * text asks for it. Any other text keeps the exact current time. The default text must not be
     * null, because equals is called on it.
     */
    public static DateTimeResolvedAttribute getDateTimeResolvedAttribute(Attribute attribute) {
        String defaultTime = attribute.getDefaultText();
        Calendar calendar = Calendar.getInstance();
        if (defaultTime.equals("round-up")) {
            if (calendar.get(Calendar.MINUTE) != 0) {
                calendar.set(Calendar.MINUTE, 0);
                // The minutes are cleared and the hour is raised by one, so 10:20 becomes 11:00. A
                // lenient Calendar carries an hour of 12 over into the next half of the day.
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);
            }
        } else if (defaultTime.equals("round-down")) {
            if (calendar.get(Calendar.MINUTE) != 0) {
                calendar.set(Calendar.MINUTE, 0);
                // Minutes are cleared and the hour is kept, so 10:20 becomes 10:00.
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
            }
        }

        return new DateTimeResolvedAttribute(attribute, calendar);
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = super.getAttributeJsonValue();

        // Formatted in this DateTime's own zone with a 24-hour clock. This is UTC after the
        // Calendar constructor and after setResolvedData.
        json.addProperty("value_text", dateTime.toString("MMddyyyy HHmm"));

        return json;
    }

    @Override
    public void setResolvedData(Calendar resolvedData) {
        super.setResolvedData(resolvedData);
        // Gives the same instant in UTC, as the Calendar constructor does.
        dateTime = new LocalDateTime(resolvedData).toDateTime().withZone(DateTimeZone.UTC);
        Log.d(TAG, dateTime.toString());
    }

    /**
     * The zone of the returned DateTime depends on which constructor or setter last set it.
     */
    public DateTime getDateTime() {
        return dateTime;
    }
}
