package com.velvotia.serveturelibrary.server;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.jobsearch.model.GetMappedERecruitParam;
import com.velvotia.serveturelibrary.model.JobRequestRequeueObject;
import com.velvotia.serveturelibrary.model.ProviderLocationResponse;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.TimeSheetRequest;
import com.velvotia.serveturelibrary.model.prism.PrismParams;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.model.requester.job.JobTemplatesResponse;
import com.velvotia.serveturelibrary.model.requester.jobQualifiedProviders.JobQualifiedProvidersRequest;
import com.velvotia.serveturelibrary.model.requester.pools.Pool;
import com.velvotia.serveturelibrary.model.requester.pools.PoolDetailsResponse;
import com.velvotia.serveturelibrary.model.requester.pools.PoolProviderDetails;
import com.velvotia.serveturelibrary.model.response.AdhocShiftResponse;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.BullhornTimeAndExpenseResponse;
import com.velvotia.serveturelibrary.model.response.EarningsResponse;
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.JobOrderForReportsResponse;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.RegistrationInfoResponse;
import com.velvotia.serveturelibrary.model.response.RequestsResponse;
import com.velvotia.serveturelibrary.model.response.SAMLResponse;
import com.velvotia.serveturelibrary.model.response.SendServiceRequestResponse;
import com.velvotia.serveturelibrary.model.response.SubmitBreakResponse;
import com.velvotia.serveturelibrary.model.response.TimeSheetBillingInfo;
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportsRequest;
import com.velvotia.serveturelibrary.model.serverRequest.ProviderLocationObject;
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestAnswer;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.model.serverRequest.TimeSheetShiftsRequest;
import com.velvotia.serveturelibrary.model.serverRequest.TimesheetChoicesRequest;
import com.velvotia.serveturelibrary.model.serverRequest.UnVerifyShiftRequest;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.model.serverRequest.VerifyShiftsRequest;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Velvotia API endpoint description. Paths are relative to Server's base URL. Every authenticated
 * call takes the "Token ..." value from UserAuth.getAuthToken as its first argument.
 */
public interface ServerInterface {

    // region Auth, config, registration

    /**
     * The Response wrapper lets the caller read the HTTP status before the body.
     */
    @POST("login/")
    Observable<Response<UserResponse>> rxLogin(@Body Map<String, String> credentials);

    /**
     * Body is {app_token, market_place_id}. No auth token is sent. The map is raw because Kotlin
     * callers pass both HashMap<String, String> and HashMap<String, Any>.
     */
    @POST("initial_data/")
    Observable<Response<InitialDataResponse>> rxGetInitialData(@Body Map params);

    @POST("initial_data/")
    Call<InitialDataResponse> getInitialData(@Body Map<String, Object> params);

    @POST("initial_attributes/")
    Observable<Response<InitialAttributesResponse>> rxGetInitialAttributes(@Body Map params);

    /**
     * Query is {user_type, market_place_id}.
     */
    @GET("registration_info/")
    Call<RegistrationInfoResponse> getRegInfo(@QueryMap Map<String, String> params);

    @POST("register/")
    Call<BaseResponse> registerNewUser(@Body RegistrationForm registrationForm);

    /**
     * The push token is sent so the server stops pushing to this device. Callers send "".
     */
    @FormUrlEncoded
    @POST("logout/")
    Call<BaseResponse> logout(@Header("Authorization") String token,
            @Field("push_token") String pushToken);

    @POST("push_token/")
    Call<BaseResponse> setPushNotification(@Header("Authorization") String token,
            @Body PushTokenUpdate pushTokenUpdate);

