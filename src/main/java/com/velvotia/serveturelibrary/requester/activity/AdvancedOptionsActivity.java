/*
 * Lets the requester set optional attributes, with AdvancedAttributesManager holding their state
 * and AdvancedOptionsAdapter rendering them as a list. Attributes, earlier resolved values, items
 * and the is_stratus_location flag arrive as intent extras. Results from child pickers come back
 * in onActivityResult, are forwarded to the manager and trigger a full redraw of the list. Leaving
 * the screen returns the manager's result intent, or RESULT_CANCELED when it builds none.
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
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.ResolvedDataResult;
import com.velvotia.serveturelibrary.requester.adapter.AdvancedOptionsAdapter;
import com.velvotia.serveturelibrary.requester.controller.AdvancedAttributesManager;
import com.velvotia.serveturelibrary.requester.controller.AttributesManager;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.util.ArrayList;

public class AdvancedOptionsActivity extends AppCompatActivity implements AttributeManagingActivity {

    private AdvancedAttributesManager advancedAttributesManager;
    private RecyclerView recyclerView;
    private boolean isStratusLocation;
    private AdvancedOptionsAdapter advancedOptionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_advanced_options);

        ArrayList<Attribute> optionalAttributes = getIntent().getParcelableArrayListExtra("optional_attributes");
        ArrayList<ResolvedDataResult> optionalResolvedAttributes = getIntent().getParcelableArrayListExtra("optional_resolved_attributes");
        ArrayList items = getIntent().getParcelableArrayListExtra("items");
        isStratusLocation = getIntent().getBooleanExtra("is_stratus_location", false);
        // The manager only sees this callback, which sends its launches through this activity's
        // startActivityForResult, so their results return to onActivityResult below.
        advancedAttributesManager = new AdvancedAttributesManager(optionalAttributes, (intent, requestCode) -> startActivityForResult(intent, requestCode));
        // The resolved-values extra may be absent; only when present are its entries added to the
        // manager.
        if (optionalResolvedAttributes != null) {
            advancedAttributesManager.addOptionalResolvedAttributes(optionalResolvedAttributes);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString(R.string.request_provider_advanced_options));
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp);
        backArrow.setColorFilter(getResources().getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView = (RecyclerView) findViewById(R.id.advanced_options_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        advancedOptionsAdapter = new AdvancedOptionsAdapter(advancedAttributesManager, items, isStratusLocation, this);
        recyclerView.setAdapter(advancedOptionsAdapter);
        // A pool limit of 0 for view type 5 means RecyclerView never reuses holders of that type
        // and creates a fresh one each time one is needed.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is updated first so that notifyDataSetChanged rebinds every row from its new
        // state.
        advancedAttributesManager.onActivityResult(requestCode, resultCode, data);
        recyclerView.getAdapter().notifyDataSetChanged();

    }


    @Override
    public AttributesManager getAttributesManager() {
        return advancedAttributesManager;
    }

    @Override
    public void onAttributeResolved(ResolvedAttribute resolvedAttribute) {
        // Values reported by the list's rows are stored in the manager keyed by their attribute's
        // id.
        advancedAttributesManager.putResolvedAttribute(resolvedAttribute.getAttribute().getAttributeId(), resolvedAttribute);
    }

    @Override
    public void onBackPressed() {
        // setResult must come before finish() for the caller to receive it; the toolbar arrow also
        // lands here, so both exits return the same result.
        Intent returnIntent = advancedAttributesManager.getResultIntent();
        if (returnIntent == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }
}
