/*
 * Lists the required attributes that pass the "when" filter, followed by one extra row that opens
 * the advanced options screen whenever optional attributes exist. The filtered list is rebuilt
 * from requiredAttributes on each notifyAttributesDataChanged, so storing a new value can show or
 * hide rows. The extra row is returned as a null attribute: the base adapter gives it a title
 * layout and skips binding it, and this class binds it and attaches the launcher. Location rows,
 * place rows and the multi-list with attribute id -7 open their own screens, while every other tap
 * is handled by the base adapter.
 */
package com.velvotia.serveturelibrary.requester.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.requester.activity.AdvancedOptionsActivity;
import com.velvotia.serveturelibrary.requester.activity.RequesterPickListActivity;
import com.velvotia.serveturelibrary.requester.activity.SingleListActivity;
import com.velvotia.serveturelibrary.requester.activity.SingleListWithExtraOptionActivity;
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController;
import com.velvotia.serveturelibrary.requester.overview.viewholders.OverviewViewHolder;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * OverviewFragmentAdapter controls the adapter for the overview screen.
 */

public class OverviewFragmentAdapter extends BaseOverviewFragmentAdapter {

    /**
     * Both lists are taken from the controller once, at construction; optionalAttributes is only
     * used here for its size, to decide whether the extra row exists.
     */
    private List<Attribute> requiredAttributes;
    private List<Attribute> optionalAttributes;
    private AttributeCollectionController attributeCollectionController;
    /**
     * Filtered subset of requiredAttributes that backs positions 0 to size - 1; it is replaced,
     * not edited, on each rebuild.
     */
    private List<Attribute> visibleAttributes;

    public OverviewFragmentAdapter(AttributeCollectionController attributeCollectionController, Context context) {
        super(attributeCollectionController, context);
        this.attributeCollectionController = attributeCollectionController;
        requiredAttributes = attributeCollectionController.getRequiredAttributes();
        optionalAttributes = attributeCollectionController.getOptionalAttributes();
        visibleAttributes = createVisibleAttributeList();
    }

    @Override
    public void onBindViewHolder(OverviewViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // For a real attribute the base has already bound the row and set its listener. The null
        // case is the advanced-options row, bound here with two nulls and given its own listener.
        final Attribute attribute = getAttributeForPosition(position);
        if (attribute == null) {
            holder.bindView(null, null);
            holder.itemView.setOnClickListener(v -> {
                //Open the advanced options screen with the optional attributes and their resolved data.
                Intent advancedOptionsActivity = new Intent(context, AdvancedOptionsActivity.class);
                // The extras are read when the row is tapped rather than at bind time, so the
                // screen gets the controller's current optional attributes and data.
                advancedOptionsActivity.putParcelableArrayListExtra("optional_attributes", new ArrayList<>(attributeCollectionController.getOptionalAttributes()));
                advancedOptionsActivity.putParcelableArrayListExtra("optional_resolved_attributes", attributeCollectionController.getOptionalResolvedData());
                // The place list is sent only when a target location exists; without one the extra
                // is left out.
                if (attributeCollectionController.getTargetLocation() != null) {
                    advancedOptionsActivity.putParcelableArrayListExtra("items", new ArrayList<>(attributeCollectionController.getTargetLocation().getPlaceList()));
                }
                advancedOptionsActivity.putExtra("is_stratus_location", attributeCollectionController.locationIsStratusLocation());
                attributesManager.createResultActivity(advancedOptionsActivity, 1059);
            });
        }
    }

    /**
     * Does nothing, so image rows on this screen never gain instances; the same holds for
     * deleteClicked below.
     */
    @Override
    public void addClicked(Attribute attribute) {

    }

    @Override
    public void deleteClicked(Attribute attribute) {

    }

    @Override
    public Attribute getAttributeForPosition(int position) {
        //If the advanced options can be seen, then the very last item is the advanced option
        if (optionalAttributes.size() > 0 && position == (getItemCount() - 1)) {
            return null;
        }
        return visibleAttributes.get(position);
    }

    @Override
    public boolean usesResolvedAttribute(int position) {
        // Every row is bound as using its resolved value, including images with nothing stored.
        return true;
    }

    @Override
    public int getItemCount() {
        int count = visibleAttributes.size();
        //If we have optional attributes, return one more than the number of attributes.
        //The extra row opens the advanced options.
        if (optionalAttributes.size() > 0) {
            return count + 1;
        }
        return count;
    }

