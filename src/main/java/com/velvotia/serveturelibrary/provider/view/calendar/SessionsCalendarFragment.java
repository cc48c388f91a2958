/*
 * Shows a provider's sessions as a day-grouped list with sticky day headers, kept in step with a
 * SessionsCalendarView above it. setRequests copies the requests, flattens them into calendarItems
 * (a header before each new day, then one item per request) and loads the adapter;
 * loadMoreRequests appends later pages when scrolling reaches the end. Picking a day in the
 * calendar scrolls the list to that day's header, and scrolling the list by hand pushes the
 * current sticky header's date back to the calendar. calendarUpdateEnabled separates the two
 * directions, so a programmatic scroll does not feed dates back to the calendar.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.RequestsResponse;
import com.velvotia.serveturelibrary.provider.presenter.IProviderSessionsScreen;
import com.velvotia.serveturelibrary.provider.view.calendar.adapter.CalendarListAdapter;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.HeaderHolder;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.RequestListParser;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SessionsCalendarFragment extends Fragment {

    private final String TAG = SessionsCalendarFragment.class.getSimpleName();
    private SessionsCalendarView calendarView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView noSessions;

    private CalendarListAdapter adapter;
    private IProviderSessionsScreen screen;

    /**
     * False while a programmatic scroll runs (set in scrollToRequest(DateTime)) and set back to
     * true when the list goes idle, so only hand scrolling moves the calendar selection.
     */
    private boolean calendarUpdateEnabled = true;
    /**
     * Requests in the order received; a day header is added wherever the date changes from one
     * request to the next.
     */
    private List<Request> requests = new ArrayList<>();

    /**
     * Flattened headers and items, index-aligned with adapter positions because the adapter is
     * loaded from this list starting at 0.
     */
    private List<IFlexible> calendarItems = new ArrayList<>();
    /**
     * Stays true until scrollToActiveOrCommitted runs with a non-empty list; the layout listener
     * keeps re-running the initial scroll until then.
     */
    private boolean firstTimeLoadingRequests = true;
    private DateTime selectedDay;
    private boolean openedDetailActivity = false;
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Runs the initial scroll on each global layout, so it happens once the RecyclerView has laid
     * out real items.
     */
    private RecyclerViewReadyCallback recyclerViewReadyCallback = () -> scrollToActiveOrCommitted();

    private FlexibleAdapter.OnItemClickListener itemClickListener = (position) -> {
        // Clicks on day headers are ignored; only request rows open the job details through the
        // screen callback.
        IFlexible flexible = calendarItems.get(position);
        if (flexible instanceof ItemHolder) {
            Request request = ((ItemHolder) flexible).getRequest();
            screen.startProviderJobDetails(request);

        }
        return false;
    };

    private FlexibleAdapter.OnStickyHeaderChangeListener stickyHeaderChangeListener = (position, oldPosition) -> {
        // Only hand scrolling updates the calendar; during a programmatic scroll the flag is false
        // until the scroll goes idle.
        if (calendarUpdateEnabled) {
            if (position < 0 || position > calendarItems.size()) {
                return;
            }
            IFlexible header = calendarItems.get(position);
            // Assumes the sticky position holds a header, and each header wraps the first request
            // of its day, so that request's date selects the calendar day.
            HeaderHolder scrollingHeader = (HeaderHolder) calendarItems.get(position);
            calendarView.setSelectedDay(scrollingHeader.getRequest().getLocalRequestDateTime());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessions_calendar, container, false);

        calendarView = view.findViewById(R.id.calendar_view);

        adapter = new CalendarListAdapter(null, getContext());
        adapter.setStickyHeaders(true);
        adapter.showAllHeaders();
        adapter.addListener(itemClickListener);
        adapter.addListener(stickyHeaderChangeListener);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);

        // Fires on every layout pass, so the callback can run many times before it is dropped.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (recyclerViewReadyCallback != null) {
                recyclerViewReadyCallback.onLayoutReady();
            }
            // Stop scrolling on every layout once the first load has been handled
            if (!firstTimeLoadingRequests) {
                recyclerViewReadyCallback = null;
            }

        });

        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        noSessions = view.findViewById(R.id.tv_no_session);

        selectedDay = DateTime.now();

        calendarView.setEventListener((dayOfMonth, month, year) -> {
            // The calendar reports only day, month and year; the time is set to noon, and
            // scrollToRequest compares only the local date.
            selectedDay = new DateTime(year, month, dayOfMonth, 12, 0);
            scrollToRequest(selectedDay);

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    private void scrollToRequest(DateTime selectedDay) {
        // Stays false until the scroll listener sees SCROLL_STATE_IDLE, so the sticky-header
        // changes during this scroll do not reselect calendar days.
        calendarUpdateEnabled = false;
        int scrollPosition = -1;
        // Finds the first header whose local date equals the selected day; if that day has no
        // requests, nothing scrolls.
        for (int i = 0; i < calendarItems.size(); i++) {
            IFlexible calendarItem = calendarItems.get(i);
            if (calendarItem instanceof HeaderHolder) {
                LocalDate itemDate = ((HeaderHolder) calendarItem).getDateTime().toLocalDate();
                if (selectedDay.toLocalDate().isEqual(itemDate)) {
                    scrollPosition = i;
                    break;
                }
            }
        }
        if (scrollPosition > -1) {
            smoothScroller.setTargetPosition(scrollPosition);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    public void setOpenedDetailActivity(boolean openedDetailActivity) {
        this.openedDetailActivity = openedDetailActivity;
    }

    private void showRequests() {
        // Rebuilds calendarItems from requests, then replaces the adapter contents wholesale.
        createListFromItems();

        adapter.clear();
        adapter.addItems(0, calendarItems);
        adapter.notifyDataSetChanged();

        // After returning from a detail screen the list keeps its place; the flag is consumed, so
        // only one refresh skips the auto-scroll.
        if (!openedDetailActivity) {
            scrollToActiveOrCommitted();
        }
        openedDetailActivity = false;

    }

    private void scrollToActiveOrCommitted() {
        // Target priority: the first active request, otherwise the committed request closest to
        // now, otherwise now.
        int position = -1;

        // Status type 1 marks an active request
        for (int i = 0; i < calendarItems.size(); i++) {
            if (calendarItems.get(i) instanceof ItemHolder && ((ItemHolder) calendarItems.get(i)).getRequest()
                    .getStatusType() == 1) {
                position = i;
                break;
            }
        }
        DateTime nearestDateTime;
        if (position > -1) {
            nearestDateTime = ((ItemHolder) calendarItems.get(position)).getRequest().getLocalRequestDateTime();
        } else {
            nearestDateTime = getNearestCommitedDate(calendarItems);
        }
        if (nearestDateTime == null) {
            nearestDateTime = DateTime.now();
        }

        // With no items nothing scrolls and firstTimeLoadingRequests stays true, so the layout
        // callback keeps trying on later layouts.
        if (calendarItems.size() > 0) {
            scrollToRequest(nearestDateTime);
            calendarView.setSelectedDay(nearestDateTime);
            firstTimeLoadingRequests = false;
        }


    }

    /**
     * Returns the committed request time closest to now, preferring future times over past ones,
     * or null if there are none; for equal distances the earlier list entry wins.
     */
    public DateTime getNearestCommitedDate(List<IFlexible> calendarItems) {
        long nowMillis = DateTime.now().getMillis();
        DateTime nearestBeforeDate = null;
        long beforeDateDifference = -1;
        DateTime nearestAfterDate = null;
        long afterDateDifference = -1;
        for (IFlexible item : calendarItems) {
            if (item instanceof ItemHolder) {
                Request request = ((ItemHolder) item).getRequest();
                // Status type 2 marks a committed request
                if (request.getStatusType() == 2) {
                    // Positive means the request is already past; zero or negative means now or
                    // later. Example: now 10:00 with committed sessions at 08:00 and 13:00 gives
                    // 13:00; with only 08:00 it gives 08:00.
                    long diff = nowMillis - request.getLocalRequestDateTime().getMillis();

                    if (diff > 0) {
                        long positive = Math.abs(diff);
                        if (beforeDateDifference == -1 || positive < beforeDateDifference) {
                            nearestBeforeDate = request.getLocalRequestDateTime();
                            beforeDateDifference = positive;
                        }
                    } else {
                        long positive = Math.abs(diff);
                        if (afterDateDifference == -1 || positive < afterDateDifference) {
                            nearestAfterDate = request.getLocalRequestDateTime();
                            afterDateDifference = positive;
                        }
                    }
                }

            }
        }
        return nearestAfterDate == null ? nearestBeforeDate : nearestAfterDate;
    }

    private void createListFromItems() {
        // A header starts each run of same-day requests. Example: dates A, A, B become header A,
        // item, item, header B, item. A date that reappears later in the list gets another header.
        Request prevRequest;

        calendarItems.clear();
        for (int i = 0; i < requests.size(); i++) {
            if (i == 0) {
                Request firstRequest = requests.get(i);
                calendarItems.add(new HeaderHolder(firstRequest));
                calendarItems.add(new ItemHolder(firstRequest));
            } else {
                prevRequest = requests.get(i - 1);
                Request currentMonthItem = requests.get(i);

                if (!currentMonthItem.getLocalRequestDateTime().toLocalDate().isEqual(prevRequest
                        .getLocalRequestDateTime().toLocalDate())) {
                    calendarItems.add(new HeaderHolder(currentMonthItem));
                    calendarItems.add(new ItemHolder(currentMonthItem));
                } else {
                    calendarItems.add(new ItemHolder(currentMonthItem));
                }
            }
        }
    }

    private static boolean dateTimeMatchesDay(DateTime dateTime1, DateTime dateTime2) {
        if (dateTime1.getDayOfYear() == dateTime2.getDayOfYear()) {
            return true;
        }
        return false;
    }

    public void setRequests(List<Request> requests) {
        // The empty label depends only on this list, not on pages loaded later.
        if (requests.size() > 0) {
            noSessions.setVisibility(View.GONE);
        } else {
            noSessions.setVisibility(View.VISIBLE);
        }
        this.requests.clear();
        this.requests.addAll(requests);
        // The list starts again from its first page, so later pages can load again.
        isLastPage = false;
        // The calendar gets the same list so its day markers match the list.
        calendarView.setRequests(requests);
        showRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of 0 means no checked-in request; the key is removed after scrolling, so
        // the jump happens once.
        int requestId = DataManager.integerValueWithKey("user_checked_in_request_id");
        if (requestId != 0) {
            scrollToRequest(requestId);
            DataManager.removeDataForKey("user_checked_in_request_id");
        }
    }

    private void scrollToRequest(int requestId) {
        int scrollPosition = -1;
        // Only headers are checked, so only a request that begins its day can be targeted; this
        // overload leaves calendarUpdateEnabled on, so the calendar follows the scroll.
        for (int i = 0; i < calendarItems.size(); i++) {
            IFlexible calendarItem = calendarItems.get(i);
            if (calendarItem instanceof HeaderHolder) {
                if (((HeaderHolder) calendarItem).getRequest().getRequestId() == requestId) {
                    scrollPosition = i;
                    break;
                }
            }
        }
        if (scrollPosition > -1) {
            smoothScroller.setTargetPosition(scrollPosition);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    public void setCallback(IProviderSessionsScreen screen) {
        this.screen = screen;
    }

    public void showCalendar(boolean shouldShow) {
        if (shouldShow) {
            ViewUtil.expand(calendarView);
        } else {
            ViewUtil.collapse(calendarView);
        }
    }

    /**
     * Guard flags for paging: isLoading blocks overlapping requests, and isLastPage stops further
     * loads until setRequests resets it.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    protected void loadMoreRequests() {
        // Integer division counts the full pages held. If less than one page is held, page 2 is
        // asked for; with exactly two full pages held, page 3.
        int pageNumber = requests.size() / ProviderJobsService.PAGE_SIZE;
        if (pageNumber == 0) {
            pageNumber += 2;
        } else {
            pageNumber += 1;
        }

        HashMap<String, Object> sessionMap;
        sessionMap = new HashMap<>();
        sessionMap.put("page_number", pageNumber);
        sessionMap.put("page_size", ProviderJobsService.PAGE_SIZE);
        sessionMap.put("scope_type", 1);

        if (!UserAuth.isRequester(getContext())) {
            HashMap<String, Object> paramsValues = new HashMap<>();
            paramsValues.put("type", 3);
            paramsValues.put("options", Arrays.asList(1, 2, 3, 4, 5));
            sessionMap.put("system_filters", Collections.singletonList(paramsValues));
        }

        HashMap<String, Object> orderMap = new HashMap<>();
        orderMap.put("field_id", 1);
        orderMap.put("descending", false);
        sessionMap.put("order_by", orderMap);

        isLoading = true;
        // Because of observeOn(mainThread) before map, the map step that changes requests and the
        // flags runs on the main thread.
        Server.getInstance().getMyRequestsPaging(UserAuth.getAuthToken(getContext()), sessionMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    isLoading = false;
                    if (response.isSuccessful()) {
                        // New items are appended only when at least one full page is already held;
                        // otherwise paging is marked finished without adding.
                        if (requests.size() >= ProviderJobsService.PAGE_SIZE) {
                            RequestListParser requestListParser = new RequestListParser();
                            int sizeBefore = requests.size();
                            requests.addAll(requestListParser.createRequestList(((RequestsResponse) response.body())
                                    .getRequestList()));
                            // A page shorter than PAGE_SIZE marks the end of the data.
                            if (requests.size() - sizeBefore < ProviderJobsService.PAGE_SIZE) {
                                isLastPage = true;
                            }
                            DataManager.saveOrUpdateAll(requests);
                        } else {
                            isLastPage = true;
                        }
                        return new ArrayList<>(requests);
                    }
                    return new ArrayList<Request>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Redraws from the requests field rather than from the emitted list, so a
                    // failed response redraws the data already held.
                    calendarView.setRequests(requests);
                    showRequests();
                }, throwable -> {
                    isLoading = false;
                    Log.d(TAG, throwable.toString());
                    throwable.printStackTrace();
                });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Ends the suppression started by scrollToRequest(DateTime).
                calendarUpdateEnabled = true;
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading && !isLastPage) {

                // Loads the next page when the last adapter position is visible; totalItemCount
                // counts headers as well as requests, and lists shorter than PAGE_SIZE never page.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0
                        && totalItemCount >= ProviderJobsService.PAGE_SIZE) {
                    loadMoreRequests();
                }
            }
        }
    };

    /**
     * Re-runs the initial positioning whenever the view it is attached to gains focus.
     */
    private View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            scrollToActiveOrCommitted();
        }
    };

    /**
     * Called from the fragment's global layout listener to run the initial scroll once the list
     * has been laid out.
     */
    public interface RecyclerViewReadyCallback {
        void onLayoutReady();
    }
}
