package com.velvotia.serveturelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Takes a UTC time written as yyyy-MM-dd'T'HH:mm:ss'Z' and returns the same instant in the
     * device's time zone, written with the same pattern. A string that does not parse is returned
     * unchanged.
     */
    public static String utcToLocal(String utcDate) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        localFormat.setTimeZone(TimeZone.getDefault());
        try {
            Date date = utcFormat.parse(utcDate);
            return localFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return utcDate;
        }
    }

    /**
     * The current time in GMT as yyyy-MM-dd'T'HH:mm:ss.SSS.
     */
    public static String getGMTDate() {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return gmtFormat.format(new Date());
    }
}