    /**
     * Body is {user_id}.
     */
    @POST("disable_user/")
    Observable<BaseResponse> disableUser(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    // endregion

    // region Profile, availability, location

    /**
     * An empty map asks for the caller's own profile. user_id and request_id, when present, go
     * into the query.
     */
    @GET("profile/")
    Call<ProfileInfoResponse> getProfileInfo(@Header("Authorization") String token,
            @QueryMap Map<String, Integer> params);

    @GET("profile/")
    Observable<Response<ProfileInfoResponse>> getProfileInfoRx(@Header("Authorization") String token,
            @QueryMap Map<String, Integer> params);

    @POST("profile/")
    Call<BaseResponse> setProfileInfo(@Header("Authorization") String token,
            @Body UserProfileDiff userProfileDiff);

    /**
     * Body is {status}.
     */
    @POST("availability/")
    Call<BaseResponse> setAvailabilityStatus(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    /**
     * Body is {latitude, longitude}.
     */
    @POST("location/")
    Call<BaseResponse> updateCurrentLocation(@Header("Authorization") String token,
            @Body Map<String, Double> params);

    @GET("earnings/")
    Call<EarningsResponse> getMyEarnings(@Header("Authorization") String token,
            @QueryMap Map<String, String> params);

    @POST("prism/pay_and_hours/")
    Observable<Response<PrismResponse>> getPrismPayAnyHours(@Header("Authorization") String token,
            @Body PrismParams params);

    /**
     * url is taken from the mobile partner's info and replaces the base URL. Query is
     * {mobile_partner_id}.
     */
    @GET
    Call<SAMLResponse> getSAMLHtml(@Url String url, @Header("Authorization") String token,
            @QueryMap Map<String, Integer> params);

    @GET
    Observable<Response<BullhornTimeAndExpenseResponse>> getBullhornTimeAndExpenseHtml(@Url String url,
            @Header("Authorization") String token, @QueryMap Map<String, Integer> params);

    // endregion

    // region Requests (sessions)

    @POST("requests/")
    Call<RequestsResponse> getMyRequests(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    @POST("requests/")
    Observable<RequestsResponse> getMyRequestsRx(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    /**
     * Body carries page_number, page_size, scope_type, system_filters and order_by.
     */
    @POST("requests/paging/")
    Observable<Response<RequestsResponse>> getMyRequestsPaging(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    /**
     * Body is {request_id}. The map is raw because callers pass both Map<String, Integer> and
     * maps with Object values.
     */
    @POST("request/details/")
    Call<ServerModelRequest> getRequestDetails(@Header("Authorization") String token,
            @Body Map params);

    @POST("request/details/")
    Observable<ServerModelRequest> getRequestDetailsRx(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    /**
     * Body is {request_id} for the three interest calls.
     */
    @POST("request/interest/")
    Observable<BaseResponse> showInterestForRequest(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    @POST("request/interest/decline/")
    Observable<BaseResponse> declineInterestForRequest(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    @POST("request/interest/remove/")
    Observable<BaseResponse> removeInterestForRequest(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    @POST("request/requeue/")
    Call<BaseResponse> requeueServiceRequest(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    @POST("job_order/requeue/")
    Observable<BaseResponse> requeueJobOrder(@Header("Authorization") String token,
            @Body JobRequestRequeueObject jobRequestRequeueObject);

    /**
     * Body is {job_id, job_instance}.
     */
    @POST("job/requeue/")
    Observable<BaseResponse> requeueUnbundledJobOrder(@Header("Authorization") String token,
            @Body Map<String, Integer> params);

    /**
     * Completes, marks incomplete or cancels one request, depending on the completion's end type.
     */
    /**
     * A provider's answer to an offered request: accept (with an ETA) or decline (with a reason).
     */
    @POST("request/answer/")
    Observable<Response<BaseResponse>> answerServiceRequest(@Header("Authorization") String token,
            @Body ServiceRequestAnswer answer);

    /**
     * Body: request_id, and latitude and longitude when the position is known.
     */
    @POST("request/checkin/")
    Observable<Response<BaseResponse>> checkInServiceRequest(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    @POST("request/complete/")
    Observable<Response<BaseResponse>> completeServiceRequest(@Header("Authorization") String token,
            @Body ServiceRequestCompletion serviceRequestCompletion);

    @POST("job/cancel/")
    Observable<Response<BaseResponse>> cancelBundledAndUnbundledJobs(@Header("Authorization") String token,
            @Body ServiceRequestCompletion serviceRequestCompletion);

    /**
     * Same endpoint, with the body built as a map: attrib_list, provider_id, job_id, job_instance
     * and unassigned_only.
     */
    @POST("job/cancel/")
    Observable<Response<BaseResponse>> cancelBundledAndUnbundledJobs(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    @POST("request/break/")
    Observable<SubmitBreakResponse> submitBreak(@Header("Authorization") String token,
            @Body SubmitBreakRequest submitBreakRequest);

    @POST("realm_attributes/")
    Observable<AttributeListResponse> getRealmAttributes(@Header("Authorization") String token,
            @Body RealmAttributeList realmAttributeList);

    // endregion

    // region Requester

    @POST("request/submit/")
    Call<SendServiceRequestResponse> submitServiceRequest(@Header("Authorization") String token,
            @Body ServiceRequestSubmission serviceRequestSubmission);

    @POST("job/schedule/")
    Observable<AdhocShiftResponse> scheduleJob(@Header("Authorization") String token,
            @Body ServiceRequestSubmission serviceRequestSubmission);

    @POST("provider_locations/")
    Call<ProviderLocationResponse> getProviderLocations(@Header("Authorization") String token,
            @Body ProviderLocationObject providerLocationObject);

    /**
     * Body is {location_id}; 0 asks for every place.
     */
    @POST("places/")
    Observable<LocationsResponse> getPlacesRx(@Header("Authorization") String token,
            @Body JsonObject params);

    @GET("jobs/")
    Observable<JobTemplatesResponse> getJobs(@Header("Authorization") String token);

    @POST("job_orders/reports/")
    Observable<Response<JobOrderForReportsResponse>> getJobOrdersForReports(@Header("Authorization") String token,
            @Body JobOrderReportsRequest jobOrderReportsRequest);

    @POST("job/qualified_providers/")
    Observable<QualifiedProvidersResponse> getPreliminaryWorkers(@Header("Authorization") String token,
            @Body JobQualifiedProvidersRequest jobQualifiedProvidersRequest);

    @GET("pools/")
    Observable<ServicePoolsResponse> getServicePools(@Header("Authorization") String token,
            @QueryMap Map<String, Object> params);

    /**
     * Query is {pool_id}.
     */
    @GET("pool/")
    Observable<PoolDetailsResponse> getPoolDetails(@Header("Authorization") String token,
            @QueryMap Map<String, Integer> params);

    @POST("timesheet/choices/")
    Observable<Response<TimeSheetChoicesResponse>> getTimeSheetChoices(@Header("Authorization") String token,
            @Body TimesheetChoicesRequest timesheetChoicesRequest);

    @POST("timesheet/shifts/")
    Observable<Response<TimeSheetShiftsResponse>> getTimeSheetShifts(@Header("Authorization") String token,
            @Body TimeSheetShiftsRequest timeSheetShiftsRequest);

    @POST("timesheet/verify/")
    Observable<Response<BaseResponse>> verifyShifts(@Header("Authorization") String token,
            @Body VerifyShiftsRequest verifyShiftsRequest);

    @POST("timesheet/unverify/")
    Observable<Response<BaseResponse>> unVerifyShifts(@Header("Authorization") String token,
            @Body UnVerifyShiftRequest unVerifyShiftRequest);

    // endregion

    // region Job search

    /**
     * Body is {joborder_id, joborder_title}. Only the HTTP status is read.
     */
    @POST("job_order/note/")
    Observable<Response<Void>> createJobOrderNote(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    /**
     * Body is {mkt_id, candidate_id, position_id}. Only the HTTP status is read.
     */
    @POST("sixcel/application/")
    Observable<Response<Void>> sendSixcelApplication(@Header("Authorization") String token,
            @Body Map<String, Object> params);

    @POST("erecruit/mapped_list/")
    Observable<Response<MappedERecruitResponse>> getMappedERecruitList(@Header("Authorization") String token,
            @Body GetMappedERecruitParam getMappedERecruitParam);

    // endregion

    // region Responses used only by this interface

    /**
     * Providers qualified for a job that is being posted. Like PoolDetailsResponse, success and
     * message are its own fields.
     */
    class QualifiedProvidersResponse {
        private boolean success;
        private String message;
        private ArrayList<PoolProviderDetails> providerList;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public ArrayList<PoolProviderDetails> getProviderList() {
            return providerList;
        }
    }

    /**
     * Pools the requester can pick providers from.
     */
    class ServicePoolsResponse {
        private boolean success;
        private String message;
        private ArrayList<Pool> poolList;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public ArrayList<Pool> getPoolList() {
            return poolList;
        }
    }

    class TimeSheetChoicesResponse {
        private TimeSheetBillingInfo billingInfo;
        private ArrayList<TimeSheetOrderInfo> orderInfo;

        public TimeSheetBillingInfo getBillingInfo() {
            return billingInfo;
        }

        public ArrayList<TimeSheetOrderInfo> getOrderInfo() {
            return orderInfo;
        }
    }

    class TimeSheetShiftsResponse {
        private ArrayList<TimeSheetRequest> requestList;

        public ArrayList<TimeSheetRequest> getRequestList() {
            return requestList;
        }
    }

    /**
     * map_result maps each choice id sent to its eRecruit value.
     */
    class MappedERecruitResponse {
        public Map<String, String> map_result;
    }

    // endregion
}
