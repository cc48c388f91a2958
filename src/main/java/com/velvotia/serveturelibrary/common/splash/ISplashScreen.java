/*
 * Declares what a splash screen must expose: the Intent that launched it and a token, plus three
 * navigation calls that send the user to validation, the requester main screen or the provider
 * main screen.
 */
package com.velvotia.serveturelibrary.common.splash;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;

import java.util.List;

public interface ISplashScreen extends ApplicationScreen {

    Intent getIntent();

    String getToken();

    void startUserValidationActivity(int requesterId, String loginID, int validResult, UserResponse userResponse);
    void startRequesterMainActivity(String userToken, List<StratusLocation> stratusLocationList);
    void startProviderMainActivity(int currentSessionID, boolean onlineStatus);
}
