package com.velvotia.serveturelibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.RequestListParser;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestParsingTest {

    // Server times are UTC; Chicago is UTC-6 in early March.
    private static final String JSON = "["
            + "{\"request_id\":12,\"job_id\":40,\"job_instance\":2,\"status\":{\"type\":2,\"name\":\"Committed\"},"
            + "\"request_date\":\"2024-03-05\",\"request_time\":\"14:30:00\",\"submit_date\":\"2024-03-04\",\"submit_time\":\"09:00:00\","
            + "\"request_wait\":15,\"mobile_break\":false,\"request_break_time\":30,\"available_positions_count\":25,"
            + "\"serv_user_id\":77,\"serv_first_name\":\"Ana\","
            + "\"attrib_list\":["
            + "{\"attrib_id\":1,\"name\":\"location\",\"type\":\"location\",\"value_location\":{\"city\":\"Austin\",\"state\":\"TX\",\"zip_code\":\"78701\"}},"
            + "{\"attrib_id\":2,\"name\":\"job_position\",\"type\":\"single_list\",\"value_list\":[{\"choice_id\":5,\"name\":\"Welder\"},{\"choice_id\":6,\"name\":\"Driver\",\"selected\":true}]},"
            + "{\"attrib_id\":3,\"name\":\"service_eta\",\"type\":\"count\",\"value_count\":45},"
            + "{\"attrib_id\":4,\"name\":\"duration\",\"type\":\"count\",\"value_count\":90},"
            + "{\"attrib_id\":5,\"name\":\"special_instructions\",\"type\":\"text\",\"value_text\":\"Gate B\"},"
            + "{\"attrib_id\":6,\"name\":\"shiftless_flag\",\"type\":\"single_list\",\"value_list\":[{\"choice_id\":1,\"name\":\"TRUE\"}]}]},"
            + "{\"request_id\":11,\"job_id\":11,\"job_instance\":1,"
            + "\"request_date\":\"2024-03-01\",\"request_time\":\"23:15:00\",\"submit_date\":\"2024-03-01\",\"submit_time\":\"08:00:00\","
            + "\"request_wait\":10,\"mobile_break\":true,\"request_break_time\":30,\"on_break\":\"2024-03-01 23:45\",\"available_positions_count\":7}"
            + "]";

    private Locale locale;
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void setUp() {
        initDataManager();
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

    private List<Request> parse() {
        Server.getInstance();
        List<ServerModelRequest> serverRequests = Server.serverGsonVelvotia.fromJson(JSON, new TypeToken<List<ServerModelRequest>>() {}.getType());
        return new RequestListParser().createRequestList(serverRequests);
    }

    @Test
    public void requestsComeSortedByTimeWithUtcShownLocally() {
        List<Request> requests = parse();

        assertEquals(11, requests.get(0).getRequestId());
        assertEquals(12, requests.get(1).getRequestId());

        Request committed = requests.get(1);
        assertEquals("8:30 AM", committed.getRequestTime());
        assertEquals("10:00 AM", committed.getRequestEndTime());
        assertEquals("2024-03-05", committed.getRequestDateString("yyyy-MM-dd"));
        // 23:15 UTC on 1 March is still 1 March, 17:15, in Chicago.
        assertEquals("2024-03-01 17:15", requests.get(0).getRequestDateString("yyyy-MM-dd HH:mm"));
    }

    @Test
    public void attributesFillTheRequest() {
        Request committed = parse().get(1);

        assertEquals(Request.COMMITTED, committed.getStatusType());
        assertTrue(committed.isJob());
        assertEquals("Austin", committed.getCity());
        assertEquals("TX", committed.getState());
        assertEquals("78701", committed.getZipCode());
        assertEquals("Driver", committed.getJobPosition());
        assertEquals(45, committed.getServiceEta());
        assertEquals(15, committed.getRequestWait());
        assertEquals(90, committed.getDuration());
        assertEquals("Gate B", committed.getSpecialInstructions());
        assertTrue(committed.isShiftless());
        assertNotNull(committed.getInterpreter());
        assertEquals("20+ positions available", committed.getAvailablePositionText());
        // Break data is copied only with mobile break on.
        assertEquals(0, committed.getBreakTime());
    }

    @Test
    public void requestWithoutAttributesKeepsDefaults() {
        Request plain = parse().get(0);

        assertEquals(Request.PENDING, plain.getStatusType());
        assertFalse(plain.isJob());
        assertEquals(10, plain.getServiceEta());
        assertEquals(60, plain.getDuration());
        assertEquals("N/A", plain.getAddress());
        assertNull(plain.getInterpreter());
        assertEquals("7 positions available", plain.getAvailablePositionText());
        assertEquals(30, plain.getBreakTime());
        assertEquals("2024-03-01 23:45", plain.getOnBreak());
    }

    // The app's own start is left out (see @Config); DataManager gets the context the app would give it.
    private static void initDataManager() {
        final Context context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(new BaseCallbacks() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void startLoginActivity() {
            }

            @Override
            public void createInAppPushMessage(String title, String message, Bundle bundle) {
            }
        });
    }
}
