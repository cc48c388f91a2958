package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.UserProfile;

/**
 * View contract for UserValidationPresenter.
 */
public interface UserValidationScreen extends ApplicationScreen {
    void loadData(UserProfile userProfile, String marketplaceName);

    void disabled();

    void showProviderActivity();

    void showMessage(String message);
}
