/*
 * Shows job items on a child map fragment and in a bottom-sheet list, switching between offers,
 * available interests and the provider's own interests. It asks for data by posting
 * RefreshDataEvent objects on the EventBus. Results arrive through the presenter-facing update
 * callbacks and one EventBus subscription, and are cached in three lists. Whichever cache matches
 * the current tab is pushed to the adapter, the map, the empty-state text and the badge counts.
 * The current tab is worked out again on each use from the configured offer/apply mode,
 * selectedMainTab and the TabLayout selection. onAttach must supply the listener before
 * onCreateView runs; onCreateView builds the views and presenter, and onViewCreated subscribes and
 * requests the first data.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.adapter.AvailableJobsAdapter;
import com.velvotia.serveturelibrary.provider.presenter.AvailableSessionPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IAvailableSessionScreen;
import com.velvotia.serveturelibrary.service.ProviderJobsListener;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.view.ProviderSubTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main provider screen. It shows a map as main view and a bottom sheet for data; the data can be
 * shown as offers, applied or both depending on configuration.
 */
public class AvailableSessionsFragment extends Fragment implements
        AvailableJobsAdapter.OnAvailableSessionClickedListener, ProviderJobsListener,
        AvailableSessionsMapFragment.ClusterClickCallbackInterface, IAvailableSessionScreen, TabLayout.OnTabSelectedListener {

    /**
     * Tab identifiers share one int space. OFFER and INTEREST (1) are values of selectedMainTab.
     * AVAILABLE_INTERESTS and APPLIED_INTERESTS are stored as tags on the two sub tabs.
     * getSelectedSubTab returns OFFER or one of the sub-tab values, so one switch can handle
     * whatever it returns.
     */
    public static final int OFFER = 0;
    public static final int AVAILABLE_INTERESTS = 2;
    public static final int APPLIED_INTERESTS = 3;
    private final String TAG = AvailableSessionsFragment.class.getSimpleName();
    private final int INTEREST = 1;
    /**
     * Static, so it is shared by every instance. showSubTab sets it, onPause clears it, and
     * onResume replays it if it is still set.
     */
    private static ChangeTabEvent changeTabEvent;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorText1;
    private AvailableJobsAdapter availableJobsAdapter;
    private LinearLayoutCompat providerBottomSheet;
    private BottomSheetBehavior sheetBehavior;
    /**
     * Cache of offers; it is replaced by each offer update even when another tab is visible, so
     * changeTab(OFFER) can show it at once.
     */
    private List<AvailableListItem> allAvailableRequests = new ArrayList<>();
    private List<AvailableListItem> availableInterestsSorted = new ArrayList<>();
    /**
     * Mixes request-based items with BaseJobSearchItem entries from external job searches; each
     * kind of update replaces only its own kind.
     */
    private List<AvailableListItem> myInterestsSorted = new ArrayList<>();


    private TextView textInterestTab, textOfferTab;
    private TextView badgeTextInterestTab, badgeTextOfferTab;
    private RelativeLayout badgeLayoutInterestTab, badgeLayoutOfferTab;
    /**
     * Only switched by the two main buttons and by getSelectedSubTab, which forces INTEREST in
     * APPLY mode.
     */
    private int selectedMainTab = OFFER;
    private RelativeLayout tabContainer;
    private LinearLayout innerTabContainer;
    private ConstraintLayout btnInterest, btnOffers;


    //    the designing for tab is done with Tab Layout and Sub tab layout
    private TabLayout tabLayout;

    private AvailableSessionInteractionListener listener;
    private CompositeDisposable subscription = new CompositeDisposable();
    private AvailableSessionPresenter presenter;
    private AvailableSessionsMapFragment availableSessionsMapFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map fragment is declared in this layout and looked up from the child fragment
        // manager, so the cast assumes the layout provides it.
        View rootView = inflater.inflate(R.layout.provider_available_sessions, null);
        availableSessionsMapFragment = ((AvailableSessionsMapFragment) getChildFragmentManager().
                findFragmentById(R.id.provider_available_sessions_map_fragment));
        // Registers this fragment for cluster and marker clicks, which come back through
        // showClusteredRequests and showRequestDetails.
        availableSessionsMapFragment.setScreen(this);
        // When the view is recreated, the previous presenter is detached before a new one is bound
        // to this screen.
        if (presenter != null) {
            presenter.removeView();
        }
        presenter = new AvailableSessionPresenter(getActivity());
        presenter.addView(this);
        presenter.subscribe();
        // onAttach has already set listener. Setup continues after the restart request, so the
        // rest of the view is still built.
        if (Config.getInstance().getDefaultInitialDataResponse() == null) {
            listener.restartApp();
        }
        tabLayout = rootView.findViewById(R.id.tab_interest_type);
        // Exactly two sub tabs are created; changeSubTabStatus, updateBadgeNumbers and
        // getSelectedSubTab rely on indices 0 and 1.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setSelectedTabIndicatorColor(ColorUtil.getPrimaryColor());
        tabLayout.setTabTextColors(R.color.tab_title, ColorUtil.getPrimaryColor());
        tabLayout.addOnTabSelectedListener(this);
        tabContainer = rootView.findViewById(R.id.tab_container);
        btnInterest = rootView.findViewById(R.id.btn_interest);
        btnOffers = rootView.findViewById(R.id.btn_offers);
        innerTabContainer = rootView.findViewById(R.id.available_apply_container);
        innerTabContainer.setVisibility(View.GONE);
        textOfferTab = btnOffers.findViewById(R.id.tv_tab);
        textInterestTab = btnInterest.findViewById(R.id.tv_tab);
        badgeTextOfferTab = btnOffers.findViewById(R.id.tv_badge_number);
        badgeTextInterestTab = btnInterest.findViewById(R.id.tv_badge_number);
        badgeLayoutOfferTab = btnOffers.findViewById(R.id.container_badge);
        badgeLayoutInterestTab = btnInterest.findViewById(R.id.container_badge);
        providerBottomSheet = rootView.findViewById(R.id.provider_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(providerBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        textOfferTab.setText(LanguageManager.getInstance().getString(R.string.offers_button));
        textInterestTab.setText(LanguageManager.getInstance().getString(R.string.apply_button));
        // Each main button restyles both buttons so only one looks selected, then switches the
        // list content through changeTab.
        btnOffers.setOnClickListener(v -> {
            setOfferStatus(true);
            setInterestStatus(false);
            changeTab(OFFER);
        });
        btnInterest.setOnClickListener(v -> {
            setOfferStatus(false);
            setInterestStatus(true);
            changeTab(INTEREST);
        });

//        sub tabs for available and applied interests
        ProviderSubTabLayout availableTab = createSubTabLayout(LanguageManager.getInstance().getString(R.string.available_button));
        ProviderSubTabLayout appliedTab = createSubTabLayout(LanguageManager.getInstance().getString(R.string.applied_button));
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        errorText1 = rootView.findViewById(R.id.recycler_error_text1);
        errorText1.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.progress);
        // The progress bar stays visible until the first update callback calls hideLoading.
        showLoading();

        // show custom view in each tab
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setCustomView(availableTab);
            tabLayout.getTabAt(0).setTag(AVAILABLE_INTERESTS);
        }
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setCustomView(appliedTab);
            tabLayout.getTabAt(1).setTag(APPLIED_INTERESTS);
        }
        errorText1.setText(LanguageManager.getInstance().getString(R.string.available_jobs_no_jobs_title));
        // Runs last because it ends in refreshVisibleSubTab, which reads tabLayout and
        // tabContainer through getSelectedSubTab.
        initOfferApplySection();

        return rootView;
    }


    /**
     * Selected: filled with the primary color, with white label and primary-colored badge number.
     * Unselected: light tint with gray label and badge.
     */
    public void setOfferStatus(boolean isSelected) {
        if (isSelected) {
            btnOffers.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getPrimaryColor()));
            textOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
            badgeTextOfferTab.setTextColor(ColorUtil.getPrimaryColor());
        } else {
            btnOffers.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.calendar_light));
            textOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
            badgeTextOfferTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));


        }

    }


    /**
     * Same styling rule as setOfferStatus, applied to the interest button.
     */
    public void setInterestStatus(boolean isSelected) {
        if (isSelected) {
            btnInterest.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getPrimaryColor()));
            textInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_full));
            badgeTextInterestTab.setTextColor(ColorUtil.getPrimaryColor());
        } else {
            btnInterest.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.calendar_light));
            textInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
            badgeTextInterestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.hss_gray));
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The offer-update subscription is registered before the three initial refresh requests
        // are posted.
        subscribeAvailableRequestUpdateEvent();
        getAvailableInterests();
        getSubmittedInterests();
        getJobSearchApplications();
    }

    private ProviderSubTabLayout createSubTabLayout(String title) {
        ProviderSubTabLayout providerSubTabLayout = new ProviderSubTabLayout(getActivity());
        providerSubTabLayout.setTitle(title);
        return providerSubTabLayout;
    }

    /**
     * Posts a single refresh of type AllMyInterests, with noRefreshList set.
     */
    private void getAvailableInterests() {
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
        refreshDataEvent.setTypeAllMyInterests();
        refreshDataEvent.setNoRefreshList(true);
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
    }

    /**
     * Posts a single refresh of type AllAvailableInterests, with noRefreshList set.
     */
    private void getSubmittedInterests() {
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
        refreshDataEvent.setTypeAllAvailableInterests();
        refreshDataEvent.setNoRefreshList(true);
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
    }

    /**
     * Picks the job-search refresh type from the app name resolved for the configured app id: one
     * app asks for external jobs, nine ask for Bh jobs and one for Rgs jobs. Any other app posts
     * nothing.
     */
    private void getJobSearchApplications() {
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
        switch (AppConfig.Companion.getAppName(Config.getInstance().getAppId())) {
            case hiredynamics:
                refreshDataEvent.setTypeMyExternalJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                break;
            case pridestaffEdge:
            case coregroup:
            case jobPro:
            case gigworkx:
            case gospindle:
            case insuranceReliefEdge:
            case pridestaffFinancialEdge:
            case rxReliefEdge:
            case rphOnTheGo:
                refreshDataEvent.setTypeMyBhJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                break;
            case staffmark:
                refreshDataEvent.setTypeMyRgsJobs();
                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                break;
        }

    }


    /**
     * Offer updates are received on the main thread and routed through refreshAvailableRequests
     * with noRefreshList false, so the list is redrawn when the offers tab is visible. Errors are
     * only printed, and the disposable is released with the view.
     */
    private void subscribeAvailableRequestUpdateEvent() {
        Disposable disposable =
                EventBus.Companion.getInstance().getAvailableRequestsUpdatedEvent().
                        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(event -> refreshAvailableRequests(event.getRequests(), false), Throwable::printStackTrace);
        subscription.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-requests data for whichever tab is visible, so returning to the screen reloads it.
        refreshVisibleSubTab();

        // getAdapter creates the adapter lazily; it is reattached only if the RecyclerView
        // currently holds a different one.
        if (recyclerView != null && !getAdapter().equals(recyclerView.getAdapter())) {
            recyclerView.setAdapter(getAdapter());
        }

        // Cached available interests are pushed again without waiting for the refresh; an empty
        // cache is left to the refresh response.
        if (getSelectedSubTab() == AVAILABLE_INTERESTS && availableInterestsSorted != null && availableInterestsSorted.size() > 0) {
            changeAdapterData(availableInterestsSorted);
            setMapAndErrorMessage(availableInterestsSorted);
        }
        // Replays a tab change that arrived before this resume and was not cleared by onPause.
        if (changeTabEvent != null) {
            showSubTab(changeTabEvent);
        }
    }

    /**
     * getSelectedSubTab returns only OFFER, AVAILABLE_INTERESTS or APPLIED_INTERESTS, so every
     * call posts exactly one typed refresh. The applied tab also triggers the app-specific
     * job-search refresh.
     */
    private void refreshVisibleSubTab() {
        RefreshDataEvent refreshDataEvent
                = new RefreshDataEvent();
        switch (getSelectedSubTab()) {
            case OFFER:
                refreshDataEvent.setTypeAvailable();
                break;
            case AVAILABLE_INTERESTS:
                refreshDataEvent.setTypeAllAvailableInterests();
                break;
            case APPLIED_INTERESTS:
                refreshDataEvent.setTypeAllMyInterests();
                getJobSearchApplications();
                break;

        }

        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));

    }

    // Starts JobDetailActivity
    @Override
    public void onAvailableSessionClicked(AvailableListItem listItem) {
        if (listener != null) {
            listener.startJobDetailsActivity(listItem);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // CompositeDisposable.clear disposes the held subscriptions but keeps the container
        // usable, so onViewCreated can add a new one after the view is recreated.
        subscription.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscription.clear();
    }


    /**
     * Resets the pending tab change event each time the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        changeTabEvent = null;
    }

    /**
     * The cache is replaced whatever tab is visible. When offers are shown, noRefreshList skips
     * only the adapter update; the map and empty-state text are still updated.
     */
    @Override
    public void onAvailableRequestsUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        hideLoading();
        this.allAvailableRequests = availableRequestList;
        // An offer update re-highlights the offers button and dims the interest button only
        // while the offers tab is shown.
        if (getSelectedSubTab() == OFFER) {
            if (!noRefreshList)
                changeAdapterData(availableRequestList);
            setInterestStatus(false);
            setOfferStatus(true);
            setMapAndErrorMessage(availableRequestList);
        }
        updateBadgeNumbers();
    }

    /**
     * noRefreshList is not consulted here; a visible available-interests tab is always redrawn,
     * and sub-tab styling is reapplied.
     */
    private void onAvailableInterestUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        hideLoading();
        this.availableInterestsSorted = availableRequestList;
        if (getSelectedSubTab() == AVAILABLE_INTERESTS) {
            changeAdapterData(availableRequestList);
            setMapAndErrorMessage(availableRequestList);
        }
        updateBadgeNumbers();
        changeSubTabStatus();
    }


    private void onMyInterestsUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        hideLoading();
        // An empty result removes only the non-external entries. A non-empty
        // result replaces only the non-external entries, so external jobs survive. For example,
        // [req1, ext1] updated with [req2] becomes [ext1, req2].
        if (availableRequestList.size() != 0) {
            // Both branches append the new items after whatever remains in the cache.
            if (myInterestsSorted.size() != 0) {
                myInterestsSorted.removeIf(item -> !(item instanceof BaseJobSearchItem));
                myInterestsSorted.addAll(availableRequestList);
            } else {
                myInterestsSorted.addAll(availableRequestList);
            }
        } else {
            myInterestsSorted.removeIf(item -> !(item instanceof BaseJobSearchItem));
        }

        // Unlike onExternalJobsUpdated, noRefreshList does not stop the redraw here.
        if (getSelectedSubTab() == APPLIED_INTERESTS) {
            changeAdapterData(myInterestsSorted);
            setMapAndErrorMessage(myInterestsSorted);
        }
        updateBadgeNumbers();
    }


    /**
     * Previous external items are dropped. The remaining request items give their external order
     * ids, and only incoming items whose non-null order id is not among them are appended. For
     * example, with kept ids ["42"] and incoming order ids 42, 57 and null, only 57 is added. With
     * an empty cache, everything is added unfiltered.
     */
    private void onExternalJobsUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        hideLoading();
        if (myInterestsSorted.size() != 0) {
            myInterestsSorted.removeIf(s -> s instanceof BaseJobSearchItem);
            List<String> orderId = new ArrayList<>();
            for (AvailableListItem availableListItem : myInterestsSorted) {
                orderId.add(availableListItem.getRequest().getExternalJobOrderId());
            }
            for (AvailableListItem availableListItem : availableRequestList) {
                // Every incoming item is cast to BaseJobSearchItem, so this list must contain only
                // job-search items.
                BaseJobSearchItem baseJobSearchItem = (BaseJobSearchItem) availableListItem;
                if (baseJobSearchItem.getOrderId() == null)
                    continue;
                // Order ids are compared as strings because the request side stores them as
                // strings.
                if (!orderId.contains(baseJobSearchItem.getOrderId().toString())) {
                    myInterestsSorted.add(availableListItem);
                }
            }
        } else {
            myInterestsSorted.addAll(availableRequestList);
        }
        // The redraw happens only when the applied tab is visible and noRefreshList is false.
        if (getSelectedSubTab() == APPLIED_INTERESTS && !noRefreshList) {
            changeAdapterData(myInterestsSorted);
            setMapAndErrorMessage(myInterestsSorted);
        }
        updateBadgeNumbers();
    }

    private void setMapAndErrorMessage(List<AvailableListItem> availableRequestList) {
        // A null list leaves the map unchanged, but the empty-state text is still recomputed.
        if (availableSessionsMapFragment != null && availableRequestList != null) {
            availableSessionsMapFragment.setRequests(availableRequestList);
        }
        updateErrorMessage();
    }

    /**
     * Visibility follows the adapter's current item count, not the list that was just passed in,
     * so it must run after the adapter is updated.
     */
    private void updateErrorMessage() {
        if (errorText1 != null) {
            errorText1.setVisibility(getAdapter().getItemCount() == 0 ?
                    View.VISIBLE : View.GONE);
        }
    }

    private void changeAdapterData(List<AvailableListItem> availableRequestList) {
        getAdapter().setRequests(availableRequestList);
        updateErrorMessage();
    }


    // ClusterClickCallbackInterface implementations
    @Override
    public void showClusteredRequests(List<AvailableListItem> clusteredRequests) {
        changeAdapterData(clusteredRequests);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showRequestDetails(AvailableListItem availableListItem) {
        onAvailableSessionClicked(availableListItem);

    }

    // Shows the main and sub tab containers according to the configured offer/apply mode
    private void initOfferApplySection() {

        switch (DataManager.configInfo.getOfferOrApply()) {
            case "OFFER":
                tabContainer.setVisibility(View.GONE);
                innerTabContainer.setVisibility(View.GONE);
                break;
            case "APPLY":
                tabContainer.setVisibility(View.GONE);
                innerTabContainer.setVisibility(View.VISIBLE);
                break;
            case "BOTH":
                tabContainer.setVisibility(View.VISIBLE);
                innerTabContainer.setVisibility(View.GONE);
                break;
        }
        refreshVisibleSubTab();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reads the tag set in onCreateView; any other tag value only restyles and refreshes.
        int selectedSubTab = (int) tab.getTag();
        switch (selectedSubTab) {
            case AVAILABLE_INTERESTS:
                changeAdapterData(availableInterestsSorted);
                setMapAndErrorMessage(availableInterestsSorted);
                break;
            case APPLIED_INTERESTS:
                changeAdapterData(myInterestsSorted);
                setMapAndErrorMessage(myInterestsSorted);
                break;
        }
        changeSubTabStatus();
        refreshVisibleSubTab();
        updateBadgeNumbers();
    }

    /**
     * Assumes both tabs exist and carry ProviderSubTabLayout custom views; the selected tab gets
     * the active style and the other the inactive one.
     */
    private void changeSubTabStatus() {
        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        if (tab1.isSelected())
            ((ProviderSubTabLayout) tab1.getCustomView()).setStatus(true);
        else
            ((ProviderSubTabLayout) tab1.getCustomView()).setStatus(false);
        if (tab2.isSelected())
            ((ProviderSubTabLayout) tab2.getCustomView()).setStatus(true);
        else
            ((ProviderSubTabLayout) tab2.getCustomView()).setStatus(false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * OFFER shows the cached offers at once. INTEREST only reveals the sub tabs, and the list
     * changes when a refresh response for the visible sub tab arrives or a sub tab is selected.
     */
    private void changeTab(int selectedTab) {
        switch (selectedTab) {
            case OFFER:
                selectedMainTab = OFFER;
                innerTabContainer.setVisibility(View.GONE);
                changeAdapterData(allAvailableRequests);
                setMapAndErrorMessage(allAvailableRequests);
                break;
            case INTEREST:
                selectedMainTab = INTEREST;
                innerTabContainer.setVisibility(View.VISIBLE);
                break;
        }
        refreshVisibleSubTab();
        updateBadgeNumbers();
    }

    /**
     * Sub-tab badges show each cache's size. The offer badge is hidden when there are no offers.
     * The interest badge shows the sum of both interest caches, for example 3 available plus 2 own
     * gives "5", and is hidden at 0.
     */
    private void updateBadgeNumbers() {
        if (tabLayout != null) {
            if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() != null) {
                ((ProviderSubTabLayout) tabLayout.getTabAt(0).getCustomView()).setBadgeNumber(availableInterestsSorted.size());
            }
            if (tabLayout.getTabAt(1) != null && tabLayout.getTabAt(1).getCustomView() != null) {
                ((ProviderSubTabLayout) tabLayout.getTabAt(1).getCustomView()).setBadgeNumber(myInterestsSorted.size());
            }
        }
        if (isViewReady()) {
            if (allAvailableRequests.isEmpty()) {
                badgeLayoutOfferTab.setVisibility(View.GONE);
            } else {
                badgeLayoutOfferTab.setVisibility(View.VISIBLE);
                badgeTextOfferTab.setText(String.valueOf(allAvailableRequests.size()));
            }
            if (myInterestsSorted.size() + availableInterestsSorted.size() == 0) {
                badgeLayoutInterestTab.setVisibility(View.GONE);
            } else {
                badgeLayoutInterestTab.setVisibility(View.VISIBLE);
                badgeTextInterestTab.setText(String.valueOf(myInterestsSorted.size() + availableInterestsSorted.size()));
            }
        }
    }

    /**
     * Guards the badge views, which are null until onCreateView has run.
     */
    private boolean isViewReady() {
        return badgeLayoutOfferTab != null && badgeTextOfferTab != null &&
                badgeLayoutInterestTab != null && badgeTextInterestTab != null;
    }

    /**
     * Created once, with the recyclerView present at the first call and the skills selected at
     * that time; later skill changes go through updateSortAndFilterOptions.
     */
    private AvailableJobsAdapter getAdapter() {
        if (availableJobsAdapter == null) {
            availableJobsAdapter =
                    new AvailableJobsAdapter(recyclerView, new ArrayList<>(),
                            SessionManager.getInstance().getSelectedSkills(), this);
        }
        return availableJobsAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof AvailableSessionInteractionListener) {
            listener = (AvailableSessionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AvailableSessionsFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is created in onCreateView.
        presenter.removeView();
        listener = null;
    }


    /**
     * OFFER mode always gives OFFER. INTEREST or APPLY mode picks the sub tab from tab 0's
     * selection, and APPLY also sets selectedMainTab to INTEREST as a side effect. Any other mode
     * gives a sub tab only when tabContainer exists and the main tab is not OFFER. For example, in
     * BOTH mode with INTEREST chosen and tab 1 selected, the result is APPLIED_INTERESTS.
     */
    public int getSelectedSubTab() {
        if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("OFFER")) {
            return OFFER;
        } else if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("INTEREST") || DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("APPLY")) {
            if (DataManager.configInfo.getOfferOrApply().equalsIgnoreCase("APPLY")) {
                selectedMainTab = INTEREST;
            }
            if (tabLayout.getTabAt(0).isSelected())
                return AVAILABLE_INTERESTS;
            else
                return APPLIED_INTERESTS;
        } else {
            if (tabContainer != null && selectedMainTab != OFFER) {
                if (tabLayout.getTabAt(0).isSelected())
                    return AVAILABLE_INTERESTS;
                else
                    return APPLIED_INTERESTS;
            } else {
                return OFFER;
            }

        }

    }


    /**
     * The event is kept statically for replay in onResume, but its contents are not read. The
     * current selectedMainTab is re-applied, and only after onCreateView has set tabContainer.
     */
    public void showSubTab(ChangeTabEvent event) {
        changeTabEvent = event;
        if (tabContainer != null) {
            switch (selectedMainTab) {
                case OFFER:
                    setOfferStatus(true);
                    setInterestStatus(false);
                    changeTab(OFFER);
                    break;
                case INTEREST:
                    setInterestStatus(true);
                    setOfferStatus(false);
                    changeTab(INTEREST);
                    break;
            }
        }
    }

    /**
     * Pushes the current skill selection to the adapter and lets the map refilter, then recomputes
     * the badges and empty-state text.
     */
    public void updateSortAndFilterOptions() {
        SessionManager sessionManager = SessionManager.getInstance();
        getAdapter().updateSortFilterOptions(sessionManager.getSelectedSkills());

        if (availableSessionsMapFragment != null) {
            availableSessionsMapFragment.updateSortAndFilterOptions();
        }
        updateBadgeNumbers();
        updateErrorMessage();
    }

    @Override
    public int getConcerningRequestId() {
        return -1;
    }


    @Override
    public void onSingleRequestUpdated(Request request) {

    }

    @Override
    public void onSessionsRequestsUpdated(List<Request> allRequests) {


    }

    /**
     * The update callbacks only forward to the private handlers, which own the caching and redraw
     * rules.
     */
    @Override
    public void refreshAvailableRequests(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        onAvailableRequestsUpdated(availableRequestList, noRefreshList);
    }

    @Override
    public void updateAvailableInterests(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        onAvailableInterestUpdated(availableRequestList, noRefreshList);
    }

    @Override
    public void updateMyInterests(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        onMyInterestsUpdated(availableRequestList, noRefreshList);
    }

    @Override
    public void updateExternalJobs(List<AvailableListItem> availableRequestList, boolean noRefreshList) {
        onExternalJobsUpdated(availableRequestList, noRefreshList);
    }

    @Override
    public void showError(String message) {
        // Does nothing once the fragment is no longer attached to an activity.
        if (getActivity() != null)
            ViewUtil.showTempErrorDialog(getActivity(), message);
    }

    @Override
    public void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // Also recomputes the empty-state text, and only after onCreateView has created the
        // progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            updateErrorMessage();
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            updateErrorMessage();
        }
    }

    /**
     * Stops the spinner only; the cached own-interests list is left unchanged.
     */
    @Override
    public void myExternalJobsFailed() {
        hideLoading();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     */
    public interface AvailableSessionInteractionListener {
        /**
         * Called with the tapped list item or map marker item.
         */
        void startJobDetailsActivity(AvailableListItem listItem);

        /**
         * Requested from onCreateView when Config holds no default initial data response.
         */
        void restartApp();
    }

    /**
     * Returns null when the map fragment has not been looked up yet; otherwise it returns whatever
     * the map fragment reports.
     */
    public Location getMyCurrentLocation() {
        if (availableSessionsMapFragment != null) {
            return availableSessionsMapFragment.getmCurrentLocation();
        }
        return null;
    }

}
