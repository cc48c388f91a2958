package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestAnswer;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.RequestListParser;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the shifts of one job (job id + job instance) and sends the provider's answer for the
 * picked shifts: accept for offers, apply for interest jobs, remove interest once applied.
 */
public class JobAcceptancePresenter extends Presenter<IJobAcceptanceScreen, Void> {

    /**
     * scope_type values of the request list call, as in AvailableSessionPresenter: 1 = the
     * provider's own requests, 2 = offered, 3 = open for applying.
     */
    private static final int SCOPE_MINE = 1;
    private static final int SCOPE_OFFERED = 2;
    private static final int SCOPE_OPEN_FOR_INTEREST = 3;
    private static final int STATUS_INTEREST = 8;

    private final int jobId;
    private final int jobInstanceId;
    private boolean interest;
    private boolean applied;
    private Job job;
    private boolean allSelected = true;
    private boolean detailsShown = false;
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The job list passes job_extra / job_instance_id; pushes and deep links pass job_id /
     * job_instance.
     */
    public JobAcceptancePresenter(IJobAcceptanceScreen screen, Intent intent) {
        super(screen, null);
        jobId = intent.getIntExtra("job_extra", intent.getIntExtra("job_id", 0));
        jobInstanceId = intent.getIntExtra("job_instance_id", intent.getIntExtra("job_instance", 0));
        interest = intent.getBooleanExtra("interest_flag", false);
        applied = intent.getBooleanExtra("is_applied", false);
        loadJob();
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        disposable.clear();
    }

    public boolean isInterest() {
        return interest;
    }

    public boolean isApplied() {
        return applied;
    }

    public Job getJob() {
        return job;
    }

    /**
     * Asks for the first page of the scope the job is listed in, filtered by job id and instance,
     * and keeps the requests of this job instance only.
     */
    private void loadJob() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_number", 1);
        map.put("page_size", ProviderJobsService.PAGE_SIZE);
        if (applied) {
            map.put("scope_type", SCOPE_MINE);
            HashMap<String, Object> filterMap = new HashMap<>();
            filterMap.put("type", 3);
            filterMap.put("options", Arrays.asList(8, 9));
            map.put("system_filters", Collections.singletonList(filterMap));
        } else {
            map.put("scope_type", interest ? SCOPE_OPEN_FOR_INTEREST : SCOPE_OFFERED);
        }
        map.put("job_id", jobId);
        map.put("job_instance", jobInstanceId);
        HashMap<String, Object> orderByMap = new HashMap<>();
        orderByMap.put("field_id", 1);
        orderByMap.put("descending", false);
        map.put("order_by", orderByMap);

