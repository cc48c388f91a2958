package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Context;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHJobSubmissionResponse;
import com.velvotia.serveturelibrary.jobsearch.presenter.BHPresenter;
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullHornRestNetworkInterface;
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer;
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksNetworkInterface;
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.RequestListParser;
import com.velvotia.serveturelibrary.util.UserAuth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the lists of the available sessions screen whenever a RefreshDataEvent asks for them:
 * offers, jobs open for applying, the provider's own applications, and the applications made on
 * the external job boards. Each list goes to the view with the event's noRefreshList flag.
 */
public class AvailableSessionPresenter {

    /**
     * scope_type values of the request list call: 1 = the provider's own requests, 2 = requests
     * offered to the provider, 3 = requests open for applying.
     */
    private static final int SCOPE_MINE = 1;
    private static final int SCOPE_OFFERED = 2;
    private static final int SCOPE_OPEN_FOR_INTEREST = 3;
    /**
     * system_filters type 3 filters by request status; 8 = interest, 9 = waiting decision.
     */
    private static final int FILTER_TYPE_STATUS = 3;
    private static final List<Integer> APPLIED_STATUSES = Arrays.asList(8, 9);

    private final Context context;
    private IAvailableSessionScreen view;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public AvailableSessionPresenter(Context context) {
        this.context = context;
    }

    public void addView(IAvailableSessionScreen view) {
        this.view = view;
    }

    /**
     * Pending loads are disposed so their results never reach the detached view.
     */
    public void removeView() {
        view = null;
        subscriptions.clear();
    }

