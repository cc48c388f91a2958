/*
 * Receives Firebase messaging token refreshes, logs each new token at debug level and forwards it
 * to LoginPresenter.Companion.sendRegistrationToServer.
 */
package com.velvotia.serveturelibrary.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;

public class GFMInstanceIDListenerService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(GFMInstanceIDListenerService.class.getSimpleName(), "Refreshed token: " + token);

        LoginPresenter.Companion.sendRegistrationToServer(token);
    }
}
