package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.model.employeeportal.AccessUrlResponse;
import com.velvotia.serveturelibrary.model.employeeportal.AuthResponse;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Employee Portal endpoint description. Both URLs come from the portal partner's info, so each
 * call passes its full URL and the placeholder base URL is never used.
 */
public interface EmployeePortalInterface {

    /**
     * Body is {grantType, clientId, clientSecret, clinicianId}. The keys are sent as given.
     */
    @POST
    Observable<Response<AuthResponse>> authorize(@Url String url, @Body Map<String, Object> body);

    /**
     * Body is {accessToken}, the token returned by authorize.
     */
    @POST
    Observable<Response<AccessUrlResponse>> getAccessUrl(@Url String url, @Body Map<String, Object> body);
}