    public void subscribe() {
        Disposable disposable = EventBus.Companion.getInstance().getRefreshDataEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshDataEvents -> {
                    for (RefreshDataEvent refreshDataEvent : refreshDataEvents) {
                        refresh(refreshDataEvent);
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Types this screen does not show (my sessions) are left to their own subscribers.
     */
    private void refresh(RefreshDataEvent refreshDataEvent) {
        final boolean noRefreshList = refreshDataEvent.getNoRefreshList();
        switch (refreshDataEvent.getDataToRefresh()) {
            case RefreshDataEvent.TYPE_AVAILABLE:
                loadRequests(createRequestsBody(SCOPE_OFFERED, null),
                        list -> view.refreshAvailableRequests(list, noRefreshList));
                break;
            case RefreshDataEvent.TYPE_AVAILABLE_INTERESTS:
                loadRequests(createRequestsBody(SCOPE_OPEN_FOR_INTEREST, null),
                        list -> view.updateAvailableInterests(list, noRefreshList));
                break;
            case RefreshDataEvent.TYPE_MY_INTERESTS:
                loadRequests(createRequestsBody(SCOPE_MINE, APPLIED_STATUSES),
                        list -> view.updateMyInterests(list, noRefreshList));
                break;
            case RefreshDataEvent.TYPE_MY_EXTERNAL_JOBS:
                loadTempWorksApplications(noRefreshList);
                break;
            case RefreshDataEvent.TYPE_MY_BH_JOBS:
                loadBullhornApplications(noRefreshList);
                break;
            case RefreshDataEvent.TYPE_MY_RGS_JOBS:
                // RGS offers no list of a candidate's applications, so there is nothing to load.
                if (view != null) {
                    view.myExternalJobsFailed();
                }
                break;
        }
    }

    /**
     * First page, ascending by field 1, as the sessions list asks for it. statusOptions, when
     * given, become a status system filter.
     */
    private HashMap<String, Object> createRequestsBody(int scopeType, List<Integer> statusOptions) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_number", 1);
        map.put("page_size", ProviderJobsService.PAGE_SIZE);
        map.put("scope_type", scopeType);
        if (statusOptions != null) {
            HashMap<String, Object> filterMap = new HashMap<>();
            filterMap.put("type", FILTER_TYPE_STATUS);
            filterMap.put("options", statusOptions);
            map.put("system_filters", Collections.singletonList(filterMap));
        }
        HashMap<String, Object> orderByMap = new HashMap<>();
        orderByMap.put("field_id", 1);
        orderByMap.put("descending", false);
        map.put("order_by", orderByMap);
        return map;
    }

    /**
     * Requests of one job instance are grouped into a single Job item by ModelUtil.
     */
    private void loadRequests(HashMap<String, Object> body, Consumer<List<AvailableListItem>> onLoaded) {
        Disposable disposable = Server.getInstance().getMyRequestsPaging(UserAuth.getAuthToken(context), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view == null) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        List<Request> requests = new ArrayList<>();
                        if (response.body().getRequestList() != null) {
                            requests = new RequestListParser().createRequestList(response.body().getRequestList());
                        }
                        onLoaded.accept(ModelUtil.createJobRequestList(requests));
                    } else {
                        view.hideLoading();
                        view.showError(response.message());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (view != null) {
                        view.hideLoading();
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * TempWorks applications are the order ids stored for the employee when applying. Each order
     * is read from the job board (start date) and from the orders endpoint (title and address).
     */
    private void loadTempWorksApplications(final boolean noRefreshList) {
        final String employeeId = UserAuth.getUserEmployeeId(context);
        final TempWorksNetworkInterface tempWorks = TempWorksServer.Companion.getInterface();
        if (employeeId == null || employeeId.isEmpty() || tempWorks == null) {
            if (view != null) {
                view.myExternalJobsFailed();
            }
            return;
        }
        final Long candidateId = Long.valueOf(employeeId);
        Set<String> orderIds = DataManager.stringSetWithKey(
                Constants.PREF_KEY_ORDER_ID_LIST_BY_EMPLOYEE_ID_PREFIX + employeeId, new HashSet<>());

        List<Observable<AvailableListItem>> appliedJobs = new ArrayList<>();
        for (String orderId : orderIds) {
            long id = Long.parseLong(orderId);
            appliedJobs.add(Observable.zip(tempWorks.getExternalJobDetails(id), tempWorks.getJobDetails(id),
                    (jobStart, jobComplete) -> ModelUtil.createExternalAppliedJob(jobStart.body(), jobComplete.body(), candidateId)));
        }
        loadExternalJobs(Observable.concat(appliedJobs), noRefreshList);
    }

    /**
     * Bullhorn applications are the candidate's job submissions; each submission's job order is
     * then read in full.
     */
    private void loadBullhornApplications(final boolean noRefreshList) {
        final String employeeId = UserAuth.getUserEmployeeId(context);
        if (employeeId == null || employeeId.isEmpty()) {
            if (view != null) {
                view.myExternalJobsFailed();
            }
            return;
        }
        final String token = DataManager.stringValueWithKey("BHToken");
        final BullHornRestNetworkInterface bullhorn = BullhornServer.getBullHornRestNetworkInterface();
        final String jobFields = new BHPresenter().createFieldsString();

        Observable<AvailableListItem> appliedJobs = bullhorn
                .getJobSubmissions(token, "id,status,jobOrder,candidate", "candidate.id:" + employeeId)
                .flatMap(response -> {
                    List<Observable<AvailableListItem>> jobOrders = new ArrayList<>();
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        for (BHJobSubmissionResponse.BHJobSubmission submission : response.body().getData()) {
                            if (submission.getJobOrder() == null || submission.getJobOrder().getId() == null) {
                                continue;
                            }
                            jobOrders.add(bullhorn.getJobDetails(token, submission.getJobOrder().getId().intValue(), jobFields)
                                    .filter(details -> details.isSuccessful() && details.body() != null && details.body().getData() != null)
                                    .map(details -> (AvailableListItem) details.body().getData()));
                        }
                    }
                    return Observable.concat(jobOrders);
                });
        loadExternalJobs(appliedJobs, noRefreshList);
    }

    private void loadExternalJobs(Observable<AvailableListItem> appliedJobs, final boolean noRefreshList) {
        Disposable disposable = appliedJobs
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (view != null) {
                        view.updateExternalJobs(list, noRefreshList);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (view != null) {
                        view.myExternalJobsFailed();
                    }
                });
        subscriptions.add(disposable);
    }
}
