/*
 * Shows a read-only receipt for a finished job. onCreate builds a ProviderReceiptPresenter from
 * the Request passed under the "request" extra, then fills the status, address and details views
 * from that request. The presenter has to exist before the views are filled, because both the
 * status type and the details are read from presenter.getRequest(). Toolbar back navigation is
 * passed to the presenter.
 */
package com.velvotia.vertical.provider.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.presenter.IProviderReceiptScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReceiptPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobAddressView;
import com.velvotia.serveturelibrary.provider.view.ProviderJobStatusView;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.view.JobDetailsView;

public class ProviderReceiptActivity extends BaseActivity implements IProviderReceiptScreen
{
    private ProviderJobStatusView statusView;
    private ProviderJobAddressView addressView;
    private JobDetailsView detailsView;
    private TextView totalTimeText;

    private TextView sessionEarningsText;
    private TextView commentsText;
    private RatingBar ratingBar;

    private ProviderReceiptPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_receipt);
        // The extra key "request" must match the key the caller uses, and the cast assumes the
        // parcelable stored there is a Request.
        presenter = new ProviderReceiptPresenter(this,
                (Request) getIntent().getParcelableExtra("request"));

        // The toolbar id comes from the Intercom library's R class, not the app's own R, so this
        // layout must contain a view with that id.
        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle("Receipt");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);


        statusView = findViewById(R.id.provider_receipt_job_status);
        addressView = findViewById(R.id.provider_job_details_address);
        detailsView = findViewById(R.id.provider_receipt_job_details);
        totalTimeText = findViewById(R.id.provider_receipt_total_time);
        sessionEarningsText = findViewById(R.id.activity_provider_receipt_earnings);
        commentsText = findViewById(R.id.activity_provider_receipt_comments);
        ratingBar = findViewById(R.id.activity_provider_receipt_rating);


        // The completed status is set whatever the request holds; only the request type is taken
        // from the request.
        statusView.setStatusCompleted("Complete");
        statusView.setRequestType(presenter.getRequest().getWhenType());

        // The back arrow does not call finish() directly; leaving the screen is up to the
        // presenter.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                presenter.navigateBack();
            }
        });

        addressView.setContactButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewUtil.showContactPopupWindow(view, "Requester",
                        new ViewUtil.ContactPopupListener()
                {
                    @Override
                    public void onCallClicked()
                    {

                    }

                    @Override
                    public void onTextClicked()
                    {

                    }
                });
            }
        });

        // Request details are filled last, once every view has been looked up.
        detailsView.populateRequestDetails(presenter.getRequest());
    }

    @Override
    public void showLoadingBar()
    {
        // Loading indicators are not supported on this screen: either call throws, so presenter
        // code used with this screen must not ask for one.
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar()
    {
        throw new UnsupportedOperationException();
    }
}
