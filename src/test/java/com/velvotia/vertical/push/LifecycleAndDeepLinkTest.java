package com.velvotia.vertical.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.receiver.LocationAlarmReceiver;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.activity.PushDialogWrapperActivity;
import com.velvotia.vertical.receiver.PreShiftReminderReceiver;
import com.velvotia.vertical.receiver.TimeLocationBasedCheckInAndOutReminderReceiver;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.provider.activity.JobAcceptanceActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Foreground tracking with the active-shift check and dynamic links from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleAndDeepLinkTest {

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
    }

    private static int foregroundCount() {
        return DataManager.integerValueWithKey("app_in_foreground_counter");
    }

    /** The user leaves the app: every shown activity is paused and stopped, as the system does. */
    private static void toBackground() {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.runOnMainSync(() -> {
            for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
                system.callActivityOnPause(a);
                system.callActivityOnStop(a);
            }
        });
    }

    /** The task comes back with this activity on top: restarted, started and resumed. */
    private static void toForeground(Activity top) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.runOnMainSync(() -> {
            system.callActivityOnRestart(top);
            system.callActivityOnStart(top);
            system.callActivityOnResume(top);
        });
        AppDriver.settle();
    }

    /** The request ids of the job details screens the activity asked for since the last look. */
    private static List<Integer> detailsOpenedBy(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ProviderJobDetailsActivity.class.getName())) {
                ids.add(((Request) next.getParcelableExtra("request")).getRequestId());
            }
        }
        return ids;
    }

    // Back in the app on the provider home, the shift in progress is opened again and the return is counted;
    // a rotation is neither counted nor checked.
    @Test
    public void returnToForegroundOpensTheShiftInProgressButRotationDoesNot() {
        Activity details = AppDriver.signIn("jordan.worker@example.com", "worker-pass");
        assertEquals(104, ((Request) details.getIntent().getParcelableExtra("request")).getRequestId());
        assertEquals(1, foregroundCount());
        Activity home = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof ProviderMainActivity).findFirst().get();
        details.finish(); // Back from the details, then Home
        toBackground();
        detailsOpenedBy(home);

        toForeground(home);
        assertEquals(Collections.singletonList(104), detailsOpenedBy(home));
        assertEquals(2, foregroundCount());

        home.recreate();
        AppDriver.settle();
        Activity rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof ProviderMainActivity).findFirst().get();
        assertEquals(Collections.singletonList(104), detailsOpenedBy(rotated)); // the new home's own check only
        assertEquals(2, foregroundCount());
    }

    /**
     * The launcher opens the link; the screen the start lands on asked for the link's screen before its permission
     * request, which AppDriver.follow stops at, so that screen is followed here.
     */
    private static Activity open(String link) {
        Activity screen = AppDriver.launch(AppDriver.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? screen : AppDriver.launch(next);
    }

    // A link received at the start opens its screen for a signed-in provider: a request's details, a new job's
    // acceptance, a partner page, or the shifts tab; signed out the link is ignored.
    @Test
    public void linksOpenTheirScreens() {
        assertTrue(open("https://app.example.com/link?request_id=111") instanceof LoginSelectActivity);
        Activity signedIn = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        assertEquals(0, ((ViewPager) signedIn.findViewById(R.id.main_view_pager)).getCurrentItem());

        Activity details = open("https://app.example.com/link?request_id=111");
        assertEquals(ProviderJobDetailsActivity.class, details.getClass());
        assertEquals(111, details.getIntent().getIntExtra("id_from_notification", 0));
        assertTrue(AppDriver.texts(details).contains("Front Desk"));
        assertTrue(((TextView) details.findViewById(R.id.tv_date_range)).length() > 0);
        int dataWidth = details.findViewById(R.id.provider_job_general_data_view).getWidth();
        assertTrue(dataWidth > 0 && details.findViewById(R.id.provider_job_address_address).getWidth() == dataWidth); // the job's data takes the width
        assertEquals(View.GONE, details.findViewById(R.id.btn_pause).getVisibility()); // committed, not checked in

        Activity accept = open("https://app.example.com/link?request_id=110&action=NEWJOB");
        assertEquals(JobAcceptanceActivity.class, accept.getClass());
        assertEquals(110, accept.getIntent().getIntExtra("id_from_notification", 0));
        assertTrue(AppDriver.texts(accept).containsAll(Arrays.asList("Decline", "Accept"))); // the link names no job: unavailable

        Activity partner = open("https://app.example.com/link?action=PARTNERALERT&action_url=https%3A%2F%2Fpartner.example.com%2Foffer");
        assertEquals(FlyoverWebViewActivity.class, partner.getClass());
        assertEquals("https://partner.example.com/offer", shadowOf((WebView) partner.findViewById(R.id.wv_content)).getLastLoadedUrl());

        Activity home = open("https://app.example.com/link");
        assertEquals(ProviderMainActivity.class, home.getClass());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.main_view_pager)).getCurrentItem());

        // ids that are not numbers are left out, and the link opens the home instead of stopping the start
        assertEquals(ProviderMainActivity.class, open("https://app.example.com/link?user_id=abc").getClass());
        assertEquals(ProviderMainActivity.class, open("https://app.example.com/link?request_id=abc").getClass());
    }

    /** The platform hands the app a new location fix (LocationService registered LocationAlarmReceiver for them). */
    private static void locatedAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), LocationAlarmReceiver.class)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        AppDriver.settle();
    }

    /** The alarm set with the given receiver for the request, or null. */
    private static ScheduledAlarm alarm(Class<?> receiver, int requestId) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName()) && shadowOf(alarm.operation).getRequestCode() == requestId) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off; returns the screen the app asked for, or null. */
    private static Intent fire(ScheduledAlarm alarm) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        AppDriver.settle();
        return shadowOf(app).getNextStartedActivity();
    }

    // A shift starting sooner than the pre-shift lead time gets no pre-shift alarm; its check-in alarm
    // prompts only inside the check-in radius (500 m at the stand-in's site).
    @Test
    public void checkInPromptNeedsTheProviderInsideTheRadius() throws Exception {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 60);
        Request shift = Server.getInstance().getRequestDetails(UserAuth.getAuthToken(home), ModelUtil.getMapBody(111)).execute().body().createRequest();
        // The app reads a request's date as UTC wall-clock time.
        shift.setRequestDate(DateTime.now(DateTimeZone.UTC).plusMinutes(30).withSecondOfMinute(0).withMillisOfSecond(0).toLocalDateTime().toDate());
        EventBus.Companion.getInstance().putSessionUpdatedEvent(new SessionsUpdatedEvent(Collections.singletonList(shift)));
        AppDriver.settleUntil(() -> alarm(TimeLocationBasedCheckInAndOutReminderReceiver.class, 111) != null);
        ScheduledAlarm checkIn = alarm(TimeLocationBasedCheckInAndOutReminderReceiver.class, 111);
        assertEquals(shift.getLocalRequestDateTime().minusMinutes(100).getMillis(), checkIn.triggerAtTime);
        assertNull(alarm(PreShiftReminderReceiver.class, 111));

        locatedAt(30.2854, -97.73); // about 600 m from the site
        assertNull(fire(checkIn));
        locatedAt(30.2836, -97.73); // about 400 m
        Intent prompt = fire(checkIn);
        assertEquals(PushDialogWrapperActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("checkin_notification", prompt.getStringExtra("action"));
        assertEquals("111", prompt.getStringExtra("request_id"));
    }
}
