/*
 * Screen contract for the provider main view, extending ApplicationScreen. Its members cover the
 * welcome screen and apply video, the accepting and notification-status indicators, email and
 * phone intents, web content, sort and filter options, the more menu, and the employee portal and
 * pay-and-hours entry points. Only two members return data: getDynamicLink returns a String and
 * startedFromNotification a boolean. All the others are void.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;

import java.util.List;

public interface IProviderMainScreen extends ApplicationScreen {
    void showWelcomeScreen(String welcomeVideoUrl,
                           String dynamicLinkBaseUrl,
                           List<DynamicField> providerDynamicFields);

    void setUserProfile(UserProfile userProfile, int unreadMessageAmount);

    void changeAcceptingSwitch(boolean status);

    void setNotificationStatus(int statusToastMessage);

    void setNotificationDisabledStatusVisible();

    void showNotificationDisabledStatus();

    void hideNotificationDisabledStatus();

    void startEmailIntent(String emailAddress);

    void startCallIntent(String phoneNumber);

    void changeCalendarIcon(boolean status);

    void setAvailabilityResult(boolean available);

    void startActivityForResult(Intent intent, int reqCode);

    void showFingerprintAuthInMenu();

    void hideWelcomeScreen();

    void showApplyVideo();

    void hideApplyVideo();

    void showWebView(String webViewUrl);

    void onJobApplySuccessfull();

    void setESWorkflowButtonVisibility(
            Boolean visibility,
            String title);

    void showIntercomButton();

    void loadHtmlToWebview(String htmlString);

    void showSortFilterScreen();

    void updateSortAndFilterOptions();

    void postToggleEventOnBus(boolean isChecked);

    void ramFullRestartApp();

    void moreMenuDismiss();

    /**
     * Both this and showWelcomeScreen receive dynamicLinkBaseUrl along with their own URL, while
     * getDynamicLink lets the caller read a link back as a String.
     */
    void showESWorkFlows(String employeeSuiteURL,
                         String dynamicLinkBaseUrl);

    String getDynamicLink();

    void initEmployeePortal(MoreMenuItem item);

    void showMessage(String errorMessage);

    void startPayAndHours(PrismResponse prismResponse);

    boolean startedFromNotification();
}
