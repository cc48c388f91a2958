package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.jobsearch.model.Workflow;

import java.util.List;

/**
 * Second view contract of ProviderMainPresenter, for the parts of the provider main screen that
 * come from external services: workflows, job search bar and the availability icon.
 */
public interface IProviderMainExternalScreen {
    void showLoadingBar();

    void hideLoadingBar();

    void setAvailabilityIconStatus(boolean available);

    void setJobSearchBarVisibility(boolean visible);

    void setWorkflowButtonVisibility(boolean visible, String title);

    void showWorkflowList(List<Workflow> workflows);

    void showFlyoverWebView(String url, String title, boolean isHtml);
}
