/*
 * Wraps a list of Attribute objects so it can pass between Android components as a Parcelable, and
 * offers lookups over that one list. Most lookups either filter by realm, one of the numeric
 * REALM_ codes, into a fresh list, or search by name or id. A name or id search that finds nothing
 * returns a new empty Attribute instead of null.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActionAttributes implements Parcelable {

    /**
     * Realm codes carried by each Attribute, which filterActionAttributes matches exactly; the
     * numbering skips 9 to 11.
     */
    public static final int REALM_SERVICE_PROVIDER_REG = 1;
    public static final int REALM_REQUESTER_REG = 2;
    public static final int REALM_SERVICE_REQUEST = 3;
    public static final int REALM_ACCEPT_SERVICE_REQUESTER = 4;
    public static final int REALM_DECLINE_SERVICE_REQUEST = 5;
    public static final int REALM_REJECT_SERVICE_REQUEST = 6;
    public static final int REALM_REQUESTER_REVIEW_PROVIDER = 7;
    public static final int REALM_PROVIDER_REVIEW_REQUESTER = 8;
    public static final int REALM_REQUESTER_CANCEL_REASON = 12;
    public static final int REALM_PROVIDER_CANCEL_REASON = 13;
    public static final int ATTRIBUTE_ADDRESS = 5;

    private List<Attribute> actionAttributes;

    public ActionAttributes() {
    }

    public ActionAttributes(List<Attribute> actionAttributes) {
        this.actionAttributes = actionAttributes;
    }

    protected ActionAttributes(Parcel in) {
        // Reads the list in the same typed form that writeToParcel writes; a list written as null
        // comes back as null.
        this.actionAttributes = in.createTypedArrayList(Attribute.CREATOR);
    }

    public static final Creator<ActionAttributes> CREATOR = new Creator<ActionAttributes>() {
        @Override
        public ActionAttributes createFromParcel(Parcel in) {
            return new ActionAttributes(in);
        }

        @Override
        public ActionAttributes[] newArray(int size) {
            return new ActionAttributes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list as a length followed by typed entries, the layout the Parcel constructor
        // reads back.
        dest.writeTypedList(this.actionAttributes);
    }

    public List<Attribute> getAcceptJobAttributes() {
        return filterActionAttributes(REALM_ACCEPT_SERVICE_REQUESTER);
    }

    public List<Attribute> getAllAttributes() {
        // Returns the backing list itself, so any change a caller makes to it shows up in every
        // later lookup.
        return actionAttributes;
    }

    /**
     * Keeps matching attributes in their original order in a new list. For example, attributes
     * with realms 3, 7, 3 filtered by 3 give the first and the third.
     */
    private List<Attribute> filterActionAttributes(int realm) {
        List<Attribute> attributes = new ArrayList<>();
        for (Attribute attribute : this.actionAttributes) {
            if (attribute.getRealm() == realm) {
                attributes.add(attribute);
            }
        }

        return attributes;
    }

    public Attribute getTimeWorkedAttribute() {
        // Scans the whole list with no early exit, so if several names match service_total_time
        // (case ignored), the last one wins. With no match, the new empty Attribute is returned.
        Attribute timeAttribute = new Attribute();
        for (Attribute attribute : this.actionAttributes) {
            if (attribute.getName().equalsIgnoreCase("service_total_time")) {
                timeAttribute = attribute;
            }
        }
        return timeAttribute;
    }

    public Attribute getSkillAttribute() {
        // Unlike the time lookup, this returns the first attribute named skill, with case ignored.
        for (Attribute attribute : this.actionAttributes) {
            if (attribute.getName().equalsIgnoreCase("skill")) {
                return attribute;
            }
        }

        Attribute emtpyAttribute = new Attribute();
        return emtpyAttribute;
    }

    /**
     * Matches by attribute id and returns the first hit, or a new empty Attribute if none matches.
     */
    public Attribute getAttributeById(int id) {
        for (Attribute attribute : this.actionAttributes) {
            if (attribute.getAttributeId() == id) {
                return attribute;
            }
        }

        Attribute emptyAttribute = new Attribute();
        return emptyAttribute;
    }

    public List<Attribute> getProviderReviewAttributes() {
        return filterActionAttributes(REALM_PROVIDER_REVIEW_REQUESTER);
    }

    public List<Attribute> getRequesterReviewAttributes() {
        return filterActionAttributes(REALM_REQUESTER_REVIEW_PROVIDER);
    }

    public List<Attribute> getServiceRequestAttributes() {
        // The filter returns a copy, so the removals below leave the backing list untouched.
        List<Attribute> attributes = filterActionAttributes(REALM_SERVICE_REQUEST);
        // Iterate backwards so removals don't shift unvisited items
        for (int i = attributes.size() - 1; i >= 0; i--) {
            // These name checks are case-sensitive, unlike getSkillAttribute: an attribute named
            // Skill stays in the result, while one named skill is removed.
            if (attributes.get(i).getName().equals("repeat_session"))
                attributes.remove(i);
            else if (attributes.get(i).getName().equals("call_off"))
                attributes.remove(i);
            else if (attributes.get(i).getName().equals("skill"))
                attributes.remove(i);
        }
        return attributes;
    }

    public List<Attribute> getDeclineReasonAttribute() {
        return filterActionAttributes(REALM_DECLINE_SERVICE_REQUEST);
    }

}
