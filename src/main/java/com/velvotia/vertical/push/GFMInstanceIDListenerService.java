/*
 * Passes each refreshed FCM registration token to LoginPresenter's sendRegistrationToServer,
 * logging that a refresh happened but not the token.
 */
package com.velvotia.vertical.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;

public class GFMInstanceIDListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(GFMInstanceIDListenerService.class.getSimpleName(), "Refreshed token");
        LoginPresenter.Companion.sendRegistrationToServer(s);
    }

}
