package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.view.viewholder.AvailableItemViewHolder;
import com.velvotia.serveturelibrary.provider.activity.AvailableSessionsSortFilterActivity;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.adapter.AvailableJobsAdapter;
import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;
import com.velvotia.serveturelibrary.provider.presenter.IProviderAvailableSessionsSortFilterScreen.SortOption;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.JobAcceptanceActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.fragment.ProviderSessionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/** The provider home, signed in as the seeded provider from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ProviderHomeTest {

    private ProviderMainActivity home;

    @Before
    public void signIn() throws Exception {
        AppDriver.startServers();
        Activity select = AppDriver.launch(AppDriver.launcher());
        select.findViewById(R.id.btn_login).performClick();
        Activity login = AppDriver.follow(select);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_username)).setText("alex.provider@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("provider-pass");
        login.findViewById(R.id.btn_login).performClick();
        Activity opened = AppDriver.follow(login);
        assertEquals(ProviderMainActivity.class, opened.getClass());
        home = (ProviderMainActivity) opened;
    }

    private Toolbar toolbar() {
        return home.findViewById(io.intercom.android.R.id.toolbar);
    }

    /** Opens the more menu from the toolbar and returns its view. */
    private View moreMenu() {
        toolbar().getMenu().performIdentifierAction(R.id.provider_toolbar_overflow, 0);
        AppDriver.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list shown on the given main tab. */
    private RecyclerView list(int tab, int id) {
        ((ViewPager) home.findViewById(R.id.main_view_pager)).setCurrentItem(tab);
        AppDriver.settle();
        View page = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (tab == 0 ? fragment instanceof AvailableSessionsFragment : fragment instanceof ProviderSessionsFragment) {
                page = fragment.getView();
            }
        }
        RecyclerView list = page.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Clicks the rows in order until one starts an activity, and returns that intent. */
    private Intent clickFirstRowThatOpens(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void homeShowsAvailableAndSessionsTabsFromTheServer() {
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(AppDriver.texts(home).contains("Shifts"));
        assertTrue(list(0, R.id.recycler).getAdapter().getItemCount() > 0);
        assertFalse(ProviderJobsService.getAllSessions().isEmpty());
    }

    // The Available tab lists jobs open to the provider, none of the provider's own sessions.
    @Test
    public void availableTabListsNoneOfTheProvidersSessions() {
        RecyclerView available = list(0, R.id.recycler);
        assertTrue(available.getChildCount() > 0);
        for (int i = 0; i < available.getChildCount(); i++) {
            available.getChildAt(i).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            Request shown = opened.getParcelableExtra("request");
            for (Request mine : ProviderJobsService.getAllSessions()) {
                assertFalse(shown != null ? shown.getRequestId() == mine.getRequestId() : opened.getIntExtra("job_extra", 0) == mine.getJobId()
                        && opened.getIntExtra("job_instance_id", 0) == mine.getJobInstanceId());
            }
        }
    }

    // On a phone's screen: the list takes the room under the tabs and the onboarding strip; Offers lists the jobs
    // offered to the provider, Apply the open ones under its Available and Applied tabs.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void offersAndApplyListsShowOnAPhoneScreen() throws Exception {
        View subTabs = home.findViewById(R.id.tab_interest_type);
        home.findViewById(R.id.btn_offers).performClick();
        AppDriver.settle();
        RecyclerView list = home.findViewById(R.id.recycler);
        assertTrue(onScreen(home.findViewById(R.id.btn_interest)));
        assertTrue(onScreen(list.findViewHolderForAdapterPosition(0).itemView));
        assertFalse(subTabs.isShown());
        assertEquals(new HashSet<>(Arrays.asList("2/1", "1/4")), jobsListed(list)); // requests 102 and 110

        home.findViewById(R.id.btn_interest).performClick();
        AppDriver.settle();
        assertTrue(onScreen(subTabs));
        assertTrue(onScreen(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(new HashSet<>(Arrays.asList("1/1", "2/3")), jobsListed(list)); // requests 101 and 109

        // A row that showed an applied request shows the response time again for a now request
        // (single requests, whose job id is their own id).
        Request applied = ProviderJobTest.read(101);
        applied.setJobId(101);
        applied.setApplied(true);
        Request now = ProviderJobTest.read(110);
        now.setJobId(110);
        now.setWhenType(2);
        AvailableJobsAdapter adapter = new AvailableJobsAdapter(list, new ArrayList<>(Arrays.asList(applied, now)), null, item -> { });
        AvailableItemViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.session_response_time_layout).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.session_response_time_layout).getVisibility());
    }

    /** Whether the view is shown, and laid out where the screen shows it. */
    static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The job id and instance of each row, as the screen the row opens names them. */
    private Set<String> jobsListed(RecyclerView list) {
        Set<String> jobs = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.settle();
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            jobs.add(opened.getIntExtra("job_extra", 0) + "/" + opened.getIntExtra("job_instance_id", 0));
        }
        return jobs;
    }

    // Pending EmployStream forms show "Complete forms", which opens their signing page in the flyover.
    @Test
    public void completeFormsOpensTheSigningPage() throws Exception {
        View forms = home.findViewById(R.id.btn_complete_forms);
        AppDriver.settleUntil(() -> forms.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, forms.getVisibility());
        forms.performClick();
        Activity page = AppDriver.follow(home);
        assertEquals(FlyoverWebViewActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("Sign documents"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void availabilitySwitchChangesTheStatusAtTheServer() throws Exception {
        Switch accepting = moreMenu().findViewById(R.id.provider_more_accepting_switch);
        assertTrue(accepting.isChecked());
        accepting.performClick();
        AppDriver.settle();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "alex.provider@example.com");
        params.put("password", "provider-pass");
        UserResponse later = Server.getInstance().rxLogin(params).blockingFirst().body();
        assertEquals(1, later.getAvailableStatus());
        assertFalse(((Switch) moreMenu().findViewById(R.id.provider_more_accepting_switch)).isChecked());
    }

    @Test
    public void onboardingStepsShowAndThePendingStepOpensItsAction() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_onboarding_container).getVisibility());
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.contains("Send your documents"));
        View pending = null;
        for (View v : byText(home.findViewById(R.id.onboarding), "Email the office")) {
            pending = v;
        }
        assertNotNull(pending);
        for (View empty : byText(home.findViewById(R.id.onboarding), "")) { // steps not pending show no button
            assertFalse(empty.getId() == R.id.tv_button && empty.getVisibility() == View.VISIBLE);
        }
        pending.performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", send.getData().getSchemeSpecificPart());
    }

    @Test
    public void tappingAnAvailableRowOpensItsDetails() {
        Intent opened = clickFirstRowThatOpens(list(0, R.id.recycler));
        assertNotNull(opened);
        String screen = opened.getComponent().getClassName();
        if (opened.hasExtra("request")) {
            assertEquals(ProviderJobDetailsActivity.class.getName(), screen);
        } else {
            assertEquals(JobAcceptanceActivity.class.getName(), screen);
        }
    }

    @Test
    public void sortAndFilterReturnsTheChosenOrder() {
        toolbar().getMenu().performIdentifierAction(R.id.provider_sort_filter, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AvailableSessionsSortFilterActivity.class.getName(), intent.getComponent().getClassName());
        AvailableSessionsSortFilterActivity sort = Robolectric.buildActivity(AvailableSessionsSortFilterActivity.class, intent).setup().get();
        RecyclerView options = sort.findViewById(R.id.rvAvailableSessionsSortFilter);
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 2000);
        options.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(sort).clickMenuItem(R.id.actionDone);
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertEquals(SortOption.SORT_BY_DATE, SessionManager.getInstance().getSortOption());
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        AppDriver.settle();
    }

    @Test
    public void mySessionsListsTheProvidersSessionsAndOpensOne() {
        RecyclerView sessions = list(1, R.id.recyclerView);
        assertTrue(sessions.getAdapter().getItemCount() > 0);
        Intent opened = clickFirstRowThatOpens(sessions);
        assertNotNull(opened);
        assertEquals(ProviderJobDetailsActivity.class.getName(), opened.getComponent().getClassName());
        Request request = opened.getParcelableExtra("request");
        boolean mine = false;
        for (Request session : ProviderJobsService.getAllSessions()) {
            mine |= session.getRequestId() == request.getRequestId();
        }
        assertTrue(mine);
    }

    @Test
    public void moreMenuLinksAndReferralOpenWhatTheyName() {
        View menu = moreMenu();
        List<View> benefits = byText(menu, "Benefits");
        assertEquals(1, benefits.size());
        benefits.get(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(FlyoverWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("action_url").endsWith("/links/benefits"));

        moreMenu().findViewById(R.id.provider_invites).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
    }

    @Test
    public void signOutLogsOutAtTheServerAndReturnsToLoginSelect() throws Exception {
        String token = UserAuth.getAuthToken(home);
        moreMenu().findViewById(R.id.provider_more_sign_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = AppDriver.follow(home);
        assertEquals(LoginSelectActivity.class, next.getClass());
        assertFalse(Server.getInstance().getProfileInfo(token, new HashMap<>()).execute().isSuccessful());
    }

    private static List<View> byText(View root, String text) {
        List<View> found = new ArrayList<>();
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(byText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }
}
