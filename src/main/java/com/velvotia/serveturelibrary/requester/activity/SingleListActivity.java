/*
 * Builds a single-choice list from the attribute and items extras and finishes as soon as a row is
 * tapped. The tapped item goes back as list_choice with the attribute's id under RESULT_OK.
 * Leaving through the toolbar arrow or back button sets no result, so the caller gets
 * RESULT_CANCELED.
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
import com.velvotia.serveturelibrary.adapter.SingleChoiceAdapter;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;

import java.util.ArrayList;

/**
 *  Lets the user pick a single item from an attribute's list and returns it as the result.
 */
public class SingleListActivity extends AppCompatActivity{

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_with_action_bar);
        // The attribute extra is required: its display name becomes the title here and its id goes
        // into every result.
        final Attribute attribute = getIntent().getParcelableExtra("attribute");
        ArrayList<SingleChoiceItem> items = getIntent().getParcelableArrayListExtra("items");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(attribute.getDisplayName());
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp);
        backArrow.setColorFilter(getResources().getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_with_ab);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The anonymous subclass keeps the base binding and only replaces each row's click
        // listener, so a tap both selects and confirms.
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, items) {
            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                // Setting the listener after super.onBindViewHolder replaces any click listener
                // the base binding put on itemView.
                holder.itemView.setOnClickListener(view -> {
                    SingleChoiceItem item = choices.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("list_choice", item);
                    intent.putExtra("attribute_id", attribute.getAttributeId());
                    // setResult comes before finish so the chosen item reaches the caller's
                    // onActivityResult.
                    SingleListActivity.this.setResult(RESULT_OK, intent);
                    SingleListActivity.this.finish();

                });
            }
        };

        recyclerView.setAdapter(adapter);

    }
}
