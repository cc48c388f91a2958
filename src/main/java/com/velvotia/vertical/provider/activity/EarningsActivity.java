/*
 * Shows a provider's earnings as a tappable list and opens the job details for a tapped row.
 * onCreate builds the presenter, wires the toolbar's back button to it, then asks it for earnings.
 * updateUI, part of IEarningsScreen, fills the list from the presenter's earning totals.
 */
package com.velvotia.vertical.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.provider.adapter.EarningsAdapter;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;
import com.velvotia.serveturelibrary.provider.presenter.EarningsPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IEarningsScreen;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;

public class EarningsActivity extends BaseActivity implements IEarningsScreen
{
    private RecyclerView recyclerView;

    private EarningsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earnings_activity);

        // The presenter is created first because the back-button listener and updateUI both use
        // it.
        presenter = new EarningsPresenter(this);

        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle("Earnings");

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.navigateBack();
            }
        });

        // The list is looked up before getEarnings so it is already set if updateUI runs during
        // that call.
        recyclerView = findViewById(R.id.recycler_with_ab);
        presenter.getEarnings();
    }

    @Override
    public void updateUI()
    {
        // A new layout manager and adapter are attached on each updateUI call, so the list is
        // rebuilt from fresh totals every time.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EarningsAdapter(presenter.createEarningTotals(), new EarningsAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(EarningsTotals.EarningRow item)
            {
                int requestID = item.getRequestID();

                // Opens the job details for the tapped earning row
                Intent intent = new Intent(EarningsActivity.this, ProviderJobDetailsActivity.class);
                // The job details screen reads the row's request ID from this extra.
                intent.putExtra("id_from_notification", requestID);
                // The request ID is also set as the action, so intents for different rows have
                // different actions.
                intent.setAction(String.valueOf(requestID));
                startActivity(intent);
            }
        }));
    }

    @Override
    public void hideLoadingBar()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showLoadingBar()
    {
        throw new UnsupportedOperationException();
    }
}
