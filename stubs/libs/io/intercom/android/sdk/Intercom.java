// Stand-in for the Intercom SDK's Intercom (io.intercom.android.sdk): the chat service can't be had, so calls after initialize do nothing.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

/**
 * initialize must come before client(), which otherwise throws IllegalStateException, as the
 * callers expect. There is no Intercom server to register users with and no messenger to show.
 */
public class Intercom {

    private static Intercom instance;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        instance = new Intercom();
    }

    public static synchronized Intercom client() {
        if (instance == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return instance;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void registerUnidentifiedUser() {
    }

    public void updateUser(UserAttributes userAttributes) {
    }

    public void displayMessenger() {
    }

    public void logout() {
    }
}
