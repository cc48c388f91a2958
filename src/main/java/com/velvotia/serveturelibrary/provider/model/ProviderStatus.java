/*
 * Tracks whether the provider is accepting jobs. The flag is mirrored into the default
 * SharedPreferences under "accepting_jobs" and reported to the server. The constructor always sets
 * the flag to true, stores it, and sends the matching availability status. That request is
 * fire-and-forget: both its response and its failure are ignored.
 */
package com.velvotia.serveturelibrary.provider.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderStatus {
    public static final String ACCEPTING_JOBS = "accepting_jobs";

    private Context context;
    private SharedPreferences sharedPreferences;

    private boolean acceptingJobs;

    /**
     * sharedPreferences must be assigned before setIsAcceptingJobs runs, because that method
     * writes through it without a null check.
     */
    public ProviderStatus(Context context, int providerStatus) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        acceptingJobs = true;
        setIsAcceptingJobs(acceptingJobs);

        updateServer(this.context);

    }

    /**
     * Reports whether the key has ever been written, not its value. It fetches the preferences
     * again if the field is null.
     */
    public boolean isAcceptingJobsSet() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.contains(ACCEPTING_JOBS);
    }

    public boolean isAcceptingJobs() {
        return acceptingJobs;
    }

    /**
     * Updates the in-memory flag and stores it asynchronously with apply(). It does not tell the
     * server; only the constructor sends the status.
     */
    public void setIsAcceptingJobs(boolean acceptingJobs) {
        this.acceptingJobs = acceptingJobs;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ACCEPTING_JOBS, acceptingJobs);
        editor.apply();
    }

    /**
     * Sends the current flag as the status. Both callbacks are empty, so the local state stays as
     * set whatever the server answers.
     */
    private void updateServer(Context context) {
        HashMap<String, Integer> params = new HashMap<>();
        // 4: accepting sessions, 3: off duty
        params.put("status", isAcceptingJobs() ? 4 : 3);
        Server.getInstance().setAvailabilityStatus(UserAuth.getAuthToken(context), params)
                .enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

}
