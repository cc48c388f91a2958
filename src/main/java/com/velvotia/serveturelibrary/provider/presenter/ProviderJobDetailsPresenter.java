/*
 * Presents one service request on the provider's job details screen. It loads the request and the
 * requester's phone number from the server, then handles check-in, breaks, checkout, cancel and
 * requeue, interest and calendar actions, and drives the screen through IProviderJobDetailsScreen.
 * The fetched Request is kept in request and shared by nearly every handler, so most actions
 * expect updateRequestDetails to have already called setRequest. Check-in and breaks go either
 * through PeopleNetServer punches, which first need an auth code from authorizePeopleNetApi kept
 * in mAuthCode and DataManager, or through the Server break API; both first read the device's last
 * location. Network work uses Retrofit callbacks or RxJava chains observed on the main thread, and
 * detachScreen clears the composite disposable and disconnects the GoogleApiClient.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.JobRequestRequeueObject;
import com.velvotia.serveturelibrary.model.RealmAttribute;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.peoplenet.AuthcodeOD;
import com.velvotia.serveturelibrary.model.peoplenet.Break;
import com.velvotia.serveturelibrary.model.peoplenet.PunchOD;
import com.velvotia.serveturelibrary.model.peoplenet.PunchResponse;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.CancelRequestAction;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.server.PeopleNetServer;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.TimeUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DialogChoiceListener so the presenter itself can be the listener of the Worker-N
 * check-in confirmations in worknCheckIn; OK on those dialogs lands in onOkClicked below.
 */
public class ProviderJobDetailsPresenter extends Presenter<IProviderJobDetailsScreen, Void> implements ViewUtil.DialogChoiceListener {

  public static final int REQUEST_CHECK_SETTINGS = 8008;
  /**
   * One hour in milliseconds (60 * 60 * 1000 = 3,600,000). worknCheckIn compares it with the time
   * left before the request starts to pick between the early-check-in and plain confirmations.
   */
  private int mOneHour = 60 * 60 * 1000;
  /**
   * Built and connected in the constructor and disconnected in detachScreen. isProviderInRange
   * only checks that it is non-null and does not read location through it.
   */
  private GoogleApiClient mGoogleApiClient;
  /**
   * This and the balanced request below are used only to build the location settings check in
   * onConnected.
   */
  private LocationRequest mLocationRequestHighAccuracy;
  private LocationRequest mLocationRequestBalancedPowerAccuracy;
  /**
   * Last known device position, shared by the range check, the check-in punch and both break
   * calls. When the fused client returns a null fix, callPeopleNetPunchIn keeps whatever value was
   * stored earlier.
   */
  private Location mLastLocation;
  /**
   * Set after a processed check-in punch. It is separate from the local variables with the same
   * name inside the punch callbacks.
   */
  PunchResponse punchResponse = null;
  /**
   * PeopleNet auth code, read from DataManager at construction and replaced after authorize
   * succeeds. An empty value is what makes the check-in and break paths authorize before punching.
   */
  private String mAuthCode = null;
  /**
   * Latest request from the server. It is null until the first details response arrives, and
   * setRequest never replaces it with null.
   */
  private Request request;
  /**
   * PeopleNet break state. setRequest takes it once, from the first PeopleNet request it sees, and
   * break punches then change it in place.
   */
  Break mBreak = null;
  private int requestId;
  /**
   * Requester's mobile number, filled asynchronously by getProfileDetails. It stays null when the
   * profile has no non-null mobile_phone entry, and then SMS and call show a toast instead.
   */
  private String requesterPhone;
  /**
   * Holds the break-submission subscription so detachScreen can clear it.
   */
  private CompositeDisposable disposable = new CompositeDisposable();
  private FusedLocationProviderClient fusedLocationClient;

  /**
   * Decides whether navigateBack posts a tab change for requests that are not in status 8 or 9.
   */
  private boolean isFromPush;
  /**
   * Meters from the last device location to the request, written by isProviderInRange and passed
   * to the range alert screen when check-in is out of range.
   */
  private double distance;

  /**
   * Order matters here. The location client, auth code and Google API client are set up before any
   * server call, and requestId is stored before updateRequestDetails, which reads the field inside
   * its request body.
   */
  public ProviderJobDetailsPresenter(IProviderJobDetailsScreen providerJobDetails, int requestId, Intent intent) {
    super(providerJobDetails, null);

    fusedLocationClient = LocationServices.getFusedLocationProviderClient(providerJobDetails.getContext());
    mAuthCode = DataManager.stringValueWithKey("authcode");

    initGoogleApiClient();

    // getBooleanExtra returns its fallback only when the key is missing, so is_from_push decides
    // whenever it is present, even as false; deep_link is read only in its absence.
    isFromPush = intent.getBooleanExtra("is_from_push", intent.getBooleanExtra("deep_link", false));

    this.requestId = requestId;

    // The screen is told which request is open before any data arrives.
    screen.setCurrentRequestIdToApplication(requestId);
    // The request id is passed as the profile lookup id; getProfileDetails sends it as both
    // request_id and user_id.
    getProfileDetails(requestId);

    updateRequestDetails(intent);
    // The loading bar is shown after the details call is only enqueued. The response handlers of
    // updateRequestDetails do not hide it.
    screen.showLoadingBar();
  }

  /**
   * Clearing rather than disposing the CompositeDisposable disposes what it holds and still lets
   * it accept new subscriptions afterwards.
   */
  @Override
  public void detachScreen() {
    super.detachScreen();

    if (disposable != null) {
      disposable.clear();
    }

    if (mGoogleApiClient != null) {
      mGoogleApiClient.disconnect();
    }
  }

