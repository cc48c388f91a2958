package com.velvotia.serveturelibrary.accessories;

import android.app.Application;

import com.velvotia.serveturelibrary.model.Request;

/**
 * Base contract of the app's screens: the framework screen plus login and job details navigation.
 */
public interface ApplicationScreen extends FrameworkScreen {

    Application getApplication();

    void startLoginActivity();

    void startJobDetailsActivity(Request request);
}
