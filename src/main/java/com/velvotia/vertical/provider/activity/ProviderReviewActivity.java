/*
 * Lets a provider review a job before check-out. It shows the job's details, its dynamic fields
 * and a countdown to automatic check-out run by ProviderReviewPresenter, and it ends the job
 * through a ProviderJobsBinder obtained by binding to ProviderJobsPushService. onCreate builds the
 * presenter from the "request" extra, fills the general-data view, binds the service, gives the
 * presenter's DynamicFieldManager to the fragment and then starts the check-out timer. If the
 * activity is paused while check-out is not canceled and no ProviderCheckoutService is running,
 * onPause starts that service with the request, resolved attributes and fields, seconds left and
 * default time worked. Toolbar or key back navigation marks check-out canceled, which stops that
 * hand-off.
 */
package com.velvotia.vertical.provider.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.parcel.JsonParcel;
import com.velvotia.serveturelibrary.provider.presenter.IProviderReviewScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReviewPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobGeneralDataView;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.ProviderCheckoutService;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.view.OpenIssueView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProviderReviewActivity extends BaseActivity implements IProviderReviewScreen
{

    private Intent checkoutProviderServiceIntent;
    /**
     * Kept so that onDestroy unbinds the same connection that onCreate bound.
     */
    private ServiceConnection serviceConnection;
    /**
     * Binding is asynchronous, so this is null until onServiceConnected runs; reviewAndClose and
     * reviewRequest need it to be set.
     */
    private ProviderJobsBinder binder;

    private ScrollView scrollView;
    private ProviderJobGeneralDataView providerJobGeneralDataView;
    private OpenIssueView openIssueView;
    private Button endButton;
    private TextView tvTimeLeft;
    private Button btnCancelAutoCheckout;

    private EditText totalTimeText;
    private TextView totalTimeTitle;
    private int textColor;

    private RatingBar ratingBar;
    private EditText commentsText;
    private DynamicFieldFragment dynamicFieldFragment;
    private DynamicFieldManager dynamicFieldManager;

    private ProviderReviewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_review_activity);

        Request request = getIntent().getParcelableExtra("request");

        presenter = new ProviderReviewPresenter(this, request);

        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("review_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        // Marks check-out canceled before finishing, so the onPause that follows does not start
        // ProviderCheckoutService.
        toolbar.setNavigationOnClickListener(v ->
        {
            presenter.setCheckoutCanceled(true);
            finish();
        });

        scrollView = findViewById(R.id.provider_review_activity_scroll_view);

        providerJobGeneralDataView = findViewById(R.id.provider_job_general_data_view);
        totalTimeText = findViewById(R.id.provider_review_total_time);
        openIssueView = findViewById(R.id.provider_review_open_issue);
        totalTimeTitle = findViewById(R.id.provider_review_activity_total_time_tv);

        textColor = totalTimeTitle.getCurrentTextColor();
        endButton = findViewById(R.id.provider_review_end_button);
        tvTimeLeft = findViewById(R.id.time_left);
        btnCancelAutoCheckout = findViewById(R.id.cancel_checkout);

        // The end button starts the review through the presenter, not from this class.
        endButton.setOnClickListener(view -> presenter.sendReview());
        btnCancelAutoCheckout.setOnClickListener(v -> presenter.autoCheckoutCancelButtonClick());

        providerJobGeneralDataView.setContactButtonVisibility(View.GONE);
        providerJobGeneralDataView.setAddressName(request.getLocation());
        providerJobGeneralDataView.setAddress(request.getAddress());
        providerJobGeneralDataView.setJobNameText(request.getJobPosition());
        providerJobGeneralDataView.setDateRangeText(request.getRequestDateString());
        providerJobGeneralDataView.setTimeRangeText(request.getRequestTime());
        providerJobGeneralDataView.setHoursText(request.getDurationString());
        providerJobGeneralDataView.setMainColor(ColorUtil.getPrimaryColor());
        providerJobGeneralDataView.setShiftsText(request.getDayText());
        // The address is shown unless the global config asks to hide it.
        providerJobGeneralDataView.showAddress(!DataManager.configInfo.isHideAddress());


        // BIND_AUTO_CREATE creates the push service if it is not already running; the connection
        // is stored for the unbind in onDestroy.
        bindService(new Intent(this, ProviderJobsPushService.class),
                serviceConnection = new ServiceConnection()
                {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service)
                    {
                        binder = (ProviderJobsBinder) service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName arg0)
                    {

                    }
                }, Context.BIND_AUTO_CREATE);

        // The fragment is declared in the layout and found by id; the cast assumes it is a
        // DynamicFieldFragment.
        dynamicFieldFragment = (DynamicFieldFragment)getSupportFragmentManager()
                .findFragmentById(R.id.provider_review_dynamic_fragment);

        // Hands the presenter's manager to the fragment; validReviewData later reads errors back
        // through the fragment's getDynamicFieldManager.
        dynamicFieldFragment.setDynamicFieldManager(presenter.getDynamicFieldManager());

        // Started only after the views and fragment are set up.
        presenter.startCheckoutTimer();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The timer stops on every pause. The service starts only if check-out was not canceled
        // and none is already running, so two check-out services are never started from here.
        presenter.stopTimer();
        if(!presenter.checkoutCanceled() && !ProviderCheckoutService.isCheckOutServiceRunning)
        {
            checkoutProviderServiceIntent = new Intent(this, ProviderCheckoutService.class);
            checkoutProviderServiceIntent.putExtra("request", presenter.getRequest());
            // The cast requires the presenter's attribute object to be Serializable for the Intent
            // extra.
            checkoutProviderServiceIntent.putExtra("resolved_attribs",
                    (Serializable) presenter.createResolvedAttributes());
            // JsonObject cannot go into an Intent as is, so each one is wrapped in a JsonParcel;
            // the ArrayList holding them is Serializable.
            List<JsonObject> resolvedObjects = presenter.createResolvedDynamicFields();
            List<JsonParcel> resolvedParcels = new ArrayList<>();
            for(JsonObject object: resolvedObjects)
                resolvedParcels.add(new JsonParcel(object));
            checkoutProviderServiceIntent.putExtra("resolved_dynamic_fields",
                    (Serializable) resolvedParcels);
            // Passes the time still left on the countdown along with the default time worked.
            checkoutProviderServiceIntent.putExtra("time_left", presenter.getSecondsLeft());
            checkoutProviderServiceIntent.putExtra("time_worked", presenter.getDefaultTimeWorked());

            startService(checkoutProviderServiceIntent);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, but onPause runs later, so setting the flag
        // here still stops the check-out hand-off.
        presenter.setCheckoutCanceled(true);
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds before super.onDestroy, using the connection stored in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean validReviewData()
    {
        final DynamicFieldManager manager = dynamicFieldFragment.getDynamicFieldManager();
        // Review data counts as valid only when no dynamic field reports an error; rating, comment
        // and open-issue inputs are not checked here.
        return !manager.hasDynamicFieldError();
    }

    @Override
    public void reviewAndClose(Request request)
    {

        // Ends the job with the resolved attributes and fields, the check-out time and the current
        // location. On success the screen closes; on error a dialog shows the message and the
        // screen stays open.
        binder.endJob(request.getRequestId(), presenter.createResolvedAttributes(),
                presenter.createResolvedDynamicFields(), presenter.createCheckoutDatetime(),
                LocationUtil.getUserLocation(), new VelvotiaApiCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        close();
                    }

                    @Override
                    public void onError(String errorMessage)
                    {
                        ViewUtil.showTempErrorDialog(ProviderReviewActivity.this, errorMessage);
                    }
                });
    }

    @Override
    public void scrollToTop()
    {
        scrollView.scrollTo(0,0);
    }

    @Override
    public float getRating()
    {
        return ratingBar.getRating();
    }

    @Override
    public Editable getComment()
    {
        return commentsText.getText();
    }

    @Override
    public boolean openIssueNoShowChecked()
    {
        return openIssueView.isNoShowChecked();
    }

    @Override
    public boolean openIssueLateChecked()
    {
        return openIssueView.isLateChecked();
    }

    @Override
    public int openIssueCount()
    {
        return openIssueView.getCount();
    }

    @Override
    public void hideTimeLeftTextAndButton() {
        tvTimeLeft.setVisibility(View.GONE);
        btnCancelAutoCheckout.setVisibility(View.GONE);
    }

    @Override
    public void displayTimeLeft(final long secondsLeft) {
        // Above 60 seconds whole minutes are shown, cut down by integer division: 125 shows "2
        // minute(s)". At exactly 60 or below, seconds are shown, so 60 shows "60 Seconds".
        if(secondsLeft > 60)
        tvTimeLeft.setText("Automatic Check-out in " + (int)(secondsLeft / 60) + " minute(s).");
        else
        tvTimeLeft.setText("Automatic Check-out in " + secondsLeft + " Seconds.");
    }

    @Override
    public void reviewRequest(final Request request) {
        // Same endJob call as reviewAndClose, but success takes no action, so the screen stays
        // open after it.
        binder.endJob(request.getRequestId(), presenter.createResolvedAttributes(),
                presenter.createResolvedDynamicFields(), presenter.createCheckoutDatetime(),
                LocationUtil.getUserLocation(), new VelvotiaApiCallback()
                {
                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError(String errorMessage)
                    {
                        ViewUtil.showTempErrorDialog(ProviderReviewActivity.this, errorMessage);
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the dynamic-field fragment, whatever its request code.
        dynamicFieldFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setOkResultAndClose() {
        // Sets RESULT_OK with an empty Intent so the caller learns the review finished, then
        // closes.
        setResult(RESULT_OK, new Intent());
        close();
    }

    @Override
    public void showLoadingBar() {

    }

    @Override
    public void hideLoadingBar() {

    }

}
