package com.velvotia.serveturelibrary.server;

import android.content.Context;

import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Ends the session when the API answers 403 Forbidden, which means the stored token is no longer
 * accepted. The response still goes back to the caller unchanged.
 */
public class ForbiddenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response.code() == 403) {
            BaseCallbacks app = DataManager.getScreen();
            Context context = app.getContext();
            // Only a signed-in user is sent back to login. Once the first 403 has signed out,
            // other requests failing at the same time find no token and change nothing.
            if (UserAuth.isLoggedIn(context)) {
                UserAuth.signOut(context);
                // Same reset as a manual sign-out: back to the default marketplace, with both
                // cached initial responses dropped.
                Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
                Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
                Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);
                app.startLoginActivity();
            }
        }

        return response;
    }
}
