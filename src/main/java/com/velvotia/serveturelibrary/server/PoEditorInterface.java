/*
 * Declares a Retrofit endpoint that posts a form to the export path and emits the whole HTTP
 * response, so callers can check the status as well as the body.
 */
package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.model.POEditorResponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * POEditor server endpoint description.
 */
public interface PoEditorInterface {

    /**
     * Because the result is wrapped in Response, non-success HTTP statuses arrive as emitted items
     * rather than as stream errors.
     */
    @FormUrlEncoded
    @POST("v2/projects/export")
    Observable<Response<POEditorResponse>> export(@Field("api_token") String apiToken,
            @Field("id") int idProject,
            @Field("language") String languageCode,
            @Field("type") String fileType);
}
