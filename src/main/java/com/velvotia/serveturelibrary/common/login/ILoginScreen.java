/*
 * Declares what a login screen offers to the code driving it: enabling or disabling inputs,
 * filling in stored credentials and the remember-me box, showing a fingerprint button, toasts and
 * a forgot-password dialog, and exits to the requester or provider main screen, to registration,
 * to a permissions request or to an app restart.
 */
package com.velvotia.serveturelibrary.common.login;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;

import java.util.List;

public interface ILoginScreen extends ApplicationScreen {
    void setInputsEnabled(boolean enable);
    void startRequesterMainActivity(String token, List<StratusLocation> locations);
    void startProviderMainActivity(int providerId, boolean isFirstLogin, UserResponse userResponse);
    void startRegistration();
    void startRequestingPermissionsIfNeeded();
    void showFingerPrintButton();
    void createForgotPasswordDialog();
    String getToken();
    void setUsername(String username);
    void setPassword(String password);
    void setRememberMeCheckBox(boolean rememberMeChecked);
    void showToast(String message);
    void restartApp();
}
