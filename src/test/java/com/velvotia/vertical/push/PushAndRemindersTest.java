package com.velvotia.vertical.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.messaging.RemoteMessage;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.model.ProviderLocationResponse;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.serverRequest.ProviderLocationObject;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.push.GFMInstanceIDListenerService;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.LocationService;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.DialogWrapperActivity;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.PushDialogWrapperActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.receiver.AllRequestsUpdateReceiver;
import com.velvotia.vertical.receiver.PreShiftReminderReceiver;
import com.velvotia.vertical.receiver.RequestUpdateReceiver;
import com.velvotia.vertical.receiver.TimeLocationBasedCheckInAndOutReminderReceiver;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pushes, notifications, reminders, location reporting and the flyover from their entry points. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRemindersTest {

    private Application app;

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    /** The user leaves the app: every shown activity is paused, as the system does. */
    @After
    public void toBackground() {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            }
        });
    }

    /** FCM hands the app a data message. */
    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FirebaseMessagingListenerService.class).onMessageReceived(message.build());
        AppDriver.settle();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app's own read of a request, as its details screens make it. */
    private Request request(int id) throws Exception {
        return Server.getInstance().getRequestDetails(UserAuth.getAuthToken(app), ModelUtil.getMapBody(id)).execute().body().createRequest();
    }

    /** The alarm set for the request with the given receiver, or null. */
    private ScheduledAlarm alarm(Class<?> receiver, int requestId) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())
                    && intent.getBundleExtra("bundled_request") != null
                    && shadowOf(alarm.operation).getRequestCode() == requestId) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off: the system delivers its broadcast to the app. */
    private void fire(ScheduledAlarm alarm) {
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
    }

    /**
     * The provider's committed request 111 (check-in enabled) moved to start the given minutes from now, as a sessions
     * refresh delivers it; waits for the pre-shift alarm, the last one the app sets for it.
     */
    private Request refreshWithShiftStartingIn(int minutes) throws Exception {
        Request shift = request(111);
        // The app reads a request's date as UTC wall-clock time.
        shift.setRequestDate(DateTime.now(DateTimeZone.UTC).plusMinutes(minutes).withSecondOfMinute(0).withMillisOfSecond(0).toLocalDateTime().toDate());
        EventBus.Companion.getInstance().putSessionUpdatedEvent(new SessionsUpdatedEvent(Collections.singletonList(shift)));
        for (int i = 0; i < 20 && alarm(PreShiftReminderReceiver.class, 111) == null; i++) {
            AppDriver.settle();
        }
        return shift;
    }

    // A partner alert while the app is on screen opens the in-app dialog; View opens the flyover at its URL.
    @Test
    public void partnerAlertOnScreenShowsDialogWhoseViewOpensTheFlyover() {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        receive("title", "Partner news", "message", "A partner has an offer", "action", "PARTNERALERT",
                "action_url", "https://partner.example.com/offer");
        Activity wrapper = AppDriver.follow(home);
        assertEquals(PushDialogWrapperActivity.class, wrapper.getClass());
        assertEquals("A partner has an offer", ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity flyover = AppDriver.follow(wrapper);
        assertEquals(FlyoverWebViewActivity.class, flyover.getClass());
        assertEquals("https://partner.example.com/offer", shadowOf((WebView) flyover.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertTrue(wrapper.isFinishing());
    }

    // Off screen a push becomes a notification that opens the provider home on its request; a REMOVE push clears it
    // and shows nothing; a chat push is left to Intercom.
    @Test
    public void pushOffScreenNotifiesAndRemoveClearsIt() {
        AppDriver.signIn("alex.provider@example.com", "provider-pass");
        toBackground();
        receive("title", "New shift", "message", "A shift was offered to you", "request_id", "110", "job_id", "1", "job_instance", "4", "action", "NEWJOB");
        Notification shown = shadowOf(notifications()).getNotification(110);
        assertEquals("New shift", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ProviderMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(110, tap.getIntExtra("id_from_notification", 0));
        assertEquals("NEWJOB", tap.getStringExtra("action"));

        receive("title", "Shift removed", "message", "The shift is gone", "request_id", "110", "action", "REMOVE");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        receive("receiver", "intercom_sdk", "title", "Support", "message", "A new chat reply"); // handed to Intercom
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    // Signed out, the tap leads to the login screen with the push's extras kept.
    @Test
    public void signedOutPushTapOpensLogin() {
        receive("title", "Shift update", "message", "Your shift changed", "request_id", "103");
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(103).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(103, tap.getIntExtra("id_from_notification", 0));
    }

    // Each new FCM token is uploaded for the signed-in user; the answer makes it the last token.
    @Test
    public void newPushTokenIsUploaded() {
        AppDriver.signIn("alex.provider@example.com", "provider-pass");
        GFMInstanceIDListenerService service = Robolectric.setupService(GFMInstanceIDListenerService.class);
        service.onNewToken("token-one");
        AppDriver.settle();
        assertEquals("token-one", UserAuth.getLastPushToken(app));
        service.onNewToken("token-two");
        AppDriver.settle();
        assertEquals("token-two", UserAuth.getLastPushToken(app));
    }

    // A completed request's update opens the dialog over any screen; View Job opens its details. Other updates are ignored.
    @Test
    public void completedRequestUpdateOpensDialogThenDetails() throws Exception {
        Activity home = AppDriver.signIn("riley.requester@example.com", "requester-pass");
        app.sendBroadcast(new Intent(RequestUpdateReceiver.ACTION).putExtra(RequestUpdateReceiver.REQUEST_KEY, request(103)));
        AppDriver.settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(RequestUpdateReceiver.ACTION).putExtra(RequestUpdateReceiver.REQUEST_KEY, request(105)));
        Activity wrapper = AppDriver.follow(home);
        assertEquals(DialogWrapperActivity.class, wrapper.getClass());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            android.widget.Button view = shown instanceof android.app.AlertDialog ? ((android.app.AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (view != null && "View Job".contentEquals(view.getText())) {
                view.performClick();
            }
        }
        AppDriver.settle();
        Intent details = shadowOf(wrapper).getNextStartedActivity();
        assertEquals(RequesterJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(105, ((Request) details.getParcelableExtra("request")).getRequestId());
    }

    // The available-requests broadcast hands its list to the receiver.
    @Test
    public void availableRequestsBroadcastDeliversTheList() throws Exception {
        AppDriver.signIn("alex.provider@example.com", "provider-pass");
        List<List<Request>> got = new ArrayList<>();
        app.registerReceiver(new AllRequestsUpdateReceiver() {
            @Override
            public void onRequestsUpdated(List<Request> availableRequests) {
                got.add(availableRequests);
            }
        }, new IntentFilter(AllRequestsUpdateReceiver.ACTION));
        ArrayList<Request> available = new ArrayList<>(Collections.singletonList(request(102)));
        app.sendBroadcast(new Intent(AllRequestsUpdateReceiver.ACTION).putParcelableArrayListExtra("availableRequests", available));
        AppDriver.settle();
        assertEquals(102, got.get(0).get(0).getRequestId());
    }

    // A committed shift gets a pre-shift alarm at the chosen lead time; when it fires on screen the reminder dialog shows and the alarm is gone.
    @Test
    public void preShiftReminderFiresAtLeadTimeAndShowsReminder() throws Exception {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 60); // as the Communications screen stores it
        Request shift = refreshWithShiftStartingIn(90);
        ScheduledAlarm preShift = alarm(PreShiftReminderReceiver.class, 111);
        assertEquals(shift.getLocalRequestDateTime().minusMinutes(60).getMillis(), preShift.triggerAtTime);

        fire(preShift);
        Activity wrapper = AppDriver.follow(home);
        assertEquals(PushDialogWrapperActivity.class, wrapper.getClass());
        String message = ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(shift.getJobPosition()) && message.contains("1 hour"));
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().contains(preShift));
    }

    // The location service reports a real move to the server (a small one is not sent);
    // near the site and within the buffer before start, the check-in alarm prompts a check-in whose Ok opens the job.
    @Test
    public void locationIsReportedAndCheckInReminderOpensTheJob() throws Exception {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(LocationService.class.getName()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(30.28, -97.73));
        AppDriver.settle();
        shadowOf(locations).simulateLocation(fix(30.2803, -97.73)); // about 33 m further
        AppDriver.settle();
        ProviderLocationObject ask = new ProviderLocationObject();
        ask.setProviderId(1);
        ProviderLocationResponse read = Server.getInstance().getProviderLocations(UserAuth.getAuthToken(app), ask).execute().body();
        assertEquals(30.28, read.getProviderLocationList().get(0).getLatLng().latitude, 1e-5); // the app keeps fixes as floats

        Request shift = refreshWithShiftStartingIn(90);
        ScheduledAlarm checkIn = alarm(TimeLocationBasedCheckInAndOutReminderReceiver.class, 111);
        assertEquals(shift.getLocalRequestDateTime().minusMinutes(100).getMillis(), checkIn.triggerAtTime);
        DataManager.putBoolValueWithKey("start_time_reminder", false); // check-in reminders off, check-out ones on
        DataManager.putBoolValueWithKey("end_time_reminder", true);
        fire(checkIn);
        assertEquals(home, AppDriver.follow(home));
        DataManager.putBoolValueWithKey("start_time_reminder", true);
        fire(checkIn);
        Activity wrapper = AppDriver.follow(home);
        assertEquals(PushDialogWrapperActivity.class, wrapper.getClass());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Intent job = shadowOf(wrapper).getNextStartedActivity();
        assertEquals(ProviderJobDetailsActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(111, job.getIntExtra("id_from_notification", 0));
        assertEquals("checkin_notification", job.getStringExtra("action"));
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // The flyover shows HTML it is given; on a page it opens, a picture taken for a form goes to a
    // file the camera app can write.
    @Test
    public void flyoverShowsGivenHtmlAndTakesPictures() {
        Activity flyover = AppDriver.launch(new Intent(app, FlyoverWebViewActivity.class)
                .putExtra("action_html", "<p>Partner form</p>").putExtra("flyover_webview_title", "Partner"));
        assertEquals("<p>Partner form</p>", shadowOf((WebView) flyover.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data);
        assertTrue(AppDriver.texts(flyover).contains("Partner"));

        flyover = AppDriver.launch(new Intent(app, FlyoverWebViewActivity.class).putExtra("action_url", "https://forms.example.com/upload"));
        WebView page = flyover.findViewById(R.id.wv_content);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> { }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent capture = shadowOf(flyover).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }
}
