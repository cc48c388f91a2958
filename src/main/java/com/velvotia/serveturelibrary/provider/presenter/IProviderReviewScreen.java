/*
 * Review screen contract with commands for the countdown, closing and scrolling. It also exposes
 * the entered review data (the comment as Editable, the rating as a float, the open-issue
 * checkboxes and their count) and a validReviewData check.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.text.Editable;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

public interface IProviderReviewScreen extends ApplicationScreen {
    void displayTimeLeft(long reviewTimeLeft);

    void hideTimeLeftTextAndButton();

    void reviewAndClose(Request request);

    void setOkResultAndClose();

    void reviewRequest(Request reviewedRequest);

    // views
    Editable getComment();

    float getRating();

    boolean openIssueLateChecked();

    boolean openIssueNoShowChecked();

    int  openIssueCount();

    boolean validReviewData();
    void scrollToTop();

}
