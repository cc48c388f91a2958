/*
 * Forwards the contact popup's call and text taps to the owning JobDetailsActivity's callProvider
 * and sendSMS.
 */
package com.velvotia.vertical.activity;

import com.velvotia.serveturelibrary.util.ViewUtil;

class ContactListener implements ViewUtil.ContactPopupListener {

    final JobDetailsActivity activity;

    ContactListener(final JobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallClicked() {
        activity.callProvider();
    }

    @Override
    public void onTextClicked() {
        activity.sendSMS();
    }
}
