package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.model.peoplenet.AuthcodeOD;
import com.velvotia.serveturelibrary.model.peoplenet.PunchOD;
import com.velvotia.serveturelibrary.model.peoplenet.PunchResponse;
import com.velvotia.serveturelibrary.model.peoplenet.TcView;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Peoplenet endpoint description. The client has no Rx adapter, so every call returns a Call.
 * Device, auth code, language and referrer headers are added by PeopleNetServer's interceptor.
 */
public interface PeopleNetInterface {

    /**
     * Body is {onDemandID, employeeID, mobileNumber, email}. The returned auth code is sent as
     * X-PNET-AuthCode on later calls.
     */
    @POST("authcode")
    Call<AuthcodeOD> authorize(@Body Map<String, Object> body);

    /**
     * The device position goes in the query and the punch itself in the body.
     */
    @POST("punch")
    Call<PunchResponse> punch(@Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Body PunchOD punchOD);

    /**
     * Time card for one on-demand request on the given date. includeDetail false asks for the
     * summary only.
     */
    @GET("timecard")
    Call<TcView> timeCard(@Query("date") String date,
            @Query("onDemandID") String onDemandId,
            @Query("includeDetail") boolean includeDetail);
}
