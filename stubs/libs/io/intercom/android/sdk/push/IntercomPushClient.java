// Stand-in for the Intercom SDK's IntercomPushClient (io.intercom.android.sdk): tells Intercom's pushes apart; there is no Intercom service to pass them to.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {

    /** Intercom's pushes name it as their receiver. */
    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    public void sendTokenToIntercom(Application application, String token) {
    }

    /** Would show the Intercom conversation the push is about; without the service there is none. */
    public void handlePush(Application application, Map<String, String> message) {
    }
}