        screen.showLoadingBar();
        disposable.add(Server.getInstance().getMyRequestsPaging(UserAuth.getAuthToken(screen.getContext()), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    screen.hideLoadingBar();
                    if (response.isSuccessful() && response.body() != null) {
                        Job loaded = new Job();
                        if (response.body().getRequestList() != null) {
                            for (Request request : new RequestListParser().createRequestList(response.body().getRequestList())) {
                                if (request.getJobId() == jobId && request.getJobInstanceId() == jobInstanceId) {
                                    loaded.appendRequest(request);
                                }
                            }
                        }
                        if (loaded.getRequestNumber() == 0) {
                            screen.showAlertDialog(null,
                                    LanguageManager.getInstance().getString(R.string.job_acceptance_job_unavailable),
                                    LanguageManager.getInstance().getString(R.string.alert_popup_OK),
                                    null, null, () -> {
                                        // Runs when the dialog goes away, whichever way.
                                        if (screen != null) {
                                            screen.closeWithoutAction();
                                        }
                                    });
                        } else {
                            setJob(loaded);
                        }
                    } else {
                        ViewUtil.showTempErrorDialog(screen.getContext(), response.message());
                    }
                }, throwable -> {
                    if (screen != null) {
                        screen.hideLoadingBar();
                        ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                    }
                }));
    }

    /**
     * Pushes may arrive without the flags, so the loaded request decides too.
     */
    private void setJob(Job job) {
        this.job = job;
        Request request = job.getRequest();
        interest = interest || request.getStatusType() == STATUS_INTEREST;
        applied = applied || request.isApplied();

        screen.initUI(job.getAllRequest());
        screen.initList(job);
        screen.changeShowButtonText(LanguageManager.getInstance().getString(R.string.job_acceptance_deselect_all));
        screen.setExpanderText(LanguageManager.getInstance().getString(R.string.job_acceptance_show_details));
        screen.showRequestDetails(getDetailFields(request));
        screen.setIconOnLongClickListener(v -> {
            openLocation(request);
            return true;
        });
    }

    /**
     * The request's service request attributes that are set to display.
     */
    private List<DynamicField> getDetailFields(Request request) {
        if (request.getActionAttributes() == null) {
            return new ArrayList<>();
        }
        List<DynamicField> fields = DynamicFieldsFactory.createFromActionAttributesForServiceRequest(
                request.getActionAttributes().getServiceRequestAttributes());
        for (Iterator<DynamicField> iterator = fields.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().isDisplay()) {
                iterator.remove();
            }
        }
        return fields;
    }

    /**
     * Opens the job location in a maps app.
     */
    private void openLocation(Request request) {
        LatLng latLng = request.getLatLng();
        if (latLng == null) {
            return;
        }
        String geo = "geo:" + latLng.latitude + "," + latLng.longitude
                + "?q=" + latLng.latitude + "," + latLng.longitude + "(" + Uri.encode(request.getAddress()) + ")";
        screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }

    /**
     * Returns true when everything is now selected, so the screen selects all rows.
     */
    public boolean toggleSelectAll() {
        allSelected = !allSelected;
        screen.changeShowButtonText(LanguageManager.getInstance().getString(
                allSelected ? R.string.job_acceptance_deselect_all : R.string.job_acceptance_select_all));
        return allSelected;
    }

    /**
     * Returns true when the details are now shown.
     */
    public boolean toggleDetails() {
        detailsShown = !detailsShown;
        screen.setExpanderText(LanguageManager.getInstance().getString(
                detailsShown ? R.string.job_acceptance_hide_details : R.string.job_acceptance_show_details));
        return detailsShown;
    }

    /**
     * Accepts offered shifts, or applies for them when the job takes interest.
     */
    public void onAcceptClicked(List<Request> selected) {
        if (selected.isEmpty()) {
            screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.job_acceptance_no_shift_selected));
            return;
        }
        if (interest) {
            applyForShifts(selected);
        } else {
            acceptShifts(selected);
        }
    }

    /**
     * Each shift is answered on its own. Accepted ones are marked in the list; ones the server
     * refuses were taken by someone else and become unavailable.
     */
    private void acceptShifts(List<Request> selected) {
        final int[] counts = new int[2]; // accepted, refused
        screen.showLoadingBar();
        disposable.add(Observable.fromIterable(selected)
                .concatMap((Function<Request, Observable<Boolean>>) request -> {
                    ServiceRequestAnswer answer = new ServiceRequestAnswer();
                    answer.setRequestId(request.getRequestId());
                    answer.setAnswer(true);
                    return Server.getInstance().answerServiceRequest(UserAuth.getAuthToken(screen.getContext()), answer)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(response -> {
                                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                    counts[0]++;
                                    screen.setAcceptedRequest(request);
                                } else {
                                    counts[1]++;
                                    screen.broadcastRequestDenied(request);
                                }
                                return true;
                            });
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    screen.hideLoadingBar();
                    if (counts[0] > 0) {
                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeAllSessions();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Collections.singletonList(refreshDataEvent)));
                        screen.showDoneButton();
                    }
                    if (counts[1] > 0) {
                        screen.showJobsAcceptedByOthers();
                    }
                }, throwable -> {
                    if (screen != null) {
                        screen.hideLoadingBar();
                        ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                    }
                }));
    }

    private void applyForShifts(List<Request> selected) {
        sendForEach(selected, Server.getInstance()::showInterestForRequest, failed -> {
            if (failed == 0) {
                for (Request request : selected) {
                    request.setApplied(true);
                }
                EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));
                screen.closeNavigateToApplied();
            }
        });
    }

    /**
     * Offers are declined with no reason; interest jobs decline the interest.
     */
    public void onDeclineClicked(List<Request> selected) {
        if (selected.isEmpty()) {
            screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.job_acceptance_no_shift_selected));
            return;
        }
        if (interest) {
            sendForEach(selected, Server.getInstance()::declineInterestForRequest, failed -> {
                if (failed == 0) {
                    EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 0));
                    screen.closeWithoutAction();
                }
            });
            return;
        }
        final int[] failed = new int[1];
        screen.showLoadingBar();
        disposable.add(Observable.fromIterable(selected)
                .concatMap((Function<Request, Observable<Boolean>>) request -> {
                    ServiceRequestAnswer answer = new ServiceRequestAnswer();
                    answer.setRequestId(request.getRequestId());
                    answer.setAnswer(false);
                    return Server.getInstance().answerServiceRequest(UserAuth.getAuthToken(screen.getContext()), answer)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(response -> {
                                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                    screen.broadcastRequestDenied(request);
                                } else {
                                    failed[0]++;
                                    showResponseError(response.body() != null ? response.body().getMessage() : response.message());
                                }
                                return true;
                            });
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    screen.hideLoadingBar();
                    if (failed[0] == 0) {
                        screen.closeWithoutAction();
                    }
                }, throwable -> {
                    if (screen != null) {
                        screen.hideLoadingBar();
                        ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                    }
                }));
    }

    /**
     * Asks first, then removes the interest in every shift of the job.
     */
    public void onRemoveInterestClicked() {
        Request request = job.getRequest();
        ViewUtil.showConfirmationMessage(
                null,
                LanguageManager.getInstance().getString(R.string.remove_interest_alert_message, request.getJobPosition(), job.getStartEndDateString()),
                LanguageManager.getInstance().getString(R.string.alert_popup_confirm),
                LanguageManager.getInstance().getString(R.string.alert_popup_no),
                new ViewUtil.DialogChoiceListener() {
                    @Override
                    public void onOkClicked() {
                        sendForEach(job.getAllRequest(), Server.getInstance()::removeInterestForRequest, failed -> {
                            if (failed == 0) {
                                screen.closeWithoutAction();
                            }
                        });
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }, screen.getContext(), true);
    }

    public void onDoneClicked() {
        screen.close(true);
    }

    /**
     * One of the {request_id} interest calls.
     */
    private interface InterestCall {
        Observable<BaseResponse> send(String token, Map<String, Integer> params);
    }

    private interface OnAllSent {
        void onAllSent(int failed);
    }

    /**
     * Sends the call for each request in turn, showing the server's message for each refusal, and
     * reports how many failed.
     */
    private void sendForEach(List<Request> requests, InterestCall call, OnAllSent onAllSent) {
        final int[] failed = new int[1];
        screen.showLoadingBar();
        disposable.add(Observable.fromIterable(requests)
                .concatMap((Function<Request, Observable<Boolean>>) request -> {
                    HashMap<String, Integer> param = new HashMap<>();
                    param.put("request_id", request.getRequestId());
                    return call.send(UserAuth.getAuthToken(screen.getContext()), param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(response -> {
                                if (!response.isSuccess()) {
                                    failed[0]++;
                                    showResponseError(response.getMessage());
                                }
                                return true;
                            });
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    screen.hideLoadingBar();
                    onAllSent.onAllSent(failed[0]);
                }, throwable -> {
                    if (screen != null) {
                        screen.hideLoadingBar();
                        ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                    }
                }));
    }

    private void showResponseError(String message) {
        if (message != null) {
            ViewUtil.showTempErrorDialog(screen.getContext(), message);
        }
    }
}
