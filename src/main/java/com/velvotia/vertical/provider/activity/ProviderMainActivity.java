/*
 * Runs the provider's main screen: a two-page ViewPager with custom tabs for available items (page
 * 0) and sessions (page 1), a toolbar with status, calendar, sort/filter and overflow items, a
 * popup more menu, an onboarding panel and a first-login welcome overlay. It serves as the
 * IProviderMainScreen view for ProviderMainPresenter. User actions are forwarded to the presenter,
 * and the presenter's callbacks update the views or open other screens. Tab content is refreshed
 * by posting RefreshDataEvent on the shared EventBus, and tab changes requested elsewhere arrive
 * as ChangeTabEvent through one subscription. onCreate must build the presenter and more menu
 * before initViews, and every onResume reloads profile info from the Server.
 */
package com.velvotia.vertical.provider.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.MobilePartner;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.onboarding.OnBoardingHeaderLayout;
import com.velvotia.serveturelibrary.onboarding.OnBoardingLayout;
import com.velvotia.serveturelibrary.onboarding.model.OnBoardingMapper;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.activity.AvailableSessionsSortFilterActivity;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.provider.model.ProviderStatus;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderMoreMenu;
import com.velvotia.serveturelibrary.provider.view.calendar.model.ToggleEvent;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.LocationService;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.AppName;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.DeepLinkHandler;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.activity.JobDetailsActivity;
import com.velvotia.vertical.adapter.ProviderPagerAdapter;
import com.velvotia.vertical.view.ProfileStatusView;

import io.intercom.android.sdk.Intercom;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import paystub.com.velvotia.paystublibrary.ui.PayList.PayListActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the presenter's view, the more-menu listener, the click listener for the complete-forms
 * button and the available-sessions fragment's listener, so one instance receives callbacks from
 * all of them.
 */
