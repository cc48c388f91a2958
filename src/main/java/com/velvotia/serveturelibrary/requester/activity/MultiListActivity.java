/*
 * Shows a checkbox list of the ListChoice items from the "items" extra and, on leaving, returns
 * those marked selected. The objects handed to MultiChoiceAdapter are the same ones scanned at
 * exit, so selection is read straight from them. The result is always RESULT_OK, with attribute_id
 * when an attribute was passed and list_choice only when at least one item is selected.
 */
package com.velvotia.serveturelibrary.requester.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.adapter.MultiChoiceAdapter;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that handles user selection of multi-item list (aka checkbox list)
 */
public class MultiListActivity extends AppCompatActivity{

    private RecyclerView recyclerView;
    private List<ListChoice> listChoices;
    private Attribute attribute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_with_action_bar);

        attribute = getIntent().getParcelableExtra("attribute");
        String title = getIntent().getStringExtra("title");
        listChoices = getIntent().getParcelableArrayListExtra("items");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The attribute's display name is set first and then replaced by the "title" extra when
        // that is present, so title wins when both exist.
        if (attribute != null) {
            toolbar.setTitle(attribute.getDisplayName());
        }
        if (title != null) {
            toolbar.setTitle(title);
        }
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp);
        backArrow.setColorFilter(getResources().getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_with_ab);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MultiChoiceAdapter(this, listChoices));


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (attribute != null) {
            intent.putExtra("attribute_id", attribute.getAttributeId());
        }


        // An empty selection omits the list_choice extra instead of sending an empty list, so the
        // caller sees a missing extra when nothing was chosen.
        if (getSelectedListChoices().size() > 0) {
            intent.putParcelableArrayListExtra("list_choice", getSelectedListChoices());
        }

        // Set before super.onBackPressed finishes the activity so the result is delivered; there
        // is no cancel path, and even a back press with nothing chosen returns RESULT_OK.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Builds a new list in the original order with only the items whose isSelected is true; e.g.
     * choices A (selected), B, C (selected) give [A, C].
     */
    private ArrayList<ListChoice> getSelectedListChoices() {
        ArrayList<ListChoice> selectedChoices = new ArrayList<>();
        for (ListChoice listChoice : listChoices) {
            if (listChoice.isSelected()) {
                selectedChoices.add(listChoice);
            }
        }

        return  selectedChoices;
    }
}
