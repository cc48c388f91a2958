package com.velvotia.vertical.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.adapter.JobAcceptanceAdapter;
import com.velvotia.serveturelibrary.provider.presenter.IJobAcceptanceScreen;
import com.velvotia.serveturelibrary.provider.presenter.JobAcceptancePresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobGeneralDataView;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;

import java.util.List;

/**
 * Shows the shifts of one job and lets the provider accept (or apply for) the picked ones.
 * Bundled jobs are answered as a whole.
 */
public class JobAcceptanceActivity extends BaseActivity implements IJobAcceptanceScreen,
        JobAcceptanceAdapter.OnRefreshNeededListener {

    private JobAcceptancePresenter presenter;
    private JobAcceptanceAdapter adapter;
    private Job job;

    private ProviderJobGeneralDataView generalDataView;
    private TextView detailsExpander;
    private View detailsContainer;
    private DynamicFieldFragment dynamicFieldFragment;
    private TextView selectAllButton;
    private TextView takenByOthersText;
    private RecyclerView shiftList;
    private Button acceptButton;
    private Button declineButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_acceptance);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> closeWithoutAction());
        toolbar.setTitle(LanguageManager.getInstance().getString(R.string.job_acceptance_title));

        generalDataView = findViewById(R.id.job_acceptance_general_data);
        detailsExpander = findViewById(R.id.job_acceptance_details_expander);
        detailsContainer = findViewById(R.id.job_acceptance_details_container);
        dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.job_acceptance_dynamic_fragment);
        selectAllButton = findViewById(R.id.job_acceptance_select_all);
        takenByOthersText = findViewById(R.id.job_acceptance_taken_by_others);
        shiftList = findViewById(R.id.job_acceptance_list);
        acceptButton = findViewById(R.id.job_acceptance_accept);
        declineButton = findViewById(R.id.job_acceptance_decline);
        doneButton = findViewById(R.id.job_acceptance_done);

        shiftList.setLayoutManager(new LinearLayoutManager(this));
        shiftList.setNestedScrollingEnabled(false);

        detailsExpander.setOnClickListener(v ->
                detailsContainer.setVisibility(presenter.toggleDetails() ? View.VISIBLE : View.GONE));
        selectAllButton.setOnClickListener(v -> {
            if (adapter == null) {
                return;
            }
            if (presenter.toggleSelectAll()) {
                job.getRequest().setSelected(true);
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        });
        acceptButton.setOnClickListener(v -> {
            if (adapter == null) {
                return;
            }
            if (presenter.isApplied()) {
                presenter.onRemoveInterestClicked();
            } else {
                presenter.onAcceptClicked(getShiftsToAnswer());
            }
        });
        declineButton.setOnClickListener(v -> {
            if (adapter != null) {
                presenter.onDeclineClicked(getShiftsToAnswer());
            }
        });
        doneButton.setOnClickListener(v -> presenter.onDoneClicked());

        presenter = new JobAcceptancePresenter(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        presenter.detachScreen();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeWithoutAction();
    }

    /**
     * Bundled shifts cannot be picked one by one, so all of them are answered.
     */
    private List<Request> getShiftsToAnswer() {
        if (job.getRequest().isBundled()) {
            return adapter.getAllRequests();
        }
        return adapter.getSelectedItems();
    }

    @Override
    public void initUI(List<Request> requestList) {
        Request request = requestList.get(0);
        generalDataView.setMainColor(ColorUtil.getPrimaryColor());
        generalDataView.setJobNameText(request.getJobPosition());
        generalDataView.setAddressName(request.getLocation());
        generalDataView.setAddress(request.getAddress());
        // Offers and open jobs follow the hide-address setting, as on the job details screen.
        if (request.getStatusType() == 4 || request.getStatusType() == 3) {
            generalDataView.showAddress(!DataManager.configInfo.isHideAddress());
        }
        generalDataView.setTimeRangeText(request.getRequestTime() + " - " + request.getRequestEndTime());
        generalDataView.setHoursText(request.getDurationString());
        generalDataView.setContactButtonVisibility(View.GONE);
        if (request.isShiftless()) {
            generalDataView.setShiftless(request);
        }

        if (presenter.isApplied()) {
            acceptButton.setText(LanguageManager.getInstance().getString(R.string.job_acceptance_remove_interest));
            declineButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        } else if (presenter.isInterest()) {
            acceptButton.setText(LanguageManager.getInstance().getString(R.string.apply_button));
            declineButton.setText(LanguageManager.getInstance().getString(R.string.decline_apply_button));
        } else {
            acceptButton.setText(LanguageManager.getInstance().getString(R.string.accept_job_button));
            declineButton.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));
        }
        if (request.isBundled()) {
            selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * All shifts start out selected; the adapter then deselects shifts that overlap.
     */
    @Override
    public void initList(Job selectedJob) {
        job = selectedJob;
        job.getRequest().setSelected(true);
        adapter = new JobAcceptanceAdapter(this, job, this);
        adapter.selectAll();
        shiftList.setAdapter(adapter);
        generalDataView.setDateRangeText(job.getStartEndDateString());
        generalDataView.setShiftsText(LanguageManager.getInstance().getString(R.string.shifts_count,
                String.valueOf(adapter.getItemCount())));
    }

    @Override
    public void onRefreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The shift is no longer open to this provider and stays listed as unavailable.
     */
    @Override
    public void broadcastRequestDenied(Request singleRequest) {
        adapter.setAcceptedByOtherUser(singleRequest.getRequestId());
    }

    @Override
    public void setAcceptedRequest(Request selectedRequest) {
        adapter.setAcceptedRequest(selectedRequest);
        if (!adapter.anyAvailableRequest()) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * "committed" sends the main screen to the sessions tab.
     */
    @Override
    public void close(boolean closedSessionAccepted) {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("committed", closedSessionAccepted);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void changeShowButtonText(String text) {
        selectAllButton.setText(text);
    }

    @Override
    public void closeNavigateToApplied() {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        // Same key ProviderMainActivity reads, the R.string.applied text.
        b.putBoolean(getString(R.string.applied), true);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void closeWithoutAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void setExpanderText(String text) {
        detailsExpander.setText(text);
    }

    @Override
    public void showRequestDetails(List<DynamicField> fields) {
        detailsExpander.setVisibility(fields.isEmpty() ? View.GONE : View.VISIBLE);
        dynamicFieldFragment.setDynamicFieldManager(new DynamicFieldManager(this, fields, false));
    }

    @Override
    public void showDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showJobsAcceptedByOthers() {
        takenByOthersText.setVisibility(View.VISIBLE);
        showAlertDialog(LanguageManager.getInstance().getString(R.string.job_acceptance_taken_by_others));
    }

    @Override
    public void setIconOnLongClickListener(View.OnLongClickListener longClickListener) {
        generalDataView.setIconOnLongClickListener(longClickListener);
    }
}