public class ProviderMainActivity extends BaseActivity implements ProviderMoreMenu.MoreMenuClickListener,
        IProviderMainScreen, View.OnClickListener, AvailableSessionsFragment.AvailableSessionInteractionListener {

    /**
     * Shared by every job details or job acceptance launch; on return, onActivityResult picks a
     * tab from the result extras and posts a refresh event.
     */
    private static final int JOB_DETAILS_REQUEST_CODE = 137;
    /**
     * Used for the sort/filter screen; the presenter is notified only when that screen returns
     * RESULT_OK.
     */
    private static final int SORT_FILTER_REQUEST_CODE = 144;
    /**
     * Request code passed with the runtime permission request made in requestPermissions.
     */
    public static final int PERMISSION_REQUESTS = 150;
    private static final int REQUEST_INVITE = 9919;
    private LinearLayout onBoardingContainer;
    private OnBoardingHeaderLayout onBoardingHeaderLayout;
    private OnBoardingLayout onBoardingLayout;
    private View topBackgound;
    private FrameLayout frameLayout;
    private Button completeFormsButton;
    private ProviderPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Assigned in initViews from the inflated toolbar menu, so any method that touches them, such
     * as setProviderStatusView, must run after initViews.
     */
    private MenuItem miCalendarSwitcher, statusIndicator, miSortFilter;
    private ServiceConnection serviceConnection;
    /**
     * A new PopupWindow is created on every showMore call, so this holds the latest one. It is
     * null until the menu is first opened; the item handlers dismiss it without a null check
     * because they are only reached from the open menu.
     */
    private PopupWindow morePopupMenu;
    private ProviderMoreMenu providerMoreMenu;
    /**
     * True when the last profile load produced a non-empty onboarding workflow and the onboarding
     * panel was shown.
     */
    private boolean onBoardingActive;

    private ProviderMainPresenter presenter;


    /**
     * Lets the second page listener skip its refresh on the first page selection after creation;
     * onCreate resets it to true.
     */
    boolean firstInit = true;

    /**
     * Copied from the "is_from_push" extra of the last handled push or deep-link intent and
     * reported to the presenter through startedFromNotification().
     */
    boolean startedFromNotification = false;
    /**
     * Read from the launch intent; when true, initViews selects the sessions tab at start.
     */
    boolean isStaffWorker = false;

    private UserProfile userProfile = null;
    private ProfileStatusView profileStatusView;
    /**
     * While true, profile loads leave the onboarding panel untouched.
     */
    boolean searchMode = false;

    /**
     * Mirrors whether the profile load made profileStatusView visible.
     */
    boolean profileStatusViewShouldBeShown = false;

    /**
     * Holds the ChangeTabEvent subscription so onDestroy can clear it and stop the handler from
     * touching destroyed views.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    Intent locationServiceIntent = null;

    /**
     * Resolved in checkForWelcomeScreen from the intent extra or, failing that, the persisted
     * "first_login" flag.
     */
    boolean isFirstLogin = false;
    /**
     * Guards showWelcomeScreen against building the overlay twice; only hideWelcomeScreen resets
     * it.
     */
    boolean isWelcomeScreenShowing = false;
    List<ProfileInfo> profileInfo = null;
    private GoogleApiClient client;

    /**
     * Created from the "user_status" extra (0 when absent) and holds the accepting-jobs flag shown
     * by the status indicator; only setAvailabilityResult changes that flag.
     */
    private ProviderStatus providerStatus;

    //region ========================== LIFE CYCLE ==============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_main_activity);
        presenter = new ProviderMainPresenter(this, null);
        // Notification availability is checked against the app's shared preferences with this
        // activity as the context.
        presenter.checkNotificationsAvailability( SipApplication.getSharedPreferences(), this);
        presenter.setUpdateNotificationTimer();
        providerMoreMenu = new ProviderMoreMenu(this);
        // The more menu is filled with items supplied by the presenter before any view setup,
        // because initViews and setProviderStatusView call into providerMoreMenu.
        providerMoreMenu.initMoreMenuItems(presenter.getMoreMenuItems());
        // Pay & Hours is hidden by default and shown if any mobile partner in the default initial
        // data has partner id 12; the loop keeps running after a match, and later entries cannot
        // hide the item again.
        providerMoreMenu.setPayHoursMenuItemVisibility(false);

        if(Config.getInstance().getDefaultInitialDataResponse() != null && Config.getInstance().getDefaultInitialDataResponse().mobilePartners != null) {
            for (MobilePartner mobilePartner : Config.getInstance().getDefaultInitialDataResponse().mobilePartners) {
                if (mobilePartner.getPartnerId() == 12) {
                    providerMoreMenu.setPayHoursMenuItemVisibility(true);
                }
            }
        }

        firstInit = true;
        isStaffWorker = getIntent().getBooleanExtra("is_staff_worker", false);
        // A missing extra gives status 0.
        providerStatus = new ProviderStatus(this, getIntent().getIntExtra("user_status", 0));
        // initViews assigns statusIndicator, which setProviderStatusView needs, so these two calls
        // cannot be swapped.
        initViews();
        setProviderStatusView(providerStatus.isAcceptingJobs());
        // Subscribed after initViews because the handler uses viewPager and pagerAdapter.
        subscribeTabNavigation();
        locationServiceIntent = new Intent(this, LocationService.class);
        // The intent is kept in a field and the location service is started for the life of this
        // screen.
        startService(locationServiceIntent);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // The launch intent is handled first, then any pending deep-link target; handleIntent
        // returns at once for null, so no pending target means no work.
        handleIntent(getIntent());
        handleIntent(DeepLinkHandler.getInstance().getTarget());

        //Check if there are any active requests
        if(!getIntent().getBooleanExtra("is_from_push", false)){
            DataManager.checkActiveRequests(this);
        }

        requestPermissions();
    }
    //endregion

    //region ========================== INITIALIZATION ==============================
    private void initViews() {
        // The toolbar is looked up by an id taken from the Intercom SDK's R class, so the layout
        // must use that id.
        toolbar = (Toolbar) findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        tabLayout = findViewById(R.id.main_tabs);
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        profileStatusView = (ProfileStatusView) findViewById(R.id.profile_status_view);
        topBackgound = findViewById(R.id.v_background);
        frameLayout = findViewById(R.id.container_view_pager);

        // The calendar switcher starts hidden while page 0 is selected; the first page listener
        // flips its visibility on each page change.
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.provider_toolbar_menu);
        miCalendarSwitcher = toolbar.getMenu().findItem(R.id.provider_calendar_switcher);
        miCalendarSwitcher.setVisible(false);
        miCalendarSwitcher.setOnMenuItemClickListener(menuItem -> {
            presenter.toggleCalendarMode();
            return true;
        });

        miSortFilter = toolbar.getMenu().findItem(R.id.provider_sort_filter);
        miSortFilter.setOnMenuItemClickListener(menuItem -> {
           presenter.toggleFilterSortMenuItem();
            return true;
        });

        // The overflow item opens the more menu with its navigation buttons. Returning false lets
        // the menu item click continue to any other handler.
        toolbar.getMenu().findItem(R.id.provider_toolbar_overflow).setOnMenuItemClickListener(item -> {
            showMore(true);
            return false;
        });

        statusIndicator = toolbar.getMenu().findItem(R.id.provider_toolbar_status_indicator);
        // The status indicator opens the same popup without the navigation buttons, after logging
        // an analytics event.
        statusIndicator.setOnMenuItemClickListener(item -> {
            FirebaseEventLogger.logEvent(this, "prov_status_switch_press", null);
            showMore(false);
            return false;
        });

        completeFormsButton = findViewById(R.id.btn_complete_forms);
        completeFormsButton.setOnClickListener(this);

        pagerAdapter = new ProviderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Restyles both custom tab views on each page change; the tabs' custom views must already
        // be set, or getCustomView returns null.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(position);
                // Assumes exactly two tabs: position 0 gives the other tab 1, and position 1 gives
                // the other tab 0.
                TabLayout.Tab anotherTab = tabLayout.getTabAt(1 - position);

                View selectedTabView = selectedTab.getCustomView();
                ImageView selectedTabImage = selectedTabView.findViewById(R.id.tab_layout_icon);
                TextView selectedTabText = selectedTabView.findViewById(R.id.tab_layout_text);

                View anotherTabView = anotherTab.getCustomView();
                ImageView anotherTabImage = anotherTabView.findViewById(R.id.tab_layout_icon);
                TextView anotherTabText = anotherTabView.findViewById(R.id.tab_layout_text);

                // Toggles instead of setting from position. Starting hidden on page 0, selecting
                // page 1 shows it and going back to page 0 hides it again, so it stays in step
                // only while selections alternate.
                boolean calendarSwitchEnabled = !miCalendarSwitcher.isVisible();
                miCalendarSwitcher.setVisible(calendarSwitchEnabled);

                int selectedColor = ContextCompat.getColor(ProviderMainActivity.this, R.color.primary);
                int unselectedColor = ContextCompat.getColor(ProviderMainActivity.this, R.color.unselected_color);

                selectedTabImage.setColorFilter(selectedColor);
                anotherTabImage.setColorFilter(unselectedColor);

                // Only the selected tab gets its label text reset; the other tab keeps its text
                // and only has its color and icon changed.
                if (position == 0) {
                    selectedTabText.setText(LanguageManager.getInstance().getString("tabbar_available"));
                    selectedTabText.setTextColor(selectedColor);
                    selectedTabImage.setImageResource(R.drawable.tab_request_selected);
                    anotherTabText.setTextColor(unselectedColor);
                    anotherTabImage.setImageResource(R.drawable.tab_seassions);
                    // Sort/filter only applies to the available page, so it is shown on page 0 and
                    // hidden on page 1.
                    miSortFilter.setVisible(true);
                } else if (position == 1) {
                    selectedTabText.setText(LanguageManager.getInstance().getString("tabbar_sessions"));
                    selectedTabText.setTextColor(selectedColor);
                    selectedTabImage.setImageResource(R.drawable.tab_sessions_selected);
                    anotherTabImage.setImageResource(R.drawable.tab_request);
                    anotherTabText.setTextColor(unselectedColor);
                    miSortFilter.setVisible(false);
                }

                if (position == 1) {
                    // Selecting the sessions page posts an untyped RefreshDataEvent here, separate
                    // from the typed event posted by the second listener.
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(new RefreshDataEvent())));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager builds the tabs from the adapter and replaces any existing tabs, so
        // the custom views below must be set after this call, and the adapter must provide at
        // least two pages.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);

        // The initial page gets no onPageSelected callback, so tab 0 is styled as selected here by
        // hand, matching what the listener would do for position 0.
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        ImageView tabImage = view.findViewById(R.id.tab_layout_icon);
        TextView tabText = view.findViewById(R.id.tab_layout_text);
        tabImage.setImageResource(R.drawable.tab_request_selected);
        tabImage.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        tabText.setTextColor(ContextCompat.getColor(this, R.color.primary));
        tabText.setText(LanguageManager.getInstance().getString("tabbar_available"));
        firstTab.setCustomView(view);

        // Tab 1 starts in the unselected style.
        TabLayout.Tab secondTab = tabLayout.getTabAt(1);
        view = LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
        tabImage = view.findViewById(R.id.tab_layout_icon);
        tabText = view.findViewById(R.id.tab_layout_text);
        tabImage.setImageResource(R.drawable.tab_seassions);
        tabText.setText(LanguageManager.getInstance().getString("tabbar_sessions"));
        tabText.setTextColor(getResources().getColor(R.color.unselected_color));
        secondTab.setCustomView(view);

        setProviderStatusView(providerStatus.isAcceptingJobs());

        // Binds to the push service with empty callbacks. BIND_AUTO_CREATE creates the service if
        // needed and keeps it alive while bound; onDestroy unbinds with this same connection.
        Intent bindIntent = new Intent(this, ProviderJobsPushService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);

        // Runs on every page change: it asks the presenter to reload the profile status, then
        // posts a refresh event typed for the page that is now shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.loadProviderProfileInfoStatus(providerStatus);

                // so not to send the refresh event on first initialization
                if (!firstInit) {

                    RefreshDataEvent event = new RefreshDataEvent();

                    // Page 0 maps the fragment's sub-tab to an event type: 0 gives available, 2
                    // gives all available interests and 3 gives all my interests. Any other
                    // sub-tab, for example 1, leaves the event with its default type.
                    if (position == 0) {
                        // Relies on the adapter's page 0 being an AvailableSessionsFragment; any
                        // other fragment type there would make this cast throw.
                        AvailableSessionsFragment availableSessionsFragment = (AvailableSessionsFragment) pagerAdapter.getItem(position);
                        switch (availableSessionsFragment.getSelectedSubTab()) {
                            case 0:
                                event.setTypeAvailable();
                                break;
                            case 2:
                                event.setTypeAllAvailableInterests();
                                break;
                            case 3:
                                event.setTypeAllMyInterests();
                                break;
                        }
                    }

                    if (position == 1) {
                        event.setTypeAllSessions();
                    }

                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));

                } else {
                    // The first selection only clears the flag, so the refresh is skipped once.
                    firstInit = false;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Selecting tab 1 moves the ViewPager, which fires both page listeners; this is the
        // selection that clears firstInit when it happens at startup.
        if (isStaffWorker || getIntent().getBooleanExtra("is_from_push", false)) {
           secondTab.select();
        }
        onBoardingContainer = findViewById(R.id.ll_onboarding_container);
        onBoardingHeaderLayout = findViewById(R.id.onboarding_header);
         onBoardingLayout = findViewById(R.id.onboarding);
         // The header layout is handed to the onboarding layout before any data is set on it in
         // the profile callback.
         onBoardingLayout.initialise(onBoardingHeaderLayout);

        // Branch search is shown only when the app name resolved from the configured app id equals
        // AppName.staffmark.
        if (AppConfig.Companion.getAppName(Config.getInstance().getAppId()) != AppName.staffmark) {
            providerMoreMenu.setBranchSearchVisibility(false);
        } else {
            providerMoreMenu.setBranchSearchVisibility(true);
        }
    }

    private void requestPermissions() {
        // If any one of the five permissions is not granted, the listed group is requested.
        // Android does not prompt again for permissions in the request that are already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUESTS);
        }
    }

    /**
     * Must only be called with a successful response, because it reads the body without a null
     * check.
     */
    private void checkForWelcomeScreen(Response<ProfileInfoResponse> profileInfo) {
        //First check with extra if is the user first login
        isFirstLogin = getIntent().getBooleanExtra("is_first_login", false);
        this.profileInfo = profileInfo.body().getProfileInfo();
        //Save the value if it is first login, otherwise read the saved value
        if (!isFirstLogin) {
            isFirstLogin = DataManager.boolValueWithKey("first_login");
        } else {
            DataManager.putBoolValueWithKey("first_login", true);
        }
        //Show welcome screen
        if (this.profileInfo != null && isFirstLogin) {
            // The welcome data is requested only when profile info exists and this is a first
            // login.
            presenter.getWelcomeScreenData(this.profileInfo);
        }
    }
    //endregion

    //region ========================== EVENTS ==============================

    @Override
    public void onClick(View v) {
        // The loading bar shown here is hidden in showESWorkFlows.
        if (v.getId() == R.id.btn_complete_forms) {
            showLoadingBar();
            presenter.getCorrectWorkFlows();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // For an already running instance, a new launch intent goes through the same handling as
        // the one from onCreate.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only push launches or intents with a "deepLink" extra are processed; anything else is
        // ignored.
        if (intent.getBooleanExtra("is_from_push", false)
                || intent.hasExtra("deepLink")) {
            startedFromNotification = intent.getBooleanExtra("is_from_push", false);
            Intent clickIntent = null;

            // Branches are checked in order and the first match wins. "NEWJOB" is compared
            // case-insensitively, while the other actions must match exactly.
            if (intent.hasExtra("action") && intent.getStringExtra("action").equalsIgnoreCase("NEWJOB")) {
                clickIntent = new Intent(this, JobAcceptanceActivity.class);
            } else if (intent.hasExtra("action") && intent.getStringExtra("action").equals("REMOVEINTEREST")) {
                // Asks for main tab 0 with a secondary tab; subscribeTabNavigation applies it, and
                // because the secondary value is above -1 it also opens the sub-tab in the
                // available fragment.
                ChangeTabEvent event = new ChangeTabEvent(0, 1, 1);
                EventBus.Companion.getInstance().putChangeTabEvent(event);

            } else if (intent.hasExtra("action") && intent.getStringExtra("action").equals("PARTNERALERT")
                    && intent.hasExtra("action_url")) {
                String actionUrl = intent.getStringExtra("action_url");
                showFlyoverWebView(actionUrl, "", false);
            } else if (intent.getIntExtra("id_from_notification", -1) != -1) {
                if (UserAuth.isRequester(this)) {
                    clickIntent = new Intent(this, JobDetailsActivity.class);
                } else {
                    clickIntent = new Intent(this, ProviderJobDetailsActivity.class);
                }
            } else if (viewPager != null) {
                if (intent.hasExtra("action")) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
            if (clickIntent != null) {
                // All extras of the incoming intent are copied to the details screen, whose result
                // comes back through onActivityResult.
                clickIntent.putExtras(intent);
                startActivityForResult(clickIntent, JOB_DETAILS_REQUEST_CODE);
            }
        }


    }

    @Override
    protected void onDestroy() {
        // Unbinds the push service bound in initViews, and clears the subscriptions so the tab
        // handler no longer runs against this activity's views.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        subscriptions.clear();
        super.onDestroy();
    }

    //endregion

    //region ========================== PROFILE INFO STUFF ==============================

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so profile data is sent to Firebase and reloaded from the server
        // each time the screen comes back.
        presenter.sendProfileInfoToFirebase(this, providerStatus);
        loadProviderProfileInfoStatus();
    }

    private void loadProviderProfileInfoStatus() {
        // An empty map is sent as the scanDoc argument.
        HashMap<String, Integer> scanDoc = new HashMap<>();
        // The request is asynchronous; Retrofit on Android delivers the callback on the main
        // thread, so the callback can update views directly.
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(this), scanDoc).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    UserProfile userProfile = UserProfile.createFromProfileInfoResponse(response.body());
                    checkForWelcomeScreen(response);
                    // The approval block runs only until a response has stored provider_approved
                    // as true; after that it is skipped on every later load.
                    if (!SipApplication.boolValueWithKey("provider_approved")) {
                        boolean isApproved = true;
                        int profileStatus = userProfile.getStatus();
                        // Statuses 100 and 101 show the status view and count as not approved.
                        // Example: status 101 makes the view visible and stores false, so the next
                        // resume checks again; status 200 hides the view, stores true and pushes
                        // the current availability.
                        if (profileStatus == 100 || profileStatus == 101) {
                            profileStatusView.setVisibility(View.VISIBLE);
                            profileStatusViewShouldBeShown = true;
                        } else {
                            profileStatusView.setVisibility(View.GONE);
                            profileStatusViewShouldBeShown = false;
                        }
                        profileStatusView.setStatus(profileStatus);
                        if (profileStatus == 101 || profileStatus == 100) {
                            isApproved = false;
                        }
                        DataManager.putBoolValueWithKey("provider_approved", isApproved);

                        if (isApproved) {
                            // Once approved, the current accepting-jobs state is sent to the
                            // presenter.
                            onAcceptingSwitchChanged(providerStatus.isAcceptingJobs());
                        }
                    }

                    if (!searchMode) {
                        // The default initial data must be loaded by now, because its general data
                        // named "hiring_tracker" is read without a null check.
                        InitialDataResponse initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
                        GeneralData generalData= initialDataResponse.getGeneralName("hiring_tracker");
                        OnBoardingMapper onBoardingMapper = new OnBoardingMapper(response.body(), generalData);
                        List onBoardingDataList = onBoardingMapper.getWorkflow();
                        // An empty workflow hides the onboarding panel; a non-empty one is shown,
                        // and its actions are routed to the presenter.
                        if (onBoardingDataList.isEmpty()) {
                            onBoardingActive = false;
                            onBoardingContainer.setVisibility(View.GONE);
                        } else {
                            onBoardingLayout.setData(onBoardingDataList, presenter::onOnBoardingAction);
                            onBoardingActive = true;
                            onBoardingContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
            }
        });
        // Called right after enqueue, so it runs before the profile response arrives.
        presenter.updateNotificationSilenceStatus();
    }

    //endregion

    //region ========================== CALLBACKS ==============================
    @Override
    public void showWebView(String actionHtml) {
        Intent intent = new Intent(this, FlyoverWebViewActivity.class);
        intent.putExtra("action_html", actionHtml);
        startActivity(intent);
    }

    @Override
    public void startCallIntent(String number) {
        // The inherited phoneNumber field is set first because the base call takes no argument.
        phoneNumber = number;
        super.startCallIntent();
    }

    @Override
    public void startEmailIntent(String emailAddress) {
        super.sendEmail(emailAddress, "Send email");
    }

    @Override
    public void startPayAndHours(PrismResponse prismResponse) {
        Bundle bundle = new Bundle();
        // The Prism response is passed to the pay list screen as a Serializable extra.
        bundle.putSerializable("prism_response", prismResponse);
        Intent intent = new Intent(this, PayListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showWelcomeScreen(String welcomeTitle, String welcomeMessage, List<DynamicField> dynamicLabels) {
        // The flag is set even when dynamicLabels is empty. In that case nothing is shown, but
        // later calls still return early until hideWelcomeScreen resets it.
        if (isWelcomeScreenShowing) {
            return;
        }

        isWelcomeScreenShowing = true;
        if (dynamicLabels.size() > 0) {
            FrameLayout frameLayoutWelcomeScreen = findViewById(R.id.view_welcome_screen);
            frameLayoutWelcomeScreen.setVisibility(View.VISIBLE);
            frameLayoutWelcomeScreen.bringToFront();
            TextView tvWelcomeMsg = frameLayoutWelcomeScreen.findViewById(R.id.welcomeMessage);
            tvWelcomeMsg.setText(welcomeMessage);
            TextView title = frameLayoutWelcomeScreen.findViewById(R.id.title);
            title.setText(welcomeTitle);
            // The dynamic field fragment comes from the layout and gets a new manager built over
            // the supplied labels.
            DynamicFieldFragment dynamicFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.dynamic_fragment);
            DynamicFieldManager dynamicFieldManager = new DynamicFieldManager(this, dynamicLabels, true);
            dynamicFragment.setDynamicFieldManager(dynamicFieldManager);
            Button confirm = findViewById(R.id.btn_confirm);
            confirm.setOnClickListener(v -> {
                // Attributes are saved only when no dynamic field reports an error; otherwise the
                // overlay stays open.
                if (!dynamicFieldManager.hasDynamicFieldError()) {
                    presenter.saveWelcomeScreenAttributes(dynamicFieldManager.getDynamicFields());
                }
            });
        }
    }

    @Override
    public void hideWelcomeScreen() {
        // Clears first login from all three places it is read from: the DataManager key, the
        // launch intent extra and the stored UserResponse. This stops checkForWelcomeScreen from
        // triggering again.
        FrameLayout view = findViewById(R.id.view_welcome_screen);
        view.setVisibility(View.GONE);
        isWelcomeScreenShowing = false;
        //Remove first login from the data manager
        DataManager.removeDataForKey("first_login");
        //Remove from the intent
        getIntent().removeExtra("is_first_login");
        //Remove from the local storage
        UserResponse userResponse = UserAuth.getUserResponse(this);
        if (userResponse != null) {
            userResponse.setIsFirstLogin(false);
            UserAuth.saveUserResponse(this, userResponse);
        }
    }

    /**
     * Updates the switch label in the more menu and tints the toolbar status icon: white when
     * accepting jobs, gray when not.
     */
    private void setProviderStatusView(boolean isAcceptingJobs) {
        int colorFilter;
        if (isAcceptingJobs) {
            providerMoreMenu.setAcceptingJobsSwitchText(LanguageManager.getInstance().getString("availability_on"));
            colorFilter = getResources().getColor(R.color.white_full);
        } else {
            providerMoreMenu.setAcceptingJobsSwitchText(LanguageManager.getInstance().getString("availability_off"));
            colorFilter = getResources().getColor(R.color.hss_gray);
        }
        statusIndicator.getIcon().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    private void showMore(boolean isNavigationButtonsVisible) {
        providerMoreMenu.setNavigationButtonsVisible(isNavigationButtonsVisible);
        // The earnings item's visibility is refreshed from the config only for staff users; for
        // others it keeps whatever it was set to before.
        if (UserAuth.isStaff(this)) {
            providerMoreMenu.setEarningMenuItemVisibility(DataManager.configInfo.isEarningEnabled());
        }
        providerMoreMenu.setJobsSwitchChecked(providerStatus.isAcceptingJobs());
        // The same providerMoreMenu view is wrapped in a new popup each time.
        morePopupMenu = new PopupWindow(providerMoreMenu);
        morePopupMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopupMenu.setFocusable(true);
        morePopupMenu.setTouchable(true);
        morePopupMenu.setOutsideTouchable(true);
        morePopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));
        int[] toolBarLocation = new int[2];
        toolbar.getLocationOnScreen(toolBarLocation);
        // The view can still be attached to an earlier popup, and Android refuses to add a view
        // that already has a parent, so it is detached first.
        if (null != providerMoreMenu.getParent())
            ((ViewGroup) providerMoreMenu.getParent()).removeView(providerMoreMenu);

        // Offsets of 20 dp and 50 dp are converted to pixels; at a density of 2.0 the popup sits
        // 40 px from the right and 100 px from the top.
        morePopupMenu.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, (int) (20 * getResources().getDisplayMetrics().density),
                (int) (50 * getResources().getDisplayMetrics().density));
        presenter.initFingerPrintSwitch();
        providerMoreMenu.setMoreMenuClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the more popup, then an open onboarding dialog, and only then falls
        // back to the default behavior.
        if (morePopupMenu != null && morePopupMenu.isShowing()) {
            morePopupMenu.dismiss();
        } else if (onBoardingLayout.isDialogOpen()) {
            onBoardingLayout.closeDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAcceptingSwitchChanged(boolean isAccepting) {
       // Only forwards to the presenter; the local providerStatus and the indicator change in
       // setAvailabilityResult, not here.
       presenter.setAvailabilityStatus(isAccepting);
    }

    @Override
    public void changeAcceptingSwitch(boolean isAccepting) {
        // Takes the same path as a switch change made by the user.
        onAcceptingSwitchChanged(isAccepting);
    }

    private void refreshAvailableRequests() {
        // Asks only the available list to refresh.
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
        refreshDataEvent.setTypeAvailable();
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
    }

    @Override
    public void onProfileClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, ProviderProfileActivity.class));
    }

    @Override
    public void onPayHoursClicked() {
        morePopupMenu.dismiss();
        InitialDataResponse initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
        if(initialDataResponse != null) {
            // A partner entry for mobile partner id 12 routes Pay & Hours through the presenter,
            // which fetches Prism data; otherwise the credentials for id 2 are used directly.
            final HashMap<String, Object> mobilePartner = initialDataResponse.getPartnerInfoForMobilePartnerID(12);

            if (mobilePartner != null) {
                presenter.getPrismPayAndHours();
                return;
            }

            List<Credential> credentials = initialDataResponse.getCredentialsForID(2);

            if (credentials != null) {

                String accountsid = null;
                String authtoken = null;
                String url = null;
                UserProfile profile = SessionManager.getInstance().getCurrentUser();
                String extEmployeeID = null;
                if (profile != null) {
                    extEmployeeID = profile.getExtEmployeeId();
                }

                // Field names are matched case-insensitively, and a later duplicate overwrites an
                // earlier one.
                for (Credential credential : credentials) {
                    if (credential.getFieldName().equalsIgnoreCase("accountsid")) {
                        accountsid = credential.getFieldValue();
                    }
                    if (credential.getFieldName().equalsIgnoreCase("authtoken")) {
                        authtoken = credential.getFieldValue();
                    }
                    if (credential.getFieldName().equalsIgnoreCase("url")) {
                        url = credential.getFieldValue();
                    }
                }

                // All three credential fields and the current user's external employee id are
                // required; if any is missing, the error dialog is shown instead.
                if (accountsid != null && authtoken != null && url != null && extEmployeeID != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("accountsid", accountsid);
                    bundle.putString("authtoken", authtoken);
                    bundle.putString("url", url);
                    bundle.putString("ext_epmloyee_id", extEmployeeID);
                    Intent intent = new Intent(this, PayListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ViewUtil.showTempErrorDialog(this, "Missing credentials to open Pay & Hours feature.");
                }
            } else {
                ViewUtil.showTempErrorDialog(this, "Missing credentials to open Pay & Hours feature.");
            }
        }
    }

    @Override
    public void onMoreMenuItemClicked(MoreMenuItem menuItem) {
        morePopupMenu.dismiss();
        // Each custom menu item opens its link in the flyover web view, with the item title as the
        // heading.
        showFlyoverWebView(menuItem.getLink(), menuItem.getTitle(), false);

    }

    @Override
    public void onEarningsClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, EarningsActivity.class));
    }

    @Override
    public void onCommunicationClicked() {
        morePopupMenu.dismiss();
        startActivity(new Intent(this, CommunicationsActivity.class));
    }

    @Override
    public void onSignOutClicked() {
        // The presenter signs out first. An Intercom logout failure is recorded in Crashlytics and
        // not rethrown, so sign-out still proceeds.
        presenter.signOutClicked();

        try {
            Intercom.client().logout();
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }

    @Override
    public void onReferColleagueClicked() {
        presenter.onReferColleagueClicked();
         // The popup is dismissed only if it is still showing.
         if( morePopupMenu != null && morePopupMenu.isShowing() )
         {
             moreMenuDismiss();
         }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Delegates straight to the base class, so the presenter and fragments can use the same
        // launch path.
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getDynamicLink() {
        // Returns the dynamic links domain string from resources.
        return getResources().getString(R.string.dynamic_links_domain);
    }


    @Override
    public void onFingerprintAuthClicked() {
        // The fingerprint switch state is handled entirely by the presenter.
        presenter.fingerprintAuthStateChanged();
    }

    public void startProviderJobDetailsActivity(Request request) {
        Intent intent = new Intent(this, ProviderJobDetailsActivity.class);
        intent.putExtra("request", request);
        startActivityForResult(intent, JOB_DETAILS_REQUEST_CODE);
    }


    @Override
    public void showESWorkFlows(String token, String url) {
        //Setup the views
        toolbar.setVisibility(View.VISIBLE);
        // Shows the toolbar and pager container and hides the top background before opening the
        // forms page.
        frameLayout.setVisibility(View.VISIBLE);
        topBackgound.setVisibility(View.GONE);
        // For url U, token T and a stored applicant id A, the page opened is
        // U?verified=1&access_token=T&applicant_id=A. This assumes U has no query string of its
        // own.
        super.showFlyoverWebView(
                url + "?verified=1&access_token=" + token + "&applicant_id=" + DataManager.stringValueWithKey("ApplicantId"),
                getString(R.string.employ_your_form),
                false
        );
        // Ends the loading state started in onClick.
        hideLoadingBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SORT_FILTER_REQUEST_CODE:

                if (resultCode == RESULT_OK) {
                    presenter.onSortFilterCriteriaChanged();
                }

                break;
            case JOB_DETAILS_REQUEST_CODE:

                // committed moves to sessions. Otherwise, a result not flagged as applied (key
                // taken from R.string.applied) moves to available, and an applied but uncommitted
                // result leaves the tab unchanged.
                if (data != null) {
                    if (data.getExtras().getBoolean("committed", false)) {
                        //Go to sessions
                        viewPager.setCurrentItem(1);
                    } else if (!data.getExtras().getBoolean(getString(R.string.applied), false)) {
                        //Go to available
                        viewPager.setCurrentItem(0);
                    }
                }

                // A refresh is posted after every job details return, even when no data came back,
                // using the same sub-tab mapping as the page listener.
                RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                int selectedTab = pagerAdapter.getAvailableSessionsFragment().getSelectedSubTab();
                switch (selectedTab) {
                    case 0:
                        refreshDataEvent.setTypeAvailable();
                        break;
                    case 2:
                        refreshDataEvent.setTypeAllAvailableInterests();
                        break;
                    case 3:
                        refreshDataEvent.setTypeAllMyInterests();
                        break;
                }

                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                break;
        }


        // A committed result ends on the sessions page.
        if (requestCode == JOB_DETAILS_REQUEST_CODE && data != null) {
            if (data.getExtras().getBoolean("committed", false)) {
                //Go to sessions
                viewPager.setCurrentItem(1);
            }
        }
    }



    @Override
    public void onJobApplySuccessfull() {
        // Removes job extras from the launch intent so they are not used again after a successful
        // apply.
        getIntent().removeExtra("orderId");
        getIntent().removeExtra("jobTitle");
    }

    @Override
    public void showIntercomButton() {
        // The view is looked up by a literal numeric id, and tapping it opens the Intercom
        // messenger.
        ImageView intercomButton = findViewById(2131296867);
        intercomButton.setVisibility(View.VISIBLE);
        intercomButton.setOnClickListener(v -> Intercom.client().displayMessenger());
    }

    private void subscribeTabNavigation() {
       // Events are observed on the main thread because the handler changes the ViewPager. Under
       // RxJava rules, an error ends this subscription after the stack trace is printed.
       Disposable intentDisposable = EventBus.Companion.getInstance().getChangeTabEvent().subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(changeTabEvent -> {
                   viewPager.setCurrentItem(changeTabEvent.getMainTab());
                   // A secondary tab above -1 is passed on to the available fragment, which opens
                   // that sub-tab.
                   if(changeTabEvent.getSecondaryTab() > -1){
                       pagerAdapter.getAvailableSessionsFragment().showSubTab(changeTabEvent);
                   }
               }, Throwable::printStackTrace);
       // Kept so onDestroy can dispose of it.
       subscriptions.add(intentDisposable);
    }

    @Override
    public void showLoadingBar() {
        // Re-declared so the presenter can call the base class's loading bar through the screen
        // interface.
        super.showLoadingBar();
    }

    @Override
    public void hideLoadingBar() {
        super.hideLoadingBar();
    }

    @Override
    public List<Request> getMyRequests() {

        // Sessions are read from the static store in ProviderJobsService instead of from this
        // activity.
        return ProviderJobsService.getAllSessions();
    }

    @Override
    public void changeCalendarIcon(boolean isCalendarMode) {
        // In calendar mode the icon offers the list view; otherwise it offers the calendar.
        miCalendarSwitcher.setIcon(isCalendarMode ? R.drawable.ic_view_list_white_24dp : R.drawable.ic_today_white);
    }

    @Override
    public void postToggleEventOnBus(boolean isCalendarMode) {
        // The mode is posted as a ToggleEvent, so any view listening to the EventBus can switch.
        EventBus.Companion.getInstance().putToggleEvent(new ToggleEvent(isCalendarMode));
    }

    @Override
    public void showNotificationDisabledStatus() {
        // The status view is switched to status 102 and made visible.
        profileStatusView.setStatus(102);
        profileStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNotificationDisabledStatus() {
        profileStatusView.setVisibility(View.GONE);
    }

    @Override
    public void setNotificationDisabledStatusVisible() {
        // Shows the view without changing the status it already holds.
        profileStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNotificationStatus(int status) {
        profileStatusView.setStatus(status);
    }

    @Override
    public void moreMenuDismiss() {
        morePopupMenu.dismiss();
    }

    @Override
    public void showFingerprintAuthInMenu() {
     providerMoreMenu.setFingerprintSwitchVisibility(true);
    }

    @Override
    public void showSortFilterScreen() {
        startActivityForResult(new Intent(this, AvailableSessionsSortFilterActivity.class), SORT_FILTER_REQUEST_CODE);
    }

    @Override
    public void updateSortAndFilterOptions() {
        pagerAdapter.getAvailableSessionsFragment().updateSortAndFilterOptions();
    }


    @Override
    public void setAvailabilityResult(boolean isAccepting) {
        // The stored flag and the indicator are updated together, and the available list is
        // refreshed only when accepting is on.
        providerStatus.setIsAcceptingJobs(isAccepting);
        setProviderStatusView(isAccepting);
        if (isAccepting) {
            refreshAvailableRequests();
        }
    }

    @Override
    public void setUserProfile(UserProfile userProfile, int statusCode) {
         // Only the profile is stored; statusCode is not used.
         this.userProfile = userProfile;
    }

    @Override
    public void ramFullRestartApp() {
        restartApp();
    }

    @Override
    public void setESWorkflowButtonVisibility(Boolean visibility, String completeESWorkflow) {
        // visibility is unboxed, so it must not be null. When the button is shown the toolbar
        // title is cleared; when hidden the app name comes back. The button text is set either
        // way.
        if (visibility) {
            completeFormsButton.setVisibility(View.VISIBLE);
            toolbar.setTitle(null);
        } else {
            completeFormsButton.setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.app_name));
        }
        completeFormsButton.setText(completeESWorkflow);
    }

    @Override
    public void restartApp() {
        // Restarts the app through the base class's triggerRebirth with no extra intent.
        triggerRebirth(this, null);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean startedFromNotification() {
        return startedFromNotification;
    }

    @Override
    public void startJobDetailsActivity(AvailableListItem itemToShow) {
        // Job items open the acceptance screen and other items open provider job details. Job
        // extras are added only when the item is a Job; the interest and applied flags come from
        // its first request, so that list must not be empty, and interest_flag is true when that
        // request's status type is 8.
        if (itemToShow.isJob()) {
            Intent intent = new Intent(this, JobAcceptanceActivity.class);
            if (itemToShow instanceof Job) {
                intent.putExtra("job_extra", itemToShow.getJobId());
                intent.putExtra("job_instance_id", itemToShow.getJobInstanceId());
                intent.putExtra("interest_flag", ((Request) ((Job)itemToShow).getAllRequest().get(0)).getStatusType() == 8);
                intent.putExtra("is_applied", ((Request) ((Job)itemToShow).getAllRequest().get(0)).isApplied());

            }
            startActivityForResult(intent, JOB_DETAILS_REQUEST_CODE);
        } else {
            startProviderJobDetailsActivity(itemToShow.getRequest());
            // The analytics event is logged only for the request path.
            FirebaseEventLogger.logEvent(getContext(), "prov_request_view_press", null);
        }
    }

    @Override
    public void hideApplyVideo() {

    }

    @Override
    public void loadHtmlToWebview(String s) {

    }

    @Override
    public void onBranchSearchClicked() {
        //noop
    }

    @Override
    public void showApplyVideo() {

    }

    @Override
    public void initEmployeePortal(MoreMenuItem moreMenuItem) {
        MobilePartner mobilePartner = null;
        // The default initial data and its mobilePartners list must be non-null here; when several
        // partners have id 4, the last one wins.
        for(MobilePartner partner: Config.getInstance().getDefaultInitialDataResponse().mobilePartners){
            if (partner.getPartnerId() == 4) {
                mobilePartner = partner;
            }
        }
        if (mobilePartner != null) {
            // Every key read below must be present, because toString is called on each lookup and
            // a missing key throws.
            LinkedTreeMap authInfo = (LinkedTreeMap) mobilePartner.getPartnerInfo().get("auth_info");
            String authUrl = authInfo.get("url").toString();
            LinkedTreeMap params = (LinkedTreeMap) authInfo.get("params");
            params.get("clinicianId").toString();
            String clientSecret = params.get("clientSecret").toString();
            String grantType = params.get("grantType").toString();
            String clientId = params.get("clientId").toString();
            String extEmployeeID = SessionManager.getInstance().getCurrentUser().getExtEmployeeId();
            String accessUrl = mobilePartner.getPartnerInfo().get("access_url").toString();
            // The presenter does the authorization with the collected values and the menu item
            // that asked for it.
            presenter.authorizeWithEmployeePortal(authUrl, grantType,
                    clientId, clientSecret, extEmployeeID, moreMenuItem, accessUrl);
        }
    }

    //endregion
}
