/*
 * Carries a replacement push token with the previous one, the app id, and the device type read
 * from Config when the object is built.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import com.velvotia.serveturelibrary.util.Config;

public class PushTokenUpdate {

    String oldToken;
    String newToken;
    int app_id;
    int deviceType = Config.DEVICE_TYPE;

    /**
     * The new token comes first in the argument order and the old one second.
     */
    public PushTokenUpdate(String newToken, String oldToken, int appId){
        this.newToken = newToken;
        this.oldToken = oldToken;
        this.app_id = appId;
    }
}
