package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvotia.serveturelibrary.requester.activity.AdvancedOptionsActivity;
import com.velvotia.serveturelibrary.requester.activity.RequesterPickListActivity;
import com.velvotia.serveturelibrary.requester.activity.SingleListActivity;
import com.velvotia.serveturelibrary.requester.activity.WorkerProfileActivity;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.requester.activity.MainActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/** New request from the jobs tab, its pickers and picking workers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewRequestTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Scrolls through the list and counts the rows showing all of the texts. */
    static int rowsWith(RecyclerView list, String... texts) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.settle();
            if (RequesterHomeTest.texts(list.findViewHolderForAdapterPosition(i).itemView).containsAll(Arrays.asList(texts))) {
                count++;
            }
        }
        return count;
    }

    /** Opens the new-order form from the jobs tab and returns its request pager. */
    static ViewPager openNewOrder(MainActivity home) {
        View jobs = home.getPagerAdapter().getMainJobsFragment().requireView();
        jobs.findViewById(R.id.newOrder).performClick();
        AppDriver.settle();
        return jobs.findViewById(R.id.vp_main_request);
    }

    static View formPage(ViewPager pager, int position) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.requireView();
    }

    @Test
    public void schedulingAJobOrderAddsItToTheReports() {
        MainActivity home = RequesterHomeTest.signIn();
        RecyclerView reports = home.getPagerAdapter().getMainJobsFragment().requireView().findViewById(R.id.list);
        int forkliftOrders = rowsWith(reports, "Forklift Operator", "Open");

        ViewPager pager = openNewOrder(home);
        View form = formPage(pager, 0);
        Spinner templates = form.findViewById(R.id.spinner_job_templates);
        assertEquals(View.VISIBLE, templates.getVisibility());
        templates.setSelection(1);
        AppDriver.settle();
        assertEquals("Forklift Operator", templates.getSelectedItem());
        LocalDate first = LocalDate.now().plusDays(1);
        pickRange(form, first, first.plusDays(2));
        assertEquals("Submit", ((TextView) form.findViewById(R.id.ri_overview_submit)).getText().toString());
        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(RequesterHomeTest.texts(done.getWindow().getDecorView()).contains("Your job order has been submitted."));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.contentContainer).getVisibility());
        assertEquals(forkliftOrders + 1, rowsWith(reports, "Forklift Operator", "Open"));
        // The stand-in made the order's shifts on the picked days: its report spans them.
        DateTimeFormatter shortDate = DateTimeFormatter.ofPattern("M/d/yy");
        assertEquals(1, rowsWith(reports, "Forklift Operator", first.format(shortDate) + " - " + first.plusDays(2).format(shortDate)));
    }

    /** Through the Date Range row, expanded, picks a job order's first and last day; its start time is set to noon. */
    static void pickRange(View form, LocalDate first, LocalDate last) {
        clickRow(form, "Date Range");
        AppDriver.settle();
        pickDate(form, R.id.overview_row_start_date, first);
        pickDate(form, R.id.overview_row_end_date, last);
        clickRow(form, "Start Time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    static void pickDate(View form, int row, LocalDate day) {
        form.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** The form row showing a text, clicked. */
    static void clickRow(View form, String text) {
        RecyclerView rows = form.findViewById(R.id.request_interpreter_overview_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (RequesterHomeTest.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + RequesterHomeTest.texts(rows));
    }

    /** Clicks the picker row showing a text. */
    static void pick(Activity picker, int listId, String text) {
        RecyclerView rows = picker.findViewById(listId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (RequesterHomeTest.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + RequesterHomeTest.texts(rows));
    }

    /** Hands a finished picker's result back to the home screen that asked for it. */
    static void returnResult(MainActivity home, Activity picker) {
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle();
    }

    /** The form row showing a text, clicked, its picker's row showing the choice clicked and the result handed back. */
    static void choose(MainActivity home, View form, String row, String choice) {
        clickRow(form, row);
        Activity picker = AppDriver.follow(home);
        pick(picker, R.id.recycler_with_ab, choice);
        returnResult(home, picker);
    }

    static View scheduleForm(MainActivity home) {
        ViewPager pager = openNewOrder(home);
        TabLayout tabs = home.findViewById(R.id.tl_main_request);
        tabs.getTabAt(1).select();
        AppDriver.settle();
        return formPage(pager, 1);
    }

    @Test
    public void positionPickerReturnsItsChoiceIntoTheForm() {
        MainActivity home = RequesterHomeTest.signIn();
        View form = scheduleForm(home);
        assertFalse(RequesterHomeTest.texts(form).contains("Forklift Operator"));
        clickRow(form, "Position");
        Activity picker = AppDriver.follow(home);
        assertEquals(SingleListActivity.class, picker.getClass());
        pick(picker, R.id.recycler_with_ab, "Forklift Operator");
        assertTrue(picker.isFinishing());
        returnResult(home, picker);
        assertTrue(RequesterHomeTest.texts(form).contains("Forklift Operator"));
    }

    @Test
    public void scheduledRequestWithoutLocationIsRefused() {
        MainActivity home = RequesterHomeTest.signIn();
        View form = scheduleForm(home);
        choose(home, form, "Position", "Front Desk");
        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();
        Dialog refused = ShadowDialog.getLatestDialog();
        List<String> shown = RequesterHomeTest.texts(refused.getWindow().getDecorView());
        assertTrue(shown.contains("Location is empty!"));
    }

    @Test
    public void scheduledRequestIsPostedAndItsDetailsOpen() {
        MainActivity home = RequesterHomeTest.signIn();
        View form = scheduleForm(home);
        choose(home, form, "Position", "Front Desk");
        choose(home, form, "Location", "South Office");
        // The last row opens the optional attributes.
        RecyclerView rows = form.findViewById(R.id.request_interpreter_overview_recycler);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity advanced = AppDriver.follow(home);
        assertEquals(AdvancedOptionsActivity.class, advanced.getClass());
        EditText instructions = RequestDetailsTest.editTextIn(advanced.findViewById(R.id.advanced_options_recycler));
        instructions.requestFocus();
        instructions.setText("Use the side door");
        advanced.onBackPressed();
        returnResult(home, advanced);
        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(RequesterHomeTest.texts(done.getWindow().getDecorView()).contains("1 shifts posted"));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(RequesterJobDetailsActivity.class, details.getClass());
        Request posted = details.getIntent().getParcelableExtra("request");
        assertEquals("Front Desk", posted.getJobPosition());
        assertEquals("South Office", posted.getLocation());
        assertEquals("Use the side door", posted.getSpecialInstructions());
    }

    @Test
    public void pickingWorkersListsPoolMembersAndOpensAProfile() {
        MainActivity home = RequesterHomeTest.signIn();
        View form = formPage(openNewOrder(home), 0);
        clickRow(form, "Select Workers");
        Activity pickList = AppDriver.follow(home);
        assertEquals(RequesterPickListActivity.class, pickList.getClass());
        Spinner pools = pickList.findViewById(R.id.spinner_pools);
        // The requester's enterprise pool first, then the marketplace pool; the first one's members are listed.
        assertEquals(2, pools.getAdapter().getCount());
        assertEquals("Preferred Workers", pools.getSelectedItem());
        List<String> members = RequesterHomeTest.texts(pickList.findViewById(R.id.rv_requester_list));
        assertTrue(members.contains("Alex Provider"));
        pick(pickList, R.id.rv_requester_list, "Jordan Worker");
        Activity profile = AppDriver.follow(pickList);
        assertEquals(WorkerProfileActivity.class, profile.getClass());
        List<String> shown = AppDriver.texts(profile);
        assertTrue(shown.contains("Jordan Worker"));
        assertTrue(shown.contains("jordan.worker@example.com"));
        assertTrue(shown.contains("Forklift Operator"));
    }
}
