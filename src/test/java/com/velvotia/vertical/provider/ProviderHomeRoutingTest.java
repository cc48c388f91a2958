package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.presenter.IProviderAvailableSessionsSortFilterScreen.SortOption;
import com.velvotia.serveturelibrary.provider.view.calendar.SessionsCalendarView;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.JobAcceptanceActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.fragment.ProviderSessionsFragment;
import com.velvotia.vertical.push.NotificationFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Provider home: the welcome screen, push routing, a pushed bundled job, "Complete forms" and the sessions calendar. */
@RunWith(RobolectricTestRunner.class)
public class ProviderHomeRoutingTest {

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
    }

    // A first login shows the welcome fields over the home, within a phone's screen; a malformed phone is
    // refused, good values are saved.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void welcomeOnFirstLoginSavesItsFieldsThroughSetProfileInfo() throws Exception {
        ProviderMainActivity home = (ProviderMainActivity) AppDriver.signIn("casey.newhire@example.com", "newhire-pass");
        View welcome = home.findViewById(R.id.view_welcome_screen);
        AppDriver.settleUntil(() -> welcome.getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(home).contains("Welcome aboard"));
        assertTrue(AppDriver.texts(home).contains("Tell us how to reach you."));
        AppDriver.settle();
        assertTrue(ProviderHomeTest.onScreen(field(home, "Mobile phone")));
        assertTrue(ProviderHomeTest.onScreen(field(home, "Address")));
        assertTrue(ProviderHomeTest.onScreen(home.findViewById(R.id.btn_confirm)));

        field(home, "Address").setText("12 Harbor Rd");
        field(home, "Mobile phone").setText("12");
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.btn_confirm).performClick();
        AppDriver.settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid phone number.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals("", profile(home, "mobile_phone"));

        field(home, "Mobile phone").setText("555-0177");
        home.findViewById(R.id.btn_confirm).performClick();
        AppDriver.settleUntil(() -> welcome.getVisibility() == View.GONE);
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals("555-0177", profile(home, "mobile_phone"));
        assertEquals("12 Harbor Rd", profile(home, "address_line_1"));
        assertFalse(UserAuth.getUserResponse(home).isFirstLogin());
    }

    // A provider whose EmployStream applicant has no forms to sign never sees "Complete forms", nor a failure.
    @Test
    public void completeFormsStaysHiddenWithoutFormsToSign() {
        Activity home = AppDriver.signIn("casey.newhire@example.com", "newhire-pass");
        AppDriver.settle();
        assertEquals(View.GONE, home.findViewById(R.id.btn_complete_forms).getVisibility());
        assertFalse(ShadowToast.showedToast("ApplicantId receive failed"));
        assertFalse(ShadowToast.showedToast("Workflow receive failed"));
    }

    // A pushed bundled job's acceptance spans the bundle, from its first shift's date to its last one's.
    @Test
    public void bundledJobSpansItsFirstToLastShift() {
        Activity signedIn = AppDriver.signIn("jordan.worker@example.com", "worker-pass");
        ProviderMainActivity home = (ProviderMainActivity) AppDriver.launch(push(signedIn, "request_id", "113", "job_id", "2", "job_instance", "4", "action", "NEWJOB"));
        Activity accept = AppDriver.launch(started(home));
        assertEquals(JobAcceptanceActivity.class, accept.getClass());
        String[] range = ((TextView) accept.findViewById(R.id.tv_date_range)).getText().toString().split(" - ");
        assertNotEquals(range[0], range[1]);
        int dataWidth = accept.findViewById(R.id.job_acceptance_general_data).getWidth();
        assertTrue(dataWidth > 0 && accept.findViewById(R.id.tv_date_range).getWidth() == dataWidth); // the job's data takes the width
    }

    // A staff worker starts on My sessions; push taps open what they name (a new job, a partner alert's
    // link, a request's details); pushes naming no screen pick the tab.
    @Test
    public void pushTapsOpenTheScreenTheyNameOrPickTheTab() {
        ProviderMainActivity signedIn = (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
        Intent staff = new Intent(signedIn, ProviderMainActivity.class).putExtra("user_status", 1).putExtra("is_staff_worker", true);
        ActivityController<ProviderMainActivity> controller = Robolectric.buildActivity(ProviderMainActivity.class, staff).setup();
        ProviderMainActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.main_view_pager);
        AppDriver.settle();
        assertEquals(1, pager.getCurrentItem());

        controller.newIntent(push(home, "request_id", "110", "job_id", "1", "job_instance", "4", "action", "NEWJOB"));
        Intent job = started(home);
        assertEquals(JobAcceptanceActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(110, job.getIntExtra("id_from_notification", 0));
        assertEquals(4, job.getIntExtra("job_instance", 0));
        controller.newIntent(push(home, "action", "PARTNERALERT", "action_url", "https://partner.example.com/offer"));
        Intent link = started(home);
        assertEquals(FlyoverWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://partner.example.com/offer", link.getStringExtra("action_url"));
        controller.newIntent(push(home, "request_id", "103"));
        Intent details = started(home);
        assertEquals(ProviderJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(103, details.getIntExtra("id_from_notification", 0));

        controller.newIntent(push(home, "interest_flag", "true", "action", "REMOVEINTEREST"));
        AppDriver.settle();
        assertEquals(0, pager.getCurrentItem());
        controller.newIntent(push(home, "title", "Hello"));
        assertEquals(1, pager.getCurrentItem());
        controller.newIntent(push(home, "action", "SHIFTUPDATE"));
        assertEquals(0, pager.getCurrentItem());
        assertNull(started(home));
    }

    // The toggle hides and shows the month; a session's day scrolls the list to it, and its row opens its details.
    @Test
    public void calendarShowsSessionsOnTheirDaysAndOpensOne() {
        ProviderMainActivity home = (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
        ((ViewPager) home.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        AppDriver.settle();
        View page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProviderSessionsFragment) {
                page = f.getChildFragmentManager().findFragmentById(R.id.sessions_calendar_fragment).getView();
            }
        }
        SessionsCalendarView month = page.findViewById(R.id.calendar_view);
        assertEquals(View.VISIBLE, month.getVisibility());
        Toolbar toolbar = home.findViewById(io.intercom.android.R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.provider_calendar_switcher).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.provider_calendar_switcher, 0);
        AppDriver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, month.getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.provider_calendar_switcher, 0);
        AppDriver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, month.getVisibility());
        layout(page);

        // The stand-in's yesterday (UTC) holds the provider's sessions from 08:00; the local day of its 09:00 is
        // where they show. Bring its month up if the calendar shows another.
        LocalDate day = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay().minusDays(1).plusHours(9).withZone(DateTimeZone.getDefault()).toLocalDate();
        if (!new SimpleDateFormat("MMMM yyyy").format(day.toDate()).contentEquals(((TextView) month.findViewById(R.id.calendar_month_year)).getText())) {
            month.findViewById(R.id.calendar_month_left).performClick();
            AppDriver.settle();
            layout(page);
        }
        tap(month, day.withDayOfMonth(1).getDayOfWeek() % 7 + day.getDayOfMonth() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        layout(page);

        RecyclerView list = page.findViewById(R.id.recyclerView);
        int header = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        list.findViewHolderForAdapterPosition(header + 1).itemView.performClick();
        Intent opened = started(home);
        assertEquals(ProviderJobDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(day, ((Request) opened.getParcelableExtra("request")).getLocalRequestDateTime().toLocalDate());
    }

    // Rule: a tap on a greyed day of the next month picks that day, also from a six-row month's last row.
    @Test
    public void tapOnTheNextMonthsDayInTheLastRowPicksThatDay() {
        SessionsCalendarView month = new SessionsCalendarView(RuntimeEnvironment.getApplication());
        LocalDate[] picked = new LocalDate[1];
        month.setEventListener((d, m, y) -> picked[0] = new LocalDate(y, m, d));
        month.setSelectedDay(new DateTime(2026, 5, 15, 12, 0)); // May 2026 starts on a Friday: six rows, the last ends with June 1-6
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        month.layout(0, 0, 700, month.getMeasuredHeight());
        tap(month, 5 * 7 + 2);
        assertEquals(new LocalDate(2026, 6, 2), picked[0]);
        assertEquals("June 2026", ((TextView) month.findViewById(R.id.calendar_month_year)).getText().toString());
    }

    // Rule: the sort order is kept per account; another provider signing in on the device starts from the default.
    @Test
    public void sortOrderIsKeptPerAccount() {
        ProviderMainActivity alex = (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
        AppDriver.settleUntil(() -> SessionManager.getInstance().getCurrentUser() != null);
        SessionManager.getInstance().setSortOption(SortOption.SORT_BY_DATE);
        UserAuth.signOut(alex);
        signInAndLoad("jordan.worker@example.com", "worker-pass");
        assertNotEquals(SortOption.SORT_BY_DATE, SessionManager.getInstance().getSortOption());
        UserAuth.signOut(RuntimeEnvironment.getApplication());
        signInAndLoad("alex.provider@example.com", "provider-pass");
        assertEquals(SortOption.SORT_BY_DATE, SessionManager.getInstance().getSortOption());
    }

    private static void signInAndLoad(String user, String pass) {
        AppDriver.signIn(user, pass);
        AppDriver.settleUntil(() -> SessionManager.getInstance().getCurrentUser() != null
                && user.equals(SessionManager.getInstance().getCurrentUser().getEmailAddress()));
    }

    /** Taps the month grid's cell (row * 7 + weekday from Sunday), as a finger would. */
    private static void tap(SessionsCalendarView month, int cell) {
        View grid = month.getChildAt(1);
        int width = grid.getWidth() / 7;
        float x = (cell % 7) * width + width / 2f;
        float y = 13 * grid.getResources().getDisplayMetrics().density + (cell / 7) * (int) (width * 0.65) + width * 0.3f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The intent a tap on a push with this data opens, as the app builds it. */
    private static Intent push(android.content.Context context, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return NotificationFactory.createIntent(data, context);
    }

    /** The next screen of the app the activity started (the system's permission prompt is skipped). */
    private static Intent started(ProviderMainActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(home).getNextStartedActivity();
        }
        return next;
    }

    private static void layout(View page) {
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
    }

    /** The edit box of the welcome field with this label. */
    private static EditText field(ProviderMainActivity home, String label) {
        ViewGroup fields = home.getSupportFragmentManager().findFragmentById(R.id.dynamic_fragment).getView().findViewById(R.id.dynamic_linear);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (label.contentEquals(((TextView) fields.getChildAt(i).findViewById(R.id.dynamic_field_name)).getText())) {
                return fields.getChildAt(i).findViewById(R.id.dynamic_edit_text);
            }
        }
        return null;
    }

    /** The value the server now holds for the signed-in user's profile field. */
    private static String profile(ProviderMainActivity home, String name) throws Exception {
        for (ProfileInfo info : Server.getInstance().getProfileInfo(UserAuth.getAuthToken(home), new HashMap<>()).execute().body().getProfileInfo()) {
            if (name.equals(info.getName())) {
                return info.getData().getAsString();
            }
        }
        return null;
    }
}
