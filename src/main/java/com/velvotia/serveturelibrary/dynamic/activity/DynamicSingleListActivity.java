/*
 * Shows the choices of a single-select field from the launching intent and returns the picked
 * choice to the caller. onCreate reads the "field" and "title" extras and sets up the toolbar. It
 * then installs an anonymous SingleChoiceAdapter whose onItemClick puts "field_id" and the tapped
 * choice's id as "list_choice" into a RESULT_OK intent and finishes at once. Leaving with back
 * instead returns "list_choices", an integer list of the ids whose isSelected flag is set, so the
 * two exits use different keys.
 */
package com.velvotia.serveturelibrary.dynamic.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.adapter.SingleChoiceAdapter;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

public class DynamicSingleListActivity extends AppCompatActivity {

    private SingleListDynamicField singleListDynamicField;
    private List<ListChoice> listChoices;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_with_action_bar);

        // Stays null when the extra is missing, and listChoices is then never assigned.
        singleListDynamicField = getIntent().getParcelableExtra("field");
        if (singleListDynamicField != null) {
            listChoices = singleListDynamicField.getChoiceList();
        }

        String title = getIntent().getStringExtra("title");

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (singleListDynamicField != null) {
            toolbar.setTitle(singleListDynamicField.getDisplayName());
        }

        // Set after the display name, so an explicit title overrides it.
        if (title != null) {
            toolbar.setTitle(title);
        }

        // Tints the back arrow dark blue with SRC_IN before it becomes the navigation icon.
        Drawable icon = getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp);
        icon.setColorFilter(getResources().getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView = findViewById(R.id.recycler_with_ab);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Makes the list fill its parent in both directions, replacing the layout params it was
        // inflated with.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setAdapter(new SingleChoiceAdapter(this, listChoices) {
            @Override
            public void onItemClick(int position) {
                // The base click handling runs first, then the tap is taken as the final answer
                // and the screen closes.
                super.onItemClick(position);
                Intent result = new Intent();
                if (singleListDynamicField !=null) {
                    result.putExtra("field_id", singleListDynamicField.getAttributeId());
                }
                // The id is looked up by adapter position in the activity's own list, so position
                // 2 returns the third choice's id; the adapter was built over this same list
                // object.
                result.putExtra("list_choice", DynamicSingleListActivity.this.listChoices.get(position).getId());
                DynamicSingleListActivity.this.setResult(RESULT_OK, result);
                DynamicSingleListActivity.this.finish();
            }
        });
    }

    /**
     * Back also returns RESULT_OK, but it carries the "list_choices" array of selected ids instead
     * of the single "list_choice" extra. A caller must read the key that matches how the screen
     * closed.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        if (singleListDynamicField !=null) {
            result.putExtra("field_id", singleListDynamicField.getAttributeId());
        }
        result.putIntegerArrayListExtra("list_choices", getSelectedListChoices());
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    /**
     * Gathers the ids of choices flagged selected, in list order; the list is empty when none are
     * flagged.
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
