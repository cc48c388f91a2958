package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.requester.activity.RangeConfirmationActivity;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.vertical.activity.DeclineReasonActivity;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.activity.ProviderReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ProviderJobTest {

    @Before
    public void signIn() throws Exception {
        AppDriver.startServers();
        Activity login = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText("alex.provider@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("provider-pass");
        login.findViewById(R.id.btn_login).performClick();
        // The signed-in app opens the provider home (ProviderHomeTest covers it); the jobs here start from a job.
        Intent home = null;
        for (int i = 0; i < 10 && home == null; i++) {
            AppDriver.settle();
            home = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(ProviderMainActivity.class.getName(), home.getComponent().getClassName());
    }

    /** The request as the app reads it from the server. */
    static Request read(int requestId) throws Exception {
        return Server.getInstance()
                .getRequestDetails(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), ModelUtil.getMapBody(requestId))
                .execute().body().createRequest();
    }

    /** Opens the job details the way the app does: the request read from the server as extra "request". */
    static ProviderJobDetailsActivity open(int requestId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderJobDetailsActivity.class)
                .putExtra("request", read(requestId));
        return (ProviderJobDetailsActivity) AppDriver.launch(intent);
    }

    static void clickDialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        AppDriver.settle();
    }

    /** The device's part: location allowed and on, and its last fix at the given place. */
    static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationUtil.saveUserLocation(fix);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static void clickCheckIn(ProviderJobDetailsActivity details) {
        ((ViewGroup) details.findViewById(R.id.provider_job_details_bottom_bar)).getChildAt(0).performClick();
        AppDriver.settle();
    }

    /** Starts the activity the screen asked for with startActivityForResult, as the system would. */
    private static Activity startedForResult(Activity activity, Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the screen that asked for it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.settle();
    }

    @Test
    public void acceptOfferedRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        ProviderJobDetailsActivity details = open(102);
        details.findViewById(R.id.accept_job_buttons_accept).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, read(102).getStatusType());
        assertTrue(AppDriver.texts(details).contains("Check in"));
        // The accepted job is offered for the calendar; saying yes adds its event.
        AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
        calendar.getListView().performItemClick(calendar.getListView().getChildAt(0), 0, 0);
        ContentValues event = shadowOf(details.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(event.getAsString(CalendarContract.Events.TITLE).endsWith(" Job at " + read(102).getLocationFullName()));
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // Once the event is deleted outside the app, the next update of the job adds it again.
        int inserts = shadowOf(details.getContentResolver()).getInsertStatements().size();
        shadowOf(details.getContentResolver()).setCursor(new BaseCursor() {
            @Override public int getCount() { return 0; }
            @Override public void close() { }
        });
        read(102).insertOrUpdateInCalednar(details);
        assertEquals(inserts + 1, shadowOf(details.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void contactTheRequesterAndGetDirections() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ProviderJobDetailsActivity details = open(103);
        assertEquals(Intent.ACTION_CALL, contact(details, 0).getAction());
        assertEquals("sms:555-0102", contact(details, 1).getDataString());
        details.findViewById(R.id.iv_directions).performClick();
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=30.24,-97.76", directions.getDataString());
    }

    /** The contact button, then the popup's item (0 call, 1 text); returns the intent started. */
    private static Intent contact(Activity details, int item) {
        details.findViewById(R.id.provider_job_address_contact).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        Intent started = shadowOf(details).getNextStartedActivity();
        assertTrue(item == 0 ? "tel:555-0102".equals(started.getDataString()) : started.getDataString().startsWith("sms:"));
        return started;
    }

    @Test
    public void declineWithRequiredReason() throws Exception {
        ProviderJobDetailsActivity details = open(110);
        details.findViewById(R.id.accept_job_buttons_decline).performClick();
        Activity reasons = startedForResult(details, DeclineReasonActivity.class);
        // "Decline" with no reason picked is refused while one is required
        reasons.findViewById(R.id.accept_job_buttons_decline).performClick();
        assertFalse(reasons.isFinishing());
        RecyclerView list = reasons.findViewById(R.id.list_decline_reason);
        list.getChildAt(1).findViewById(R.id.check_box_reason).performClick();
        reasons.findViewById(R.id.accept_job_buttons_decline).performClick();
        assertEquals(2, shadowOf(reasons).getResultIntent().getIntExtra("choice_id", 0));
        returnResult(details, reasons);
        assertTrue(details.isFinishing());
        // declined: the stand-in no longer shows the request to this provider
        assertFalse(Server.getInstance()
                .getRequestDetails(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), ModelUtil.getMapBody(110))
                .execute().body().isSuccess());
    }

    @Test
    public void checkInOutOfRangeAsksFirst() throws Exception {
        deviceAt(30.5000, -97.5000);
        ProviderJobDetailsActivity details = open(112);
        clickCheckIn(details);
        Activity range = startedForResult(details, RangeConfirmationActivity.class);
        assertEquals(2, read(112).getStatusType());
        range.findViewById(R.id.btn_checkin).performClick();
        returnResult(details, range);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, read(112).getStatusType());
    }

    // Check-in within range; a break starts and ends at the server; a job checked in a
    // minute ago asks before checking out, and the review's "end" completes it.
    @Test
    public void checkInWithinRangeThenCheckOutThroughTheReview() throws Exception {
        deviceAt(30.2800, -97.7300);
        ProviderJobDetailsActivity details = open(111);
        clickCheckIn(details);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, read(111).getStatusType());
        assertTrue(AppDriver.texts(details).contains("Active jobs"));

        TextView pause = details.findViewById(R.id.btn_pause);
        String goOnBreak = pause.getText().toString();
        pause.performClick();
        AppDriver.settleUntil(() -> !pause.getText().toString().equals(goOnBreak));
        assertNotNull(read(111).getOnBreak());
        pause.performClick();
        AppDriver.settleUntil(() -> pause.getText().toString().equals(goOnBreak));
        assertNull(read(111).getOnBreak());

        clickCheckIn(details);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity review = AppDriver.follow(details);
        assertEquals(ProviderReviewActivity.class, review.getClass());
        assertEquals("Send review", ((TextView) review.findViewById(R.id.provider_review_end_button)).getText().toString());
        review.findViewById(R.id.provider_review_end_button).performClick();
        AppDriver.settleUntil(review::isFinishing);
        assertTrue(review.isFinishing());
        assertEquals(5, read(111).getStatusType());
    }

    // Cancel: tomorrow's shift is in the config's CANCEL window; "cancel this shift" asks for the
    // required comment (realm 13), refuses a blank one and cancels with a written one.
    @Test
    public void cancelOneShiftWithRequiredComment() throws Exception {
        ProviderJobDetailsActivity details = open(103);
        details.findViewById(R.id.status_view_button).performClick();
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settleUntil(() -> ShadowDialog.getLatestDialog() != choice);
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(comment.isShowing());
        assertEquals(2, read(103).getStatusType());
        EditText input = findEditText(comment.getWindow().getDecorView());
        input.setText("Family emergency");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settleUntil(details::isFinishing);
        assertEquals(7, read(103).getStatusType());
        assertTrue(details.isFinishing());
    }

    // Interest: an open request is offered for interest; "apply" records it at the server and
    // "remove interest", once confirmed, takes it back.
    @Test
    public void applyForInterestThenRemoveIt() throws Exception {
        ProviderJobDetailsActivity details = open(101);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.apply_interest_buttons_apply).performClick();
        AppDriver.settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(read(101).isApplied());

        details = open(101);
        ((ViewGroup) details.findViewById(R.id.provider_job_details_bottom_bar)).getChildAt(0).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settleUntil(details::isFinishing);
        assertFalse(read(101).isApplied());
        assertTrue(details.isFinishing());
    }

    static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
