package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelMultiListActivity;
import com.velvotia.serveturelibrary.requester.activity.RequesterPickListActivity;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** Offering a new job order to workers picked from a pool, the sessions list kept up to date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RequesterMoreTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void workerPickedFromAPoolIsOfferedTheNewShifts() {
        MainActivity home = RequesterHomeTest.showSessions();
        RecyclerView sessions = home.findViewById(R.id.rv_sessions);
        int pending = NewRequestTest.rowsWith(sessions, "Forklift Operator", "Pending");

        ViewPager pager = NewRequestTest.openNewOrder(home);
        View form = NewRequestTest.formPage(pager, 0);
        Spinner templates = form.findViewById(R.id.spinner_job_templates);
        templates.setSelection(1);
        AppDriver.settle();
        NewRequestTest.pickRange(form, LocalDate.now().plusDays(1), LocalDate.now().plusDays(1));
        NewRequestTest.clickRow(form, "Select Workers");
        Activity pickList = AppDriver.follow(home);
        assertEquals(RequesterPickListActivity.class, pickList.getClass());
        Spinner pools = pickList.findViewById(R.id.spinner_pools);
        pools.setSelection(1);
        AppDriver.settle();
        assertEquals("Forklift Certified", pools.getSelectedItem());
        RecyclerView workers = pickList.findViewById(R.id.rv_requester_list);
        List<String> members = RequesterHomeTest.texts(workers);
        assertTrue(members.contains("Jordan Worker"));
        assertFalse(members.contains("Alex Provider"));
        workers.getChildAt(0).findViewById(R.id.iv_checkbox).performClick();
        AppDriver.settle();
        assertEquals(View.VISIBLE, pickList.findViewById(R.id.rl_select_container).getVisibility());
        pickList.findViewById(R.id.btn_select_users).performClick();
        assertTrue(pickList.isFinishing());
        NewRequestTest.returnResult(home, pickList);

        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(RequesterHomeTest.texts(done.getWindow().getDecorView()).contains("Your job order has been submitted."));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // A later sign-in reads the offered shifts: pending, as offers to picked workers are.
        MainActivity again = RequesterHomeTest.showSessions();
        RecyclerView now = again.findViewById(R.id.rv_sessions);
        assertTrue(RequesterHomeTest.texts(now).toString(), NewRequestTest.rowsWith(now, "Forklift Operator", "Pending") > pending);
    }

    @Test
    public void postedRequestJoinsTheSessionsAndLeavesWhenItsJobOrderIsCancelled() {
        MainActivity home = RequesterHomeTest.showSessions();
        RecyclerView sessions = home.findViewById(R.id.rv_sessions);
        int before = NewRequestTest.rowsWith(sessions, "Front Desk", "South Office", "Open");
        View form = NewRequestTest.scheduleForm(home);
        NewRequestTest.choose(home, form, "Position", "Front Desk");
        NewRequestTest.choose(home, form, "Location", "South Office");
        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();
        // The created event adds the row to the list already loaded.
        assertEquals(before + 1, NewRequestTest.rowsWith(sessions, "Front Desk", "South Office", "Open"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(RequesterJobDetailsActivity.class, details.getClass());
        details.findViewById(R.id.status_view_button).performClick();
        AppDriver.settle();
        AlertDialog reason = RequestDetailsTest.latestDialog();
        RequestDetailsTest.editTextIn(reason.getWindow().getDecorView()).setText("Plans changed");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Cancel every shift of the job order.
        RequestDetailsTest.latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertTrue(details.isFinishing());
        assertEquals(before, NewRequestTest.rowsWith(sessions, "Front Desk", "South Office", "Open"));
    }

    /** Clicks the row of a list whose texts include one ending in the text (multi-level rows are indented). */
    static void tap(RecyclerView rows, String text, boolean touch) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (String shown : RequesterHomeTest.texts(rows.getChildAt(i))) {
                if (shown.trim().equals(text)) {
                    if (touch) {
                        // A finger tap: the tree opens its groups on touch, not on click.
                        View row = rows.getChildAt(i);
                        float x = row.getX() + row.getWidth() / 2f;
                        float y = row.getY() + row.getHeight() / 2f;
                        long now = SystemClock.uptimeMillis();
                        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    } else {
                        rows.getChildAt(i).performClick();
                    }
                    AppDriver.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + RequesterHomeTest.texts(rows));
    }

    @Test
    public void equipmentPickedFromTheMultiLevelListReturnsIntoTheOptions() {
        MainActivity home = RequesterHomeTest.signIn();
        View form = NewRequestTest.scheduleForm(home);
        NewRequestTest.choose(home, form, "Position", "Forklift Operator");
        NewRequestTest.choose(home, form, "Location", "North Warehouse");
        RecyclerView rows = form.findViewById(R.id.request_interpreter_overview_recycler);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity advanced = AppDriver.follow(home);
        RecyclerView options = advanced.findViewById(R.id.advanced_options_recycler);
        tap(options, "Equipment", false);
        Activity levels = AppDriver.follow(advanced);
        assertEquals(DynamicMultiLevelMultiListActivity.class, levels.getClass());
        RecyclerView tree = levels.findViewById(R.id.rv_multi_list);
        // Only the top level shows until a group is opened.
        assertFalse(RequesterHomeTest.texts(tree).toString().contains("Reach truck"));
        tap(tree, "Forklift", true);
        tap(tree, "Reach truck", true);
        levels.findViewById(R.id.submit).performClick();
        Intent asked = shadowOf(advanced).getNextStartedActivityForResult().intent;
        shadowOf(advanced).receiveResult(asked, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
        AppDriver.settle();
        assertTrue(RequesterHomeTest.texts(options).toString(), RequesterHomeTest.texts(options).toString().contains("Reach truck"));
    }
}
