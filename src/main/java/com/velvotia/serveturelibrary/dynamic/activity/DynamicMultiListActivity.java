/*
 * Shows the choices of a multi-select field from the launching intent as a list, and reports the
 * ids of the ticked choices back to the caller. onCreate reads the "field" parcelable and the
 * optional "title" extra, builds the toolbar, and gives a MultiChoiceAdapter the same list object
 * that the activity later scans. The result is read from each ListChoice's isSelected flag, so it
 * reflects any selection recorded on those shared objects. Both the submit button and back
 * navigation go through setResult, so leaving either way returns RESULT_OK with "field_id" and
 * "list_choices".
 */
package com.velvotia.serveturelibrary.dynamic.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.adapter.MultiChoiceAdapter;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicMultiListActivity extends AppCompatActivity{

    /**
     * Taken from the "field" extra; when that extra is absent no choices are loaded and no
     * field_id is returned.
     */
    private MultiListDynamicField multiListDynamicField;
    private List<ListChoice> listChoices;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multilist);

        multiListDynamicField = getIntent().getParcelableExtra("field");
        if (multiListDynamicField != null) {
            listChoices = multiListDynamicField.getChoiceList();
        }
        String title = getIntent().getStringExtra("title");

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (multiListDynamicField != null) {
            toolbar.setTitle(multiListDynamicField.getDisplayName());
        }

        // Applied after the display name, so an explicit "title" extra wins over it.
        if (title != null) {
            toolbar.setTitle(title);
        }

        // The back arrow drawable is tinted in place with SRC_IN so it draws in the dark blue icon
        // colour.
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_navigate_before_white_24dp);
        icon.setColorFilter(ContextCompat.getColor(this, R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        Button submit = findViewById(R.id.submit);
        submit.setBackgroundColor(ColorUtil.getPrimaryColor());

        // The result is recorded before finish so the caller receives the current selection.
        submit.setOnClickListener(view -> {
            setResult();
            finish();
        });

        recyclerView = findViewById(R.id.recycler_with_ab);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MultiChoiceAdapter(this, listChoices));
    }

    /**
     * Back also records the result, so dismissing the screen still returns RESULT_OK with the
     * current ticks rather than a cancelled result.
     */
    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    /**
     * Builds the result intent; field_id is added only when a field was passed in, while the
     * selected id list is always added.
     */
    private void setResult() {
        Intent result = new Intent();
        if (multiListDynamicField != null) {
            result.putExtra("field_id", multiListDynamicField.getAttributeId());
        }
        result.putIntegerArrayListExtra("list_choices", getSelectedListChoices());
        setResult(RESULT_OK, result);
    }

    /**
     * Collects the ids of selected choices in list order. For example, choices with ids 4, 7 and 9
     * where only 7 and 9 are selected give [7, 9], and no selection gives an empty list.
     */
    private ArrayList<Integer> getSelectedListChoices() {
        ArrayList<Integer> selectedListChoices = new ArrayList<>();
        for (ListChoice listChoice : listChoices) {
            if (listChoice.isSelected()) {
                selectedListChoices.add(listChoice.getId());
            }
        }
        return selectedListChoices;
    }
}
