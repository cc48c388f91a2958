package com.velvotia.serveturelibrary.accessories;

import android.content.Context;
import android.os.Bundle;

/**
 * App-level callbacks handed to DataManager.Initialize.
 */
public interface BaseCallbacks {

    Context getContext();

    void startLoginActivity();

    void createInAppPushMessage(String title, String message, Bundle bundle);
}
