package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtilTest {

    private Locale locale;
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Chicago"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void tinyPatternIsMonthFirstOnlyForUsLocale() {
        assertEquals("MM/dd/yy", DateUtil.getTinyDatePattern());
        Locale.setDefault(Locale.CANADA);
        assertEquals("dd/MM/yy", DateUtil.getTinyDatePattern());
        Locale.setDefault(Locale.GERMANY);
        assertEquals("dd/MM/yy", DateUtil.getTinyDatePattern());
    }

    @Test
    public void missingRequestDateReadsNow() {
        assertEquals("Now", DateUtil.getRequestDateString(null, "yyyy-MM-dd"));
    }

    @Test
    public void wallClockFieldsAreTakenAsUtcAndShownInLocalTime() {
        // Local fields 03:00 on 5 March; read as 03:00 UTC they are 21:00 the day before in
        // Chicago (UTC-6 before DST).
        Date date = new LocalDateTime(2024, 3, 5, 3, 0).toDate();
        assertEquals("2024-03-04 21:00", DateUtil.getRequestDateString(date, "yyyy-MM-dd HH:mm"));
        assertEquals("9:00 PM", DateUtil.getTimeFromDateTime(new DateTime(date)));
    }
}
