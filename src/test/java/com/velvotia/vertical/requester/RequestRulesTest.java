package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;
import com.velvotia.vertical.requester.activity.MainVerifyDetailsActivity;
import com.velvotia.vertical.view.request.AwaitingInterpreterOverlay;
import com.velvotia.vertical.view.request.InterpreterHiredOverlay;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/** Bundled cancel and contacting the worker; rules of the details screen (overlay and cancel by status) and of timesheet sums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RequestRulesTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    /** The row of my sessions showing all the texts, scrolling the list through, or null. */
    static View row(MainActivity home, String... shown) {
        RecyclerView rows = home.findViewById(R.id.rv_sessions);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && RequesterHomeTest.texts(holder.itemView).containsAll(Arrays.asList(shown))) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps the row of my sessions showing the texts and returns the details screen it opens. */
    static RequesterJobDetailsActivity open(MainActivity home, String... shown) {
        row(home, shown).performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(RequesterJobDetailsActivity.class, details.getClass());
        return (RequesterJobDetailsActivity) details;
    }

    /** The overlay shown over the map, or null. */
    static View overlay(Activity details) {
        ViewGroup frame = details.findViewById(R.id.request_activity_content_frame);
        return frame.getChildCount() > 1 ? frame.getChildAt(1) : null;
    }

    static int cancelVisibility(Activity details) {
        return details.findViewById(R.id.status_view_button).getVisibility();
    }

    @Test
    public void cancelAllShiftsOfABundledRequest() {
        RequesterJobDetailsActivity details = open(RequesterHomeTest.showSessions(), "Forklift Operator", "Pending", "South Office");
        details.findViewById(R.id.status_view_button).performClick();
        AppDriver.settle();
        androidx.appcompat.app.AlertDialog reason = RequestDetailsTest.latestDialog();
        RequestDetailsTest.editTextIn(reason.getWindow().getDecorView()).setText("Order moved to next month");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // A bundle with no worker yet offers all shifts (first) or the unfilled ones only.
        androidx.appcompat.app.AlertDialog which = RequestDetailsTest.latestDialog();
        assertEquals("Cancel all shifts", which.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        which.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(details.isFinishing());
        AppDriver.follow(details);
        assertTrue(RequesterHomeTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The request was cancelled."));

        // Both shifts of the bundle are cancelled: neither is among my sessions on the next read.
        MainActivity again = RequesterHomeTest.showSessions();
        assertNull(row(again, "Forklift Operator", "South Office"));
        assertNotNull(row(again, "Forklift Operator", "Pending", "North Warehouse"));
    }

    @Test
    public void callAndTextTheWorker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RequesterJobDetailsActivity details = open(RequesterHomeTest.showSessions(), "Front Desk", "Active");
        AppDriver.settle();
        Intent call = contact(details, 0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0103", call.getDataString());
        Intent text = contact(details, 1);
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("sms:555-0103", text.getDataString());
    }

    /** Contact, then the popup's item (0 call, 1 text); returns the intent the screen started. */
    static Intent contact(Activity details, int item) {
        details.findViewById(R.id.interpreter_hired_contact).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        Intent started = shadowOf(details).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** The overlay and whether cancel is offered follow the request's status. */
    @Test
    public void overlayAndCancelFollowTheStatus() {
        MainActivity home = RequesterHomeTest.showSessions();

        RequesterJobDetailsActivity open = open(home, "Warehouse Associate", "Open");
        assertNull(overlay(open));
        assertEquals(View.VISIBLE, cancelVisibility(open));
        open.finish();

        RequesterJobDetailsActivity pending = open(home, "Forklift Operator", "Pending", "North Warehouse");
        assertTrue(overlay(pending) instanceof AwaitingInterpreterOverlay);
        assertEquals(View.VISIBLE, cancelVisibility(pending));
        pending.finish();

        RequesterJobDetailsActivity committed = open(home, "Warehouse Associate", "Committed", "South Office");
        assertTrue(overlay(committed) instanceof InterpreterHiredOverlay);
        assertEquals(View.VISIBLE, cancelVisibility(committed));
        assertEquals(View.GONE, committed.findViewById(R.id.interpreter_hired_review_button).getVisibility());
        committed.finish();

        // Once the worker is on site, or done, cancel is no longer offered.
        RequesterJobDetailsActivity active = open(home, "Front Desk", "Active");
        assertTrue(overlay(active) instanceof InterpreterHiredOverlay);
        assertEquals(View.GONE, cancelVisibility(active));
        assertEquals(View.VISIBLE, active.findViewById(R.id.interpreter_hired_has_arrived_text).getVisibility());
        active.finish();

        RequesterJobDetailsActivity completed = open(home, "Forklift Operator", "Completed");
        assertTrue(overlay(completed) instanceof InterpreterHiredOverlay);
        assertEquals(View.GONE, cancelVisibility(completed));
        assertEquals(View.VISIBLE, completed.findViewById(R.id.interpreter_hired_review_button).getVisibility());
    }

    /** Time worked is the span less the break, also when that is 12 hours or more. */
    @Test
    public void timeWorkedOfTwelveHoursOrMoreLessTheBreak() {
        MainActivity home = RequesterHomeTest.signIn();
        View page = TimesheetsTest.verifyPage(home);
        TimesheetsTest.chooseOrder(page, "Forklift Operator");
        RecyclerView shifts = page.findViewById(R.id.list_shifts);
        shifts.getChildAt(0).performClick();
        MainVerifyDetailsActivity details = (MainVerifyDetailsActivity) AppDriver.follow(home);

        // 09:05 to 22:35 is 13 h 30 min; less a 1 h 15 min break, 12 h 15 min.
        TimesheetsTest.setCheckOut(details, 22, 35);
        details.findViewById(R.id.container_break).performClick();
        AlertDialog breakPicker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = breakPicker.findViewById(R.id.break_time_picker);
        picker.setHour(1);
        picker.setMinute(15);
        breakPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 hrs : 15 mins", TimesheetsTest.text(details.findViewById(R.id.container_time_worked), R.id.tv_cell_value));
        assertEquals(735, (int) details.getTimeSheetRequest().getRequestTotalTime());
    }
}
