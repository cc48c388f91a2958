/*
 * Declares the calls a job-details presenter can make on its screen, extending ApplicationScreen.
 * Most members are void commands that show, hide, enable or navigate. getAllRequestFromService is
 * the only member that returns data. Requests are passed either as int ids or as whole Request
 * objects.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

public interface IProviderJobDetailsScreen extends ApplicationScreen {
    void checkIn();

    void disableCheckOutButton();

    void enableCheckOutButton();

    void hideTimeWorked();

    void showRequestCanceledAlertDialog();

    void onJobOrderCancelled(int requestId);

    void onRequestCancelled(Request request);

    void requestCallPermission();

    void startActivity(Intent intent);

    void startRangeAlertActivity(double radius);

    void updateUI(Request request);

    void showTimeWorked();

    void startReviewActivity();

    void removeRequestFromService(int requestId);

    void showLoadingBarKeepContent();

    void navigateToAppSettings();

    List<Request> getAllRequestFromService();

    void closeNavigateToApplied();

    void setBreakButtonVisibility(int visibilityAttribute);

    void setCurrentRequestIdToApplication(int requestId);

    void setBreakButtonText(String breakStatus);
}
