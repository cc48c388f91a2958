package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;

/**
 * View contract of the requester main screen, used by MainPresenter and by the request form
 * fragments it hosts.
 */
public interface IMainScreen extends ApplicationScreen {
    void useLocations(LocationsResponse locations);

    void showFingerprintAuthInMenu();

    void showNotificationDisabledStatus();

    void hideNotificationDisabledStatus();

    void startCommunicationsActivity();

    void showSessionFilterActivity();

    void postRequestCreatedEvent(Request request);

    void startRequesterJobDetails(Request request);

    void moveToSessions(boolean shouldRefresh);

    void moveToJobsReport();
}
