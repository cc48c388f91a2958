package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Requester home and my sessions, reached by signing in as the seeded requester. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RequesterHomeTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Signs in as the seeded requester through the login screen and returns the screen the app opens. */
    static MainActivity signIn() {
        Activity login = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText("riley.requester@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("requester-pass");
        login.findViewById(R.id.btn_login).performClick();
        Activity home = AppDriver.follow(login);
        assertEquals(MainActivity.class, home.getClass());
        return (MainActivity) home;
    }

    /** The texts of the shown views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static MainActivity showSessions() {
        MainActivity home = signIn();
        // The user looks at the home screen a moment before tapping (the verify page posts a 200 ms load on resume).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        tabs.getTabAt(0).select();
        AppDriver.settle();
        return home;
    }

    @Test
    public void homeShowsTabsAndStatusFilterAppliesToSessions() {
        MainActivity home = showSessions();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, texts(tabs).size());
        View sessions = home.getPagerAdapter().getMainSessionsFragment().requireView();
        List<String> all = texts(sessions);
        assertTrue(all.contains("Committed"));
        assertTrue(all.contains("Completed"));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.requester_toolbar_filter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.requester_toolbar_filter, 0);
        Activity filter = AppDriver.follow(home);
        assertEquals(MultiListActivity.class, filter.getClass());
        RecyclerView rows = filter.findViewById(R.id.recycler_with_ab);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Statuses 1-5 start selected; leave only Completed (5).
        for (int i = 0; i < 4; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        filter.onBackPressed();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.settle();

        List<String> shown = texts(sessions);
        assertTrue(shown.contains("Completed"));
        assertFalse(shown.contains("Committed"));
        assertFalse(shown.contains("Open"));
    }

    @Test
    public void tappingASessionOpensItsDetails() {
        MainActivity home = showSessions();
        View committed = RequestDetailsTest.sessionRow(home, "Warehouse Associate", "Committed", "South Office");
        committed.performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(RequesterJobDetailsActivity.class, details.getClass());
        List<String> shown = AppDriver.texts(details);
        assertTrue(shown.contains("Warehouse Associate"));
        assertTrue(shown.contains("South Office"));
    }
}
