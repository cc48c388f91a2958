package com.velvotia.serveturelibrary.provider.presenter;

import android.os.CountDownTimer;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Presenter for the provider's review before a job ends. The review fields come from the
 * request's provider review attributes. A countdown runs while the screen is open; when it ends the
 * job is checked out automatically, unless the user cancelled the automatic checkout.
 */
public class ProviderReviewPresenter extends Presenter<IProviderReviewScreen, Void> {

    /**
     * Time from opening the review until the automatic checkout.
     */
    private static final int AUTO_CHECKOUT_SECONDS = 10 * 60;

    private final Request request;
    private final DynamicFieldManager dynamicFieldManager;
    private CountDownTimer checkoutTimer;
    private int secondsLeft = AUTO_CHECKOUT_SECONDS;
    private boolean checkoutCanceled = false;

    public ProviderReviewPresenter(IProviderReviewScreen screen, Request request) {
        super(screen, null);
        this.request = request;
        List<DynamicField> reviewFields = DynamicFieldsFactory.createFromActionAttributesForRequesterReview(
                request.getActionAttributes().getProviderReviewAttributes());
        dynamicFieldManager = new DynamicFieldManager(screen.getContext(), reviewFields, true);
    }

    public Request getRequest() {
        return request;
    }

    public DynamicFieldManager getDynamicFieldManager() {
        return dynamicFieldManager;
    }

    /**
     * Counts down from the seconds still left, so a timer stopped in onPause resumes where it
     * was.
     */
    public void startCheckoutTimer() {
        stopTimer();
        screen.displayTimeLeft(secondsLeft);
        checkoutTimer = new CountDownTimer(secondsLeft * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = (int) (millisUntilFinished / 1000);
                screen.displayTimeLeft(secondsLeft);
            }

            @Override
            public void onFinish() {
                secondsLeft = 0;
                screen.hideTimeLeftTextAndButton();
                // The checkout happens here, so leaving the screen must not start the background
                // checkout as well.
                checkoutCanceled = true;
                screen.reviewAndClose(request);
            }
        };
        checkoutTimer.start();
    }

    public void stopTimer() {
        if (checkoutTimer != null) {
            checkoutTimer.cancel();
            checkoutTimer = null;
        }
    }

    public void autoCheckoutCancelButtonClick() {
        stopTimer();
        checkoutCanceled = true;
        screen.hideTimeLeftTextAndButton();
    }

    public boolean checkoutCanceled() {
        return checkoutCanceled;
    }

    public void setCheckoutCanceled(boolean checkoutCanceled) {
        this.checkoutCanceled = checkoutCanceled;
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }

    /**
     * Minutes from check-in until now, less the break minutes taken; never negative.
     */
    public int getDefaultTimeWorked() {
        long worked = System.currentTimeMillis() - request.getLocalCheckInDateTime().getMillis()
                - request.getBreakTime() * 60 * 1000;
        return (int) Math.max(0, worked / 60000);
    }

    /**
     * The review form has no fixed attribute widgets; all entered values travel as dynamic
     * fields, so this list stays empty.
     */
    public ArrayList<ResolvedAttribute> createResolvedAttributes() {
        return new ArrayList<>();
    }

    /**
     * Resolved values of the filled review fields.
     */
    public List<JsonObject> createResolvedDynamicFields() {
        List<JsonObject> resolvedFields = new ArrayList<>();
        for (DynamicField field : dynamicFieldManager.getDynamicFields()) {
            if (field.isFilled()) {
                resolvedFields.add(field.getResolvedValue());
            }
        }
        return resolvedFields;
    }

    /**
     * Now in UTC, as "yyyy-MM-dd HH:mm".
     */
    public String createCheckoutDatetime() {
        return DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm");
    }

    /**
     * Ends the job when the review data is valid; otherwise scrolls up to the fields in error.
     */
    public void sendReview() {
        if (screen.validReviewData()) {
            stopTimer();
            checkoutCanceled = true;
            screen.hideTimeLeftTextAndButton();
            screen.reviewAndClose(request);
        } else {
            screen.scrollToTop();
        }
    }
}
