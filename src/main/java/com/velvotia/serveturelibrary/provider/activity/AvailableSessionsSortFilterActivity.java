/*
 * Shows a screen where the user picks skills and a sort option for available sessions, and acts as
 * the view for a presenter that drives it. onCreate builds the toolbar and the list, then hands
 * control to the presenter. The presenter fills the list through showSkillsWithSortOptions and
 * reads the current choices back from the adapter through getSelectedSortOption and
 * getSelectedSkills. The Done menu item goes to the presenter. The result stays RESULT_CANCELED
 * unless closeWithOkResult runs, so a caller can tell a confirmed choice from a dismissal.
 */
package com.velvotia.serveturelibrary.provider.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.adapter.AvailableSessionsSortFilterAdapter;
import com.velvotia.serveturelibrary.provider.presenter.IProviderAvailableSessionsSortFilterScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderAvailableSessionsSortFilterPresenter;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class AvailableSessionsSortFilterActivity extends FrameworkBaseActivity implements IProviderAvailableSessionsSortFilterScreen {

    private RecyclerView rvAvailableSessionsSortFilter;
    private ProviderAvailableSessionsSortFilterPresenter presenter;
    private AvailableSessionsSortFilterAdapter availableSessionsSortFilterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_sessions_sort_filter);
        // Cancelled is the default result, so leaving through the toolbar arrow, the back key or
        // close() reports no change; only closeWithOkResult replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString(R.string.sort_filter_title));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // The toolbar becomes the action bar so that the menu inflated in onCreateOptionsMenu,
        // including the Done item, appears in it.
        setSupportActionBar(toolbar);

        rvAvailableSessionsSortFilter = findViewById(R.id.rvAvailableSessionsSortFilter);
        rvAvailableSessionsSortFilter.setLayoutManager(new LinearLayoutManager(this));

        // The presenter is created last, after the RecyclerView has its layout manager, so the
        // list is ready before the presenter learns the screen exists.
        presenter = new ProviderAvailableSessionsSortFilterPresenter(this);
        presenter.onScreenCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort_filter_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done is consumed here by returning true; any other item falls through to the base class.
        if (item.getItemId() == R.id.actionDone) {
            presenter.onDoneButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startLoginActivity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startJobDetailsActivity(Request request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Request> getMyRequests() {
        return null;
    }

    @Override
    public void showFlyoverWebView(String actionUrl, String flyoverWebViewTitle, boolean showBottomActionButton) {
        Intent flyoverWebViewActivity = new Intent(this, FlyoverWebViewActivity.class);
        flyoverWebViewActivity.putExtra("action_url", actionUrl);
        flyoverWebViewActivity.putExtra("flyover_webview_title", flyoverWebViewTitle);
        startActivity(flyoverWebViewActivity);
        // Replaces the default transition with a slide for the web view; it takes effect only when
        // called right after startActivity.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void showSkillsWithSortOptions(List<ListChoice> skills, List<ListChoice> selectedSkills, SortOption selectedSortOption) {
        // Each call builds a new adapter and replaces any earlier one. A null skills list becomes
        // an empty list, while selectedSkills and selectedSortOption are passed through as given.
        availableSessionsSortFilterAdapter = new AvailableSessionsSortFilterAdapter(this, skills == null ? new ArrayList<>() : skills, selectedSkills, selectedSortOption);
        rvAvailableSessionsSortFilter.setAdapter(availableSessionsSortFilterAdapter);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public SortOption getSelectedSortOption() {
        // Requires showSkillsWithSortOptions to have run first; until then the adapter field is
        // null.
        return availableSessionsSortFilterAdapter.getSortOption();
    }

    @Override
    public List<ListChoice> getSelectedSkills() {
        return availableSessionsSortFilterAdapter.getSelectedSkills();
    }

    @Override
    public void closeWithOkResult() {
        // The result is set before finishing so that the calling activity receives RESULT_OK.
        setResult(RESULT_OK);
        close();
    }

    @Override
    public void close() {
        finish();
    }
}
