/*
 * Keeps the state of a request form: the displayed attributes split into required and optional
 * lists, the chosen values keyed by attribute id, the selected job template, and the target site
 * location or address. buildAttributeData sorts incoming attributes into the lists and seeds their
 * defaults. setSelectedJobTemplate first undoes the previous template's changes, then applies the
 * new one. onActivityResult turns results from picker screens into values, and
 * createServiceRequestSubmission reads every stored value to build the request. Single value
 * changes go through putResolvedAttribute or the remove methods, which notify registered
 * listeners; setting a location, date or days value also drops the entry under id -7.
 */
package com.velvotia.serveturelibrary.requester.controller;

import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.MeetingPlace;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.parcel.resolvedDataResults.ResolvedDataResult;
import com.velvotia.serveturelibrary.model.requester.job.JobTemplate;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.AddressResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.DateTimeResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.DecimalResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.FlagResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ImageResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.MeetingPlaceResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.MultiListResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.SingleListResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.StratusLocationResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.TextResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.model.targetLocation.AddressTargetLocation;
import com.velvotia.serveturelibrary.model.targetLocation.StratusTargetLocation;
import com.velvotia.serveturelibrary.model.targetLocation.TargetLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class AttributeCollectionController implements AttributesManager {

    /**
     * Called with no arguments after a stored value or the template changes. Listeners read the
     * new state back through the getters.
     */
    public interface AttributesChangedListener {
        void onAttributesChanged();
    }

    /**
     * Receives the intent and request code passed to createResultActivity. The results come back
     * through onActivityResult, which dispatches on the same request codes.
     */
    public interface ResultActivityCreator {
        void createResultActivity(Intent intent, int requestCode);
    }

    /**
     * Live attribute objects shown as required. Template application mutates them or swaps them
     * for fresh copies, and the list is re-sorted by Attribute's natural order after each build or
     * template change.
     */
    private List<Attribute> requiredAttributes;
    /**
     * Same role as requiredAttributes, for displayed attributes that are not required.
     */
    private List<Attribute> optionalAttributes;
    private List<JobTemplate> jobTemplates;
    /**
     * One copy of each attribute as first received, hidden ones included. Template reverts restore
     * attributes from here, and the id and name lookups fall back to it. resetInitialData reads it
     * but never clears it.
     */
    private List<Attribute> initialAttributes;
    /**
     * Created lazily by the first addAttributesChangedListener call, so it stays null until then.
     */
    private List<AttributesChangedListener> attributesChangedListeners;
    /**
     * Keyed by attribute id, even where a parameter is called spinnerIndex. Some built-in fields
     * use negative ids: -1 holds the "when" choice, -4 is read as the start time, and -7 holds
     * both meeting invitees and the selection cleared by removeSelectedWorkers.
     */
    private HashMap<Integer, ResolvedAttribute> resolvedAttributes;
    /**
     * When this is non-null, location and place values are built as site values, whatever
     * targetAddress holds. Picking an address through onActivityResult sets it back to null.
     */
    private StratusLocation targetLocation;
    /**
     * Sites that a template's location can be matched against. It must be set through
     * initLocationData before a template with a required location attribute is applied, because
     * that loop iterates it directly.
     */
    private List<StratusLocation> locations;
    /**
     * Reverting a template needs the previous one's attribute list, so setSelectedJobTemplate
     * reads this field before replacing it.
     */
    private JobTemplate selectedJobTemplate;
    /**
     * Used for location values only when targetLocation is null.
     */
    private Address targetAddress;

    private ResultActivityCreator resultActivityCreator;
    private Context context;

    /**
     * The lists and the value map start empty. locations, jobTemplates, the listeners and both
     * creators stay null until their setters run.
     */
    public AttributeCollectionController(Context context) {
        this.context = context;
        requiredAttributes = new ArrayList<>();
        optionalAttributes = new ArrayList<>();
        initialAttributes = new ArrayList<>();
        resolvedAttributes = new HashMap<>();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Throws away the user's values and any template edits and rebuilds everything from
     * initialAttributes. Target location, target address, locations and listeners are kept.
     * buildAttributeData must have run at least once before, or the form comes back empty.
     */
    public void resetInitialData() {
        requiredAttributes = new ArrayList<>();
        optionalAttributes = new ArrayList<>();
        resolvedAttributes = new HashMap<>();

        // The live lists are built from copies, so template changes leave the stored originals
        // untouched. Every copy is already contained, so nothing is appended to initialAttributes.
        List<Attribute> initialCopies = new ArrayList<>();
        for (Attribute initialAttribute : initialAttributes) {
            initialCopies.add(initialAttribute.copy());
        }
        // The copies are passed in rather than the stored originals, so later template edits leave
        // the baseline untouched.
        buildAttributeData(initialCopies);
        // Has to run after the lists are rebuilt, because it only scans requiredAttributes.
        setDefaultDateRangeDates();
        // The previous template is reverted against the freshly built lists, then the "Custom"
        // template is applied, which ends with a listener notification.
        setSelectedJobTemplate(new JobTemplate(null, null, null, "Custom", null, null));
    }

    /**
     * Safe to call repeatedly. An attribute already present in either list, by equals, is skipped,
     * and initialAttributes only gains attributes it does not yet contain. A default is stored
     * only when hasDefault is true and the type produces a value, and both lists are re-sorted at
     * the end.
     */
    public void buildAttributeData(List<Attribute> attributes) {
        for (Attribute a : attributes) {

            // The stored copy is a separate object, so setChoiceList on the live attribute during
            // template application does not replace the baseline's list.
            if (!initialAttributes.contains(a)) {
                initialAttributes.add(a.copy());
            }

            if (!requiredAttributes.contains(a) && !optionalAttributes.contains(a)) {
                // position_job and skill choices are ordered by name, case-sensitively. The
                // shouldBeSorted sort further down can reorder the same list again, ignoring case,
                // by display text.
                if ((a.getName().equals("position_job") || a.getName().equals("skill")) && a.getChoiceList().size() > 0) {
                    Collections.sort(a.getChoiceList(), (o1, o2) -> o1.getName().compareTo(o2.getName()));
                }
                // call_off_worker always goes into the required list, whatever its display and
                // required flags, and gets no default value here.
                if (a.getName().equals("call_off_worker")) {
                    requiredAttributes.add(a);
                } else if (!a.getName().equals("staff_provider_list") && !a.getName().equals("escalation_list")) {
                    if (a.getTypeFlags().shouldDisplay()) {
                        if (a.isRequired()) {
                            requiredAttributes.add(a);
                            // createResolvedAttribute returns null for types outside its switch,
                            // such as "image". Those attributes are listed but start with no
                            // value.
                            if(a.hasDefault()){
                                ResolvedAttribute resolvedAttribute = createResolvedAttribute(a);
                                if(resolvedAttribute != null)
                                    putResolvedAttribute(a.getAttributeId(), resolvedAttribute);
                            }
                        } else {
                            optionalAttributes.add(a);
                            if(a.hasDefault()){
                                ResolvedAttribute resolvedAttribute = createResolvedAttribute(a);
                                if(resolvedAttribute != null)
                                    putResolvedAttribute(a.getAttributeId(), resolvedAttribute);
                            }
                        }
                    }else if(!a.getTypeFlags().shouldDisplay()){
                        if(a.hasDefault()){
                            ResolvedAttribute resolvedAttribute = createResolvedAttribute(a);
                            if(resolvedAttribute != null)
                                putResolvedAttribute(a.getAttributeId(), resolvedAttribute);
                        }
                    }

                    // This sort runs after the default was created. The default only depends on
                    // which choice is flagged selected, so the reordering does not change it.
                    if (a.shouldBeSorted()) {
                        Collections.sort(a.getChoiceList(), (t1, t2) ->
                                t1.getItemDisplay().compareToIgnoreCase(t2.getItemDisplay()));
                    }
                }
            }
        }
        // Attribute's compareTo sets the display order. Both lists are sorted, even when the loop
        // added nothing.
        Collections.sort(requiredAttributes);
        Collections.sort(optionalAttributes);
    }

    /**
     * Looks at required attributes only. start_date and end_date are set to midnight today in the
     * default time zone, and date_time gets whatever DateTimeResolvedAttribute's helper produces.
     * Each put of these names also clears the -7 entry.
     */
    public void setDefaultDateRangeDates() {
        for (Attribute attribute : requiredAttributes) {
            if (attribute.getName().equals("start_date")) {
                putResolvedAttribute(attribute.getAttributeId(), new DateTimeResolvedAttribute(attribute, DateTime.now().withTimeAtStartOfDay()));
            }
            if (attribute.getName().equals("end_date")) {
                putResolvedAttribute(attribute.getAttributeId(), new DateTimeResolvedAttribute(attribute, DateTime.now().withTimeAtStartOfDay()));
            }
            if(attribute.getName().equals("date_time")){
                ResolvedAttribute resolvedAttribute = createResolvedDateTime(attribute);
                putResolvedAttribute(attribute.getAttributeId(), resolvedAttribute);
            }
        }
    }

    /**
     * Resets only the first required date_time attribute, then stops.
     */
    public void setCurrentDateTime() {
        for (Attribute attribute : requiredAttributes) {
            if(attribute.getName().equals("date_time")){
                ResolvedAttribute resolvedAttribute = createResolvedDateTime(attribute);
                putResolvedAttribute(attribute.getAttributeId(), resolvedAttribute);
                break;
            }
        }
    }

    /**
     * Removes the value of the first required date_time attribute. The attribute itself stays
     * listed.
     */
    public void deleteCurrentDateTime() {
        for (Attribute attribute : requiredAttributes) {
            if(attribute.getName().equals("date_time")){
                removeResolvedAttribute(attribute);
                break;
            }
        }
    }

    /**
     * Replaces only the site list. Target location and address are left as they are.
     */
    public void initLocationData(List<StratusLocation> locations) {
        this.locations = locations;
    }

    /**
     * The site list is always replaced from the "locations" extra. target_location wins over
     * target_address when both are present, and the field that is not set keeps its earlier value,
     * so stale data is not cleared here.
     */
    public void initLocationData(Intent data) {
        locations = data.getParcelableExtra("locations");
        if(data.getExtras().containsKey("target_location")) {
            targetLocation = data.getParcelableExtra("target_location");
        }else if(data.getExtras().containsKey("target_address")){
            targetAddress = data.getParcelableExtra("target_address");
        }
    }

    public void setResultActivityCreator(ResultActivityCreator resultActivityCreator) {
        this.resultActivityCreator = resultActivityCreator;
    }

    /**
     * A listener already registered (by equals) is not added again, so it is never notified twice
     * per change.
     */
    public void addAttributesChangedListener(AttributesChangedListener listener) {
        if (attributesChangedListeners == null) {
            attributesChangedListeners = new ArrayList<>();
        }
        if (!attributesChangedListeners.contains(listener)) {
            attributesChangedListeners.add(listener);
        }
    }

    public void removeAttributesChangedListener(AttributesChangedListener listener) {
        if (attributesChangedListeners != null)
            attributesChangedListeners.remove(listener);
    }

    /**
     * Runs synchronously on the caller's thread, in registration order.
     */
    private void notifyAttributesChangedListeners() {
        if (attributesChangedListeners == null)
            return;
        for (AttributesChangedListener listener : attributesChangedListeners) {
            listener.onAttributesChanged();
        }
    }

    /**
     * Only stored for callers to read back. Nothing in this class uses the list itself.
     */
    public void setJobTemplates(List<JobTemplate> jobTemplates) {
        this.jobTemplates = jobTemplates;
    }

    public List<JobTemplate> getJobTemplates() {
        return jobTemplates;
    }

    /**
     * The outgoing template's attributes are captured before the field is overwritten;
     * setTemplateAttributes needs them to undo that template. The new template must be non-null,
     * because its attribute list is read right away.
     */
    public void setSelectedJobTemplate(JobTemplate selectedJobTemplate) {
        List<Attribute> previousTemplateAttributes = null;
        if(this.selectedJobTemplate != null){
            previousTemplateAttributes = this.selectedJobTemplate.getAttributes();
        }
        this.selectedJobTemplate = selectedJobTemplate;
        setTemplateAttributes(selectedJobTemplate, previousTemplateAttributes);

    }

    /**
     * Works in two phases: undo everything the previous template touched, then apply the new
     * template's values. Only after both does it re-sort the lists and notify listeners.
     * Attributes are matched by id, never by equals.
     */
    private void setTemplateAttributes(JobTemplate template, List<Attribute> previousTemplateAttributes) {
        // For a location attribute, undoing only removes its value. For any other type, the live
        // attribute is replaced by a fresh copy of its baseline, which discards the template's
        // choice list, and its value returns to the default or is removed.
        if (previousTemplateAttributes != null) {
            for (Attribute previousTemplateAttribute : previousTemplateAttributes) {
                for (Attribute requiredAttribute : requiredAttributes) {
                    if (previousTemplateAttribute.getAttributeId() == requiredAttribute.getAttributeId()) {
                        switch (requiredAttribute.getType()) {
                            case "location":
                                removeResolvedAttribute(requiredAttribute);
                                break;
                            default:
                                // restore the attribute as it was before any template was applied
                                for (Attribute attribute : initialAttributes) {
                                    if (requiredAttribute.getAttributeId() == attribute.getAttributeId()) {
                                        // The copy is appended at the end; the sort at the end of
                                        // the method restores the display order.
                                        requiredAttributes.remove(requiredAttribute);
                                        requiredAttributes.add(attribute.copy());
                                        if(attribute.hasDefault()){
                                            ResolvedAttribute resolvedAttribute = createResolvedAttribute(attribute);
                                            if(resolvedAttribute != null)
                                                putResolvedAttribute(requiredAttribute.getAttributeId(), resolvedAttribute);
                                        }else{
                                            // Removal reads only the id, so passing the baseline
                                            // copy clears the live attribute's value.
                                            removeResolvedAttribute(attribute);
                                        }
                                        break;
                                    }
                                }
                                break;
                        }
                        // Leaves the for-each loop right after the list was changed by remove and
                        // add. Continuing would let the iterator detect the change and throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // Undoes the previous template for the optional list the same way. An attribute
                // can match in both loops, and each list is handled on its own.
                for (Attribute optionalAttribute : optionalAttributes) {
                    if (previousTemplateAttribute.getAttributeId() == optionalAttribute.getAttributeId()) {
                        switch (optionalAttribute.getType()) {
                            case "location":
                                removeResolvedAttribute(optionalAttribute);
                                break;
                            default:
                                for (Attribute attribute : initialAttributes) {
                                    if (optionalAttribute.getAttributeId() == attribute.getAttributeId()) {
                                        optionalAttributes.remove(optionalAttribute);
                                        optionalAttributes.add(attribute.copy());
                                        if(attribute.hasDefault()){
                                            ResolvedAttribute resolvedAttribute = createResolvedAttribute(attribute);
                                            if(resolvedAttribute != null)
                                                putResolvedAttribute(optionalAttribute.getAttributeId(), resolvedAttribute);
                                        }else{
                                            removeResolvedAttribute(attribute);
                                        }
                                        break;
                                    }
                                }
                                break;
                        }
                        break;
                    }
                }
            }
        }
        // Applying reads the new template's attributes. A template with a null attribute list,
        // such as "Custom" when built with nulls, only undoes the old template.
        if (template.getAttributes() != null)
            for (Attribute templateAttribute : template.getAttributes()) {
                for (Attribute requiredAttribute : requiredAttributes) {
                    if (templateAttribute.getAttributeId() == requiredAttribute.getAttributeId()) {
                        ResolvedAttribute resolvedAttribute;
                        switch (requiredAttribute.getType()) {
                            case "location":
                                // The template's location is matched by id against locations, and
                                // the matching site becomes targetLocation. If none matches,
                                // targetLocation keeps its earlier value, and the stored value is
                                // then built from whichever target is current.
                                StratusLocation templateLocation = ((StratusLocation) templateAttribute.getValueLocation());
                                for (StratusLocation l : locations)
                                    if (l.getLocationId() == templateLocation.getLocationId()) {
                                        targetLocation = l;
                                        break;
                                    }
                                resolvedAttribute = createResolvedAttributeFromTemplate(requiredAttribute, templateAttribute);
                                if (resolvedAttribute != null)
                                    putResolvedAttribute(requiredAttribute.getAttributeId(), resolvedAttribute);
                                break;
                            default:
                                // The template's value list becomes the attribute's choice list.
                                // This mutates the live object, which is why the undo phase swaps
                                // in a fresh baseline copy instead of editing it back.
                                requiredAttribute.setChoiceList(templateAttribute.getValueList());
                                if (requiredAttribute.shouldBeSorted()) {
                                    Collections.sort(requiredAttribute.getChoiceList(), (t1, t2) ->
                                            t1.getItemDisplay().compareToIgnoreCase(t2.getItemDisplay()));
                                }
                                // A null result, for types createResolvedAttributeFromTemplate
                                // does not handle, leaves the previous value in place.
                                resolvedAttribute = createResolvedAttributeFromTemplate(requiredAttribute, templateAttribute);
                                if (resolvedAttribute != null)
                                    putResolvedAttribute(requiredAttribute.getAttributeId(), resolvedAttribute);
                                break;
                        }
                        break;
                    }
                }
                // Unlike the required loop, this one has no location case and does not stop at the
                // first match. Every optional attribute with a matching id gets the template's
                // choice list and value.
                for (Attribute optionalAttribute : optionalAttributes) {
                    if (templateAttribute.getAttributeId() == optionalAttribute.getAttributeId()) {
                        optionalAttribute.setChoiceList(templateAttribute.getValueList());
                        if (optionalAttribute.shouldBeSorted()) {
                            Collections.sort(optionalAttribute.getChoiceList(), (t1, t2) ->
                                    t1.getItemDisplay().compareToIgnoreCase(t2.getItemDisplay()));
                        }
                        ResolvedAttribute optionalResolvedAttribute = createResolvedAttributeFromTemplate(optionalAttribute, templateAttribute);
                        if (optionalResolvedAttribute != null)
                            putResolvedAttribute(optionalAttribute.getAttributeId(), optionalResolvedAttribute);
                    }
                }
            }
        // One final notification follows the per-value notifications sent by the puts and removes
        // above.
        Collections.sort(requiredAttributes);
        Collections.sort(optionalAttributes);
        notifyAttributesChangedListeners();
    }

    public JobTemplate getSelectedJobTemplate() {
        return selectedJobTemplate;
    }

    /**
     * resultActivityCreator must have been set through setResultActivityCreator; otherwise this
     * call fails on the null field.
     */
    @Override
    public void createResultActivity(Intent intent, int requestCode) {
        resultActivityCreator.createResultActivity(intent, requestCode);
    }

    /**
     * Returns null when the attribute id has no value.
     */
    @Override
    public ResolvedAttribute getResolvedAttribute(Integer spinnerIndex) {
        return resolvedAttributes.get(spinnerIndex);
    }

    /**
     * The entry is always replaced. Listeners are skipped only when both the old and the new data
     * are equal Strings: replacing text "abc" with "abc" sends no notification, while an equal
     * Integer or list still does. The new value and its attribute must be non-null.
     */
    @Override
    public void putResolvedAttribute(Integer spinnerIndex, ResolvedAttribute resolvedAttribute) {
        Boolean sameValue = false;
        if(resolvedAttributes.containsKey(spinnerIndex) && resolvedAttributes.get(spinnerIndex).getResolvedData() instanceof  String && resolvedAttributes.get(spinnerIndex).getResolvedData().equals(resolvedAttribute.getResolvedData())){
            sameValue = true;
        }
        resolvedAttributes.put(spinnerIndex, resolvedAttribute);
        String attributeName = resolvedAttribute.getAttribute().getName();
        if (attributeName != null) {
            // Names are compared ignoring case. Setting any of these five fields, even to an
            // unchanged value, also drops the -7 entry, and that removal sends its own
            // notification.
            if (attributeName.equalsIgnoreCase("location")
                    || attributeName.equalsIgnoreCase("date_time")
                    || attributeName.equalsIgnoreCase("start_date")
                    || attributeName.equalsIgnoreCase("end_date")
                    || attributeName.equalsIgnoreCase("days")) {
                removeSelectedWorkers();
            }
        }
        if(!sameValue){
            notifyAttributesChangedListeners();
        }
    }

    /**
     * Stores a batch of values from the advanced attributes screen. For image results, the
     * attribute is looked up by the id inside the image field. The map key is still the id carried
     * by the result.
     */
    private void addAdvancedResolvedDataResults(ArrayList<ResolvedDataResult> resolvedDataResults) {
        for(ResolvedDataResult resolvedDataResult: resolvedDataResults){
            ResolvedAttribute resolvedAttribute = null;
            if(resolvedDataResult.getResolvedData() instanceof ImageDynamicField){
                resolvedAttribute = createResolvedAttribute(getAttributeFromId(((ImageDynamicField)resolvedDataResult.getResolvedData()).getAttribute().getAttributeId()), resolvedDataResult.getResolvedData());
            }else{
                resolvedAttribute = createResolvedAttribute(getAttributeFromId(resolvedDataResult.getAttributeId()), resolvedDataResult.getResolvedData());
            }
            putResolvedAttribute(resolvedDataResult.getAttributeId(), resolvedAttribute);
        }
    }

    /**
     * Searches optional, then required, then baseline copies, and returns null if the id is
     * nowhere. Live objects win over baselines, so a caller gets the template-modified choice list
     * when one exists.
     */
    private Attribute getAttributeFromId(int attributeId){
        for (Attribute optionalAttribute : optionalAttributes){
            if(optionalAttribute.getAttributeId() == attributeId){
                return optionalAttribute;
            }
        }
        for (Attribute requiredAttribute : requiredAttributes){
            if(requiredAttribute.getAttributeId() == attributeId){
                return requiredAttribute;
            }
        }
        for(Attribute initialAttribute: initialAttributes){
            if(initialAttribute.getAttributeId() == attributeId){
                return initialAttribute;
            }
        }
        return null;
    }

    /**
     * Same search order as getAttributeFromId, with an exact, case-sensitive name match. Returns
     * null when no attribute has that name.
     */
    private Attribute getAttributeFromName(String name){

        for (Attribute optionalAttribute : optionalAttributes){
            if(optionalAttribute.getName().equals(name)){
                return optionalAttribute;
            }
        }
        for (Attribute requiredAttribute : requiredAttributes){
            if(requiredAttribute.getName().equals(name)){
                return requiredAttribute;
            }
        }
        for(Attribute initialAttribute: initialAttributes){
            if(initialAttribute.getName().equals(name)){
                return initialAttribute;
            }
        }
        return null;

    }
    
    /**
     * Only the displayed, non-required values are handed to AdvancedAttributesManager for
     * conversion.
     */
    public ArrayList<ResolvedDataResult> getOptionalResolvedData() {
        HashMap<Integer, ResolvedAttribute> optionalResolvedAttributes = getOptionalResolvedAttributes();
        return AdvancedAttributesManager.getResolvedDataResults(optionalResolvedAttributes);
    }

    /**
     * Anything other than -1, the value of Activity.RESULT_OK, is ignored. Code 1059 carries a
     * batch of values, 1049 carries invitees, and every other code first reads the "attribute_id"
     * extra. That id defaults to 0 when the extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode == 1059) {
                ArrayList<ResolvedDataResult> resolvedDataResults = data.getParcelableArrayListExtra("optional_resolved_attributes");
                addAdvancedResolvedDataResults(resolvedDataResults);
            } else if(requestCode == 1049){
                // An empty invitee list removes the -7 entry instead of storing an empty
                // selection.
                ArrayList meetingInvitees = data.getParcelableArrayListExtra("selected_users");
                Attribute inviteeAttribute = null;
                inviteeAttribute = getAttributeFromId(-7);
                if(meetingInvitees.isEmpty()){
                    removeResolvedAttribute(inviteeAttribute);
                }else {
                    ResolvedAttribute updatedAttribute = new MultiListResolvedAttribute(inviteeAttribute, meetingInvitees);
                    putResolvedAttribute(-7, updatedAttribute);
                }
            }
            else {
                // The id also serves as the map key for the value stored below.
                int spinnerIndex = data.getIntExtra("attribute_id", 0);
                Attribute attribute;
                // The attribute already attached to the current value is preferred. Otherwise the
                // lists are searched by id.
                if(resolvedAttributes.get(spinnerIndex) == null){
                    attribute = getAttributeFromId(spinnerIndex);
                }else {
                    attribute = resolvedAttributes.get(spinnerIndex).getAttribute();
                }
                if (requestCode == 1056) {
                    ListChoice selected = data.getParcelableExtra("list_choice");
                    ResolvedAttribute updatedAttribute = new SingleListResolvedAttribute(attribute, selected);
                    putResolvedAttribute(spinnerIndex, updatedAttribute);
                } else if (requestCode == 1060) {
                    // A null list leaves the current value untouched, while an empty list resets
                    // it.
                    ArrayList selected = data.getParcelableArrayListExtra("list_choice");
                    if (selected != null) {
                        // Resetting is layered: remove the value, store the attribute's default if
                        // it has one, then store the selected template's value for an attribute of
                        // the same name (ignoring case). Each later put overwrites the earlier
                        // one, so the template value wins when one matches.
                        if (selected.size() == 0) {
                            removeResolvedAttributeById(spinnerIndex);
                            if(attribute.hasDefault()){
                                ResolvedAttribute resolvedAttribute = createResolvedAttribute(attribute);
                                putResolvedAttribute(spinnerIndex, resolvedAttribute);
                            }
                            if (selectedJobTemplate != null && selectedJobTemplate.getAttributes() != null) {
                                for (Attribute a : selectedJobTemplate.getAttributes()) {
                                    if (a.getName().equalsIgnoreCase(attribute.getName())) {
                                        putResolvedAttribute(spinnerIndex, createResolvedAttributeFromTemplate(attribute, a));
                                    }
                                }
                            }
                        } else {
                            ResolvedAttribute updatedAttribute = new MultiListResolvedAttribute(attribute, selected);
                            putResolvedAttribute(spinnerIndex, updatedAttribute);
                        }
                    }
                } else if (requestCode == 1058) {
                    MeetingPlace selected = data.getParcelableExtra("list_choice");
                    ResolvedAttribute updatedAttribute = new MeetingPlaceResolvedAttribute(attribute, selected);
                    putResolvedAttribute(spinnerIndex, updatedAttribute);
                } else if (requestCode == 1057) {
                    SingleChoiceItem selected = data.getParcelableExtra("list_choice");
                    // Picking a site stores it and clears targetAddress. It also drops any place
                    // value, so a meeting place picked for the earlier location is not carried
                    // over.
                    if(selected instanceof StratusLocation) {
                        ResolvedAttribute updatedAttribute = new StratusLocationResolvedAttribute(attribute, (StratusLocation) selected);

                        putResolvedAttribute(spinnerIndex, updatedAttribute);
                        targetAddress = null;
                        setTargetLocation((StratusLocation) selected);
                        removePlaceResolvedAttribute();
                    }else if(selected instanceof AddressTargetLocation){
                        AddressTargetLocation addressTargetLocation = (AddressTargetLocation) selected;
                        targetAddress = addressTargetLocation.address;
                        ResolvedAttribute updatedAttribute = new AddressResolvedAttribute(attribute, targetAddress);
                        putResolvedAttribute(spinnerIndex, updatedAttribute);
                        setTargetLocation(null);
                        removePlaceResolvedAttribute();
                    }
                }
            }
        }
    }

    /**
     * Only the attribute's id is used. Listeners are notified even when no value was stored under
     * it.
     */
    @Override
    public void removeResolvedAttribute(Attribute attribute) {
        resolvedAttributes.remove(attribute.getAttributeId());
        notifyAttributesChangedListeners();
    }

    /**
     * Same as removeResolvedAttribute, but keyed by a raw id, which also reaches ids with no
     * attribute object at hand.
     */
    public void removeResolvedAttributeById(int resolvedAttributeId){
        resolvedAttributes.remove(resolvedAttributeId);
        notifyAttributesChangedListeners();
    }


    /**
     * Returns the id of the ListChoice stored under -1, or 0 when none is stored.
     * createServiceRequestSubmission branches on this result: 1, 2 and 3 take distinct paths.
     */
    public int getWhenAttribute() {
        if (resolvedAttributes.get(-1) != null) {
            ResolvedAttribute attribute = resolvedAttributes.get(-1);
            return attribute != null ? (((ListChoice) attribute.getResolvedData()).getId()) : 0;
        }else {
            return 0;
        }
    }

    /**
     * Stores ListChoice(whenType, label, selected) under -1 when that attribute exists. For
     * example, setWhenAttribute(3) stores id 3 labelled "Jobs", so getWhenAttribute returns 3.
     * Either way it then switches to the "Custom" template and clears the -7 entry.
     */
    public void setWhenAttribute(int whenType) {
        String name;
        switch (whenType) {
            case 1:
                name = "Scheduled";
                break;
            case 2:
                name = "Now";
                break;
            default:
                name = "Jobs";
                break;
        }
        Attribute attribute = getAttributeFromId(-1);
        ListChoice selected = new ListChoice(whenType, name, true);
        if(attribute!=null){
            ResolvedAttribute updatedAttribute = new SingleListResolvedAttribute(attribute, selected);
            putResolvedAttribute(attribute.getAttributeId(), updatedAttribute);
        }
        JobTemplate template = new JobTemplate(null,null,null,"Custom",null,null);
        setSelectedJobTemplate(template);
        removeSelectedWorkers();
    }

    /**
     * Only the first attribute named "place" has its value removed. The required list is searched
     * before the optional one.
     */
    private void removePlaceResolvedAttribute() {
        for(Attribute a : requiredAttributes){
            if (a.getName().equals("place")) {
                removeResolvedAttribute(a);
                return;
            }
        }

        for(Attribute a : optionalAttributes){
            if (a.getName().equals("place")) {
                removeResolvedAttribute(a);
                return;
            }
        }

    }

    /**
     * Keys the value by its own attribute's id. Unlike onActivityResult, no separate index is
     * involved.
     */
    public void addResolvedAttribute(ResolvedAttribute resolvedAttribute) {
        putResolvedAttribute(resolvedAttribute.getAttribute().getAttributeId(), resolvedAttribute);
    }

    /**
     * Returns the map itself. Changes made through it bypass putResolvedAttribute, so listeners
     * are not notified and -7 is not cleared.
     */
    public HashMap<Integer, ResolvedAttribute> getResolvedAttributes() {
        return resolvedAttributes;
    }

    public StratusLocation getTargetLocation() {
        return targetLocation;
    }

    public Address getTargetAddress(){ return targetAddress; }

    public List<StratusLocation> getLocations() {
        return locations;
    }

    public void setTargetLocation(StratusLocation location) {
        this.targetLocation = location;
    }

    /**
     * Reflects only whether targetLocation is set. targetAddress is not consulted.
     */
    public boolean locationIsStratusLocation(){
        if (targetLocation != null) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * The live list: callers see later sorting and copy swaps.
     */
    public List<Attribute> getRequiredAttributes() {
        return requiredAttributes;
    }

    public List<Attribute> getOptionalAttributes() {
        return optionalAttributes;
    }

    /**
     * Builds a new map of values whose attribute is displayed and not required. Each entry is
     * keyed by the value's own attribute id rather than the original key. Hidden defaults and
     * required values are left out.
     */
    public HashMap<Integer, ResolvedAttribute> getOptionalResolvedAttributes() {
        HashMap<Integer, ResolvedAttribute> optionalResolvedAttributes = new HashMap<Integer, ResolvedAttribute>();
        Set<Integer> keys = resolvedAttributes.keySet();
        for (Integer key : keys) {
            ResolvedAttribute resolvedAttribute = resolvedAttributes.get(key);
            if (!resolvedAttribute.getAttribute().isRequired() && resolvedAttribute.getAttribute().getTypeFlags().shouldDisplay()) {
                optionalResolvedAttributes.put(resolvedAttribute.getAttribute().getAttributeId(), resolvedAttribute);
            }
        }
        return optionalResolvedAttributes;
    }

    /**
     * Assumes a value named date_time (ignoring case) exists and holds a Calendar. With no such
     * value the lookup returns null and this call throws.
     */
    public long getScheduledTime() {
        Calendar calendar = (Calendar) findSpecificResolvedAttribute("date_time").getResolvedData();
        return calendar.getTimeInMillis();
    }

    /**
     * Assumes a key_attribute value exists and holds a ListChoice.
     */
    public ListChoice getLanguage() {
        ListChoice language = (ListChoice) findSpecificResolvedAttribute("key_attribute").getResolvedData();
        return language;
    }

    public Object getLocation() {
        ResolvedAttribute resolvedAttribute = findSpecificResolvedAttribute("location");
        return resolvedAttribute.getResolvedData();
    }

    /**
     * HashMap iteration order is unspecified, so if two values share a name (ignoring case),
     * either one may be returned. Returns null when none matches.
     */
    private ResolvedAttribute findSpecificResolvedAttribute(String attributeName) {
        for (ResolvedAttribute resolvedAttribute : resolvedAttributes.values()) {
            if (resolvedAttribute.getAttribute().getName().equalsIgnoreCase(attributeName))
                return resolvedAttribute;
        }
        return null;
    }

    /**
     * An Address value gives an address target. Otherwise the location value must be a site, and a
     * "place" value must exist. Its data is passed along only if it is a MeetingPlace, otherwise
     * null.
     */
    public TargetLocation createResolvedTargetLocation() {
        ResolvedAttribute locationAttribute = findSpecificResolvedAttribute("Location");
        TargetLocation targetLocation;
        if(locationAttribute.getResolvedData() instanceof Address) {
            targetLocation = new AddressTargetLocation((Address) locationAttribute.getResolvedData());
        }else {
                ResolvedAttribute place = findSpecificResolvedAttribute("Place");
                ResolvedAttribute location = findSpecificResolvedAttribute("Location");
                MeetingPlace meetingPlace = (place.getResolvedData() instanceof MeetingPlace)?(MeetingPlace) place.getResolvedData():null;
                targetLocation = new StratusTargetLocation((StratusLocation) location.getResolvedData(), meetingPlace);
        }
        return targetLocation;

    }

    /**
     * Builds a value for a live attribute from a template attribute, choosing by the live
     * attribute's type. Types not listed return null, and callers skip those. Location, place and
     * time ignore the template's data and use the current target or the date-time helper instead.
     */
    private ResolvedAttribute createResolvedAttributeFromTemplate(Attribute attribute, Attribute templateAttribute) {
        ResolvedAttribute resolvedAttribute = null;
        switch (attribute.getType()) {
            case "when":
            // Takes the first choice flagged selected in the template's list. It stores a null
            // choice when none is flagged or the list is null.
            case "single_list":
                ListChoice selected = null;
                if (templateAttribute.getValueList() != null) {
                    for (ListChoice choice : templateAttribute.getValueList()) {
                        if (choice.isSelected()) {
                            selected = choice;
                            break;
                        }
                    }
                }
                resolvedAttribute = new SingleListResolvedAttribute(attribute, selected);
                break;

            case "multi_list":
                // The cast through List<?> passes the value list as ArrayList<ListChoice>. At run
                // time it succeeds only when that list really is an ArrayList.
                resolvedAttribute = new MultiListResolvedAttribute(attribute, (ArrayList<ListChoice>) (List<?>) templateAttribute.getValueList());
                break;
            case "text":
                resolvedAttribute = new TextResolvedAttribute(attribute, templateAttribute.getValueText());
                break;
            case "flag":
                resolvedAttribute = new FlagResolvedAttribute(attribute, templateAttribute.getValueFlag());
                break;
            case "location":
                if(locationIsStratusLocation())
                    resolvedAttribute = new StratusLocationResolvedAttribute(attribute, getTargetLocation());
                else
                    resolvedAttribute = new AddressResolvedAttribute(attribute, getTargetAddress());
                break;
            case "date_time":
                resolvedAttribute = new DateTimeResolvedAttribute(attribute, templateAttribute.getValueText());
                break;
            case "count":
                resolvedAttribute = new CountResolvedAttribute(attribute, templateAttribute.getValueCount());
                break;
            case "decimal":
                resolvedAttribute = new DecimalResolvedAttribute(attribute, templateAttribute.getValueDecimal());
                break;
            // A new placeholder meeting place is created on each call. It is named "Choose" when a
            // site is targeted and "NA" when only an address is, so nothing real is selected yet.
            case "place":
                if(locationIsStratusLocation()){
                    MeetingPlace defaultWithChoose = new MeetingPlace();
                    defaultWithChoose.setName("Choose");
                    resolvedAttribute = new MeetingPlaceResolvedAttribute(attribute, defaultWithChoose);
                }
                else{
                    MeetingPlace defaultWithChoose = new MeetingPlace();
                    defaultWithChoose.setName("NA");
                    resolvedAttribute = new MeetingPlaceResolvedAttribute(attribute, defaultWithChoose);
                }
                break;
            case "time":
                resolvedAttribute = DateTimeResolvedAttribute.getDateTimeResolvedAttribute(attribute);
                break;
        }
        return resolvedAttribute;
    }

    /**
     * Mirrors the template version but reads the attribute's own defaults. Null is returned for
     * types outside the switch, such as "image".
     */
    private ResolvedAttribute createResolvedAttribute(Attribute attribute) {
        ResolvedAttribute resolvedAttribute = null;
        switch (attribute.getType()) {
            case "when":
            case "single_list":
                ListChoice selected = null;
                if (attribute.getChoiceList() != null) {
                    for (ListChoice choice : attribute.getChoiceList()) {
                        if (choice.isSelected()) {
                            selected = choice;
                            break;
                        }
                    }
                }
                resolvedAttribute = new SingleListResolvedAttribute(attribute, selected);
                break;

            case "multi_list":
                // The whole choice list becomes the default, not only the choices flagged
                // selected.
                resolvedAttribute = new MultiListResolvedAttribute(attribute, (ArrayList<ListChoice>) (List<?>) attribute.getChoiceList());
                break;
            case "text":
                resolvedAttribute = new TextResolvedAttribute(attribute, attribute.getDefaultText());
                break;
            case "flag":
                resolvedAttribute = new FlagResolvedAttribute(attribute, attribute.getDefaultFlag());
                break;
            case "location":
                if(locationIsStratusLocation())
                    resolvedAttribute = new StratusLocationResolvedAttribute(attribute, getTargetLocation());
                else
                    resolvedAttribute = new AddressResolvedAttribute(attribute, getTargetAddress());
                break;

            case "date_time":
                resolvedAttribute = new DateTimeResolvedAttribute(attribute, attribute.getDefaultText());
                break;
            case "time":
                resolvedAttribute = DateTimeResolvedAttribute.getDateTimeResolvedAttribute(attribute);
                break;
            case "count":
                resolvedAttribute = new CountResolvedAttribute(attribute, attribute.getDefaultCount());
                break;
            case "decimal":
                resolvedAttribute = new DecimalResolvedAttribute(attribute, attribute.getDefaultDecimal());
                break;

            case "place":
                if(locationIsStratusLocation()){
                    MeetingPlace defaultWithChoose = new MeetingPlace();
                    defaultWithChoose.setName("Choose");
                    resolvedAttribute = new MeetingPlaceResolvedAttribute(attribute, defaultWithChoose);
                }
                else{
                    MeetingPlace defaultWithChoose = new MeetingPlace();
                    defaultWithChoose.setName("NA");
                    resolvedAttribute = new MeetingPlaceResolvedAttribute(attribute, defaultWithChoose);
                }
                break;
        }
        return resolvedAttribute;
    }

    /**
     * Delegates so that setDefaultDateRangeDates and setCurrentDateTime build date_time values the
     * same way as the "time" type.
     */
    public ResolvedAttribute createResolvedDateTime(Attribute attribute){
        return DateTimeResolvedAttribute.getDateTimeResolvedAttribute(attribute);
    }

    /**
     * Wraps data that a picker screen has already produced. The data's runtime type must match the
     * cast for the attribute's type. when, location, date_time and time return null here.
     */
    static public ResolvedAttribute createResolvedAttribute(Attribute attribute, Object resolvedData) {
        ResolvedAttribute resolvedAttribute = null;
        switch (attribute.getType()) {
            case "single_list":
                resolvedAttribute = new SingleListResolvedAttribute(attribute, (ListChoice) resolvedData);
                break;
            case "multi_list":
                resolvedAttribute = new MultiListResolvedAttribute(attribute, (ArrayList<ListChoice>) resolvedData);
                break;
            case "text":
                resolvedAttribute = new TextResolvedAttribute(attribute, (String) resolvedData);
                break;
            case "flag":
                resolvedAttribute = new FlagResolvedAttribute(attribute, (Boolean) resolvedData);
                break;
            case "decimal":
                resolvedAttribute = new DecimalResolvedAttribute(attribute, (Double) resolvedData);
                break;
            case "count":
                resolvedAttribute = new CountResolvedAttribute(attribute, (Integer) resolvedData);
                break;
            case "place":
                resolvedAttribute = new MeetingPlaceResolvedAttribute(attribute, (MeetingPlace) resolvedData);
                break;
            case "image":
                resolvedAttribute = new ImageResolvedAttribute(attribute, (ImageDynamicField) resolvedData);
                break;
            default:
                break;
        }
        return resolvedAttribute;
    }

    /**
     * Turns every stored value into the submission, with the "when" choice (getWhenAttribute)
     * deciding where date and worker fields go. selectedJobTemplate must be set, which
     * resetInitialData and setWhenAttribute both ensure. Iteration follows the HashMap, so values
     * are added in no fixed order.
     */
    public ServiceRequestSubmission createServiceRequestSubmission() {
        ServiceRequestSubmission serviceRequestSubmission = new ServiceRequestSubmission();
        int whenSelection = getWhenAttribute();
        if (selectedJobTemplate.getJobId() != null)
            serviceRequestSubmission.setJobId(selectedJobTemplate.getJobId());
        for (ResolvedAttribute a : resolvedAttributes.values()) {
            switch (a.getAttribute().getName()) {
                // Never sent by itself. The start time is only read through the -4 lookup in the
                // start_date and end_date cases.
                case "start_time":
                    continue;
                case "start_date":
                    // The combined value starts from the current moment, so its seconds and
                    // milliseconds are those of the call. For example, a -4 time of 09:30 and a
                    // start_date day D give D at 09:30. A value under -4 must exist when the
                    // choice is 3.
                    if (whenSelection == 3) {
                        //collect start time and start date then put them into a date time
                        ResolvedAttribute startTimeResolvedAttribute = resolvedAttributes.get(-4);
                        Calendar startTimeResolvedData = (Calendar) startTimeResolvedAttribute.getResolvedData();
                        Calendar startDateResolvedData = (Calendar) a.getResolvedData();
                        Calendar newDateTime = Calendar.getInstance();
                        newDateTime.set(Calendar.HOUR_OF_DAY, startTimeResolvedData.get(Calendar.HOUR_OF_DAY));
                        newDateTime.set(Calendar.MINUTE, startTimeResolvedData.get(Calendar.MINUTE));
                        newDateTime.set(Calendar.YEAR, startDateResolvedData.get(Calendar.YEAR));
                        newDateTime.set(Calendar.MONTH, startDateResolvedData.get(Calendar.MONTH));
                        newDateTime.set(Calendar.DAY_OF_MONTH, startDateResolvedData.get(Calendar.DAY_OF_MONTH));
                        Attribute combinedAttribute = getAttributeFromName("date_time");
                        DateTimeResolvedAttribute newAttribute = new DateTimeResolvedAttribute(combinedAttribute, newDateTime);
                        JsonObject newAttributeJsonValue = newAttribute.getAttributeJsonValue();
                        if (newAttributeJsonValue != null) {
                            serviceRequestSubmission.addResolvedAttribute(newAttributeJsonValue);
                        }
                    }
                    continue;
                // The end date takes its time from the same -4 start time. It is formatted after
                // converting to UTC, so the day can change: 01:00 local at UTC+2 is 23:00 UTC and
                // yields the previous day.
                case "end_date":
                    if (whenSelection == 3) {
                        ResolvedAttribute endTimeResolvedAttribute = (ResolvedAttribute) resolvedAttributes.get(-4);
                        //combine the start time with the end date
                        Calendar endDateResolvedData = (Calendar) a.getResolvedData();
                        Calendar endTimeResolvedData = (Calendar) endTimeResolvedAttribute.getResolvedData();
                        Calendar newEndDateTime = Calendar.getInstance();
                        newEndDateTime.set(Calendar.HOUR_OF_DAY, endTimeResolvedData.get(Calendar.HOUR_OF_DAY));
                        newEndDateTime.set(Calendar.MINUTE, endTimeResolvedData.get(Calendar.MINUTE));
                        newEndDateTime.set(Calendar.YEAR, endDateResolvedData.get(Calendar.YEAR));
                        newEndDateTime.set(Calendar.MONTH, endDateResolvedData.get(Calendar.MONTH));
                        newEndDateTime.set(Calendar.DAY_OF_MONTH, endDateResolvedData.get(Calendar.DAY_OF_MONTH));
                        serviceRequestSubmission.setEndDate(new LocalDateTime(newEndDateTime).toDateTime().withZone(DateTimeZone.UTC).toString("yyyyMMdd"));
                    }
                    continue;
                // Sends only the ids of the chosen days, in the order the stored list gives them.
                case "days":
                    if (whenSelection == 3) {
                        List<ListChoice> daySelections = (List<ListChoice>) a.getResolvedData();
                        List<Integer> serializedSelections = new ArrayList<>();
                        for (ListChoice choice : daySelections) {
                            serializedSelections.add(choice.getId());
                        }
                        serviceRequestSubmission.setDayList(serializedSelections);
                    }
                    continue;
                // 1 and 2 become the request type directly. 3 becomes type 1 plus the bundled
                // flag, and any other value sets neither.
                case "when":
                    switch (whenSelection) {
                        case 1:
                            serviceRequestSubmission.setType(1);
                            break;
                        case 2:
                            serviceRequestSubmission.setType(2);
                            break;
                        case 3:
                            serviceRequestSubmission.setBundled(true);
                            serviceRequestSubmission.setType(1);
                            break;
                    }
                    continue;
                // With choice 3 this value is replaced by the combined start above. Otherwise it
                // is sent as is, and its UTC day becomes the end date, but only when its JSON is
                // non-null.
                case "date_time":
                    if (whenSelection != 3) {
                        JsonObject newAttributeJsonValue = (a).getAttributeJsonValue();
                        if (newAttributeJsonValue != null) {
                            serviceRequestSubmission.addResolvedAttribute(newAttributeJsonValue);
                            serviceRequestSubmission.setEndDate(new LocalDateTime(a.getResolvedData()).toDateTime().withZone(DateTimeZone.UTC).toString("yyyyMMdd"));
                        }
                    }
                    continue;
                // Sent only for choice 2 and dropped otherwise.
                case "max_eta":
                    if (whenSelection == 2) {
                        serviceRequestSubmission.addResolvedAttribute((a).getAttributeJsonValue());
                    }
                    continue;
                case "select_workers":
                    if (whenSelection == 3) {
                        // For choice 3, only the ids of the chosen workers are sent, as the
                        // provider list.
                        List<ListChoice> workers = (List<ListChoice>) a.getResolvedData();
                        List<Integer> selectedWorkers = new ArrayList<Integer>();
                        for (ListChoice l : workers) {
                            selectedWorkers.add(l.getId());
                        }
                        serviceRequestSubmission.setProviderList(selectedWorkers);
                    }
                    continue;
                case "number_of_workers":
                    if (whenSelection == 3) {
                        serviceRequestSubmission.setWorkerCount((Integer) a.getResolvedData());
                    }
                    continue;
                // Every other value, hidden defaults included, goes in as its JSON form. A null
                // JSON is skipped.
                default:
                    JsonObject newAttributeJsonValue = (a).getAttributeJsonValue();
                    if (newAttributeJsonValue != null) {
                        serviceRequestSubmission.addResolvedAttribute(newAttributeJsonValue);
                    }
                    continue;
            }
        }
        return serviceRequestSubmission;
    }

    /**
     * removeResolvedAttribute only reads the id, so a throwaway Attribute carrying -7 is enough.
     * This is the same key onActivityResult uses for invitees, so those are cleared too, and
     * listeners are notified.
     */
    private void removeSelectedWorkers(){
        Attribute attribute = new Attribute();
        attribute.setAttributeId(-7);
        removeResolvedAttribute(attribute);
    }


}
