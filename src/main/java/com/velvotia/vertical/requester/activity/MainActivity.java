/*
 * Main requester screen: a tab pager with a sessions page, a jobs page and an optional verify
 * page, a toolbar with filter and overflow items, and a popup more-menu, with user actions handed
 * to a MainPresenter that calls back through the IMainScreen methods. onCreate builds everything
 * in a fixed order: presenter first, because its containsVerifyTab answer decides whether verify
 * views exist; then views, pager adapter and tab custom views; then presenter startup calls; and
 * finally the initial tab chosen from launch intent extras. The page listener keeps tab styling,
 * filter icon visibility and more-menu switches in step with the selected page. The verify
 * fragment is reached through the pager adapter and most callers null-check it before use.
 */
package com.velvotia.vertical.requester.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.RequestCreatedEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity;
import com.velvotia.serveturelibrary.requester.presenter.MainPresenter;
import com.velvotia.serveturelibrary.requester.screen.IMainScreen;
import com.velvotia.serveturelibrary.requester.view.RequesterMoreMenu;
import com.velvotia.serveturelibrary.service.RequesterJobsService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.activity.RequesterCommunicationsActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.adapter.MainActivityFragmentPagerAdapter;
import com.velvotia.vertical.view.ProfileStatusView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements IMainScreen, RequesterMoreMenu.MoreMenuClickListener {

    public static final String APP_TAG = "MainActivity";
    /**
     * Request code for the session filter screen started in showSessionFilterActivity;
     * onActivityResult only acts on results carrying this code.
     */
    public static final int SESSION_FILTER_REQUEST_CODE = 500;

    /**
     * Toolbar filter item, looked up in onCreate; the tab styling methods show it only while the
     * sessions tab is selected.
     */
    private MenuItem filterIcon;

    /**
     * These indices serve both as ViewPager positions and as TabLayout tab indices, so the code
     * expects sessions at 0, jobs at 1 and verify at 2.
     */
    private final int SHIFT_TAB = 0;
    private final int JOBS_TAB = 1;
    private final int VERIFY_TAB = 2;

    /**
     * Read once from the presenter in onCreate. When false, the verify views stay null, setUpTabs
     * skips the verify tab, setVerifyTab does nothing, and notification routing falls back to the
     * sessions tab.
     */
    private boolean isVerifyTabEnabled;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainActivityFragmentPagerAdapter pagerAdapter;
    private RequesterMoreMenu moreMenu;
    private PopupWindow morePopupMenu;

    private MainPresenter presenter;
    private ProgressBar progressBar;

    private Toolbar toolbar;
    private ProfileStatusView profileStatusView;

    private View jobsTabView;
    private View shiftsTabView;
    private View verifyTabView;

    private ImageView jobsTabicon;
    private ImageView shiftsTabicon;
    private ImageView verifyTabicon;

    private TextView jobsTabText;
    private TextView shiftsTabText;
    private TextView verifyTabText;

    List<StratusLocation> stratusLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // The presenter must exist before any view setup, because the verify flag below comes from
        // it.
        presenter = new MainPresenter(this);
        presenter.checkNotificationsAvailability(SipApplication.getSharedPreferences(), this);
        isVerifyTabEnabled = presenter.containsVerifyTab();
        progressBar = findViewById(R.id.progress_bar);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        tabLayout = findViewById(R.id.main_tabs);
        // First colour is for unselected tab text, second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(android.R.color.darker_gray), getResources().getColor(R.color.primary));
        profileStatusView = findViewById(R.id.profile_status_view);
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        toolbar.inflateMenu(R.menu.requester_main_menu);
        moreMenu = new RequesterMoreMenu(this);
        moreMenu.setMoreMenuClickListener(this);
        // The popup wraps the more-menu view. Focusable plus outside-touchable with a background
        // drawable lets a tap outside the popup dismiss it, and the back key is also handled in
        // onBackPressed.
        morePopupMenu = new PopupWindow(moreMenu);
        morePopupMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopupMenu.setFocusable(true);
        morePopupMenu.setTouchable(true);
        morePopupMenu.setOutsideTouchable(true);
        morePopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));

        presenter.initFingerPrintSwitch();

        // Inflated without a parent because these views are attached later as tab custom views in
        // setUpTabs.
        jobsTabView = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        jobsTabicon = jobsTabView.findViewById(R.id.tab_layout_icon);
        jobsTabText = jobsTabView.findViewById(R.id.tab_layout_text);

        shiftsTabView = LayoutInflater.from(this).inflate(R.layout.tab_shifts, null);
        shiftsTabicon = shiftsTabView.findViewById(R.id.tab_shift_icon);
        shiftsTabText = shiftsTabView.findViewById(R.id.tab_shift_text);

        // Verify views are inflated only under the same flag that setUpTabs and setVerifyTab
        // check, so they are never touched while null.
        if (isVerifyTabEnabled) {
            verifyTabView = LayoutInflater.from(this).inflate(R.layout.tab_verify, null);
            verifyTabicon = verifyTabView.findViewById(R.id.tab_verify_icon);
            verifyTabText = verifyTabView.findViewById(R.id.tab_verify_text);
        }

        // The overflow item opens the more-menu popup instead of a standard menu.
        toolbar.getMenu().findItem(R.id.requester_toolbar_overflow).setOnMenuItemClickListener(item -> {
            showMore();
            return false;
        });

        filterIcon = toolbar.getMenu().findItem(R.id.requester_toolbar_filter);
        filterIcon.setOnMenuItemClickListener(item -> {
            presenter.onFilterIconClicked();
            return false;
        });

        // The adapter receives the same verify flag, so its pages and these tab views agree on
        // whether a verify page exists.
        pagerAdapter = new MainActivityFragmentPagerAdapter(getSupportFragmentManager(), isVerifyTabEnabled);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager fills the TabLayout with one tab per adapter page. setUpTabs must run
        // after this, because it fetches those tabs with getTabAt.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab is styled as selected for positions 0 to 2; any other position
                // leaves the styling unchanged.
                switch (position) {
                    case SHIFT_TAB:
                        setJobsTab(false);
                        setShiftTab(true);
                        setVerifyTab(false);
                        break;
                    case JOBS_TAB:
                        setJobsTab(true);
                        setShiftTab(false);
                        setVerifyTab(false);
                        break;
                    case VERIFY_TAB:
                        setJobsTab(false);
                        setShiftTab(false);
                        setVerifyTab(true);
                        break;
                }

                // Switching to the jobs page, for example swiping from sessions at 0 to jobs at 1,
                // posts a one-element list holding a new RefreshDataEvent so the jobs list
                // reloads.
                if (position == JOBS_TAB){
                    // refresh the jobs list
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(new RefreshDataEvent())));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replaces the default tab views with the custom icon-and-text views.
        setUpTabs();

        // Presenter startup: places, the repeating notification timer and the profile upload all
        // run after the UI is in place.
        presenter.getPlaces();

        // Start the repeated task for notifications.
        presenter.setUpdateNotificationTimer();

        presenter.sendProfileInfoToFirebase();

        // Jobs is the default tab. Selecting it moves the linked pager, so the page listener
        // applies jobs styling and posts the refresh event.
        tabLayout.selectTab(tabLayout.getTabAt(JOBS_TAB));

        // A push launch carrying a notification id other than -1 opens the verify page at its
        // time-period view. This does nothing when verify is disabled, and a later action extra
        // can still change the tab.
        if (getIntent().getBooleanExtra("is_from_push", false) && getIntent().getIntExtra("id_from_notification", -1) != -1) {
            if (isVerifyTabEnabled){
                viewPager.setCurrentItem(VERIFY_TAB);
                pagerAdapter.getMainVerifyFragment().navigateToTimePeriod();
            }
        }

        // Maps the notification action to a tab. Accept and requeue actions go to jobs. Shift
        // start and complete go to verify when it exists, otherwise to sessions. Any other value
        // keeps the current selection.
        if (getIntent().hasExtra("action")) {
            final String  requesterNotification = getIntent().getStringExtra("action");
            switch (requesterNotification) {
                case "ORDERACCEPTED":
                case "ORDERREQUEUED":
                case "SHIFTREQUEUED":
                    tabLayout.selectTab(tabLayout.getTabAt(JOBS_TAB));
                    break;
                case "SHIFTSTARTED":
                case "SHIFTCOMPLETE":
                    if (isVerifyTabEnabled)
                        tabLayout.selectTab(tabLayout.getTabAt(VERIFY_TAB));
                    else
                        tabLayout.selectTab(tabLayout.getTabAt(SHIFT_TAB));
                    break;
            }
        }

    }

    /**
     * Jobs starts styled as selected, with a primary tint and primary text. The sessions and
     * verify icons get their unselected tint only when the page listener later deselects them.
     */
    private void setUpTabs(){
        TabLayout.Tab jobsTab = tabLayout.getTabAt(JOBS_TAB);
        jobsTabicon.setImageResource(R.drawable.tab_jobs);
        jobsTabicon.getDrawable().setColorFilter(ColorUtil.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        jobsTabText.setTextColor(getResources().getColor(R.color.primary));
        jobsTabText.setText(LanguageManager.getInstance().getString("tabbar_jobs"));
        // getTabAt returns null for an index with no tab, so each custom view is attached only
        // when its tab exists.
        if (jobsTab != null) {
            jobsTab.setCustomView(jobsTabView);
        }

        TabLayout.Tab sessionTab = tabLayout.getTabAt(SHIFT_TAB);
        shiftsTabicon.setImageResource(R.drawable.tab_seassions);
        shiftsTabText.setText(LanguageManager.getInstance().getString(R.string.tabbar_sessions));
        if (sessionTab != null){
            sessionTab.setCustomView(shiftsTabView);
        }

        if (isVerifyTabEnabled) {
            TabLayout.Tab verifyTab = tabLayout.getTabAt(VERIFY_TAB);
            verifyTabicon.setImageResource(R.drawable.tab_verify);
            verifyTabText.setText(LanguageManager.getInstance().getString(R.string.tabbar_verify));
            if (verifyTab != null) {
                verifyTab.setCustomView(verifyTabView);
            }
        }
    }

    /**
     * When selected, the jobs tab shows a separate selected drawable with no tint, hides the
     * filter, and hides both verify-only more-menu switches. When unselected, it reloads the plain
     * drawable and tints it with the unselected colour.
     */
    private void setJobsTab(boolean selected){
        if (selected){
            jobsTabicon.setImageResource(R.drawable.tab_jobs_selected);
            jobsTabText.setTextColor(getResources().getColor(R.color.primary));
            filterIcon.setVisible(false);
            moreMenu.setShowVerifiedJobOrdersSwitchVisibility(false);
            moreMenu.setShowCancelledShifts(false);
        } else{
            jobsTabicon.setImageResource(R.drawable.tab_jobs);
            jobsTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
            jobsTabText.setTextColor(getResources().getColor(R.color.unselected_color));
        }
    }

    /**
     * The sessions tab is the only one that shows the filter icon, which matches the filter acting
     * on the sessions fragment in showSessionFilterActivity.
     */
    private void setShiftTab(boolean selected){
        if (selected){
            shiftsTabicon.setImageResource(R.drawable.tab_sessions_selected);
            shiftsTabText.setTextColor(getResources().getColor(R.color.primary));
            filterIcon.setVisible(true);
            moreMenu.setShowVerifiedJobOrdersSwitchVisibility(false);
            moreMenu.setShowCancelledShifts(false);
        } else{
            shiftsTabicon.setImageResource(R.drawable.tab_seassions);
            shiftsTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
            shiftsTabText.setTextColor(getResources().getColor(R.color.unselected_color));
        }
    }

    /**
     * The flag check stops onPageSelected, which always calls this, from dereferencing verify
     * views that were never inflated.
     */
    private void setVerifyTab(boolean selected){
        if (isVerifyTabEnabled) {
            if (selected) {
                verifyTabicon.setImageResource(R.drawable.tab_verify_selected);
                verifyTabText.setTextColor(getResources().getColor(R.color.primary));
                filterIcon.setVisible(false);
                // Only the verify tab exposes the verified-orders and cancelled-shifts switches;
                // the other tabs hide them when selected.
                moreMenu.setShowVerifiedJobOrdersSwitchVisibility(true);
                moreMenu.setShowCancelledShifts(true);
            } else {
                verifyTabicon.setImageResource(R.drawable.tab_verify);
                verifyTabicon.getDrawable().setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
                verifyTabText.setTextColor(getResources().getColor(R.color.unselected_color));
            }
        }
    }

    private void showMore() {
        // Offsets are written in dp and converted to pixels. At density 2.0 the popup sits 40 px
        // from the right edge and 100 px below the top, anchored through the toolbar's window.
        int xOffset = (int) (20 * getResources().getDisplayMetrics().density);
        int yOffset = (int) (50 * getResources().getDisplayMetrics().density);
        morePopupMenu.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
    }

    /**
     * Lets outside callers toggle the verified-orders switch directly.
     */
    public void showVerifiedJobOrders(boolean shouldShow) {
        moreMenu.setShowVerifiedJobOrdersSwitchVisibility(shouldShow);
    }

    @Override
    public void onShowVerifiedJobOrders(boolean showVerifiedJobOrders) {
        // More-menu switch changes are forwarded to the verify fragment only when the adapter has
        // one.
        if (pagerAdapter.getMainVerifyFragment() != null) {
            pagerAdapter.getMainVerifyFragment().setShowVerifiedJobOrders(showVerifiedJobOrders);
        }
    }

    @Override
    public void onShowCancelledShifts(boolean showCancelledShifts) {
        if (pagerAdapter.getMainVerifyFragment() != null) {
            pagerAdapter.getMainVerifyFragment().setShowCancelledShifts(showCancelledShifts);
        }
    }

    @Override
    public void onBackPressed() {
        // The jobs fragment's handleBack runs on every back press, before any of the checks below.
        // After that, an open popup is closed first, then an open verify search bar, and only then
        // does the default back behaviour run.
        pagerAdapter.getMainJobsFragment().handleBack();
        if (morePopupMenu != null && morePopupMenu.isShowing()) {
            morePopupMenu.dismiss();
        } else if (pagerAdapter.getMainVerifyFragment() != null &&
                pagerAdapter.getMainVerifyFragment().getSearchBarOpened()) {
            pagerAdapter.getMainVerifyFragment().hideSearchBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void useLocations(LocationsResponse locations) {
    }

    public List<StratusLocation> getStratusLocations() {
        return stratusLocations;
    }

    public MainActivityFragmentPagerAdapter getPagerAdapter() {
        // Returns the pager's current adapter, which is the same object stored in pagerAdapter
        // after onCreate.
        return (MainActivityFragmentPagerAdapter) viewPager.getAdapter();
    }

    @Override
    protected void onResume() {
        // On every resume, the notification silence status is refreshed and the verify fragment is
        // told through successfulVerify, both before the superclass resume.
        presenter.updateNotificationSilenceStatus();
        if (pagerAdapter.getMainVerifyFragment() != null) {
            pagerAdapter.getMainVerifyFragment().successfulVerify();
        }
        super.onResume();
    }

    @Override
    public void hideLoadingBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<Request> getMyRequests() {
        // Reads the request list from the static jobs service rather than from any state held
        // here.
        return RequesterJobsService.getRequests();
    }

    // region IMainScreen implementation

    public void showNotificationDisabledStatus() {
        // Shows the profile status banner with status 102, used here for the
        // notifications-disabled state; hideNotificationDisabledStatus removes it.
        profileStatusView.setStatus(102);
        profileStatusView.setVisibility(View.VISIBLE);
    }

    public void hideNotificationDisabledStatus() {
        profileStatusView.setVisibility(View.GONE);
    }

    public void startCommunicationsActivity() {
        Intent communicationsIntent = new Intent(this, RequesterCommunicationsActivity.class);
        startActivity(communicationsIntent);
    }

    @Override
    public void showFingerprintAuthInMenu() {
        moreMenu.setFingerprintSwitchVisibility(true);
    }

    @Override
    public void postRequestCreatedEvent(Request request) {
        // Publishes the new request on the shared event bus so other subscribers can react.
        EventBus.Companion.getInstance().putRequestCreatedEvent(new RequestCreatedEvent(request));
    }

    @Override
    public void startRequesterJobDetails(Request request) {
        Intent intent = new Intent(this, RequesterJobDetailsActivity.class);
        // The detail screen receives the whole request object under the "request" extra.
        intent.putExtra("request", request);
        startActivity(intent);
    }

    @Override
    public void moveToSessions(boolean shouldRefresh) {
        // Passing a null status filter to the sessions fragment is how a refresh is requested
        // here.
        viewPager.setCurrentItem(SHIFT_TAB);
        if (shouldRefresh) {
            pagerAdapter.getMainSessionsFragment().setSessionStatusFilter(null);
        }
    }

    @Override
    public void moveToJobsReport() {
        // This runs the full back chain first, including the jobs fragment's handleBack and
        // possibly a popup dismissal, and only then tells the jobs fragment a job was created.
        onBackPressed();
        pagerAdapter.getMainJobsFragment().handleJobCreated();
    }

    @Override
    public void showSessionFilterActivity() {
        Intent intent = new Intent(this, MultiListActivity.class);
        // The current filter is copied into a new list for the intent. The user's choice returns
        // through onActivityResult under "list_choice".
        intent.putParcelableArrayListExtra("items", new ArrayList<>(pagerAdapter.getMainSessionsFragment().getSessionStatusFilter()));
        intent.putExtra("title", LanguageManager.getInstance().getString(R.string.session_filter_title));
        startActivityForResult(intent, SESSION_FILTER_REQUEST_CODE);
    }

    // endregion

    // region Overriding activity methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or unrelated results are ignored. An accepted result replaces the whole
        // sessions filter with the returned list.
        if (resultCode == RESULT_OK && requestCode == SESSION_FILTER_REQUEST_CODE) {
            ArrayList choices = data.getParcelableArrayListExtra("list_choice");
            pagerAdapter.getMainSessionsFragment().setSessionStatusFilter(choices);
        }
    }

    // endregion

    // region MoreMenuClickListener implementation

    @Override
    public void onCommunicationClicked() {
        // The popup is dismissed before the presenter handles the click, so it is not left open
        // over the screen the presenter may open through startCommunicationsActivity.
        morePopupMenu.dismiss();
        presenter.communicationsMenuItemClicked();
    }

    @Override
    public void onSignOutClicked() {
        // The presenter signs out first, then the Intercom session is cleared.
        presenter.signOut(this);

        // Logout from the Intercom singleton
        try {
            Intercom.client().logout();
        } catch (Exception e) {
            // An Intercom failure is recorded to Crashlytics and swallowed, so it cannot interrupt
            // the sign-out that already ran.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onFingerprintAuthClicked() {
        // Switch changes are passed to the presenter, which owns the fingerprint setting.
        presenter.fingerprintAuthStateChanged();
    }

    // endregion
}
