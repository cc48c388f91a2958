package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.JobDetailsActivity;
import com.velvotia.vertical.activity.ProfileActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.activity.ReviewInterpreterActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Request details (cancel with a reason, complete and rate), worker profile, job details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RequestDetailsTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    /**
     * The first row of my sessions showing all the texts, or null. The list opens at the earliest day still ahead,
     * which depends on the hour, so every row is scrolled to.
     */
    static View sessionRow(MainActivity home, String... shown) {
        return row(home.findViewById(R.id.rv_sessions), shown);
    }

    /** The row of the list showing these texts, scrolled to. */
    static View row(RecyclerView rows, String... shown) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && RequesterHomeTest.texts(row.itemView).containsAll(Arrays.asList(shown))) {
                return row.itemView;
            }
        }
        return null;
    }

    static RequesterJobDetailsActivity openSession(String... shown) {
        MainActivity home = RequesterHomeTest.showSessions();
        sessionRow(home, shown).performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(RequesterJobDetailsActivity.class, details.getClass());
        return (RequesterJobDetailsActivity) details;
    }

    static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void cancelOneShiftWithAReason() {
        // The stand-in's shift tomorrow at 13:00 (UTC), on the day it shows here.
        String day = LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(13, 0).atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
        RequesterJobDetailsActivity details = openSession("Warehouse Associate", "Committed", "South Office", day);
        Button cancel = details.findViewById(R.id.status_view_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        AppDriver.settle();

        // The reason is required: OK with a blank reason keeps the dialog open.
        AlertDialog reason = latestDialog();
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(reason.isShowing());
        editTextIn(reason.getWindow().getDecorView()).setText("Site closed for inventory");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // One shift of the job, not all of them.
        AlertDialog which = latestDialog();
        which.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(details.isFinishing());
        AppDriver.follow(details);
        assertTrue(RequesterHomeTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The request was cancelled."));

        MainActivity again = RequesterHomeTest.showSessions();
        // Cancelled requests are outside the default status filter; the other sessions stay.
        assertNull(sessionRow(again, "Warehouse Associate", "South Office", day));
        assertNotNull(sessionRow(again, "Front Desk", "Active"));
    }

    @Test
    public void rateTheWorkerCompletesTheRequest() {
        RequesterJobDetailsActivity details = openSession("Forklift Operator", "Completed");
        Button review = details.findViewById(R.id.interpreter_hired_review_button);
        assertTrue(review.isEnabled());
        review.performClick();
        Activity rate = AppDriver.follow(details);
        assertEquals(ReviewInterpreterActivity.class, rate.getClass());

        // No stars is refused.
        rate.findViewById(R.id.review_interpreter_submit).performClick();
        assertFalse(rate.isFinishing());
        ((android.widget.RatingBar) rate.findViewById(R.id.review_interpreter_rating)).setRating(4);
        rate.findViewById(R.id.review_interpreter_submit).performClick();
        assertTrue(rate.isFinishing());
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        AppDriver.settle();
        assertTrue(details.isFinishing());

        // The server has the requester's completion: the details now show the review as given.
        RequesterJobDetailsActivity reopened = openSession("Forklift Operator", "Completed");
        Button reviewed = reopened.findViewById(R.id.interpreter_hired_review_button);
        assertFalse(reviewed.isEnabled());
    }

    /** The worker's profile from the request details, with the worker's phone behind Contact. */
    @Test
    public void workerProfileFromTheDetails() {
        RequesterJobDetailsActivity details = openSession("Front Desk", "Active");
        details.findViewById(R.id.interpreter_hired_profile).performClick();
        Activity profile = AppDriver.follow(details);
        assertEquals(ProfileActivity.class, profile.getClass());
        List<String> shown = AppDriver.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Jordan Worker", "jordan.worker@example.com", "Contact")));
        profile.findViewById(R.id.profile_contact_button).performClick();
        // Contact offers a call once the profile gave the worker's phone.
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertTrue(RequesterHomeTest.texts(call.getWindow().getDecorView()).toString().contains("Call"));
    }

    /** The job details screen opened from the request details. */
    @Test
    public void jobDetailsFromTheRequestDetails() {
        RequesterJobDetailsActivity details = openSession("Front Desk", "Active");
        details.findViewById(R.id.interpreter_hired_details).performClick();
        Activity job = AppDriver.follow(details);
        assertEquals(JobDetailsActivity.class, job.getClass());
        List<String> shown = AppDriver.texts(job);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Jordan Worker", "Front Desk")));
    }
}