    @Override
    protected void onItemClick(Attribute attribute, OverviewViewHolder holder, int position) {
        switch (attribute.getType()) {
            case "location":
                Intent singleListWithExtraOptionActivity = new Intent(context, SingleListWithExtraOptionActivity.class);
                singleListWithExtraOptionActivity.putExtra("attribute", (Parcelable) attribute);
                //Pass a copy of the location list.
                singleListWithExtraOptionActivity.putParcelableArrayListExtra("items", new ArrayList<>(attributeCollectionController.getLocations()));
                attributesManager.createResultActivity(singleListWithExtraOptionActivity, 1057);

                break;
            case "place":
                // The place list is read from the target location at tap time; when
                // locationIsStratusLocation is false, the tap does nothing.
                if (attributeCollectionController.locationIsStratusLocation()) {
                    Intent singleListActivity = new Intent(context, SingleListActivity.class);
                    singleListActivity.putExtra("attribute", (Parcelable) attribute);
                    //Pass a copy of the place list.
                    singleListActivity.putParcelableArrayListExtra("items", new ArrayList<>(attributeCollectionController.getTargetLocation().getPlaceList()));
                    attributesManager.createResultActivity(singleListActivity, 1058);
                }
                break;
            case "multi_list":
                // Only the multi-list with attribute id -7 opens the pick-list screen; any other
                // multi-list uses the base list screens.
                if (attribute.getAttributeId() == -7) {
                    Intent pickListActivity = new Intent(context, RequesterPickListActivity.class);
                    // A submission built from the controller's current state is passed to the
                    // pick-list screen along with the attribute.
                    ServiceRequestSubmission serviceRequestSubmission = attributeCollectionController.createServiceRequestSubmission();
                    pickListActivity.putExtra("attribute", (Parcelable) attribute);
                    // Sends the ids of every stored choice as selected_ids, without checking each
                    // choice's selected flag; with nothing stored, the extra is left out.
                    if (attributesManager.getResolvedAttribute(attribute.getAttributeId()) != null && attributesManager.getResolvedAttribute(attribute.getAttributeId()).getResolvedData() != null) {
                        ArrayList<Integer> list = new ArrayList<>();
                        ArrayList<ListChoice> listChoices = (ArrayList<ListChoice>) attributesManager.getResolvedAttribute(attribute.getAttributeId()).getResolvedData();
                        for (ListChoice choice: listChoices) {
                            list.add(choice.getId());
                        }
                        pickListActivity.putIntegerArrayListExtra("selected_ids", list);
                    }
                    pickListActivity.putExtra("serviceRequestSubmission", serviceRequestSubmission);
                    attributesManager.createResultActivity(pickListActivity, 1049);
                } else {
                    super.onItemClick(attribute, holder, position);
                }
                break;
            default:
                super.onItemClick(attribute, holder, position);
                break;
        }
    }


    @Override
    public void notifyAttributesDataChanged() {
        // Rebuilt before the refresh so that getItemCount and getAttributeForPosition already
        // match the new filter when rows rebind.
        visibleAttributes = createVisibleAttributeList();
        super.notifyAttributesDataChanged();
    }

    private ArrayList<Attribute> createVisibleAttributeList() {
        // The id of the current "when" answer, passed to isShown for each required attribute.
        int whenId = attributeCollectionController.getWhenAttribute();
        ArrayList<Attribute> visibleAttributes = new ArrayList<>();
        for (Attribute attribute : requiredAttributes) {
            if (attribute.isShown(whenId)) {
                visibleAttributes.add(attribute);
            }

        }
        return visibleAttributes;
    }

    /**
     * Returns the current list object; after a rebuild a new list takes its place, so a caller
     * holding the old one will not see the change.
     */
    public List<Attribute> getVisibleAttributes() {
        return visibleAttributes;
    }

    @Override
    public void surfaceClicked(Attribute attribute) {
        // Only the attribute id is stored here; unlike the advanced options adapter, no
        // image_custom_id is written.
        DataManager.putIntegerValueWithKey("attribute_id", attribute.getAttributeId());
        Intent intent = new Intent(context, ChooseProfilePhotoActivity.class);
        ((Activity) context).startActivityForResult(intent, 1232);
    }
}
