package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * Screen of the payment step of the registration.
 */
public interface IRegisterPaymentScreen extends ApplicationScreen {

    boolean validateData();

    void setErrorViewVisible(boolean visible);

    void changeAccountTypeColor();

    void showRegistrationProcessEndingDialog(boolean success, String username, String password);
}
