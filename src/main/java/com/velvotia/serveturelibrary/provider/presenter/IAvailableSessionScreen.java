package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.model.AvailableListItem;

import java.util.List;

/**
 * View contract for the available sessions list. Each update method gets the new list and
 * noRefreshList, which asks the screen not to replace the list the user is looking at.
 */
public interface IAvailableSessionScreen {
    void onAvailableRequestsUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void refreshAvailableRequests(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void updateAvailableInterests(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void updateMyInterests(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void updateExternalJobs(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void myExternalJobsFailed();

    void showError(String message);

    void showToast(String message);

    void showLoading();

    void hideLoading();
}
