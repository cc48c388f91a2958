package com.velvotia.vertical.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.common.registration.ISelectMarketPlaceScreen;
import com.velvotia.serveturelibrary.common.registration.SelectMarketPlacePresenter;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.adapter.MarketplaceSelectorAdapter;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a new worker pick the marketplace to register with, then runs the registration and passes
 * its result back to the caller.
 */
public class SelectMarketplaceActivity extends BaseActivity implements ISelectMarketPlaceScreen {

    private static final int REGISTRATION_REQUEST_CODE = 35209;

    private SelectMarketPlacePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_marketplace);

        presenter = new SelectMarketPlacePresenter(this);

        final List<Marketplace> marketplaces = Config.getInstance().getDefaultInitialDataResponse() != null
                && Config.getInstance().getDefaultInitialDataResponse().getMarketplaces() != null
                ? Config.getInstance().getDefaultInitialDataResponse().getMarketplaces()
                : new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.rv_marketplaces);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MarketplaceSelectorAdapter(this, marketplaces) {
            @Override
            public void onItemClick(int selectedPosition) {
                presenter.handleMarketplaceSelected(marketplaces.get(selectedPosition));
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.detachScreen();
        super.onDestroy();
    }

    @Override
    public void startRegisterActivity() {
        startActivityForResult(new Intent(this, RegisterActivity.class), REGISTRATION_REQUEST_CODE);
    }

    /**
     * A finished registration (username and password) goes back unchanged; after a cancelled one
     * the user can pick again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTRATION_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