  /**
   * Sets the break button, checkout button and time-worked display from the break state, and only
   * for requests in status type 1. With the PeopleNet service enabled it reads mBreak and does
   * nothing while mBreak is null. Otherwise a mobile-break request uses request.getOnBreak, where
   * a non-null value means on break. While on break, checkout is disabled and time worked is
   * hidden; off break, both are restored.
   */
  public void checkIfRequestIsPaused() {
    if (request != null) {
      // The PeopleNet branch wins whenever the service is enabled, even for a mobile-break
      // request; the mobile-break branch runs only when the service is off.
      if (PeopleNetServer.isServiceEnabled() && request.getStatusType() == 1) {
        if (mBreak != null) {
          screen.setBreakButtonVisibility(View.VISIBLE);
          if (mBreak.isOnBreak()) {
            screen.disableCheckOutButton();
            screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_return_from_break));
            screen.hideTimeWorked();
          } else {
            screen.enableCheckOutButton();
            screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_go_on_break));
            screen.showTimeWorked();
          }
        }
      } else if (request.isMobileBreak() && request.getStatusType() == 1){
        screen.setBreakButtonVisibility(View.VISIBLE);
        if (request.getOnBreak() != null) {
          screen.disableCheckOutButton();
          screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_return_from_break));
          screen.hideTimeWorked();
        } else {
          screen.enableCheckOutButton();
          screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_go_on_break));
          screen.showTimeWorked();
        }
      }
    }
  }

  /**
   * Builds and connects a location-services client. Once it connects, the client asks the settings
   * API whether both the high-accuracy and balanced location requests can be satisfied. The result
   * callback reads the status and settings states without acting on them, and suspension and
   * connection failure have empty handlers.
   */
  private void initGoogleApiClient() {
    Context context = screen.getContext();

    mLocationRequestHighAccuracy = new LocationRequest();
    mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    mLocationRequestBalancedPowerAccuracy = new LocationRequest();
    mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    mGoogleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
              @Override
              public void onConnected(@Nullable Bundle bundle) {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequestHighAccuracy)
                        .addLocationRequest(mLocationRequestBalancedPowerAccuracy);

                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

                // Result is delivered asynchronously; the lambda parameter is named result1 so it
                // does not clash with the enclosing result variable.
                result.setResultCallback(result1 -> {
                  Status status = result1.getStatus();
                  result1.getLocationSettingsStates();
                  status.getStatusCode();
                });
              }

              @Override
              public void onConnectionSuspended(int i) {

              }
            }).addOnConnectionFailedListener(connectionResult -> {
            }).build();
    mGoogleApiClient.connect();
  }

  /**
   * Succeeds at most once: after requesterPhone is set, later calls return at once. The call is
   * made only for ids above zero, so 0 and negative ids send nothing. On success it scans the
   * profile entries in order, logs each name, and stops at the first named mobile_phone, keeping
   * its value unless it is JSON null. A failed call or an unsuccessful response leaves
   * requesterPhone null.
   */
  public void getProfileDetails(int requesterId) {
    if (requesterPhone != null) {
      return;
    }

    HashMap<String, Integer> params = new HashMap<>();

    // request_id is added for any non-negative id, but it is only sent when the next check also
    // passes.
    if (requesterId >= 0) {
      params.put("request_id", requesterId);
    }

    if (requesterId > 0) {
      params.put("user_id", requesterId);
      Server
              .getInstance()
              .getProfileInfo(UserAuth.getAuthToken(screen.getContext()), params)
              .enqueue(new Callback<ProfileInfoResponse>() {
                @Override
                public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                  if (response.isSuccessful()) {
                    List<ProfileInfo> profileInfoList = response.body().getProfileInfo();
                    if (profileInfoList != null) {
                      for (ProfileInfo profileInfo : profileInfoList) {
                        Log.d("ProfileInfo", profileInfo.getName());
                        // break fires on the first mobile_phone entry even when its data is JSON
                        // null, so later entries with the same name are never looked at.
                        if (profileInfo.getName().equals("mobile_phone")) {
                          if (!profileInfo.getData().isJsonNull()) {
                            requesterPhone = profileInfo.getData().getAsString();
                          }
                          break;
                        }
                      }
                    }
                  }
                }

                @Override
                public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

                }
              });
    }
  }

  /**
   * Fetches the request again and stores it through setRequest. If the fresh request has an
   * interpreter and status type 1 or 2, it authorizes the PeopleNet API with the given callback.
   * initPeopleNetApi uses this when the cached request had no interpreter; if the refreshed one
   * still has none, the callback never runs.
   */
  private void updateRequestData(int requestId, PeopleNetCallback callback) {
    Server.getInstance()
        .getRequestDetails(UserAuth.getAuthToken(screen.getContext()), ModelUtil.getMapBody(requestId))
        .enqueue(new Callback<ServerModelRequest>() {
          @Override
          public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
            if (response.isSuccessful()) {
              // The local request shadows the field, so the checks below look at the fresh
              // response even when setRequest ignored a null.
              Request request = response.body().createRequest();
              setRequest(request);

              if (request != null && request.getInterpreter() != null
                  && (request.getStatusType() == 2 || request.getStatusType() == 1)) {
                authorizePeopleNetApi(request, callback);
              }
            } else {
              if (response.errorBody() != null) {
                Log.e("ProviderJobDetails", response.errorBody().toString());
              }
            }
          }

          @Override
          public void onFailure(Call<ServerModelRequest> call, Throwable t) {
            Log.e("ProviderJobDetails", t.getMessage());
          }
        });
  }

  /**
   * Initial load. It stores the fetched request, starts check-in when the screen was opened from
   * the check-in notification action, and then refreshes the break controls. The intent is the one
   * captured from the constructor.
   */
  private void updateRequestDetails(Intent intent) {
    Server.getInstance()
        .getRequestDetails(UserAuth.getAuthToken(screen.getContext()), ModelUtil.getMapBody(requestId))
        .enqueue(new Callback<ServerModelRequest>() {
          @Override
          public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
            if (response.isSuccessful()) {
              Request request = response.body().createRequest();
              setRequest(request);

              // hasExtra is checked first so equals does not run when there is no action extra.
              if (intent.hasExtra("action") && intent.getStringExtra("action").equals("checkin_notification")) {
                handleCheckInClick();
              }
              // Runs after a possible check-in start so the break controls reflect the freshly
              // stored request.
              checkIfRequestIsPaused();

            } else {
              if (response.errorBody() != null) {
                Log.e("ProviderJobDetails", response.errorBody().toString());
              }
            }
          }

          @Override
          public void onFailure(Call<ServerModelRequest> call, Throwable t) {
            Log.e("ProviderJobDetails", t.getMessage());
          }
        });
  }

  /**
   * Posts a tab change before closing. Requests in status 8 or 9 always post ChangeTabEvent(0, 1,
   * x), with x 1 when the request is already applied and 0 otherwise. Other requests post
   * ChangeTabEvent(1, 0, 0) only when opened from a push or deep link. With no request loaded, the
   * screen just closes.
   */
  public void navigateBack() {
    if (request != null) {
      if (request.getStatusType() != 8 && request.getStatusType() != 9) {
        if (isFromPush) {
          EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(1, 0, 0));
        }
      } else {
        EventBus.Companion.getInstance()
                .putChangeTabEvent(new ChangeTabEvent(0, 1, request.isApplied() ? 1 : 0));
      }
    }

    screen.close();
  }

  public int getRequestId() {
    return requestId;
  }

  public Request getRequest() {
    return request;
  }

  /**
   * Ignores null. mBreak is copied only from the first PeopleNet check-in request, so later
   * refreshes keep the locally changed break state rather than the server's copy.
   */
  public void setRequest(Request request) {
    if (request != null) {
      if (mBreak == null && request.isPeopleNetCheckIn()) {
        mBreak = request.getBreak();
      }

      this.request = request;
    }
  }

  /**
   * Handles a pushed update: stores it through setRequest and redraws the screen with the same
   * object.
   */
  public void onSingleRequestUpdated(Request updatedRequest) {
    setRequest(updatedRequest);
    screen.updateUI(updatedRequest);
  }

  /**
   * Reacts only when the removed id is the one this screen shows; other removals are ignored.
   */
  public void onRequestRemoved(int requestId) {
    if (this.requestId == requestId) {
      screen.showRequestCanceledAlertDialog();
    }
  }

  /**
   * Counts the acceptance first so showRatingIfNeeded sees the new total. If a calendar preference
   * is already stored, it is applied without asking, with save_calendar_id defaulting to 1.
   * Otherwise a one-time dialog stores the choice, always with calendar id 1. The rating prompt
   * follows on both paths; in the dialog case it runs only after the user picks an option.
   */
  public void addRequestToCalendar(final Request request) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext());
    increaseJobAcceptanceCount();

    // contains is checked rather than the boolean, so a stored false also skips the dialog.
    if (prefs.contains("save_to_calendar")) {
      if (prefs.getBoolean("save_to_calendar", false)) {
        int calendarId = prefs.getInt("save_calendar_id", 1);

        request.addToCalendar(calendarId, screen.getContext());
      }

      showRatingIfNeeded();
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
    builder.setTitle("Save Jobs To Calendar");
    CharSequence options[] = new CharSequence[] { "Yes, save jobs to my calendar", "No, don't save jobs to my calendar" };
    builder.setItems(options, (dialog, which) -> {
      if (which == 0) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("save_to_calendar", true);
        editor.putInt("save_calendar_id", 1);
        // commit writes synchronously, so the preference is stored before the calendar insert and
        // the rating check run.
        editor.commit();
        request.addToCalendar(1, screen.getContext());
      } else {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("save_to_calendar", false);
        editor.commit();
      }
      showRatingIfNeeded();
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Shows the rating prompt on the first accepted job, and again on counts divisible by 7 (7, 14,
   * 21 and so on), but only while the stored status is rate_later. Example: count 14 with
   * rate_later shows it, while count 14 with not_rated, never_rate or already_rated does not. The
   * negative, positive and neutral buttons store never_rate, already_rated and rate_later.
   */
  private void showRatingIfNeeded() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(screen.getContext());
    int accepted_job_count = sharedPreferences.getInt("accpeted_job_count", 0);
    String app_rating_status = sharedPreferences.getString("app_rating_status", "not_rated");

    // Count 1 shows the prompt whatever the status, so the first prompt does not depend on a
    // previous answer.
    if ((accepted_job_count == 1) || (accepted_job_count % 7 == 0 && app_rating_status.equals("rate_later"))) {

      AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
      builder.setTitle(LanguageManager.getInstance().getString(R.string.rating_popup_title));
      builder.setMessage(LanguageManager.getInstance().getString(R.string.rating_popup_body));
      builder.setNegativeButton(LanguageManager.getInstance().getString(R.string.rating_popup_never_ask_again), (dialogInterface, i) -> {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_rating_status", "never_rate");
        editor.apply();
      });
      builder.setPositiveButton(LanguageManager.getInstance().getString(R.string.rating_popup_rate), (dialogInterface, i) -> {
        SharedPreferences.Editor editor  = sharedPreferences.edit();
        editor.putString("app_rating_status", "already_rated");
        editor.apply();

        String appPackageName = ((IProviderJobDetailsScreen) screen).getContext().getPackageName();
        // Tries the store app's market URI first and falls back to the web store page when no
        // activity can handle the market URI.
        try {
          ((IProviderJobDetailsScreen) screen).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException e) {
          ((IProviderJobDetailsScreen) screen).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
      });
      builder.setNeutralButton(LanguageManager.getInstance().getString(R.string.rating_popup_ask_later), (dialogInterface, i) -> {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_rating_status", "rate_later");
        editor.apply();
      });

      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }
  }

  /**
   * Reads, increments and commits the accpeted_job_count key, spelled exactly as
   * showRatingIfNeeded reads it back; a missing key counts from 0, so the first call stores 1.
   */
  public void increaseJobAcceptanceCount() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(screen.getContext());

    int accepted_job_count = sharedPreferences.getInt("accpeted_job_count", 0);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("accpeted_job_count", accepted_job_count + 1);
    editor.commit();
  }

  /**
   * Asks the server to requeue this single request. A success body removes the calendar entry,
   * drops the request from the service list and closes the screen. A failure body shows its
   * message when there is one, an HTTP error shows the raw error body, and a network failure shows
   * the throwable's message. The request field must already be loaded.
   */
  private void requeueRequest() {
    HashMap<String, Integer> params = new HashMap<>();
    params.put("request_id", requestId);
    Server
        .getInstance()
        .requeueServiceRequest(UserAuth.getAuthToken(screen.getContext()), params)
        .enqueue(new Callback<BaseResponse>() {
                   @Override
                   public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                     if(response.isSuccessful()) {
                       if (response.body().isSuccess()){
                         request.removeFromCalendar(screen.getContext());
                         screen.removeRequestFromService(requestId);
                         screen.close();
                       }else {
                         if (response.body().getMessage() != null) {
                           ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                         }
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
                     ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage());
                   }
                 });
  }


  /**
   * Two server paths. cancelOneShift false cancels through cancelBundledAndUnbundledJobs using the
   * provider, job and job-instance ids, then reports onJobOrderCancelled. True completes the
   * single request marked as cancelled, then reports onRequestCancelled. On success both remove
   * the calendar entry and post an all-sessions refresh; a failure body with a message shows it,
   * and errors show the throwable's message.
   */
  private void cancelRequest(String message, Boolean cancelOneShift) {
    ServiceRequestCompletion requestComplete = new ServiceRequestCompletion();
    // An empty message leaves the cancel comment unset rather than sending an empty string;
    // callers pass either an empty string or the typed comment.
    if (!message.isEmpty()) {
      requestComplete.setCancelComment(message);
    }

    if (!cancelOneShift) {
      requestComplete.setProviderId(request.getProviderId());
      requestComplete.setJobId(request.getJobId());
      requestComplete.setJobInstance(request.getJobInstanceId());

      Server.getInstance()
          .cancelBundledAndUnbundledJobs(UserAuth.getAuthToken(screen.getContext()), requestComplete)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(cancelResponse -> {
            if (null != cancelResponse.body() && cancelResponse.body().isSuccess()) {
              request.removeFromCalendar(screen.getContext());
              updateSessionList();
              screen.onJobOrderCancelled(request.getJobInstanceId());
            } else {
              if(null != cancelResponse.body() && null != cancelResponse.body().getMessage()){
                ViewUtil.showTempErrorDialog(screen.getContext(), cancelResponse.body().getMessage());
              }
            }

          }, throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()));
    } else {
      // The single-shift path identifies the request only by requestId and does not send the job
      // fields.
      requestComplete.setRequestId(requestId);
      requestComplete.setCancelled();
      Server.getInstance()
          .completeServiceRequest(UserAuth.getAuthToken(screen.getContext()), requestComplete)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(cancelResponse -> {
            if (null != cancelResponse.body() && cancelResponse.body().isSuccess()) {
              request.removeFromCalendar(screen.getContext());
              updateSessionList();
              screen .onRequestCancelled(request);
            } else {
              if(null != cancelResponse.body() && null != cancelResponse.body().getMessage()){
                ViewUtil.showTempErrorDialog(screen.getContext(), cancelResponse.body().getMessage());
              }
            }

          }, throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()));
    }
  }

  /**
   * Posts one RefreshDataEvent typed for all sessions through the event bus, so subscribers reload
   * session lists after a cancel.
   */
  private void updateSessionList() {
    RefreshDataEvent refreshNewEvent = new RefreshDataEvent();
    refreshNewEvent.setTypeAllSessions();
    ArrayList<RefreshDataEvent> events = new ArrayList<>(
            Arrays.asList(refreshNewEvent));
    EventBus.Companion.getInstance().putRefreshDataEvent(events);
  }

  /**
   * Opens the default SMS handler through an sms: URI. It depends on getProfileDetails having
   * already stored the number; before that, or without one, a toast is shown.
   */
  public void sendSMS() {
    if (requesterPhone != null) {
      Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + requesterPhone));
      screen.getContext().startActivity(smsIntent);
    } else {
      Toast.makeText(screen.getContext(), "No Phone Number for this Requester", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Needs the CALL_PHONE permission; without it the screen is only asked to request the
   * permission. With it and a known number, ACTION_CALL dials at once. On a device whose phone
   * type is NONE, it shows an in-app message with the number instead, and only when DataManager
   * has a screen.
   */
  public void callRequester() {
    if (ActivityCompat.checkSelfPermission(screen.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
      if (requesterPhone != null) {
        TelephonyManager telephonyManager =
                (TelephonyManager)screen.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
          //no phone
          if (DataManager.getScreen() != null) {
            DataManager.getScreen().createInAppPushMessage("",
                    "To call " + request.getRequesterFirstName()+ ", dial "+requesterPhone,
                    null);
          }
        }else {
          Intent callIntent = new Intent(Intent.ACTION_CALL);
          callIntent.setData(Uri.parse("tel:" + requesterPhone));
          screen.getContext().startActivity(callIntent);
        }
      } else {
        Toast.makeText(screen.getContext(), "No Phone Number for this Requester", Toast.LENGTH_LONG).show();
      }
    } else {
      screen.requestCallPermission();
    }
  }

  /**
   * Opens a maps URL with the request's coordinates as destination and returns quietly when the
   * request or its coordinates are missing. It starts the activity from the DataManager context,
   * so FLAG_ACTIVITY_NEW_TASK is added, which Android needs when the context is not an activity.
   */
  public void showDirectionsWithGoogleMaps() {
    if (request != null) {
      LatLng latLng = request.getLatLng();
      if (latLng == null) {
        return;
      }

      Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
              Uri.parse("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      DataManager.getContext().startActivity(intent);
    }
  }

  /**
   * Chooses the check-in path from the configured check-in GPS warning mode. OFF checks in
   * directly. WARNING checks in when in range, opens the range alert with the distance when out of
   * range, and without permission or location services offers to check in anyway or open app
   * settings. STOP allows check-in only in range; out of range it offers to call the requester,
   * and without location it offers settings. Any other value does nothing.
   */
  public void handleCheckInClick() {
      switch (DataManager.configInfo.getCheckinGpsWarning()) {
          case "OFF":
              checkIn(false);
              break;
          case "WARNING":
              if (LocationUtil.checkLocationPermission(screen.getContext()) && LocationUtil.checkLocationServices(screen.getContext())) {
                  if (isProviderInRange()) {
                      checkIn(false);
                  } else {
                      screen.startRangeAlertActivity(distance);
                  }
              } else {
                  // Here the positive button checks in without a location check and the negative
                  // one opens settings, which is the reverse of the STOP dialog below.
                  ViewUtil.showConfirmationMessage(null,
                          LanguageManager.getInstance().getString(R.string.alert_popup_checkin_location_message),
                          LanguageManager.getInstance().getString(R.string.alert_popup_checkin),
                          LanguageManager.getInstance().getString(R.string.alert_popup_settings),
                          new ViewUtil.DialogChoiceListener() {
                              @Override
                              public void onOkClicked() {
                                  checkIn(false);
                              }

                              @Override
                              public void onCancelClicked() {
                                  LocationUtil.navigateToAppSettings(screen.getContext());
                              }
                          }, screen.getContext(), false);
              }
              break;
          case "STOP":
              if (LocationUtil.checkLocationPermission(screen.getContext()) && LocationUtil.checkLocationServices(screen.getContext())) {
                  if (isProviderInRange()) {
                      checkIn(false);
                  } else {
                      // The requester phone is formatted into the message; it may still be null if
                      // the profile lookup has not finished.
                      ViewUtil.showConfirmationMessage(null,
                              LanguageManager.getInstance().getString(R.string.alert_location_stop_message, requesterPhone),
                              "OK",
                              LanguageManager.getInstance().getString(R.string.cancel),
                              new ViewUtil.DialogChoiceListener() {
                                  @Override
                                  public void onOkClicked() {
                                      callRequester();
                                  }

                                  @Override
                                  public void onCancelClicked() {

                                  }
                              }, screen.getContext(), false);
                  }
              } else {
                  ViewUtil.showConfirmationMessage(null,
                          LanguageManager.getInstance().getString(R.string.alert_no_location_service_turn_on),
                          LanguageManager.getInstance().getString(R.string.alert_popup_settings),
                          LanguageManager.getInstance().getString(R.string.cancel),
                          new ViewUtil.DialogChoiceListener() {
                              @Override
                              public void onOkClicked() {
                                  LocationUtil.navigateToAppSettings(screen.getContext());
                              }

                              @Override
                              public void onCancelClicked() {

                              }
                          }, screen.getContext(), false);
              }
              break;
      }
  }

  /**
   * Uses the location saved in LocationUtil rather than a fresh fix, and stores it as
   * mLastLocation. It returns true when the request has no coordinates, and false only when the
   * client is null or the distance is above the configured radius. Example: with radius 200, a
   * distance of 250.0 gives false and 200.0 gives true, because the comparison is strict.
   */
  private boolean isProviderInRange(){
    if (mGoogleApiClient != null) {
      Location endTripLocation = new Location("gps");
      endTripLocation.setLatitude(LocationUtil.getUserLocation().latitude);
      endTripLocation.setLongitude(LocationUtil.getUserLocation().longitude);
      mLastLocation = endTripLocation;

      if (request != null && request.getLatLng() != null) {
        // When the request has no coordinates, distance is not recomputed and keeps its value from
        // the previous call.
        LocationUtil.saveUserLocation(mLastLocation);

        distance = LocationUtil.distanceBetweenLocationsInMeters(mLastLocation.getLatitude(), mLastLocation.getLongitude(), request.getLatLng().latitude, request.getLatLng().longitude);

        if (distance > DataManager.configInfo.getGpsWarningRadius()) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Authorizes at once when the cached request has an interpreter and status type 1 or 2. When the
   * interpreter is missing, it reloads the request and tries again from the response. With no
   * request, or with an interpreter but another status, nothing happens and the callback never
   * runs.
   */
  public void initPeopleNetApi(PeopleNetCallback callback) {
    if (request != null && request.getInterpreter() != null &&
            (request.getStatusType() == 2 || request.getStatusType() == 1)) {
      authorizePeopleNetApi(request, callback);
    } else if (request != null && request.getInterpreter() == null) {
      updateRequestData(request.getRequestId(), callback);
    }
  }

  /**
   * With no stored auth code, the punch is deferred into a callback that runs after authorization
   * succeeds; otherwise it punches at once.
   */
  private void peopleNetCheckIn(final boolean isGeoAlert, boolean isWorknCheckIn) {
    if (mAuthCode.isEmpty()) {
      PeopleNetCallback callback = () -> callPeopleNetPunchIn(isGeoAlert, isWorknCheckIn);

      initPeopleNetApi(callback);
    } else {
      callPeopleNetPunchIn(isGeoAlert, isWorknCheckIn);
    }
  }

  /**
   * Sends a clock-in punch (type I, source O) with the current GMT time and the last known
   * location. A null fix falls back to the previous mLastLocation, and only when both are missing
   * is the no-location alert shown. A processed response runs the Worker-N step when asked,
   * refreshes the break controls and keeps the response. An error response shows its message, and
   * an HTTP error shows MessageDetail from the JSON error body.
   */
  private void callPeopleNetPunchIn(boolean isGeoAlert, boolean isWorknCheckIn) {
    screen.showLoadingBarKeepContent();

    // Without fine-location permission no punch is attempted and the same no-location alert is
    // shown.
    if (ActivityCompat.checkSelfPermission(screen.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
      fusedLocationClient.getLastLocation()
              .addOnSuccessListener(location -> {
                if (location != null) {
                  mLastLocation = location;
                }

                if (mLastLocation == null) {
                  screen.hideLoadingBar();
                  screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
                  return;
                }

                // The fix used for the punch is also saved as the user's location, which
                // isProviderInRange later reads.
                LocationUtil.saveUserLocation(mLastLocation);

                PunchOD punchResponse = new PunchOD();
                // The request id is sent as a string for the on-demand id; the request field must
                // be loaded by now.
                punchResponse.setOnDemandID(String.valueOf(request.getRequestId()));
                punchResponse.setPunchDatetime(TimeUtil.getGMTDate());
                punchResponse.setPunchType("I");
                punchResponse.setPunchSrc("O");
                punchResponse.setHasGEOWarning(isGeoAlert);
                punchResponse.setLeavingForDayAnswer("N");
                punchResponse.setMpeRecordID(-1);
                punchResponse.setMpeChoice(null);

                PeopleNetServer
                        .getPeopleNetInterface()
                        .punch(mLastLocation.getLatitude(), mLastLocation.getLongitude(), punchResponse)
                        .enqueue(new Callback<PunchResponse>() {
                          @Override
                          public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                            if (response.isSuccessful()) {
                              PunchResponse punchResponse = response.body();

                              // The processed branch does not hide the loading bar here; only the
                              // error and failure branches do.
                              if (punchResponse.getIsProcessed()) {
                                // there were no errors -> check in successful
                                if (isWorknCheckIn) {
                                  worknCheckIn();
                                }

                                checkIfRequestIsPaused();
                                // Stored on the field through the outer-class reference, because
                                // the local variable of the same name shadows it.
                                ProviderJobDetailsPresenter.this.punchResponse = punchResponse;
                              } else if (punchResponse.getIsError()) {
                                screen.hideLoadingBar();
                                ViewUtil.showMessageDialog(screen.getContext(), punchResponse.getMessageTitle(), punchResponse.getMessageContent());
                              }
                            } else {
                              screen.hideLoadingBar();
                              if (response.errorBody() != null) {
                                try {
                                  JSONObject object = new JSONObject(response.errorBody().string());
                                  ViewUtil.showTempErrorDialog(screen.getContext(), object.getString("MessageDetail"));
                                } catch (IOException | JSONException e) {
                                  e.printStackTrace();
                                }
                              }
                            }
                          }

                          @Override
                          public void onFailure(Call<PunchResponse> call, Throwable t) {
                            screen.hideLoadingBar();
                          }
                        });
              });

    } else {
      screen.hideLoadingBar();
      screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
    }

  }

  /**
   * Does nothing unless the auth code is empty, so the callback is skipped when a code already
   * exists; callers check the code before calling. It sends the request id, the interpreter id,
   * and the user's mobile number and email. On success it clears the PeopleNetServer instance,
   * saves the new code in DataManager and mAuthCode, then runs the callback. Errors hide the
   * loading bar and, for HTTP errors, show MessageDetail from the JSON body.
   */
  private void authorizePeopleNetApi(final Request mRequest, final PeopleNetCallback peopleNetCallback) {
    if (mAuthCode.isEmpty()) {
      screen.showLoadingBarKeepContent();

      HashMap<String, Object> body = new HashMap<>();
      body.put("onDemandID", mRequest.getRequestId());
      body.put("employeeID", mRequest.getInterpreter().getInterpreterId());
      body.put("mobileNumber", UserAuth.getMobileNumber());
      body.put("email", UserAuth.getEmail());

      PeopleNetServer
              .getPeopleNetInterface()
              .authorize(body)
              .enqueue(new Callback<AuthcodeOD>() {
                @Override
                public void onResponse(Call<AuthcodeOD> call, Response<AuthcodeOD> response) {
                  if (response.isSuccessful()) {
                    AuthcodeOD authcodeOD = response.body();
                    // The server instance is cleared before the new code is stored, and before the
                    // callback issues the next PeopleNet call.
                    PeopleNetServer.clearServerInstance();
                    DataManager.putStringValueWithKey("authcode", authcodeOD.getAuthCode());
                    mAuthCode = authcodeOD.getAuthCode();

                    if (peopleNetCallback != null) {
                      peopleNetCallback.onAuthorized();
                    }
                  } else {
                    screen.hideLoadingBar();
                    if (response.errorBody() != null) {
                      try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        ViewUtil.showTempErrorDialog(screen.getContext(), object.getString("MessageDetail"));
                      } catch (IOException | JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

                @Override
                public void onFailure(Call<AuthcodeOD> call, Throwable t) {
                  screen.hideLoadingBar();
                }
              });
    }
  }


  /**
   * Mobile-break requests use the app server. PeopleNet requests use punches and authorize first
   * when the code is empty. A request with neither flag does nothing. The request must already be
   * loaded, since its flags are read without a null check.
   */
  private void takeBreak(final boolean goOnBreak) {
    if (request.isMobileBreak()) {
      callVelvotiaBreakAPI(goOnBreak);
    } else if (request.isPeopleNetCheckIn() && mAuthCode.isEmpty()) {
      PeopleNetCallback authCallback = () -> callPeopleNetBreakApi(goOnBreak);
      initPeopleNetApi(authCallback);
    } else if (request.isPeopleNetCheckIn() && !mAuthCode.isEmpty()) {
      callPeopleNetBreakApi(goOnBreak);
    }
  }

  /**
   * Unlike the check-in punch, a null last location aborts with an alert here instead of reusing
   * mLastLocation. It sends the request id, the position, the current UTC time formatted MMddyyyy
   * HHmm, and 1 to start or 2 to end a break. On success it toggles the button, checkout and
   * time-worked views and records the break locally. Starting stores the local start time as
   * yyyy-MM-dd HH:mm; returning clears it and stores the server's total break time.
   */
  private void callVelvotiaBreakAPI(final boolean goOnBreak) {
    screen.showLoadingBarKeepContent();
    // This local client shadows the field created in the constructor.
    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(screen.getContext());
    if (ActivityCompat.checkSelfPermission(screen.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
      fusedLocationClient.getLastLocation()
              .addOnSuccessListener(location -> {
                if (location != null) {
                  mLastLocation = location;
                }else {
                  screen.hideLoadingBar();
                  screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
                  return;
                }
                SubmitBreakRequest submitBreakRequest = new SubmitBreakRequest(requestId, mLastLocation.getLatitude()
                        , mLastLocation.getLongitude(), DateTime.now(DateTimeZone.UTC).toString("MMddyyyy HHmm"),
                        goOnBreak ? 1 : 2);

                Disposable disposableX = Server.getInstance().submitBreak(UserAuth.getAuthToken(screen.getContext()), submitBreakRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(submitBreakResponse -> {
                          screen.hideLoadingBar();
                          // A failure body keeps the current break state and only shows the server
                          // message in a warning dialog.
                          if (submitBreakResponse.getSuccess()) {
                            if (goOnBreak) {
                              screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_return_from_break));
                              screen.disableCheckOutButton();
                              screen.hideTimeWorked();
                              request.setOnBreak(DateTime.now().toString("yyyy-MM-dd HH:mm"));
                            } else {
                              screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_go_on_break));
                              screen.enableCheckOutButton();
                              screen.showTimeWorked();
                              request.setOnBreak(null);
                              request.setBreakTime(submitBreakResponse.getRequestBreakTime());
                            }
                          } else {
                              ViewUtil.showAlertDialog(screen.getContext(), LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                                      submitBreakResponse.getMessage(), LanguageManager.getInstance().getString(R.string.alert_popup_OK), null, null, null);
                          }
                        }, throwable -> {
                          screen.hideLoadingBar();
                          ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                        });

                // The subscription is registered inside the location callback, after the request
                // has been sent.
                disposable.add(disposableX);
              });

    } else {
      screen.hideLoadingBar();
      screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
    }
  }


  private void callPeopleNetBreakApi(final boolean goOnBreak) {
    screen.showLoadingBarKeepContent();
    if (ActivityCompat.checkSelfPermission(screen.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
      screen.hideLoadingBar();
      screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));

      return;
    }

    fusedLocationClient.getLastLocation()
        .addOnSuccessListener(location -> {
          if (location != null) {
            mLastLocation = location;

            PunchOD punchOD = new PunchOD();
            punchOD.setOnDemandID(String.valueOf(request.getRequestId()));

            if (goOnBreak) {
              punchOD.setPunchType("O");
            } else {
              punchOD.setPunchType("I");
            }

            punchOD.setPunchDatetime(TimeUtil.getGMTDate());
            punchOD.setPunchSrc("O");
            punchOD.setHasGEOWarning(false);
            punchOD.setMpeChoice(null);

            PeopleNetServer.getPeopleNetInterface()
                    .punch(mLastLocation.getLatitude(), mLastLocation.getLongitude(), punchOD)
                    .enqueue(new Callback<PunchResponse>() {
                      @Override
                      public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                        if (response.isSuccessful()) {
                          PunchResponse punchResponse = response.body();
                          screen.hideLoadingBar();
                          // The loading bar is hidden before any outcome is examined, so every
                          // successful HTTP response clears it whatever the body says.
                          if (punchResponse.getIsProcessed()) {
                            ViewUtil.showMessageDialog(screen.getContext(), punchResponse.getMessageTitle(), punchResponse.getMessageContent());

                            if (goOnBreak) {
                              screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_return_from_break));
                              screen.disableCheckOutButton();
                              mBreak.goOnBreak();
                              screen.hideTimeWorked();
                            } else {
                              screen.setBreakButtonText(LanguageManager.getInstance().getString(R.string.btn_go_on_break));
                              screen.enableCheckOutButton();
                              mBreak.endBreak();
                              screen.showTimeWorked();
                            }

                            saveBreakStatus();

                          } else if (punchResponse.getIsError()) {
                            ViewUtil.showMessageDialog(screen.getContext(), punchResponse.getMessageTitle(), punchResponse.getMessageContent());
                          }
                        } else {
                          screen.hideLoadingBar();
                          if (response.errorBody() != null) {
                            try {
                              JSONObject object = new JSONObject(response.errorBody().string());
                              ViewUtil.showTempErrorDialog(screen.getContext(), object.getString("MessageDetail"));
                            } catch (IOException | JSONException e) {
                              e.printStackTrace();
                            }
                          }
                        }
                      }

                      @Override
                      public void onFailure(Call<PunchResponse> call, Throwable t) {
                        screen.hideLoadingBar();
                      }
                    });
          }else {
            screen.hideLoadingBar();
            screen.showAlertDialog(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
          }
        });
  }

  /**
   * Single-method callback run after PeopleNet authorization succeeds; callers pass a lambda that
   * resumes the punch or break that needed the code.
   */
  public interface PeopleNetCallback {
    void onAuthorized();
  }

  /** Worker-N **/
  final void worknCheckIn() {
    long mDate1 = DateTime.now().getMillis();
    // time left until the request starts
    long difference = request.getLocalRequestDateTime().getMillis() - mDate1;

    // Despite its name, this is the check-in buffer read as minutes and turned into milliseconds:
    // a buffer of 120 gives 7,200,000. Above the buffer, only a message with the remaining time is
    // shown and no confirmation is offered. Between one hour and the buffer, an early check-in
    // confirmation appears. Within one hour, or after the start, a plain confirmation appears.
    // Both confirmations use this presenter as listener.
    long diffInHours = DataManager.configInfo.getCheckinBuffer() * 60 * 1000;

    // Example with a 120-minute buffer: 3 hours left gives the message only, 90 minutes left gives
    // the early confirmation, and 30 minutes left gives the plain one.
    if (difference > diffInHours ) {
      ViewUtil.showMessageDialog(screen.getContext(),
          LanguageManager.getInstance().getString(R.string.checkin_time_alert, ViewUtil.createDurationStringFromMillis(difference)));
    } else if (difference > mOneHour) {
      ViewUtil.showConfirmationMessage(
          null,
          LanguageManager.getInstance().getString(R.string.check_in_early_alert_dialog_message,
              ViewUtil.createDurationStringFromMillis(difference)),
          LanguageManager.getInstance().getString(R.string.alert_popup_confirm),
          LanguageManager.getInstance().getString(R.string.alert_popup_no), this, screen.getContext(), false);
    } else {
      ViewUtil.showConfirmationMessage(null,
          LanguageManager.getInstance().getString(R.string.provider_job_details_checking_confirm_message),
          LanguageManager.getInstance().getString(R.string.alert_popup_confirm),
          LanguageManager.getInstance().getString(R.string.alert_popup_no), this, screen.getContext(), false);
    }
  }
  /**
   * Routes by the request flags. PeopleNet plus Worker-N punches in and then runs the Worker-N
   * confirmation. PeopleNet alone only punches, and Worker-N alone only confirms. The PeopleNet
   * paths need the service enabled, otherwise a toast is shown. A request with neither flag does
   * nothing, and isGeoAlert is forwarded as the punch's GEO warning flag.
   */
  private void checkIn(boolean isGeoAlert) {
    if (request != null) {
      if (request.isPeopleNetCheckIn() && request.isWorknCheckIn()) {
        // PeopleNet && Worker-N
        if (PeopleNetServer.isServiceEnabled()) {
          peopleNetCheckIn(isGeoAlert, true);
        } else {
          Toast.makeText(screen.getContext(), "Peoplenet is not initialised!", Toast.LENGTH_SHORT).show();
        }
        // Only PeopleNet
      } else if (request.isPeopleNetCheckIn() && !request.isWorknCheckIn()) {
        if (PeopleNetServer.isServiceEnabled()) {
          peopleNetCheckIn(isGeoAlert, false);
        } else {
          Toast.makeText(screen.getContext(), "Peoplenet is not initialised!", Toast.LENGTH_SHORT).show();
        }
        // Only Worker-N
      } else if (!request.isPeopleNetCheckIn() && request.isWorknCheckIn()) {
        worknCheckIn();
      }
    } else {
      Toast.makeText(screen.getContext(), "Something happened, missing request data!", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * OK from a worknCheckIn confirmation: logs the check-in analytics event, then lets the screen
   * perform the actual check-in.
   */
  @Override
  public void onOkClicked() {
    FirebaseEventLogger.logEvent(screen.getContext(), "prov_checkin_press", null);
    screen.checkIn();
  }

  @Override
  public void onCancelClicked() {

  }



  /**
   * Chooses what the change button offers from the time left before the request. Each action
   * (REQUEUE, CANCEL, NONE) comes from the request, or from config when the request has none, and
   * defines a window of hours before the local start. The window runs from start minus
   * getTimeStart to start minus getTimeEnd, and -1 leaves that side open. The first matching
   * window wins: requeue offers replace-me, cancel offers cancel options, and none shows a
   * message. If no window matches, nothing happens.
   */
  public void changeButtonClicked() {
    CancelRequestAction requeueRequestAction = request.getCancelAction("REQUEUE");
    CancelRequestAction cancelRequestAction = request.getCancelAction("CANCEL");
    CancelRequestAction cancelActionNone = request.getCancelAction("NONE");

    if (requeueRequestAction == null) {
      requeueRequestAction = DataManager.configInfo.getCancelAction("REQUEUE");
    }
    if (cancelRequestAction == null) {
      cancelRequestAction = DataManager.configInfo.getCancelAction("CANCEL");
    }

    if (cancelActionNone == null){
      cancelActionNone = DataManager.configInfo.getCancelAction("NONE");
    }

    // Example: with the start at 18:00, timeStart 48 and timeEnd 24, the window runs from 18:00
    // two days before to 18:00 one day before, so pressing 30 hours ahead falls inside it.
    DateTime cancelEndTimeReplace = request.getLocalRequestDateTime().minusHours(requeueRequestAction.getTimeEnd());
    DateTime cancelStartTimeReplace = request.getLocalRequestDateTime().minusHours(requeueRequestAction.getTimeStart());

    DateTime cancelEndTimeCancel = request.getLocalRequestDateTime().minusHours(cancelRequestAction.getTimeEnd());
    DateTime cancelStartTimeCancel = request.getLocalRequestDateTime().minusHours(cancelRequestAction.getTimeStart());

    // In the conditions below, && binds tighter than ||, so each line is its own alternative. With
    // a -1 bound, minusHours(-1) yields a time after the start, but that alternative checks only
    // the other bound.
    DateTime cancelEndTimeNone = request.getLocalRequestDateTime().minusHours(cancelActionNone.getTimeEnd());
    DateTime cancelStartTimeNone = request.getLocalRequestDateTime().minusHours(cancelActionNone.getTimeStart());

    // check replace
    if (requeueRequestAction.getTimeStart() == -1 && cancelEndTimeReplace.isAfterNow() ||
        requeueRequestAction.getTimeEnd() == -1 && cancelStartTimeReplace.isBeforeNow() ||
        cancelStartTimeReplace.isBeforeNow() && cancelEndTimeReplace.isAfterNow()) {

      ViewUtil.showConfirmationMessage(
          null,
          LanguageManager.getInstance().getString(R.string.cancel_confirm_message),
          LanguageManager.getInstance().getString(R.string.replace_me_button),
          LanguageManager.getInstance().getString(R.string.alert_popup_no),
          new ViewUtil.DialogChoiceListener() {
            // Jobs are requeued through the bundled or unbundled flow; plain requests are requeued
            // on their own.
            @Override
            public void onOkClicked() {
              if (request.isJob()) {
                if(request.isBundled()){
                  requeueBundledJob();
                } else{
                  requeueUnbundledJob();
                }
              } else {
                requeueRequest();
              }
            }

            @Override
            public void onCancelClicked() {

            }

          }, screen.getContext(), false);

    // check cancel
    } else if (cancelRequestAction.getTimeStart() == -1 && cancelEndTimeCancel.isAfterNow() ||
            cancelRequestAction.getTimeEnd() == -1 && cancelStartTimeCancel.isBeforeNow() ||
            cancelStartTimeCancel.isBeforeNow() && cancelEndTimeCancel.isAfterNow()) {

      // Reached only when the requeue window does not match, so requeue takes precedence when the
      // windows overlap.
      checkCancelOptions();
    } else if (cancelActionNone.getTimeStart() == -1 && cancelEndTimeNone.isAfterNow() ||
            cancelActionNone.getTimeEnd() == -1 && cancelStartTimeNone.isBeforeNow() ||
            cancelStartTimeNone.isBeforeNow() && cancelEndTimeNone.isAfterNow()) {

      ViewUtil.showMessageDialog(screen.getContext(), LanguageManager.getInstance().getString(R.string.change_none_message));
    }
  }

  /**
   * Jobs get the one-shift or all-shifts dialog; other requests go to a single-request
   * confirmation.
   */
  private void checkCancelOptions(){
    if (request.isJob()) {
      showJobCancelDialog();
    } else {
      showDefaultCancelDialog();
    }
  }

  /**
   * Cancelling one shift passes true and cancelling all passes false; cancelRequest maps these to
   * the single-request endpoint and the job-wide endpoint.
   */
  private void showJobCancelDialog(){
    ViewUtil.showCancelJobOrderDialog(
            null,
            LanguageManager.getInstance().getString(R.string.alert_popup_cancel_confirm),
            LanguageManager.getInstance().getString(R.string.cancel_only_one_button),
            LanguageManager.getInstance().getString(R.string.cancel_all_button),
            LanguageManager.getInstance().getString(R.string.alert_popup_no),
            new ViewUtil.DialogCancelJobOrderListener() {
              @Override
              public void onCancelShiftClicked() {
                checkCancelReasonAndShowDialog(true);
              }

              @Override
              public void onCancelAllShiftClicked() {
                checkCancelReasonAndShowDialog(false);
              }

              @Override
              public void onNoClicked() {
              }
            }, screen.getContext(), false);
  }

  /**
   * Fetches the attributes of realm 13 to decide whether to ask for a comment. If
   * provider_cancel_comments is displayed, the comment dialog opens, with the comment required
   * when that attribute is required. Otherwise the cancel runs at once with an empty comment. An
   * unsuccessful response does nothing, and a network error shows its message.
   */
  private void checkCancelReasonAndShowDialog(Boolean isOneShift){
    RealmAttribute realmAttribute = new RealmAttribute();
    RealmAttributeList realmAttributeList = new RealmAttributeList();
    realmAttribute.setRealm(13);

    ArrayList<RealmAttribute> realmAttributs = new ArrayList<>();
    realmAttributs.add(realmAttribute);

    realmAttributeList.setRealm_list(realmAttributs);

    Server.getInstance()
            .getRealmAttributes(UserAuth.getAuthToken(screen.getContext()), realmAttributeList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(attributeListResponse -> {
              if(attributeListResponse.isSuccess()){
                if (checkCancelReasonAttribute(attributeListResponse)){
                  showCommentCancelDialog(isCancelCommentRequired(attributeListResponse), isOneShift);
                } else {
                  cancelRequest("", isOneShift);
                  // The request is removed from the service list as soon as the cancel call is
                  // started, without waiting for its result.
                  screen.removeRequestFromService(requestId);
                }
              }
            }, throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()));
  }

  /**
   * True if any provider_cancel_comments attribute is marked required; an empty list gives false.
   */
  private Boolean isCancelCommentRequired(AttributeListResponse attributeListResponse){
    for (Attribute value: attributeListResponse.getAttributeList()){
      if (value.getName().equals("provider_cancel_comments") && value.isRequired()){
        return true;
      }
    }
    return false;
  }

  /**
   * True if any provider_cancel_comments attribute is marked for display; an empty list gives
   * false, which skips the comment dialog.
   */
  private Boolean checkCancelReasonAttribute(AttributeListResponse attributeListResponse){
    for (Attribute value: attributeListResponse.getAttributeList()){
      if (value.getName().equals("provider_cancel_comments") && value.isDisplay()){
        return true;
      }
    }
    return false;
  }

  /**
   * Confirmation for requests that are not jobs. OK always takes the single-request cancel (true),
   * even though the button uses the replace-me label.
   */
  private void showDefaultCancelDialog(){
    ViewUtil.showConfirmationMessage(
            null,
            LanguageManager.getInstance().getString(R.string.cancel_confirm_message),
            LanguageManager.getInstance().getString(R.string.replace_me_button),
            LanguageManager.getInstance().getString(R.string.alert_popup_no),
            new ViewUtil.DialogChoiceListener() {
              @Override
              public void onOkClicked() {
                checkCancelReasonAndShowDialog(true);
              }

              @Override
              public void onCancelClicked() {
              }

            }, screen.getContext(), false);
  }

  /**
   * Builds the warning text from the job location, the date and time joined by a comma, and the
   * position, then asks for a comment. The last argument makes the comment mandatory when
   * required. OK cancels with the typed comment and removes the request from the service list.
   */
  private void showCommentCancelDialog(Boolean isCancelCommentReq, Boolean isOneShift){
    String locationName = getSelectedLocation();
    String dateTimeString = request.getRequestDateString() + ", " + request.getRequestTime();
    String positionName = request.getJobPosition();

    ViewUtil.showAlertDialogWithInputField(LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
            LanguageManager.getInstance().getString(R.string.provider_job_details_cancelling_message, locationName, dateTimeString, positionName),
            LanguageManager.getInstance().getString(R.string.alert_popup_OK),
            LanguageManager.getInstance().getString(R.string.alert_popup_cancel),
            new ViewUtil.DialogCommentListener() {
              @Override
              public void onOkClickedWithComment(String message) {
                cancelRequest(message, isOneShift);
                screen.removeRequestFromService(requestId);
              }

              @Override
              public void onCancelClicked() {
              }
            }, screen.getContext(), false,
            InputType.TYPE_CLASS_TEXT,
            LanguageManager.getInstance().getString(R.string.cancel_reason_button),
            isCancelCommentReq);
  }

  /**
   * Chains calls without null checks, so the request must carry attribute 5 with a location value
   * before the comment dialog is built.
   */
  private String getSelectedLocation(){
    // attribute 5 holds the job location
    return request.getActionAttributes().getAttributeById(5).getValueLocation().getName();
  }

  /**
   * OK requeues the whole job and removes every request the screen's service holds. The other
   * button requeues only this shift, unless its start has already passed; then showExplanation
   * offers a cancel instead.
   */
  private void requeueUnbundledJob(){
    ViewUtil.showConfirmationMessage(
            null,
            LanguageManager.getInstance().getString(R.string.job_requeue_message),
            LanguageManager.getInstance().getString(R.string.all_shifts, "?"),
            LanguageManager.getInstance().getString(R.string.this_shift),
            new ViewUtil.DialogChoiceListener() {
              @Override
              public void onOkClicked() {
                // Every request the service holds is passed, not only this job's, and requeueJob
                // removes each of them on success.
                List<Request> requestList = screen.getAllRequestFromService();
                requeueJob(requestList);
              }

              @Override
              public void onCancelClicked() {
                if (isRequestExpired(request)){
                  showExplanation();
                } else{
                  requeueRequest();
                }
              }
            }, screen.getContext(), true);
  }

  /**
   * OK requeues the whole job order by job order id and interpreter id. On success it removes the
   * job from the calendar and closes the screen when the message dialog is dismissed; on failure
   * it only shows the message. The this-shift button behaves as in requeueUnbundledJob. The
   * message text comes from the context resources rather than LanguageManager.
   */
  private void requeueBundledJob(){
    ViewUtil.showConfirmationMessage(
            null,
            screen.getContext().getString(R.string.alert_pop_up_bundled_requeue),
            LanguageManager.getInstance().getString(R.string.all_shifts, "?"),
            LanguageManager.getInstance().getString(R.string.this_shift),
            new ViewUtil.DialogChoiceListener() {
              @Override
              public void onOkClicked() {
                JobRequestRequeueObject jobRequestRequeueObject = new JobRequestRequeueObject();
                jobRequestRequeueObject.setJobOrderId(request.getJobOrderId());
                jobRequestRequeueObject.setUserId(request.getInterpreter().getInterpreterId());
                Server.getInstance().requeueJobOrder(UserAuth.getAuthToken(screen.getContext()), jobRequestRequeueObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResponse -> {
                          if (baseResponse.isSuccess()){
                            request.removeJobFromCalendar(screen.getContext());
                            ViewUtil.showMessageDialog(screen.getContext(), baseResponse.getMessage(),
                                    (dialogInterface, i) -> screen.close());
                          } else{
                            ViewUtil.showMessageDialog(screen.getContext(), baseResponse.getMessage());
                          }
                        }, throwable -> {
                          ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage());
                        });
              }

              @Override
              public void onCancelClicked() {
                if (isRequestExpired(request)){
                  showExplanation();
                } else{
                  requeueRequest();
                }
              }
            }, screen.getContext(), true);
  }

  /**
   * Shown for a shift whose start has passed. OK cancels through the job-wide path (false) with no
   * comment and removes the request from the service list.
   */
  private void showExplanation(){
    ViewUtil.showConfirmationMessage(
            null,
            LanguageManager.getInstance().getString(R.string.alert_popup_replace_past_message),
            LanguageManager.getInstance().getString(R.string.alert_popup_cancel),
            LanguageManager.getInstance().getString(R.string.alert_popup_no),
            new ViewUtil.DialogChoiceListener() {
              @Override
              public void onOkClicked() {
                cancelRequest("", false);
                screen.removeRequestFromService(requestId);
              }

              @Override
              public void onCancelClicked() {
              }
            }, screen.getContext(), false);
  }

  /**
   * Expired means the local start time is strictly in the past; a start exactly now counts as not
   * expired.
   */
  private boolean isRequestExpired(Request request) {
    long difference = request.getLocalRequestDateTime().getMillis() - DateTime.now().getMillis();
    return difference < 0;
  }

  /**
   * This request supplies the job id and instance. On success every listed request is removed
   * from the service.
   */
  private void requeueJob(List<Request> requests){
    // Requests that are not jobs are ignored. doOnComplete runs after the response has been
    // handled, so the screen closes whether the body reported success or not. On a network error,
    // doOnError shows the dialog first and the error consumer then prints the stack trace, and no
    // close happens.
    if (request.isJob()) {
      Map<String, Integer> jobOrder = new HashMap<>();
      jobOrder.put("job_id", request.getJobId());
      jobOrder.put("job_instance", request.getJobInstanceId());

      Server.getInstance()
              .requeueUnbundledJobOrder(UserAuth.getAuthToken(screen.getContext()), jobOrder)
              .subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnError(throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()))
              .doOnComplete(() -> {
                screen.close();
              })
              .subscribe(baseResponse -> {
                if (baseResponse.isSuccess()) {
                  request.removeJobFromCalendar(screen.getContext());
                  // Each request passed in is removed from the service by its id.
                  for (int i = 0; i < requests.size(); i++){
                    Request rq = requests.get(i);
                    screen.removeRequestFromService(rq.getRequestId());
                  }
                } else {
                  if (baseResponse.getMessage() != null) {
                    ViewUtil.showTempErrorDialog(screen.getContext(), baseResponse.getMessage());
                  }
                }
              }, Throwable::printStackTrace);
    }
  }

  /**
   * Check-in after the user accepted the range alert, so the punch carries the GEO warning flag.
   */
  public void checkInGEOAlert() {
    checkIn(true);
  }

  /**
   * Toggles the break. PeopleNet requests with break state end a break when on one and start one
   * otherwise. Mobile-break requests decide from getOnBreak. The PeopleNet branch takes precedence
   * when both flags apply, and with no request nothing happens.
   */
  public void handleBreakRequest() {
    if (request != null) {
      if (mBreak != null && request.isPeopleNetCheckIn()) {
        if (mBreak.isOnBreak()) {
          takeBreak(false);
        } else {
          takeBreak(true);
        }
      } else if (request.isMobileBreak()){
        if (request.getOnBreak() != null) {
          takeBreak(false);
        } else {
          takeBreak(true);
        }
      }
    }
  }

  /**
   * Hands the changed break object back to the request after each processed break punch.
   */
  final void saveBreakStatus() {
    request.saveBreak(mBreak);
  }

  /**
   * The PeopleNet break total comes from mBreak. The mobile-break total is stored in minutes and
   * converted, with the cast to long done before multiplying: 15 gives 900,000 ms. Every other
   * case gives 0.
   */
  public long getSumBreakInMillis() {
    if (request != null) {
      if (mBreak != null && request.isPeopleNetCheckIn()) {
        if (mBreak != null) {
          return mBreak.getSumBreakTime();
        }
      } else if (request.isMobileBreak()){
        return ((long) request.getBreakTime()) * 60 * 1000;
      }
    }
    return 0;
  }

  /**
   * Reflects only the PeopleNet break state in mBreak; mobile breaks are tracked on the request
   * through getOnBreak instead.
   */
  public boolean isRequestIsOnBreak() {
    if (mBreak == null) {
      return false;
    } else {
      return mBreak.isOnBreak();
    }
  }

  /**
   * Goes straight to the review screen when check-in was at least five minutes (300,000 ms) ago;
   * sooner, it first asks to confirm the early checkout. A loaded request with a check-in time is
   * needed.
   */
  public void handleEndJobClick() {
    DateTime checkInTime = request.getLocalCheckInDateTime();
    long difference = DateTime.now().getMillis() - checkInTime.getMillis();

    // Example: checked in 4 minutes ago gives 240,000, which is under the limit, so the
    // confirmation is shown.
    if (difference >= 5 * 60 * 1000) {
      screen.startReviewActivity();
    } else {
      ViewUtil.showConfirmationMessage(
          null, LanguageManager.getInstance().getString(R.string.alert_popup_confirm_checkout),
          LanguageManager.getInstance().getString(R.string.alert_popup_confirm),
          LanguageManager.getInstance().getString(R.string.alert_popup_cancel),
          new ViewUtil.DialogChoiceListener() {
            @Override
            public void onOkClicked() {
              screen.startReviewActivity();
            }

            @Override
            public void onCancelClicked() {

            }
          }, screen.getContext(), false);
    }
  }

  /**
   * Registers interest in the request. On success it marks the request applied, redraws, and shows
   * a message naming the position, time, date and marketplace; dismissing it switches tab and
   * closes. doOnError shows network errors before the terminal consumer prints them.
   */
  public void handleApplyClick() {

    HashMap<String, Integer> param = new HashMap<>();
    param.put("request_id", requestId);

    Server.getInstance()
        .showInterestForRequest(UserAuth.getAuthToken(screen.getContext()), param)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()))
        .subscribe(response -> {
          if (response.isSuccess()) {
            request.setApplied(true);
            screen.updateUI(request);

            ViewUtil.showMessageDialog(
                screen.getContext(),
                LanguageManager.getInstance().getString(R.string.apply_interest_shift_success_message,
                    request.getJobPosition(), request.getRequestTime(), request.getRequestDateString(),
                    Config.getInstance().getSelectedMarketplace().name),
                dialog -> {
                  EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));
                  screen.close();
                });
          } else {
            if (response.getMessage() != null) {
              ViewUtil.showTempErrorDialog(screen.getContext(), response.getMessage());
            }
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Declines interest. On success it switches tab with ChangeTabEvent(0, 1, 0) and closes; a
   * failure body shows its message when it has one.
   */
  public void handleInterestDeclineClick() {
    HashMap<String, Integer> param = new HashMap<>();
    param.put("request_id", requestId);

    Server.getInstance()
        .declineInterestForRequest(UserAuth.getAuthToken(screen.getContext()), param)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()))
        .subscribe(response -> {
          if (response.isSuccess()) {
            EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 0));
            screen.close();
          } else {
            if (response.getMessage() != null) {
              ViewUtil.showTempErrorDialog(screen.getContext(), response.getMessage());
            }
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Asks for confirmation, naming the position and date, before removing interest through
   * removeInterestApiCall.
   */
  public void handleInterestRemoveClick() {
    ViewUtil.showConfirmationMessage(
        null,
        LanguageManager.getInstance().getString(R.string.remove_interest_alert_message, request.getJobPosition(), request.getRequestDateString()),
        LanguageManager.getInstance().getString(R.string.alert_popup_confirm),
        LanguageManager.getInstance().getString(R.string.alert_popup_no),
        new ViewUtil.DialogChoiceListener() {
          @Override
          public void onOkClicked() {
            removeInterestApiCall();
          }

          @Override
          public void onCancelClicked() {

          }
        }, screen.getContext(), true);
  }

  /**
   * Success only closes the screen and posts no tab change, unlike apply and decline.
   */
  private void removeInterestApiCall() {
    HashMap<String, Integer> param = new HashMap<>();
    param.put("request_id", requestId);

    Server.getInstance()
        .removeInterestForRequest(UserAuth.getAuthToken(screen.getContext()), param)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(throwable -> ViewUtil.showTempErrorDialog(screen.getContext(), throwable.getMessage()))
        .subscribe(response -> {
          if (response.isSuccess()) {
            screen.close();
          } else {
            if (response.getMessage() != null) {
              ViewUtil.showTempErrorDialog(screen.getContext(), response.getMessage());
            }
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Builds dynamic fields from this request's service attributes plus the time-worked attribute.
   * It drops fields that are not displayed and, unless the status type is 5, also drops the listed
   * fields by case-insensitive name. Inside the loop, the variable named request is a
   * DynamicField, so this.request is used to read the status.
   */
  public List<DynamicField> removeAttributes(){
    List<Attribute> attributes = request.getActionAttributes().getServiceRequestAttributes();
    attributes.add(request.getActionAttributes().getTimeWorkedAttribute());

    List<DynamicField> allAttributes = DynamicFieldsFactory.createFromActionAttributesForServiceRequest(attributes);

    // Removal goes through the iterator so the list can shrink safely while it is being walked.
    for (Iterator<DynamicField> addDynamicFields = allAttributes.iterator(); addDynamicFields.hasNext(); ) {
      DynamicField request = addDynamicFields.next();

      if (!request.isDisplay()) {
        addDynamicFields.remove();
        continue;
      }

      if (this.request.getStatusType() != 5){
        if (request.getName().equalsIgnoreCase("service_total_time")
        || request.getName().equalsIgnoreCase("date_time")
        || request.getName().equalsIgnoreCase("proserv_list")
        || request.getName().equalsIgnoreCase("duration")
        || request.getName().equalsIgnoreCase("location")
        || request.getName().equalsIgnoreCase("max_eta")
        || request.getName().equalsIgnoreCase("repeat_session")
        || request.getName().equalsIgnoreCase("call_off")
        || request.getName().equalsIgnoreCase("call_off_worker")){
          addDynamicFields.remove();
        }
      }
    }
    return allAttributes;
  }
}
