package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.requester.activity.MainActivity;
import com.velvotia.vertical.requester.activity.MainVerifyDetailsActivity;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/** Review and verify shifts, edit and verify one timesheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimesheetsTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
        // The stand-in's times are UTC and the screens show them in the device zone; fix the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    static View verifyPage(MainActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
        return home.getPagerAdapter().getMainVerifyFragment().requireView();
    }

    /** Opens the job-order chooser and picks the row showing the text. */
    static void chooseOrder(View page, String shown) {
        page.findViewById(R.id.tv_selection).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = chooser.findViewById(R.id.list_choice_alert);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (RequesterHomeTest.texts(choices.getChildAt(i)).toString().contains(shown)) {
                choices.getChildAt(i).performClick();
            }
        }
        AppDriver.settle();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void verifyAllThenUnverifyOne() {
        MainActivity home = RequesterHomeTest.signIn();
        View page = verifyPage(home);
        assertTrue(text(page, R.id.tv_selection).startsWith("Front Desk"));
        chooseOrder(page, "Warehouse Associate");
        RecyclerView shifts = page.findViewById(R.id.list_shifts);
        assertEquals(1, shifts.getChildCount());
        assertTrue(RequesterHomeTest.texts(shifts.getChildAt(0)).containsAll(Arrays.asList("Alex Provider", "Completed")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_verify_all).getVisibility());

        page.findViewById(R.id.btn_verify_all).performClick();
        confirm();
        // Reloaded by job order: both of its shifts, both verified.
        assertEquals(2, shifts.getChildCount());
        assertEquals("2", text(page, R.id.tv_verified));
        assertEquals("2", text(page, R.id.tv_unverified));
        assertEquals(View.GONE, page.findViewById(R.id.btn_verify_all).getVisibility());

        shifts.getChildAt(0).findViewById(R.id.tv_unverify).performClick();
        confirm();
        assertEquals("1", text(page, R.id.tv_verified));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_verify_all).getVisibility());
    }

    @Test
    public void editOneTimesheetRefusesEndBeforeStart() {
        MainActivity home = RequesterHomeTest.signIn();
        View page = verifyPage(home);
        chooseOrder(page, "Forklift Operator");
        RecyclerView shifts = page.findViewById(R.id.list_shifts);
        assertEquals(1, shifts.getChildCount());
        shifts.getChildAt(0).performClick();
        Activity opened = AppDriver.follow(home);
        assertEquals(MainVerifyDetailsActivity.class, opened.getClass());
        MainVerifyDetailsActivity details = (MainVerifyDetailsActivity) opened;

        // Check-out at 08:00, before the 09:05 check-in: the server refuses it.
        setCheckOut(details, 8, 0);
        details.findViewById(R.id.btn_verify).performClick();
        AppDriver.settle();
        assertFalse(details.isFinishing());
        assertEquals("Bad Request", ShadowToast.getTextOfLatestToast());

        // 09:05 to 17:35 less a 1 h 15 min break is 7 h 15 min.
        setCheckOut(details, 17, 35);
        details.findViewById(R.id.container_break).performClick();
        AlertDialog breakPicker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = breakPicker.findViewById(R.id.break_time_picker);
        picker.setHour(1);
        picker.setMinute(15);
        breakPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 hrs : 15 mins", text(details.findViewById(R.id.container_time_worked), R.id.tv_cell_value));
        details.findViewById(R.id.btn_verify).performClick();
        AppDriver.settle();
        assertTrue(details.isFinishing());

        // Verified, the order leaves the choices of a fresh read.
        View again = verifyPage(RequesterHomeTest.signIn());
        again.findViewById(R.id.tv_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RequesterHomeTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Forklift Operator"));
    }

    static void setCheckOut(MainVerifyDetailsActivity details, int hour, int minute) {
        details.findViewById(R.id.container_check_out).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
