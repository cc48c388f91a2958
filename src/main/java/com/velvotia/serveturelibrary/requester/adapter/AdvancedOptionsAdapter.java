/*
 * Shows the optional attributes as overview rows on top of the shared base adapter, and lets image
 * attributes gain and lose repeated instances. Rows come from the optional-attribute list obtained
 * from the manager at construction, and adding or deleting an image instance edits that list in
 * place, so a row's position is always its index in the list. Place rows open a single-choice
 * screen over the place list given at construction, but only when isStratusLocation was set; any
 * other type falls back to the base click handling. Tapping an image surface stores the attribute
 * id and record id in DataManager and then starts the photo chooser with request code 1232.
 */
package com.velvotia.serveturelibrary.requester.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.requester.activity.SingleListActivity;
import com.velvotia.serveturelibrary.requester.controller.AdvancedAttributesManager;
import com.velvotia.serveturelibrary.requester.overview.viewholders.OverviewViewHolder;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * AdvancedOptionsAdapter controls the adapter for the optional attributes screen.
 */

public class AdvancedOptionsAdapter extends BaseOverviewFragmentAdapter {

    /**
     * Backing list for every row: position i is index i, and image copies made by
     * addImageAttribute are appended at its end.
     */
    private List<Attribute> optionalAttributes;
    /**
     * When false, tapping a place row is consumed and opens nothing.
     */
    private boolean isStratusLocation;
    private List<SingleChoiceItem> placeList;

    public AdvancedOptionsAdapter(AdvancedAttributesManager attributeCollectionController, List<SingleChoiceItem> placeList,
                                  boolean isStratusLocation, Context context) {
        super(attributeCollectionController, context);
        // The reference is kept rather than copied here, so the add and delete paths below change
        // this same list.
        this.optionalAttributes = attributeCollectionController.getOptionalAttributes();
        this.placeList = placeList;
        this.isStratusLocation = isStratusLocation;

    }

    @Override
    public void onBindViewHolder(OverviewViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void onItemClick(Attribute attribute, OverviewViewHolder holder, int position) {
        switch (attribute.getType()) {
            case "place":
                // The base onItemClick is not called for place rows, so with the flag off the
                // click has no effect at all.
                if (isStratusLocation) {
                    Intent intent = new Intent(context, SingleListActivity.class);
                    intent.putExtra("attribute", (Parcelable) attribute);
                    // Wrapped in a new ArrayList because putParcelableArrayListExtra requires an
                    // ArrayList, not just any List.
                    intent.putParcelableArrayListExtra("items", new ArrayList<>(placeList));
                    attributesManager.createResultActivity(intent, 1058);
                }
                break;
            default:
                super.onItemClick(attribute, holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return optionalAttributes.size();
    }

    @Override
    public Attribute getAttributeForPosition(int position) {
        return optionalAttributes.get(position);
    }

    @Override
    public boolean usesResolvedAttribute(int position) {
        // For "image" the result is true either way: a missing resolved value returns true here,
        // and a present one returns true at the last line. Every other type counts as using its
        // resolved value only once one is stored under its attribute id.
        Attribute attribute = optionalAttributes.get(position);
        if (attribute.getType().equals("image")) {
            if (attributesManager.getResolvedAttribute(attribute.getAttributeId()) == null) {
                return true;
            }
        }
        return attributesManager.getResolvedAttribute(attribute.getAttributeId()) != null;
    }

    @Override
    public void addClicked(Attribute attribute) {
        addImageAttribute(attribute);
    }

    /**
     * Adds an instance only while the count is below getInstanceCount. For example, with an
     * instance count of 3 and two image rows sharing this attribute id, count is 2, so a third
     * copy is appended and inserted at the end; with three rows nothing happens, and a count of
     * zero or less never adds.
     */
    private void addImageAttribute(Attribute attribute) {
        int maxCount = attribute.getInstanceCount();
        int count = countAttribute(attribute);
        if (count < maxCount) {
            //Copy the attribute so it can be added as a new instance.
            Attribute copy = attribute.copy();

            //Create a new ID for this attribute.
            int id = DataManager.getRandomInt();
            // The copy keeps the attribute id but gets a record id equal to the source record id
            // plus a random int, which is what deleteImageAttribute and the image binding use to
            // tell instances apart.
            copy.setRecordId(attribute.getRecordId() + id);
            //Add in the attribute to the list.
            optionalAttributes.add(copy);
            //Notify adapter of inserted data.
            notifyItemInserted(optionalAttributes.size() - 1);
        }
    }


    /**
     * Counts only rows whose type is "image", compared case-insensitively, that share this
     * attribute id; the record id is ignored, so all instances of one image attribute are counted
     * together.
     */
    private int countAttribute(Attribute attribute) {
        int count = 0;
        for (Attribute attr : optionalAttributes) {
            if (attr.getType().equalsIgnoreCase("image")) {
                if (attr.getAttributeId() == attribute.getAttributeId()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void deleteClicked(Attribute attribute) {
        deleteImageAttribute(attribute);
    }

    /**
     * Stored data for the instance is removed in every case first. The row itself is removed only
     * when more than one instance exists, so the last instance stays on screen with its data
     * cleared. A row matches only when both its attribute id and its record id equal the given
     * attribute's.
     */
    private void deleteImageAttribute(Attribute attribute) {
        removeResolvedAttributeData(attribute);
        int count = countAttribute(attribute);
        if (count > 1) {
            //Delete this image.
            for (int i = 0; i < optionalAttributes.size(); i++) {
                Attribute attr = optionalAttributes.get(i);
                if (attr.getAttributeId() == attribute.getAttributeId() && attr.getRecordId() == attribute.getRecordId()) {
                    optionalAttributes.remove(i);
                    notifyItemRemoved(i);
                }
            }
        } else {
            // With a single instance left, only its data was cleared, so every row is rebound to
            // show the empty state.
            notifyDataSetChanged();
        }
    }


    @Override
    public void surfaceClicked(Attribute attribute) {
        int attributeId = attribute.getAttributeId();
        // The record id identifies the particular image instance and is stored next to the
        // attribute id under the key image_custom_id.
        int randomId = attribute.getRecordId();
        DataManager.putIntegerValueWithKey("attribute_id", attributeId);
        DataManager.putIntegerValueWithKey("image_custom_id", randomId);
        Intent intent = new Intent(context, ChooseProfilePhotoActivity.class);
        ((Activity) context).startActivityForResult(intent, 1232);

    }
}
