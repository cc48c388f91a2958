package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.util.Config;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's identity to every Velvotia API request. The auth token is not added here; each
 * ServerInterface call carries it as its own Authorization header.
 */
public class VelvotiaHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read on every request, so a later initConfig or a locale change takes effect without
        // rebuilding the client.
        Request request = chain.request().newBuilder()
                .addHeader("X-App-Id", String.valueOf(Config.getInstance().getAppId()))
                .addHeader("X-App-Version", Config.getAppVersion())
                .addHeader("X-Device-Type", String.valueOf(Config.DEVICE_TYPE))
                .addHeader("Accept-Language", Locale.getDefault().getLanguage())
                .build();

        return chain.proceed(request);
    }
}
