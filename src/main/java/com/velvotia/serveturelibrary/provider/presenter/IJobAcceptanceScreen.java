/*
 * A view contract for accepting job requests. Callers give it requests, a selected job and
 * dynamic-field details to display, and can close it in several ways: with an accepted-session
 * flag, by going to the applied list, or without any action. It also sets button and expander text
 * and a long-click listener for an icon.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;
import android.view.View;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

public interface IJobAcceptanceScreen extends ApplicationScreen {
    void initUI(List<Request> requestList);
    void broadcastRequestDenied(Request singleRequest);
    void setAcceptedRequest(Request selectedRequest);
    void startActivity(Intent intent);
    void close(boolean closedSessionAccepted);
    void changeShowButtonText(String text);
    void closeNavigateToApplied();
    void closeWithoutAction();
    void setExpanderText(String text);
    void initList(Job selectedJob);
    void showRequestDetails(List<DynamicField> fields);
    void showDoneButton();
    void showJobsAcceptedByOthers();
    void setIconOnLongClickListener(View.OnLongClickListener longClickListener);
}
