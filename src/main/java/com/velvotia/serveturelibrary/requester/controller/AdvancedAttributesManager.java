/*
 * Keeps the values a requester has resolved for a list of optional attributes. They are held in a
 * map keyed by attribute id, or by record id for image attributes. Values come in three ways: from
 * earlier parcelled results through addOptionalResolvedAttributes, from editing fragments through
 * putResolvedAttribute, and from picker activities through onActivityResult, which turns each
 * returned extra into a resolved attribute. getResultIntent then flattens the map back into
 * parcelable data results so they can be sent back in an intent. Starting result activities is
 * handed to the ResultActivityCreator given at construction.
 */
package com.velvotia.serveturelibrary.requester.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.MeetingPlace;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.DoubleResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.FlagResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.ImageResolvedDataResults;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.IntegerResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.MultiChoiceResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.PlaceResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.ResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.SingleChoiceResolvedDataResult;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.TextResolvedDataResult;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ImageResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.MeetingPlaceResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.MultiListResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedAttributesManager implements AttributesManager {

    /**
     * Attributes that can be resolved. Every lookup scans this list in order and takes the first
     * match.
     */
    private List<Attribute> optionalAttributes;
    /**
     * Resolved values keyed by attribute id, or by record id for image attributes. There is at
     * most one value per key, and a later put replaces the earlier one.
     */
    private HashMap<Integer, ResolvedAttribute> optionalResolvedAttributes;
    private AttributeCollectionController.ResultActivityCreator resultActivityCreator;
    /**
     * Sentinel record id passed to findOptionalAttribute so that it matches on attribute id alone.
     */
    private int IGNORE_INT = -2;

    public AdvancedAttributesManager(List<Attribute> attributes,
                                     AttributeCollectionController.ResultActivityCreator activityCreator) {
        this.optionalAttributes = attributes;
        this.resultActivityCreator = activityCreator;
        this.optionalResolvedAttributes = new HashMap<>();
    }


    /**
     * Take resolved data results, use attributes from globaloptionalattributes to create
     * resolved attribute objects for optional attributes
     */
    public void addOptionalResolvedAttributes(ArrayList<ResolvedDataResult> optionalDataResults) {
        // A result whose attribute id matches no optional attribute is skipped silently. For an
        // image attribute with attribute id 4 and record id 9, the value is stored under 9, not 4.
        for (ResolvedDataResult result : optionalDataResults) {
            Attribute attribute = getAttribute(result.getAttributeId());
            if (attribute != null) {
                ResolvedAttribute resolvedAttribute = AttributeCollectionController.createResolvedAttribute
                        (attribute, result.getResolvedData());
                optionalResolvedAttributes.put(attribute.getType().equalsIgnoreCase("image")
                        ? attribute.getRecordId() : attribute.getAttributeId(), resolvedAttribute);
            }
        }
    }

    private Attribute getAttribute(int id) {
        for (Attribute attribute : optionalAttributes) {
            if (attribute.getAttributeId() == id) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public void createResultActivity(Intent resultIntent, int resultCode) {
        // Delegates to the creator supplied at construction. This manager keeps no state for it.
        resultActivityCreator.createResultActivity(resultIntent, resultCode);
    }

    @Override
    public ResolvedAttribute getResolvedAttribute(Integer key) {
        return optionalResolvedAttributes.get(key);
    }

    @Override
    public void putResolvedAttribute(Integer key, ResolvedAttribute resolvedAttribute) {
        // A null value clears the key, so the map never holds null values and getResultIntent
        // never sees a cleared entry.
        if(resolvedAttribute == null){
            optionalResolvedAttributes.remove(key);
        } else {
            optionalResolvedAttributes.put(key, resolvedAttribute);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result, or one with no intent, leaves the map unchanged.
        if(resultCode == Activity.RESULT_OK && data != null) {

            // A missing extra defaults to 0. The lookup ignores record ids, so the first attribute
            // with this id is used, or null if there is none.
            int attributeId = data.getIntExtra("attribute_id", 0);
            Attribute attribute = findOptionalAttribute(attributeId, IGNORE_INT);

            if (requestCode == 1056) {
                final ListChoice listChoice = data.getParcelableExtra
                        ("list_choice");
                // Single choice: the only display value is the choice's name.
                ResolvedAttribute<ListChoice> resolvedAttribute = new ResolvedAttribute<ListChoice>
                        (attribute, listChoice) {
                    @Override
                    public String[] getResolvedDisplayValues() {
                        return new String[]{listChoice.getName()};
                    }
                };
                putResolvedAttribute(attributeId, resolvedAttribute);
            } else if (requestCode == 1060) {
                ArrayList<ListChoice> listChoices = new ArrayList<>();
                ArrayList<ListChoice> returnedListChoices =
                        data.getParcelableArrayListExtra("list_choice");
                Attribute multiListAttribute = findOptionalAttribute
                        (attributeId, IGNORE_INT);

                // A missing list still stores a resolved attribute, which then holds an empty list
                // of choices.
                if (returnedListChoices != null) {
                    listChoices.addAll(returnedListChoices);
                }

                ResolvedAttribute<ArrayList<ListChoice>> resolvedAttribute =
                        new MultiListResolvedAttribute(multiListAttribute, listChoices);

                putResolvedAttribute(attributeId, resolvedAttribute);

            } else if (requestCode == 1058) {

                // The place comes back under the same extra key as the list choices.
                final MeetingPlace meetingPlace =
                        data.getParcelableExtra("list_choice");

                ResolvedAttribute<MeetingPlace> resolvedAttribute =
                        new MeetingPlaceResolvedAttribute(attribute, meetingPlace);

                putResolvedAttribute(attributeId, resolvedAttribute);

            } else if (requestCode == 1232) {

                if(data != null) {
                    final Uri uri = data.getData();
                    ImageResolvedAttribute imageResolvedAttribute;
                    // For images the ids are read from DataManager rather than from the result
                    // intent. The attribute must match both attribute id and record id, and the
                    // value is keyed by the custom image id.
                    int tempAttrID = DataManager.integerValueWithKey("attribute_id");
                    int imageCustomId = DataManager.integerValueWithKey("image_custom_id");

                    Attribute furthRequestAttribute = findOptionalAttribute
                            (tempAttrID, imageCustomId);

                    ImageDynamicField imageDynamicField = new ImageDynamicField(uri, furthRequestAttribute);
                    imageResolvedAttribute = new ImageResolvedAttribute(furthRequestAttribute, imageDynamicField);
                    putResolvedAttribute(imageCustomId, imageResolvedAttribute);

                }
            }

        }


    }

    @Override
    public void removeResolvedAttribute(Attribute attribute) {
        // Mirrors the keying in addOptionalResolvedAttributes, so an image attribute is removed
        // under its record id and any other attribute under its attribute id.
        if(attribute.getType().equalsIgnoreCase("image")){
            optionalResolvedAttributes.remove(attribute.getRecordId());
        } else {
            optionalResolvedAttributes.remove(attribute.getAttributeId());
        }
    }

    public List<Attribute> getOptionalAttributes(){
        return optionalAttributes;
    }

    /**
     * Returns the first attribute with the given id and, unless recordId is IGNORE_INT, the same
     * record id; returns null when none matches. For example, (7, -2) returns the first attribute
     * with id 7 whatever its record id, while (7, 3) needs both ids to match.
     */
    private Attribute findOptionalAttribute(int attributeId, int recordId) {

        for(Attribute a : optionalAttributes){
            if(recordId == IGNORE_INT){
                if(a.getAttributeId() == attributeId){
                    return a;
                }
            } else {
                if(a.getAttributeId() == attributeId &&
                        a.getRecordId()==recordId){
                    return a;
                }
            }
        }
        return null;
    }

    private static boolean idInArrayList(int id, ArrayList<Integer> arrayList){
        for(Integer i : arrayList){
            if(id ==i){
                return true;
            }
        }
        return false;
    }

    /**
     * Add all the optional attribute data results to the result intent
     */
    public Intent getResultIntent() {
        // Returns null, not an empty intent, when nothing is resolved, so callers must check for
        // null.
        if(optionalResolvedAttributes.isEmpty()) {
            return null;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("optional_resolved_attributes", getResolvedDataResults(optionalResolvedAttributes));
        return resultIntent;
    }

    /**
     * Take a list of resolved attribute objects and use the data to create a list of data results that
     * can be parcelled into an intent.
     */
    public static ArrayList<ResolvedDataResult> getResolvedDataResults(HashMap<Integer, ResolvedAttribute> resolvedAttributes){
        ArrayList<ResolvedDataResult> resolvedDataResults = new ArrayList<>();
        // Order follows HashMap iteration, so the returned list has no guaranteed order.
        for(Integer key : resolvedAttributes.keySet()) {

            Attribute attribute = resolvedAttributes.get(key).getAttribute();
            if(attribute != null) {

                // Type names are compared exactly, and an unlisted type or a null attribute adds
                // no result. Each cast assumes the stored data fits the type; for example, a count
                // attribute must hold an Integer, or a ClassCastException is thrown.
                switch(attribute.getType()) {
                    case ("count"):
                        resolvedDataResults.add(new IntegerResolvedDataResult(key, (Integer) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("flag"):
                        resolvedDataResults.add(new FlagResolvedDataResult(key, (Boolean) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("text"):
                        resolvedDataResults.add(new TextResolvedDataResult(key, (String) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("decimal"):
                        resolvedDataResults.add(new DoubleResolvedDataResult(key, (Double) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("single_list"):
                        resolvedDataResults.add(new SingleChoiceResolvedDataResult(key, (ListChoice) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("multi_list"):
                        resolvedDataResults.add
                                (new MultiChoiceResolvedDataResult(key, (ArrayList<ListChoice>) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("place"):
                        resolvedDataResults.add(new PlaceResolvedDataResult(key, (MeetingPlace) resolvedAttributes.get(key).getResolvedData()));
                        break;
                    case ("image"):
                        resolvedDataResults.add(new ImageResolvedDataResults
                                (key, (ImageDynamicField) resolvedAttributes.get(key).getResolvedData()));
                }
            }
        }
        return resolvedDataResults;
    }
}
