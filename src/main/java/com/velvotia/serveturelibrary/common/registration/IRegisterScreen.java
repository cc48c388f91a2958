/*
 * Declares what a registration screen exposes to the code driving it. This covers the next button
 * and a loading bar, and moving between the terms, personal and apply-question steps. It also
 * answers per-position selection checks for text, gender, account and email entries and hands over
 * a RegistrationManager and registration info. Further calls prefill fields from LinkedIn, start
 * image handling, open app settings, and send the form or sign the user in.
 */
package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;

import java.util.List;

public interface IRegisterScreen extends ApplicationScreen {
    void setNextButton(boolean enable, String color);
    void showTermsAndConditionsFragment();
    void showPersonalFragment(boolean registerProvider);
    void sendRegistration();
    void signInUser(RegistrationForm registrationForm);
    boolean isTextSelected(int position);
    boolean isGenderSelected(int position);
    boolean isAccountSelected(int position);
    boolean isEmailSelected(int position);
    RegistrationManager getRegistrationManager();
    void onNextButton();
    void useRegInfo(List<RegistrationInfo> list);
    void addDynamicFieldsToManager();
    void showApplyQuestions();
    void startImageHandling();
    void navigateToAppSettings();
    void loadLinkedInInfo(String firstName, String lastName, String email, String imageUrl);
    void showLoadingBar();
    void hideLoadingBar();
}
