package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velvotia.vertical.provider.ProviderJobTest.read;
import static com.velvotia.vertical.provider.ProviderJobTest.open;
import static com.velvotia.vertical.provider.ProviderJobTest.clickDialogButton;
import static com.velvotia.vertical.provider.ProviderJobTest.deviceAt;
import static com.velvotia.vertical.provider.ProviderJobTest.clickCheckIn;
import static com.velvotia.vertical.provider.ProviderJobTest.findEditText;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.ProviderCheckoutService;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderReceiptActivity;
import com.velvotia.vertical.provider.activity.ProviderReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Automatic checkout, receipt, the other cancel paths of a shift, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProviderJobEndTest {

    @Before
    public void signIn() throws Exception {
        AppDriver.startServers();
        AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    private static int status(int requestId) {
        try {
            return read(requestId).getStatusType();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String shownStatus(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status_view_status)).getText().toString();
    }

    /**
     * Checks out and leaves the review with five seconds of its countdown left; returns the start of
     * ProviderCheckoutService that the app asks for.
     */
    static Intent leaveReviewForCheckout(ProviderJobDetailsActivity details) {
        clickCheckIn(details);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent asked = shadowOf(details).getNextStartedActivity();
        ActivityController<ProviderReviewActivity> review = Robolectric.buildActivity(ProviderReviewActivity.class, asked).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(595));
        review.pause();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ProviderCheckoutService.class.getName()));
        return started;
    }

    // The provider leaves the review with five seconds of the countdown left; the app hands the
    // checkout to ProviderCheckoutService, which completes the job after those seconds.
    @Test
    public void leavingTheReviewChecksOutAutomatically() throws Exception {
        deviceAt(30.2800, -97.7300);
        ProviderJobDetailsActivity details = open(111);
        clickCheckIn(details);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, status(111));
        Intent started = leaveReviewForCheckout(details);
        int timeLeft = started.getIntExtra("time_left", -1);
        assertTrue("time_left " + timeLeft, timeLeft > 0 && timeLeft <= 5);
        // Checked in just now; the check-in is kept to the minute, so a minute may have turned since.
        int timeWorked = started.getIntExtra("time_worked", -1);
        assertTrue("time_worked " + timeWorked, timeWorked == 0 || timeWorked == 1);
        Robolectric.buildService(ProviderCheckoutService.class, started).create().startCommand(0, 1);
        AppDriver.settleUntil(() -> status(111) == 5);
        assertEquals(5, status(111));
        AppDriver.settleUntil(() -> !ProviderCheckoutService.isCheckOutServiceRunning);
        assertFalse(ProviderCheckoutService.isCheckOutServiceRunning);
        assertEquals(read(111).getStatusTitle(), shownStatus(open(111)));
    }

    // A finished job's details open its receipt, which shows the job as the server has it.
    @Test
    public void finishedJobShowsItsReceipt() throws Exception {
        ProviderJobDetailsActivity details = open(105);
        View receiptButton = details.findViewById(R.id.status_view_button);
        assertEquals(View.VISIBLE, receiptButton.getVisibility());
        receiptButton.performClick();
        Activity receipt = AppDriver.follow(details);
        assertEquals(ProviderReceiptActivity.class, receipt.getClass());
        Request finished = read(105);
        List<String> shown = AppDriver.texts(receipt);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Complete", "Warehouse Associate",
                finished.getRequestDateString(), finished.getRequestTime(), finished.getDurationString())));
    }

    // Replace me: a bundled shift four days out is in the REQUEUE window; "all shifts" requeues
    // the whole job order: both shifts are offered to providers again (8), and the details show it.
    @Test
    public void replaceMeRequeuesTheBundledOrder() throws Exception {
        ProviderJobDetailsActivity details = open(121);
        details.findViewById(R.id.status_view_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settleUntil(() -> status(122) == 8);
        assertEquals(8, status(121));
        assertEquals(8, status(122));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertEquals(details.getString(R.string.apply_screen_title), shownStatus(open(122)));
    }

    // Replace me for a job that isn't bundled: "this shift" requeues that shift alone, "all shifts" the rest of
    // this job's shifts.
    @Test
    public void replaceMeRequeuesOneShiftOrTheWholeJob() throws Exception {
        ProviderJobDetailsActivity details = open(128);
        details.findViewById(R.id.status_view_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.settleUntil(details::isFinishing);
        assertTrue(details.isFinishing()); // the shift is given up and no longer offered to its worker
        assertEquals(2, status(129));
        ProviderJobDetailsActivity other = open(129);
        other.findViewById(R.id.status_view_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settleUntil(() -> status(129) == 8);
        assertEquals(8, status(129));
    }

    // Cancel all: tomorrow's shift is in the CANCEL window; "cancel all" with the required
    // comment cancels every shift of the job, including the later one.
    @Test
    public void cancelAllShiftsOfTheJob() throws Exception {
        ProviderJobDetailsActivity details = open(123);
        details.findViewById(R.id.status_view_button).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        AppDriver.settleUntil(() -> ShadowDialog.getLatestDialog() != choice);
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(comment.getWindow().getDecorView()).setText("Moving away");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settleUntil(details::isFinishing);
        assertTrue(details.isFinishing());
        assertEquals(7, status(123));
        assertEquals(7, status(124));
        assertEquals(details.getString(R.string.provider_job_status_cancelled), shownStatus(open(124)));
    }

    // Status rule: a committed shift that already started is past every change window; the app
    // says so and the shift stays committed.
    @Test
    public void startedShiftCannotBeChanged() throws Exception {
        ProviderJobDetailsActivity details = open(112);
        details.findViewById(R.id.status_view_button).performClick();
        AppDriver.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(details.getString(R.string.change_none_message), message.getText().toString());
        assertEquals(2, status(112));
    }

    // Check-in rule: in range but more than the config's check-in buffer before the start, the
    // check-in is refused with the time left, and the shift stays committed.
    @Test
    public void checkInLongBeforeTheStartIsRefused() throws Exception {
        deviceAt(30.2800, -97.7300);
        ProviderJobDetailsActivity details = open(125);
        Dialog before = ShadowDialog.getLatestDialog();
        clickCheckIn(details);
        AppDriver.settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Your shift starts in"));
        assertEquals(2, status(125));
    }

    // Break rule: while the provider is on a break the check-out button is disabled; it comes back
    // when the break ends.
    @Test
    public void checkOutIsDisabledWhileOnBreak() throws Exception {
        deviceAt(30.2800, -97.7300);
        ProviderJobDetailsActivity details = open(126);
        clickCheckIn(details);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, status(126));
        View checkOut = ((ViewGroup) details.findViewById(R.id.provider_job_details_bottom_bar)).getChildAt(0);
        assertTrue(checkOut.isEnabled());
        TextView pause = details.findViewById(R.id.btn_pause);
        String goOnBreak = pause.getText().toString();
        pause.performClick();
        AppDriver.settleUntil(() -> !pause.getText().toString().equals(goOnBreak));
        assertFalse(checkOut.isEnabled());
        pause.performClick();
        AppDriver.settleUntil(() -> pause.getText().toString().equals(goOnBreak));
        assertTrue(checkOut.isEnabled());
    }

}
