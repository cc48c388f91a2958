/*
 * Runs the worker-side main screen: it loads the signed-in profile, keeps the approval flag and
 * analytics user properties in step with it, and sends job applications, onboarding workflows and
 * partner links to the back ends behind Server, BullhornServer, TempWorksServer, RGSServer and
 * EmployStreamServer. Retrofit callbacks and RxJava chains move to the Android main thread before
 * touching screen or externalScreen, and the disposables added to subscriptions are released by
 * detachScreen. State that spans calls lives in fields (userProfile, employStreamWebViewUrl,
 * hasCommittedFutureRequest) and in DataManager or SharedPreferences keys. Many methods therefore
 * do nothing useful until sendProfileInfoToFirebase or getUserProfile has filled userProfile.
 * Session events from the EventBus drive the job-search bar and the weekly availability prompt.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.employstream.EmployStreamServer;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.jobsearch.model.Workflow;
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHBody;
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer;
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer;
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismParams;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.MobilePartner;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.SAMLResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.onboarding.model.Step;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.provider.model.ProviderStatus;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.server.StandInHost;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ProviderMainPresenter extends Presenter<IProviderMainScreen,
        IProviderMainExternalScreen> implements ViewUtil.DialogChoiceListener {

    /**
     * Request code passed with the share intent in onReferColleagueClicked, so the screen can
     * recognise that activity's result when it comes back.
     */
    public static final int REQUEST_INVITE = 9919;
    /**
     * Partner id used both by the lookup in onReferColleagueClicked and by the matching case in
     * onOnBoardingAction, so the two paths agree on which partner opens the referral flow.
     */
    private static final int STAFFING_REFERRALS_PARTNER_ID = 3;

    private final String TAG = ProviderMainPresenter.class.getSimpleName();
    /**
     * Starts true. toggleCalendarMode flips it and pushes every new value to both the icon and the
     * event bus, so those two never disagree.
     */
    private boolean isCalendarMode = true;
    /**
     * Status codes sent by setAvailabilityStatus: a true switch sends BOTH_ONDEMAND_SCHEDULED (4)
     * and a false switch sends UNAVAILABLE (1).
     */
    private final int UNAVAILABLE = 1;
    private final int ONDEMAND_ONLY = 2;
    private final int SCHEDULED_ONLY = 3;
    private final int BOTH_ONDEMAND_SCHEDULED = 4;

    /**
     * Filled by sendProfileInfoToFirebase or getUserProfile. The workflow, availability and
     * referral methods return early or take their fallback branch while it is null or has no
     * external employee id.
     */
    private UserProfile userProfile = null;
    /**
     * Overwritten by checkCommittedRequests on each session event and exposed through
     * getHasCommittedFutureRequest.
     */
    private boolean hasCommittedFutureRequest = false;
    /**
     * Holds the signing URL from getEmployStreamUrl until getESWorkFlowToken passes it to the
     * screen together with the access token, so the token step must run after the URL step.
     */
    private String employStreamWebViewUrl = "";

    /**
     * Collects the disposables of the Rx calls that register here; detachScreen clears them so
     * their callbacks stop reaching a screen that has gone.
     */
    private CompositeDisposable subscriptions;
    private boolean isMapOpened = true;
    /**
     * The one repeating timer created by setUpdateNotificationTimer, kept so that a later call or
     * detachScreen can cancel it.
     */
    private Timer notificationTimer;

    public ProviderMainPresenter(IProviderMainScreen screen,
                                 IProviderMainExternalScreen externalScreen) {
        super(screen, externalScreen);
        // Sets the IS_VETTED analytics user property once per presenter, from the approval flag
        // stored locally at construction time.
        if (UserAuth.isApproved(screen.getContext())) {
            FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_VETTED", "TRUE");
        } else {
            FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_VETTED", "FALSE");
        }
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        // CompositeDisposable.clear disposes everything added so far but leaves the container
        // usable, so a screen attached later can add new subscriptions to the same object.
        subscriptions.clear();
        // Cancelling stops the ten-second polling, whose posted runs would otherwise keep firing
        // against a detached screen.
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }
    }

    /**
     * Adds the fingerprint entry to the menu only when isFingerScannerAvailableAndSet finds both
     * sensor hardware and at least one enrolled fingerprint.
     */
    public void initFingerPrintSwitch() {
        if (isFingerScannerAvailableAndSet()) {
            if (screen != null) {
                screen.showFingerprintAuthInMenu();
            }
        }
    }

    private boolean isFingerScannerAvailableAndSet() {
        // FingerprintManager exists only from API 23 (M), so older devices and a detached screen
        // both report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (screen != null) {
                FingerprintManager mFingerprintManager = (FingerprintManager) screen.getContext().getSystemService(Context.FINGERPRINT_SERVICE);

                if (mFingerprintManager == null) {
                    return false;
                }

                // Check whether the device has a Fingerprint sensor.
                if (!mFingerprintManager.isHardwareDetected()) {
                    return false;
                }
                // Checks whether at least one fingerprint is enrolled
                if (!mFingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public void toggleCalendarMode() {
        FirebaseEventLogger.logEvent(screen.getContext(), "prov_cal_switch_press", null);
        // The event-bus post carries the new mode, so listeners read the state after the flip, not
        // before it.
        isCalendarMode = !isCalendarMode;
        screen.changeCalendarIcon(isCalendarMode);
        screen.postToggleEventOnBus(isCalendarMode);
    }

    public void toggleFilterSortMenuItem() {
        screen.showSortFilterScreen();
    }

    /**
     * Polls updateNotificationSilenceStatus every 10 seconds, with the first run at once. The
     * Handler binds to the Looper of the calling thread, so this must be called on a thread that
     * has one, normally the main thread. Timer runs its tasks on its own background thread, so
     * each tick is posted back through the handler before the UI is touched.
     */
    public void setUpdateNotificationTimer() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        // Cancelling an older timer before storing the new one keeps a single poller alive even
        // when this method is called repeatedly.
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }
        notificationTimer = timer;
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // The screen may be detached between a tick and the posted run, so the null
                    // check is made on the handler thread just before the call.
                    if (screen != null) {
                        ProviderMainPresenter.this.updateNotificationSilenceStatus();
                    }
                });
            }
        };
        // Delay 0 and period 10000 ms make the ticks land at 0 s, 10 s, 20 s and so on, until
        // cancel is called.
        timer.schedule(doAsynchronousTask, 0, 10000L);
    }

    /**
     * Only approved workers have the silenced-notification banner toggled here; for workers who
     * are not approved the banner is left as it is.
     */
    public void updateNotificationSilenceStatus() {
        if (UserAuth.isApproved(screen.getContext())) {
            if (DataManager.isNotificationsAreDisabled()) {
                screen.showNotificationDisabledStatus();
            } else {
                screen.hideNotificationDisabledStatus();
            }
        }
    }

    /**
     * Asks the server for the worker's status only while the cached provider_approved flag is
     * false. Once approval has been stored, later calls skip the request and only refresh the
     * banner.
     */
    public void loadProviderProfileInfoStatus(ProviderStatus availStatus) {
        if (!DataManager.boolValueWithKey("provider_approved")) {
            HashMap<String, Integer> params = new HashMap<>();
            String token = UserAuth.getAuthToken(screen.getContext());
            Server.getInstance().getProfileInfo(token, params).enqueue(new Callback<ProfileInfoResponse>() {
                @Override
                public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                    if (response.isSuccessful()) {
                        // Statuses 100 and 101 are the values logUserVettingStatus records as
                        // WAITING and DENIED, and any other value counts as approved. For example,
                        // status 2 hides the banner, stores approved as true and copies
                        // availStatus into the accepting switch, while status 100 shows the banner
                        // and stores false.
                        int status = UserProfile.createFromProfileInfoResponse(response.body()).getStatus();
                        if (status == 100 || status == 101) {
                            screen.setNotificationDisabledStatusVisible();
                        } else {
                            screen.hideNotificationDisabledStatus();
                        }

                        screen.setNotificationStatus(status);
                        boolean isProviderApproved = !(status == 100 || status == 101);

                        // Persisting the result means that once a worker is approved, the next
                        // call to this method skips the network request.
                        DataManager.putBoolValueWithKey("provider_approved", isProviderApproved);
                        if (isProviderApproved) {
                            screen.changeAcceptingSwitch(availStatus.isAcceptingJobs());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        // Runs synchronously, before the enqueued request answers, so it reflects the flag as it
        // was cached when this method was called.
        updateNotificationSilenceStatus();
    }

    public void onSortFilterCriteriaChanged() {
        screen.updateSortAndFilterOptions();
    }

    /**
     * Closes the menu and asks for confirmation. This presenter is the dialog's
     * DialogChoiceListener, so onOkClicked carries out the logout and onCancelClicked leaves the
     * session untouched.
     */
    public void signOutClicked() {
        screen.moreMenuDismiss();
        ViewUtil.showConfirmationMessage(null,
                LanguageManager.getInstance().getString(R.string.logout_warning_message),
                LanguageManager.getInstance().getString(R.string.logout_warning_positive_button),
                LanguageManager.getInstance().getString(R.string.logout_warning_negative_button),
                this,
                screen.getContext(), false);
    }

    /**
     * Main profile load. It builds and saves the user, updates the screen, starts the applicant
     * lookup, asks for a job-list refresh, stores approval, merges the stored response, and then
     * fills SessionManager, Intercom and analytics. Several later steps depend on state written by
     * earlier ones, so their order matters. Transport failures are ignored.
     */
    public void sendProfileInfoToFirebase(Context context, ProviderStatus initStatus) {
        HashMap<String, Integer> params = new HashMap<>();
        String token = UserAuth.getAuthToken(screen.getContext());
        Server.getInstance().getProfileInfo(token, params).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    ProfileInfoResponse profileInfoResponse = response.body();
                    // userProfile is replaced before anything else, because the approval check,
                    // SessionManager, the location stored below and the analytics properties all
                    // read this new instance.
                    userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);
                    UserAuth.saveUser(userProfile);
                    screen.setUserProfile(userProfile, 0);
                    if (userProfile.getExtEmployeeId() != null) {
                        UserAuth.setUserEmployeeId(context, userProfile.getExtEmployeeId());
                        // Starts the chain getApplicantId then getEmployStreamWorkflows, which
                        // stores ApplicantId and sets the EmployStream forms button; the chain is
                        // skipped when the profile has no external employee id.
                        getApplicantId(userProfile.getExtEmployeeId());
                    }
                    getJobSearchApplications();
                    // Uses the same rule as loadProviderProfileInfoStatus, where 100 and 101 mean
                    // not approved. The flag is rewritten only while UserAuth still reports the
                    // worker as not approved, and the verified_message dialog appears only on the
                    // change from not approved to approved.
                    boolean status = !(userProfile.getStatus() == 100 || userProfile.getStatus() == 101);
                    if (!UserAuth.isApproved(screen.getContext())) {
                        if (status) {
                            if (Config.getInstance().getSelectedMarketplaceInitialDataResponse().getGeneralName("verified_message") != null) {
                                screen.showAlertDialog(Config.getInstance().getSelectedMarketplaceInitialDataResponse().getGeneralName("verified_message").getData_content());
                            }
                            DataManager.putBoolValueWithKey("provider_approved", true);
                        } else {
                            DataManager.putBoolValueWithKey("provider_approved", false);
                        }
                    }
                    // merge the stored dynamic values with the changed data set and save the result
                    UserAuth.saveUserResponse(screen.getContext(), UserProfile.updateUserResponse(profileInfoResponse,
                            UserAuth.getUserResponse(screen.getContext())));
                    // Runs after provider_approved has been stored above, so a worker who has just
                    // been approved skips the second profile request inside it.
                    loadProviderProfileInfoStatus(initStatus);
                    SessionManager.getInstance().onLoggedIn(userProfile);
                    // checkIntercomIntegration reads getCurrentUserResponse, so the response must
                    // be stored here before that call.
                    SessionManager.getInstance().setCurrentUserResponse(response.body());
                    checkIntercomIntegration();
                    SessionManager.getInstance().setUserLatLng(new LatLng(userProfile.getLatitude(), userProfile.getLongitude()));
                    onSortFilterCriteriaChanged();
                    String skillsListString = "";
                    // Builds the SKILLS property from the dynamic field named skill, which is cast
                    // to MultiListDynamicField. Selected choice names are joined, each followed by
                    // ", ": with choices A, B and C where A and C are selected, the value is "A,
                    // C, ". With no skill field, SKILLS is not set.
                    for (DynamicField dynamicField : userProfile.getProfessionalDynamicFields()) {
                        if (dynamicField.getName().equals("skill")) {
                            MultiListDynamicField dynamicField1 = (MultiListDynamicField) dynamicField;
                            for (int i = 0; i < dynamicField1.getChoiceList().size(); i++) {
                                ListChoice choice = dynamicField1.getChoiceList().get(i);
                                if (choice.isSelected()) {
                                    skillsListString += choice.getName() + ", ";
                                }
                            }
                            FirebaseEventLogger.logUserProperty(screen.getContext(), "SKILLS", skillsListString);
                        }
                    }
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "CITY", userProfile.getCity());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "ZIP", userProfile.getZipCode());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "STATE", userProfile.getState());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_WORKER", "TRUE");
                    if (UserAuth.isStaff(screen.getContext())) {
                        FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_STAFF", "TRUE");
                    } else {
                        FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_STAFF", "FALSE");
                    }
                    // Records the detailed vetting status for the same profile, after the coarser
                    // approved or not approved flag.
                    logUserVettingStatus(userProfile.getStatus());
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
            }

        });
    }

    /**
     * Loads the workflows for the ApplicantId stored by getApplicantId. On every outcome, whether
     * success with or without a body, an HTTP error or a transport error, it hides the loading bar
     * it showed.
     */
    public void getWorkflowsForApplicant() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            screen.showLoadingBar();
            EmployStreamServer.Companion.getEmployStreamRestInterface()
                    .getWorkflowsForApplicant(DataManager.stringValueWithKey("ApplicantId"), UserAuth.getAuthToken(screen.getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(applicantResponse -> {

                        // A successful response with a body only produces a status message; the
                        // workflows themselves are not passed on.
                        if (applicantResponse.isSuccessful()) {
                            if (applicantResponse.body() != null) {
                                screen.showMessage("we have response");
                                screen.hideLoadingBar();
                            } else {
                                screen.hideLoadingBar();
                            }
                        } else {
                            screen.hideLoadingBar();
                            Log.e(TAG, "Workflows receive failed");
                        }
                    })
                    .doOnError(error -> {
                        screen.hideLoadingBar();
                    })
                    .subscribe(workflowResponse -> { }, error -> { });
        }
    }

    /**
     * First step of the EmployStream chain: looks up the applicant for the given external employee
     * id using the stored ESApiTokenKey. A found id is saved under ApplicantId, which
     * getEmployStreamWorkflows, getESWorkFlowToken and getWorkflowsForApplicant read later.
     */
    private void getApplicantId(String extEmployeid) {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            screen.showLoadingBar();
            EmployStreamServer.Companion.getEmployStreamRestInterface()
                    .getApplicant(DataManager.stringValueWithKey("ESApiTokenKey"), extEmployeid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(applicantResponse -> {
                        if (applicantResponse.isSuccessful()) {
                            // On this path the loading bar stays up, because
                            // getEmployStreamWorkflows hides it when its own response arrives; the
                            // other branches hide it here.
                            if (applicantResponse.body() != null && applicantResponse.body().getApplicantId() != null) {
                                DataManager.putStringValueWithKey("ApplicantId", applicantResponse.body().getApplicantId());
                                getEmployStreamWorkflows();
                            } else {
                                screen.hideLoadingBar();
                            }
                        } else {
                            screen.hideLoadingBar();
                            screen.showMessage("ApplicantId receive failed");
                        }
                    })
                    .doOnError(error -> {
                        screen.hideLoadingBar();
                    }).subscribe();
        }
    }

    /**
     * Second step, reached only from getApplicantId once ApplicantId has been stored. A null body
     * or an empty list hides the EmployStream forms button, and the loading bar shown by
     * getApplicantId is hidden on every outcome.
     */
    private void getEmployStreamWorkflows() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface()
                    .getWorkflows(DataManager.stringValueWithKey("ESApiTokenKey"),
                            DataManager.stringValueWithKey("ApplicantId"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(workFlowResponse -> {
                        if (workFlowResponse.isSuccessful()) {
                            // Shown only while the applicant has active workflows to complete.
                            screen.setESWorkflowButtonVisibility(workFlowResponse.body() != null && !workFlowResponse.body().isEmpty(),
                                    screen.getContext().getString(R.string.employ_your_form));
                            screen.hideLoadingBar();
                        } else {
                            screen.hideLoadingBar();
                            screen.showMessage("Workflow receive failed");
                        }
                    })
                    .doOnError(error -> {
                        screen.hideLoadingBar();
                    })
                    .subscribe();
        }
    }

    /**
     * Start of the open-forms flow when EmployStream has tokens. It fetches the signing URL,
     * stores it in employStreamWebViewUrl, and only then requests the access token. A missing body
     * or URL ends the chain without a message.
     */
    private void getEmployStreamUrl() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface()
                    .getWorkflowUrl(DataManager.stringValueWithKey("ESApiTokenKey"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(urlResponse -> {
                        if (urlResponse.isSuccessful()) {
                            if (urlResponse.body() != null && urlResponse.body().getSigningUrl() != null) {
                                employStreamWebViewUrl = urlResponse.body().getSigningUrl();
                                getESWorkFlowToken();
                            }
                        } else {
                            screen.showMessage("Workflow url receive failed");
                        }
                    })
                    .doOnError(error -> Log.d(TAG, error.getLocalizedMessage()))
                    .subscribe();
        }
    }

    /**
     * Needs employStreamWebViewUrl from getEmployStreamUrl and the stored ApplicantId. A
     * successful response without an access token shows nothing.
     */
    private void getESWorkFlowToken() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface()
                    .getWorkflowToken(DataManager.stringValueWithKey("ESApiTokenKey"),
                            DataManager.stringValueWithKey("ApplicantId"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(urlResponse -> {
                        if (urlResponse.isSuccessful()) {
                            if (urlResponse.body() != null && urlResponse.body().getAccessToken() != null) {
                                screen.showESWorkFlows(urlResponse.body().getAccessToken(), employStreamWebViewUrl);
                            }
                        } else {
                            screen.showMessage("Workflow token receive failed");
                        }
                    })
                    .doOnError(error -> Log.d(TAG, error.getLocalizedMessage()))
                    .subscribe();
        }
    }

    /**
     * Translates the numeric status into the VETTED_STATUS analytics property. Codes not listed
     * log nothing, so any earlier value of the property stays in place.
     */
    private void logUserVettingStatus(int status) {
        switch (status) {
            case 0:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR ALL TYPES");
                break;
            case 1:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR SCHEDULED ONLY");
                break;
            case 2:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR NOW ONLY");
                break;
            case 100:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "WAITING");
                break;
            case 101:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "DENIED");
                break;
        }
    }

    /**
     * Maps the switch to a status code (true gives 4, false gives 1). The screen is updated only
     * after a successful HTTP response. A non-2xx response leaves the switch as it is, and a
     * transport failure shows an error dialog.
     */
    public void setAvailabilityStatus(boolean status) {
        HashMap<String, Integer> params = new HashMap<>();
        params.put("status", status ? BOTH_ONDEMAND_SCHEDULED : UNAVAILABLE);

        String token = UserAuth.getAuthToken(screen.getContext());
        Server.getInstance().setAvailabilityStatus(token, params).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful() && screen != null) {
                    screen.setAvailabilityResult(status);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (screen != null) {
                    ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage());
                }
            }
        });
    }

    /**
     * Positive button of the sign-out dialog. The local sign-out happens only when the body
     * reports success: the session, the stored user, the marketplace selection and both cached
     * marketplace responses are reset before the login screen opens, so the next login starts from
     * the default marketplace.
     */
    @Override
    public void onOkClicked() {
        Context context = screen.getContext();
        String authToken = UserAuth.getAuthToken(context);
        Server.getInstance().logout(authToken, "").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        SessionManager.getInstance().onLoggedOut();
                        UserAuth.signOut(context);
                        //After Signing out reset selected marketplace and Intial response
                        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
                        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
                        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);
                        stopLocationService(screen.getContext());
                        screen.startLoginActivity();
                        screen.close();
                    } else if (response.body().getMessage() != null) {
                        ViewUtil.showTempErrorDialog(context, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Reloads the profile without the side effects of sendProfileInfoToFirebase and then rechecks
     * the workflow button. countNumbers is passed on to the screen: values up to 10 update it and
     * 11 or more refresh only the stored profile, so 10 updates the screen and 11 does not.
     */
    public void getUserProfile(int countNumbers) {
        HashMap<String, Integer> params = new HashMap<>();
        String token = UserAuth.getAuthToken(screen.getContext());
        Server.getInstance().getProfileInfo(token, params).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    ProfileInfoResponse profileInfoResponse = response.body();
                    userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);
                    if (userProfile.getExtEmployeeId() != null) {
                        UserAuth.setUserEmployeeId(screen.getContext(), userProfile.getExtEmployeeId());
                    }
                    // Called after userProfile has been replaced, so getWorkflowStatus uses the
                    // external employee id just received.
                    getWorkflowStatus();
                    if (countNumbers < 11) {
                        screen.setUserProfile(userProfile, countNumbers);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
                t.printStackTrace();
            }

        });
    }

    /**
     * Background check that only shows or hides the complete-forms button on externalScreen. It
     * needs a loaded profile with an external employee id, an attached external screen and an
     * available TempWorksServer interface.
     */
    public void getWorkflowStatus() {
        if (userProfile != null && userProfile.getExtEmployeeId() != null && externalScreen != null &&
                TempWorksServer.Companion.getInterface() != null) {
            String id = userProfile.getExtEmployeeId();
            TempWorksServer.Companion.getInterface().getWorkflows(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(workflowResponse -> {
                        // Only workflows created within the last six months count; an older list,
                        // or none at all, hides the button.
                        List<Workflow> filteredList = filterOldWorkflows(workflowResponse.getData());
                        if (filteredList.size() == 0) {
                            externalScreen.setWorkflowButtonVisibility(false, screen.getContext().getString(R.string.main_complete_forms));
                        } else {
                            externalScreen.setWorkflowButtonVisibility(true, screen.getContext().getString(R.string.main_complete_forms));
                        }
                    })
                    .doOnError(error -> Log.d(TAG, error.getLocalizedMessage()))
                    .subscribe(workflowResponse -> { }, error -> { });
        }
    }

    /**
     * Uses the EmployStream URL-and-token flow when that server reports tokens and has an
     * interface. Otherwise it falls back to the TempWorksServer workflow list.
     */
    public void getCorrectWorkFlows() {
        if (EmployStreamServer.Companion.isEmployStreamServerHasTokens() && EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            getEmployStreamUrl();
        } else {
            getWorkflows();
        }
    }

    /**
     * User-triggered variant of getWorkflowStatus. It shows the list of recent workflows, or hides
     * the button when none are left after filtering.
     */
    public void getWorkflows() {
        if (userProfile != null && userProfile.getExtEmployeeId() != null && externalScreen != null) {
            screen.showLoadingBar();
            String id = userProfile.getExtEmployeeId();
            TempWorksServer.Companion.getInterface().getWorkflows(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(workflowResponse -> {
                        screen.hideLoadingBar();
                        List<Workflow> filteredList = filterOldWorkflows(workflowResponse.getData());
                        if (filteredList.size() == 0) {
                            externalScreen.setWorkflowButtonVisibility(false, screen.getContext().getString(R.string.main_complete_forms));
                        } else {
                            externalScreen.showWorkflowList(filteredList);
                        }
                    })
                    .doOnError(error -> {
                        screen.hideLoadingBar();
                        Log.d(TAG, error.getLocalizedMessage());
                    })
                    .subscribe(workflowResponse -> { }, error -> { });
        }
    }

    /**
     * Keeps workflows created strictly after the moment six months before now. A workflow created
     * five months ago is kept and one created seven months ago is dropped. A null list gives an
     * empty one. Each dateCreated must be a string that DateTime.parse accepts, which is ISO-8601.
     */
    private List<Workflow> filterOldWorkflows(List<Workflow> workflows) {
        List<Workflow> freshWorkflowsList = new ArrayList<>();
        if (workflows != null) {
            for (Workflow wf : workflows) {
                DateTime wfDate = DateTime.parse(wf.getDateCreated());
                if (wfDate.isAfter(DateTime.now().minusMonths(6))) {
                    freshWorkflowsList.add(wf);
                }
            }
        }
        return freshWorkflowsList;
    }

    /**
     * Asks TempWorksServer for an authenticated URL for the chosen workflow instance and opens it
     * in the flyover web view on externalScreen.
     */
    public void getWorkflowAuthenticationUrl(Workflow workflow) {
        if (userProfile != null && userProfile.getExtEmployeeId() != null && externalScreen != null) {
            externalScreen.showLoadingBar();
            String id = userProfile.getExtEmployeeId();
            TempWorksServer.Companion.getInterface().authenticateWorkflow(id, workflow.getWorkflowInstanceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(authenticateWorkflowResponse -> {
                        externalScreen.hideLoadingBar();
                        externalScreen.showFlyoverWebView(authenticateWorkflowResponse.getUrl(),
                                LanguageManager.getInstance().getString(R.string.workflow), false);
                    })
                    .doOnError(error -> Log.d(TAG, error.getLocalizedMessage()))
                    .subscribe();
        }
    }


    /**
     * Routes an application by app name: nine names go to applyForBHJob, hiredynamics goes to
     * applyForTWHJob and staffmark goes to applyForRGSJob. Any other name does nothing, with no
     * loading bar and no message.
     */
    public void applyForJob(Long jobId, String jobTitle, String workerId, String brandCode) {
        switch (AppConfig.Companion.getAppName(Config.getInstance().getAppId())) {
            case rphOnTheGo:
            case pridestaffEdge:
            case jobPro:
            case insuranceReliefEdge:
            case rxReliefEdge:
            case pridestaffFinancialEdge:
            case gigworkx:
            case coregroup:
            case gospindle:
                applyForBHJob(jobId, jobTitle, workerId);
                break;
            case hiredynamics:
                applyForTWHJob(jobId, workerId);
                break;
            case staffmark:
                applyForRGSJob(jobId, workerId, brandCode);
                break;
            default:
                break;
        }
    }

    /**
     * workerId must be a decimal string in int range, because Integer.valueOf throws
     * NumberFormatException before any request is sent. The disposable is added to subscriptions,
     * so detachScreen cancels a pending call.
     */
    private void applyForRGSJob(Long jobId, String workerId, String brandCode) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("candidateERecruitId", Integer.valueOf(workerId));
        request.put("positionERecruitId", jobId);
        Disposable disposable = RGSServer.Companion.getRGSNetworkInterface().apply(
                DataManager.stringValueWithKey("RGSToken"),
                request,
                brandCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On success it posts a tab change and a refresh of the RGS job list, then
                    // hides the video and the loading bar. Both the non-2xx and the error path
                    // show the same retry message.
                    if (response.isSuccessful()) {
                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));
                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyRgsJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                        screen.hideApplyVideo();
                        screen.hideLoadingBar();
                        screen.onJobApplySuccessfull();
                    } else {
                        FirebaseCrashlytics.getInstance().log("E/Exception: applyForRGSJob response error: " + response.message());
                        screen.hideLoadingBar();
                        screen.hideApplyVideo();
                        screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                    }
                }, t -> {
                    t.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(t);
                    screen.hideLoadingBar();
                    screen.hideApplyVideo();
                    screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                });
        subscriptions.add(disposable);
    }

    /**
     * hiredynamics path: sends the worker id as employeeId. Success switches tab and refreshes the
     * external job list; a non-2xx response shows the HTTP status message.
     */
    private void applyForTWHJob(Long jobId, String workerId) {
        screen.showLoadingBar();
        Map<String, String> body = new HashMap<>();
        body.put("employeeId", workerId);
        TempWorksServer.Companion.getInterface().applyForJob(jobId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(voidResponse -> {
                    if (voidResponse.isSuccessful()) {
                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));
                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyExternalJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                        screen.showMessage("Applied for job");
                        screen.hideLoadingBar();
                        screen.onJobApplySuccessfull();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(voidResponse.message());
                    }
                })
                .subscribe();
    }

    /**
     * workerId is parsed with Long.parseLong and the submission status is read from the BHSubmit
     * key. onJobApplySuccessfull fires as soon as the apply call succeeds, but the loading bar and
     * the refresh events wait for createJobOrderNote.
     */
    private void applyForBHJob(Long jobId, String jobTitle, String workerId) {
        screen.showLoadingBar();
        Map<String, Object> body = new HashMap<>();
        body.put("jobOrder", new BHBody(jobId));
        body.put("candidate", new BHBody(Long.parseLong(workerId)));
        body.put("status", DataManager.stringValueWithKey("BHSubmit"));
        BullhornServer.getBullHornRestNetworkInterface().applyJob(
                DataManager.stringValueWithKey("BHToken"), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        createJobOrderNote(jobId, jobTitle);
                        screen.onJobApplySuccessfull();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(response.message());
                    }
                }, error -> {
                    error.printStackTrace();
                    screen.hideLoadingBar();
                });
    }


    /**
     * Records the application with the main backend for the selected marketplace. A successful
     * response is silent, while a non-2xx response or an error hides the apply video.
     */
    public void sendSixcelApplication(Long positionId, String id) {
        Map<String, Object> body = new HashMap<>();
        body.put("mkt_id", Config.getInstance().getSelectedMarketplace().getID());
        body.put("candidate_id", id);
        body.put("position_id", positionId);
        Server.getInstance().sendSixcelApplication(
                UserAuth.getAuthToken(screen.getContext()), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!response.isSuccessful()) {
                        screen.showMessage(response.message());
                        screen.hideApplyVideo();
                    }
                }, error -> {
                    error.printStackTrace();
                    screen.hideApplyVideo();
                });
    }


    /**
     * Second step of applyForBHJob: posts a note with the job id and title. Only its success posts
     * the tab change and the Bullhorn job-list refresh and hides the loading bar started by the
     * apply step.
     */
    private void createJobOrderNote(Long jobId, String jobTitle) {
        Map<String, Object> body = new HashMap<>();
        body.put("joborder_id", jobId);
        body.put("joborder_title", jobTitle);
        Server.getInstance().createJobOrderNote(
                UserAuth.getAuthToken(screen.getContext()), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voidResponse -> {
                    if (voidResponse.isSuccessful()) {
                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));
                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyBhJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                        screen.showMessage("Applied for job");
                        screen.hideLoadingBar();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(voidResponse.message());
                    }
                }, error -> {
                    error.printStackTrace();
                    screen.hideLoadingBar();
                });
    }


    /**
     * Both checks read the same request list from one session event: one sets the job-search bar
     * and the other sets the weekly availability icon.
     */
    private void handleSessionsRefreshed(SessionsUpdatedEvent event) {
        List<Request> requestList = event.getRequests();
        checkCommittedRequests(requestList);
        shouldAvailabilityBeActive(requestList);
    }

    /**
     * Scans in order and stops at the first request with status type 2. Types [1, 2, 3] set the
     * flag true at the second item and hide the bar, while [1, 3] set it false and show the bar.
     * Nothing happens while externalScreen is null.
     */
    private void checkCommittedRequests(List<Request> requestList) {
        if (externalScreen == null) return;
        for (Request request : requestList) {
            if (request.getStatusType() == 2) {
                hasCommittedFutureRequest = true;
                break;
            } else {
                hasCommittedFutureRequest = false;
            }
        }
        if (hasCommittedFutureRequest) {
            externalScreen.setJobSearchBarVisibility(false);
        } else {
            externalScreen.setJobSearchBarVisibility(true);
        }
    }

    /**
     * Decides whether the weekly availability icon is active. The stored week defaults to 0 until
     * putUserAvailability saves one, and Joda week numbers run from 1 to 53, so a worker with no
     * saved week counts as being in a new week.
     */
    private void shouldAvailabilityBeActive(List<Request> requestList) {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null)
            return;

        Context context = screen.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        DateTime now = new DateTime();
        int lastAvailabilityWeek = prefs.getInt("last_availability_popup_week", 0);
        boolean isNewWeek = now.getWeekOfWeekyear() != lastAvailabilityWeek;

        boolean hasCommittedRequestThisWeek = false;
        if (requestList != null) {
            for (Request request : requestList) {
                DateTime requestTime = request.getRequestDateTime();
                int week = now.getWeekOfWeekyear();
                int requestWeek = requestTime.getWeekOfWeekyear();
                // A request counts only if its week number equals the current one and its status
                // type is 2, so one such request is enough to keep the icon off.
                if (week == requestWeek && request.getStatusType() == 2) {
                    hasCommittedRequestThisWeek = true;
                    break;
                }
            }
        }

        // If the stored week is 12 and now is week 13 with no type-2 request in week 13, the icon
        // is active. If the stored week is 13, it stays off for the rest of that week.
        if (isNewWeek) {
            externalScreen.setAvailabilityIconStatus(!hasCommittedRequestThisWeek);
        } else {
            externalScreen.setAvailabilityIconStatus(false);
        }
    }

    /**
     * Reports the value set by the last session event, and false before any event has arrived.
     */
    public boolean getHasCommittedFutureRequest() {
        return hasCommittedFutureRequest;
    }

    /**
     * Returns null rather than an empty list when app_more_links is absent. The JSON is read with
     * Server.serverGsonVelvotia.
     */
    public List<MoreMenuItem>  getMoreMenuItems() {
        InitialDataResponse initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        if (initialDataResponse == null || initialDataResponse.getGeneralName("app_more_links") == null) {
            return null;
        } else {
            String json = initialDataResponse.getGeneralName("app_more_links").getData_content();
            Gson gson = Server.serverGsonVelvotia;
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MoreMenuItem objects rather than generic maps.
            Type moreMenuItemListType = new TypeToken<List<MoreMenuItem>>(){}.getType();
            return gson.fromJson(json, moreMenuItemListType);
        }
    }

    /**
     * Reads the default initial data, not the selected marketplace, and returns an empty list when
     * it is absent or has no partner with id 4. If several partners have id 4, the last one found
     * is used.
     */
    public List<MoreMenuItem> getMoreMenuItemsForEmployeePortal() {
        List<MoreMenuItem> moreItems = new ArrayList<>();

        if (Config.getInstance().getDefaultInitialDataResponse() == null) return moreItems;

        List<MobilePartner> mobilePartners = Config.getInstance().getDefaultInitialDataResponse().mobilePartners;
        MobilePartner employeePortalPartner = null;
        for (MobilePartner mobilePartner : mobilePartners) {
            if (mobilePartner.getPartnerId() == 4) {
                employeePortalPartner = mobilePartner;
            }
        }
        if (employeePortalPartner != null) {
            // Partner info is untyped, so nested JSON objects arrive as LinkedTreeMap. Each entry
            // needs name and params.target: {"name":"Pay","params":{"target":"pay"}} becomes an
            // EmployeePortal item titled Pay with link pay.
            List<LinkedTreeMap> menuItems = (List<LinkedTreeMap>) employeePortalPartner.getPartnerInfo().get("more_items");
            for (LinkedTreeMap menuItem : menuItems) {
                MoreMenuItem moreMenuItem = new MoreMenuItem();
                moreMenuItem.setTitle(menuItem.get("name").toString());
                LinkedTreeMap menuParams = (LinkedTreeMap) menuItem.get("params");
                moreMenuItem.setLink(menuParams.get("target").toString());
                moreMenuItem.setType(MoreMenuItem.MoreMenuType.EmployeePortal);
                moreItems.add(moreMenuItem);
            }
        }
        return moreItems;
    }

    /**
     * Each call adds another subscription, so calling it twice handles each event twice. Events
     * are handled on the main thread, errors are only printed, and detachScreen clears the
     * subscription.
     */
    public void subscribeOnSessionRefreshEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionsUpdatedEvent -> handleSessionsRefreshed(sessionsUpdatedEvent), throwable -> throwable.printStackTrace());
        subscriptions.add(disposable);
    }

    /**
     * Flips the stored stage between ENABLED and DISABLED; any other stored stage becomes ENABLED.
     */
    public void fingerprintAuthStateChanged() {
		FingerprintAuthenticationDialogFragment.Stage stage = DataManager.getUserFingerPrintStage();
        switch (stage) {
            case ENABLED:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.DISABLED);
                break;
            case DISABLED:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
                break;
            default:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
        }
    }

    /**
     * Acts only when isEnabled is true and a profile with an external employee id and an external
     * screen exist. It posts availability status 1 for today to TempWorksServer.
     */
    public void putUserAvailability(boolean isEnabled) {
        if(userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null || !isEnabled) return;
        externalScreen.showLoadingBar();
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("availabilityStatusId", 1);
        // In Joda, YYYY is the year of era, which equals the calendar year for current dates, so
        // the string looks like yyyy-MM-dd.
        requestBody.put("date", DateTime.now().toString("YYYY-MM-dd"));
        Disposable disposable = TempWorksServer.Companion.getInterface().postEmployeeAvailability(userProfile.getExtEmployeeId(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postEmployeeAvailabilityResponse -> {
                    externalScreen.hideLoadingBar();
                    Context context = screen.getContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    DateTime now = new DateTime();
                    SharedPreferences.Editor edit;
                    edit = prefs.edit();
                    // Storing the current week makes shouldAvailabilityBeActive keep the icon off
                    // until the week number changes.
                    edit.putInt("last_availability_popup_week", now.getWeekOfWeekyear());
                    externalScreen.setAvailabilityIconStatus(false);
                    edit.apply();
                    Log.d(TAG, "Post Employee Availability Success.");
                }, error -> {
                    externalScreen.hideLoadingBar();
                    if (error instanceof  HttpException){
                        // 409: availability is already stored for this week
                        if (((HttpException) error).code() == 409) {
                            Context context = screen.getContext();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                            DateTime now = new DateTime();
                            SharedPreferences.Editor edit;
                            edit = prefs.edit();
                            edit.putInt("last_availability_popup_week", now.getWeekOfWeekyear());
                            externalScreen.setAvailabilityIconStatus(false);
                            edit.apply();
                        }
                    }
                    // Every failure is logged, including the 409 case already handled above.
                    Log.d(TAG, error.getLocalizedMessage());
                });
        subscriptions.add(disposable);
    }

    /**
     * After the profile loads, asks the job list of this app's back end to refresh. App names not
     * listed post nothing. When no default initial data is cached, the screen restarts the app
     * instead.
     */
    private void getJobSearchApplications() {
        if (Config.getInstance().getDefaultInitialDataResponse() != null) {
            RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
            switch (AppConfig.Companion.getAppName(Config.getInstance().getAppId())) {
                case hiredynamics:
                    refreshDataEvent.setTypeMyExternalJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(
                            new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                case coregroup:
                case gigworkx:
                case rxReliefEdge:
                case pridestaffEdge:
                case jobPro:
                case insuranceReliefEdge:
                case pridestaffFinancialEdge:
                case rphOnTheGo:
                case gospindle:
                    refreshDataEvent.setTypeMyBhJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(
                            new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                case staffmark:
                    refreshDataEvent.setTypeMyRgsJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(
                            new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                default:
                    break;
            }
        } else {
            screen.ramFullRestartApp();
        }
    }

    /**
     * Two chained requests. The first authorizes with the client credentials and clinician id to
     * get an access token, and the second exchanges that token at redirectUrl for an access URL.
     * Every failure on either step hides the loading bar and shows the same employee-portal error.
     */
    public void authorizeWithEmployeePortal(String url,
                                            String grantType,
                                            String clientId,
                                            String clientSecret,
                                            String clinicianId,
                                            MoreMenuItem menuItem,
                                            String redirectUrl) {
        screen.showLoadingBar();
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("grantType", grantType);
        requestBody.put("clientId", clientId);
        requestBody.put("clientSecret", clientSecret);
        requestBody.put("clinicianId", clinicianId);
        Disposable disposable = Server.getEmployeePortalInstance()
                .authorize(StandInHost.url(url, "portal"), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        String accessToken = response.body().accessToken;
                        Map<String, Object> tokenRequest = new HashMap<>();
                        tokenRequest.put("accessToken", accessToken);
                        // The inner request's disposable is added on its own, because the outer
                        // disposable covers only the first call.
                        Disposable disposable1 = Server.getEmployeePortalInstance()
                                .getAccessUrl(StandInHost.url(redirectUrl, "portal"), tokenRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(res -> {
                                    screen.hideLoadingBar();
                                    if (res.body() != null) {
                                        // The parts are joined as given, with no encoding: access
                                        // URL A, token T and link L give "A?token=T&target=L".
                                        String targetUrl = res.body().accessURL + "?token=" + accessToken + "&target=" + menuItem.getLink();
                                        screen.showFlyoverWebView(targetUrl, menuItem.getTitle(), false);
                                    } else {
                                        screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                                    }
                                })
                                .doOnError(error -> {
                                    screen.hideLoadingBar();
                                    screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                                })
                                .subscribe();
                        subscriptions.add(disposable1);
                    } else {
                        screen.hideLoadingBar();
                        screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                    }
                })
                .doOnError(error -> {
                    screen.hideLoadingBar();
                    screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                })
                .subscribe();
        subscriptions.add(disposable);
    }

    /**
     * For each mobile partner with id 5 in the default data, it maps profile attributes to
     * Intercom fields using the partner's registration settings, initializes Intercom, registers
     * the user, updates the attributes and shows the messenger button. It reads SessionManager's
     * current user response, which sendProfileInfoToFirebase stores just before calling it.
     */
    public void checkIntercomIntegration() {
        if (Config.getInstance().getDefaultInitialDataResponse() == null
                || Config.getInstance().getDefaultInitialDataResponse().mobilePartners == null
                || Config.getInstance().getDefaultInitialDataResponse().mobilePartners.size() == 0)
            return;

        List<MobilePartner> mobilePartners = Config.getInstance().getDefaultInitialDataResponse().mobilePartners;
        for (MobilePartner partner : mobilePartners) {
            if (partner.getPartnerId() == 5) {
                List<ProfileInfo> profileAttributes = SessionManager.getInstance().getCurrentUserResponse().getProfileInfo();
                Map<String, Object> registration = (Map<String, Object>) partner.getPartnerInfo().get("registration");
                Map<String, String> attributes = (Map<String, String>) registration.get("customAttributes");

                String phoneAttrMapping = (String) registration.get("phone");
                String nameAttrMapping = (String) registration.get("name");
                String emailAttrMapping = (String) registration.get("email");
                String nameAttrValue;


                // The mapping value full_worker_name joins first_name and last_name with one
                // space, so "Ana" and "Lee" give "Ana Lee". Any other mapping names a single
                // profile attribute.
                if (nameAttrMapping.equals("full_worker_name")) {
                    nameAttrValue = ModelUtil.getTextFieldFromProfileInfo(profileAttributes, "first_name") + " " +
                            ModelUtil.getTextFieldFromProfileInfo(profileAttributes, "last_name");
                } else {
                    nameAttrValue = ModelUtil.getTextFieldFromProfileInfo(profileAttributes, nameAttrMapping);
                }
                String phoneAttrValue = ModelUtil.getTextFieldFromProfileInfo(profileAttributes, phoneAttrMapping);
                String emailAttrValue = ModelUtil.getTextFieldFromProfileInfo(profileAttributes, emailAttrMapping);

                Map<String, Object> customAttributes = new HashMap<>();
                // Each custom attribute keeps its key, and its value is replaced by the text of
                // the profile attribute it names: {"shift":"pref_shift"} sends shift set to this
                // worker's pref_shift value.
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        String value = ModelUtil.getTextFieldFromProfileInfo(profileAttributes, entry.getValue());
                        customAttributes.put(entry.getKey(), value);

                    }
                }
                // The API key and app id come from the partner info, so Intercom is initialized
                // with each matching partner's own credentials.
                String apiKey = (String) partner.getPartnerInfo().get("Android_apikey");
                String appId = (String) partner.getPartnerInfo().get("Android_appID");
                Intercom.initialize(screen.getApplication(), apiKey, appId);

                // A non-empty email registers an identified user keyed by that email. Otherwise an
                // unidentified user is registered, and it still receives the attributes set below.
                if (!emailAttrValue.isEmpty()) {
                    Registration registrationObj = Registration.create().withEmail(emailAttrValue);
                    Intercom.client().registerIdentifiedUser(registrationObj);
                } else {
                    Intercom.client().registerUnidentifiedUser();
                }

                UserAttributes userAttributes = new UserAttributes.Builder()
                        .withName(nameAttrValue)
                        .withPhone(phoneAttrValue)
                        .withEmail(emailAttrValue)
                        .withCustomAttributes(customAttributes)
                        .build();
                Intercom.client().updateUser(userAttributes);
                screen.showIntercomButton();
            }

        }
    }

    /**
     * Uses the partner with id 10 in the selected marketplace: its workn_saml_idp_url becomes the
     * request URL and its id is sent as mobile_partner_id. The returned HTML is loaded into the
     * web view. Non-2xx responses are ignored and errors are only logged.
     */
    public void getBullhornTimeAndExpenseHtml() {
        List<MobilePartner> partnerList = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        MobilePartner partner = findMobilePartnerById(10);
        int partnerId = partner.getPartnerId();
        String url = partner.getPartnerInfo().get("workn_saml_idp_url").toString();
        HashMap<String, Integer> params = new HashMap<>();
        params.put("mobile_partner_id", partnerId);
        Server.getInstance()
                .getBullhornTimeAndExpenseHtml(url, UserAuth.getAuthToken(screen.getContext()), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(urlResponse -> {
                    if (urlResponse.isSuccessful()) {
                        screen.loadHtmlToWebview(urlResponse.body().getHtml_data());
                    }
                })
                .doOnError(error -> Log.d(TAG, error.getLocalizedMessage()))
                .subscribe();
    }

    /**
     * When the referral partner and a loaded profile exist, it opens the partner's referral page.
     * Otherwise it sends a plain-text share intent with an invite link. The analytics event is
     * logged on both paths.
     */
    public void onReferColleagueClicked() {
        List<MobilePartner> partnerList = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        MobilePartner partner = findMobilePartnerById(STAFFING_REFERRALS_PARTNER_ID);
        if (partner != null && userProfile != null  && partner.getPartnerInfo() != null) {
            String secureToken = (String) partner.getPartnerInfo().get("secure_token");
            String nameFirstFieldMapping = (String) partner.getPartnerInfo().get("first_name");
            String nameLastFieldMapping = (String) partner.getPartnerInfo().get("last_name");
            String externalIdMapping = (String) partner.getPartnerInfo().get("ext_employee_id");
            String finalUrl = (String) partner.getPartnerInfo().get("base_url");

            String mobilePartnerPhone = (String) partner.getPartnerInfo().get("mobile_phone");
            String mobilePartnerEmail = (String) partner.getPartnerInfo().get("email_address");

            // The partner info supplies the parameter names and the profile supplies the values.
            // With base B and names e, m, f, l and p, the result is
            // B?ambassador[e]=id&ambassador[m]=email&ambassador[f]=first&ambassador[l]=last&ambassador[p]=phone&secure_token=token,
            // with no encoding.
            finalUrl = finalUrl + "?ambassador[" + externalIdMapping + "]="
                    + userProfile.getExtEmployeeId() + "&ambassador[" + mobilePartnerEmail + "]="
                    + userProfile.getEmailAddress() + "&ambassador[" + nameFirstFieldMapping + "]="
                    + userProfile.getFirstName() + "&ambassador[" + nameLastFieldMapping + "]="
                    + userProfile.getLastName() + "&ambassador[" + mobilePartnerPhone + "]="
                    + userProfile.getPhone() + "&secure_token="+ secureToken;


            screen.showFlyoverWebView(finalUrl, "", false);
        } else {
            String title = LanguageManager.getInstance().getString(R.string.invite_title, UserAuth.getUserFirstName() + " " + UserAuth.getUserLastName());
            String messageBody = LanguageManager.getInstance().getString(R.string.invite_message, UserAuth.getUserFirstName(), Config.getInstance().getAppName());
            messageBody += "\n\n" + "https://" + screen.getDynamicLink() + "/invite";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.setType("text/plain");
            screen.startActivityForResult(sendIntent, REQUEST_INVITE);
        }
        FirebaseEventLogger.logEvent(screen.getContext(), "prov_invite_sent", null);
    }

    /**
     * Returns the first partner in the selected marketplace's list with the given id, or null when
     * none matches.
     */
    private MobilePartner findMobilePartnerById(int partnerId) {
        List<MobilePartner> partnerList = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        for (MobilePartner partner : partnerList) {
            if (partner.getPartnerId() == partnerId) {
                return partner;
            }
        }
        return null;
    }


    /**
     * A partner counts as SAML-capable when its info contains a workn_saml_idp_url entry.
     */
    private boolean doesMobilePartnerSupportSAML(MobilePartner partner) {
        return partner.getPartnerInfo() != null && partner.getPartnerInfo().get("workn_saml_idp_url") != null;
    }

    /**
     * The base URL depends on UserAuth test mode and the path comes from the partner's
     * workn_saml_idp_url. The returned HTML is shown in the web view; a non-2xx response or a
     * failure shows the saml_error string.
     */
    private void startSAMLWorkflow(MobilePartner mobilePartner) {
        String samlUrl = StandInHost.url(UserAuth.isTestMode(screen.getContext()) ?
                "https://dev.backend.example/api/" : "https://prod1.backend.example/api/", "");
        samlUrl = samlUrl + (String) mobilePartner.getPartnerInfo().get("workn_saml_idp_url");
        if (StringUtils.isNotEmpty(samlUrl)) {
            HashMap<String, Integer> params = new HashMap<>();
            params.put("mobile_partner_id", mobilePartner.getPartnerId());
            String url = samlUrl;
            Server.getInstance()
                    .getSAMLHtml(url, UserAuth.getAuthToken(screen.getContext()), params)
                    .enqueue(new Callback<SAMLResponse>() {
                        @Override
                        public void onResponse(Call<SAMLResponse> call, Response<SAMLResponse> response) {
                            if (response.isSuccessful()) {
                                screen.showWebView(response.body().getHtmlData());
                            } else {
                                screen.showMessage(LanguageManager.getInstance().getString("saml_error"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SAMLResponse> call, Throwable t) {
                            screen.showMessage(LanguageManager.getInstance().getString("saml_error"));
                        }
                    });
        }
    }

    /**
     * Handles an onboarding step button and returns Unit for Kotlin callers. A mailto or tel URL
     * opens an email or a call, and both can fire for one URL. The partner-based actions below run
     * only when a partner with the step's id exists.
     */
    public Unit onOnBoardingAction(Step step) {
        int partnerID = step.getMobilePartnerId();
        boolean isMailToPattern = false;
        boolean isTelToPattern = false;
        String buttonUrl = step.getButtonUrl();
        MobilePartner partner = findMobilePartnerById(step.getMobilePartnerId());
        if (buttonUrl.contains("mailto:")) {
            isMailToPattern = true;
            // Index 1 is the text after the first marker, so "tel:X" gives "X".
            String[] stringParts = buttonUrl.split("mailto:");
            screen.startEmailIntent(stringParts[1]);
        }
        if (buttonUrl.contains("tel:")) {
            isTelToPattern = true;
            String[] stringParts = buttonUrl.split("tel:");
            screen.startCallIntent(stringParts[1]);
        }
        // SAML takes priority. The partner-id switch runs only for URLs that are neither mailto
        // nor tel: 0 opens the button URL, 1 the employee portal, the referral id the referral
        // flow and 5 the Intercom messenger.
        if (partner != null) {
            if (doesMobilePartnerSupportSAML(partner)) {
                startSAMLWorkflow(partner);
            } else if (!isMailToPattern && !isTelToPattern) {
                switch (partnerID) {
                    case 0:
                        if (!buttonUrl.isEmpty()) {
                            screen.showFlyoverWebView(buttonUrl, step.getButtonTitle(), false);
                        }
                        break;
                    case 1:
                        MoreMenuItem menuItem = new MoreMenuItem();
                        screen.initEmployeePortal(menuItem);
                        menuItem.setTitle(step.getButtonTitle());
                        menuItem.setLink(step.getButtonUrl());
                        break;
                    case STAFFING_REFERRALS_PARTNER_ID:
                        onReferColleagueClicked();
                        break;
                    case 5:
                        Intercom.client().displayMessenger();
                        break;
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Reads the selected marketplace's data in multi-marketplace setups and the default data
     * otherwise. The welcome screen is built only when welcome_validate exists, and
     * welcome_screen_message and welcome_screen_title are then read as well.
     */
    public void getWelcomeScreenData(List<ProfileInfo> attributesFromProfile) {
        InitialDataResponse initialDataResponse = null;
        if (Config.getInstance().isMultiMarketplace()) {
            initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        } else {
            initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
        }
        String validate = "";
        String subTitle = "";
        String title = "";
        if (initialDataResponse != null && initialDataResponse.getGeneralName("welcome_validate") != null) {
            validate = initialDataResponse.getGeneralName("welcome_validate").getData_content();
            subTitle = initialDataResponse.getGeneralName("welcome_screen_message").getData_content();
            title = initialDataResponse.getGeneralName("welcome_screen_title").getData_content();
            ProfileInfoResponse profileInfoResponse = new ProfileInfoResponse();
            profileInfoResponse.setProfileInfo(attributesFromProfile);
            List<DynamicField> currentList = DynamicFieldsFactory.createFromProfileInfoForWelcomeScreen(profileInfoResponse);
            List<DynamicField> resultList = new ArrayList<>();
            // Gson reads untyped JSON numbers as Double, hence the Double loop and intValue. "[12,
            // 7]" gives the fields with attribute ids 12 and then 7, in that order; ids with no
            // matching field are skipped.
            List<Double> idsList = new Gson().fromJson(validate, List.class);
            for (Double id : idsList) {
                int integerId = id.intValue();
                for (DynamicField item : currentList) {
                    if (integerId == item.getAttributeId()) {
                        resultList.add(item);
                    }
                }
            }
            screen.showWelcomeScreen(title, subTitle, resultList);
        }
    }

    /**
     * Sends the filled fields with welcome_screen_confirm set to true. The welcome screen closes
     * only when the body reports success; otherwise the body message or the raw error body is
     * shown.
     */
    public void saveWelcomeScreenAttributes(List<DynamicField> list) {
        UserProfileDiff diff = createUserProfileDiff(list);
        diff.welcome_screen_confirm = true;
        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen.getContext()), diff)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        screen.hideLoadingBar();
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                screen.hideWelcomeScreen();
                            } else if (response.body().getMessage() != null) {
                                ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    ViewUtil.showTempErrorDialog(screen.getContext(), response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        ViewUtil.showTempErrorDialog(screen.getContext(), t.toString());
                    }
                });
    }

    /**
     * Removes duplicates through a HashSet, which relies on DynamicField's equals and hashCode,
     * and rewrites the caller's list in place, so its order may change. Only filled fields are
     * added, each resolved value under its field name.
     */
    private UserProfileDiff createUserProfileDiff(List<DynamicField> list) {
        //we creating diff between attributes received from server and resolved, changed attributes

        UserProfileDiff profileDiff = new UserProfileDiff(new ArrayList<>());
        Set<DynamicField> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);

        for (DynamicField field : list) {
            if (field.isFilled()) {
                profileDiff.addAttribute(field.getResolvedValue(), field.getName());
            }
        }
        return profileDiff;
    }

    /**
     * Requests pay-and-hours data for a window running from 31 days before now to now, with both
     * dates formatted as yyyy-MM-dd. A success opens the pay screen. An error body is parsed as
     * JSON and its message field is shown.
     */
    public void getPrismPayAndHours() {
        DateTime toDateTime = DateTime.now();
        DateTime fromDateTime = DateTime.now().minusDays(31);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String authToken = UserAuth.getAuthToken(screen.getContext());
        PrismParams params = new PrismParams("12", format.format(fromDateTime.toDate()), format.format(toDateTime.toDate()));
        Disposable prismDisposable = Server.getInstance().getPrismPayAnyHours(authToken, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                })
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        screen.startPayAndHours(response.body());
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                // Reading the error body and parsing it can fail; either failure
                                // is only printed and no dialog appears.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                ViewUtil.showTempErrorDialog(screen.getContext(), jObjError.getString("message"));
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, throwable -> throwable.printStackTrace());
        subscriptions.add(prismDisposable);
    }

    /**
     * The cancel button of the sign-out dialog keeps the session as it is.
     */
    @Override
    public void onCancelClicked() {

    }
}
