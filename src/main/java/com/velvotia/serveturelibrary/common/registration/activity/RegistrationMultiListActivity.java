/*
 * Shows a list of ListChoice items under a toolbar for multiple selection and returns the ids of
 * the chosen ones when the user goes back. The list comes from the launching Intent's "items"
 * extra, or from saved state after recreation so earlier toggles survive. The list is shared with
 * MultiChoiceAdapter, which writes selections into the same objects that getSelectedListChoices
 * later scans.
 */
package com.velvotia.serveturelibrary.common.registration.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.adapter.MultiChoiceAdapter;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

public class RegistrationMultiListActivity extends AppCompatActivity {

    private List<ListChoice> listChoices;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_with_action_bar);
        // Set the toolbar's title

        String title = getIntent().getStringExtra("title");
        // Saved state is read first so that selections made before a configuration change are not
        // replaced by the Intent's original list.
        if (savedInstanceState != null && savedInstanceState.containsKey("items")) {
            listChoices = savedInstanceState.getParcelableArrayList("items");
        } else {
            listChoices = getIntent().getParcelableArrayListExtra("items");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        // Set navigation icon
        Drawable navigationIcon = getResources().getDrawable(R.drawable.ic_navigate_before_black_24dp);
        navigationIcon.setColorFilter(getResources().getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recycler_with_ab);
        // Replaces the RecyclerView's layout params so it fills its parent in both directions.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(new MultiChoiceAdapter(this, listChoices));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listChoices != null) {
            // Wrapped in a new ArrayList because putParcelableArrayList accepts only that type.
            outState.putParcelableArrayList("items", new ArrayList<>(listChoices));
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // Both the toolbar's back arrow and the system back button come through here, so either
        // way of leaving reports the current selection under "list_choices" with RESULT_OK.
        intent.putIntegerArrayListExtra("list_choices", getSelectedListChoices());
        // Return the ids of the selected choices
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private ArrayList<Integer> getSelectedListChoices() {

        ArrayList<Integer> selectedList = new ArrayList<>();

        // Ids are collected in list order; when nothing is selected the result is an empty list,
        // not null.
        for (ListChoice listChoice : listChoices) {
            if (listChoice.isSelected())
                selectedList.add(listChoice.getId());
        }

        return selectedList;
    }
}
