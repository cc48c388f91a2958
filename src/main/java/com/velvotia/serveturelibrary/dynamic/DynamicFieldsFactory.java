/*
 * Turns server-described attributes into DynamicField objects. Each public method takes one source
 * shape (registration info, profile info or action attributes). It maps each entry's type string
 * to a field subclass, seeds the field's value from that entry, and copies shared metadata through
 * a matching private add...ToDynamicField helper. Names in the private name arrays are left out.
 * Registration and review results are sorted by order, while profile and service-request results
 * keep input order; registration info recurses through child attributes, so nested children are
 * built and sorted the same way.
 */
package com.velvotia.serveturelibrary.dynamic;

import com.google.gson.JsonNull;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every member is static and each call builds a new list, so no state is kept between calls.
 */
public class DynamicFieldsFactory {

    // Internal codes for the field types that get a dynamic field
    private static final int TEXT_TYPE = 0;
    /**
     * createFromRegInfo, both profile methods and createFromActionAttributesForRequesterReview map
     * the type string to one of these codes. Any other string becomes -1, which no case of the
     * second switch matches, so that entry yields no field.
     */
    private static final int SINGLE_LIST_TYPE = 2;
    private static final int MULTI_LIST_TYPE = 3;
    private static final int IMAGE_TYPE = 6;
    private static final int COUNT_TYPE = 8;
    private static final int DECIMAL_TYPE = 9;

    /**
     * Names skipped by createFromRegInfo; the match is exact and case-sensitive. It holds the same
     * names in the same order as NON_DYNAMIC_PROFILE_NAMES, but the two arrays are separate, so an
     * edit to one does not reach the other.
     */
    private final static String[] NON_DYNAMIC_NAMES =
            {"profile_picture", "city", "username", "first_name", "last_name",
                    "gender", "mobile_phone", "email_address", "pref_contact",
                    "business_name", "address_line_1", "address_line_2", "state",
                    "zip_code", "dd_acct_type", "dd_acct_number", "dd_route_number", "country"};

    /**
     * Names skipped by createFromProfileInfo only; createFromProfileInfoForWelcomeScreen applies
     * no name filter, so these names do produce fields there.
     */
    private final static String[] NON_DYNAMIC_PROFILE_NAMES =
            {"profile_picture", "city", "username", "first_name", "last_name",
                    "gender", "mobile_phone", "email_address",
                    "pref_contact", "business_name", "address_line_1", "address_line_2", "state",
                    "zip_code", "dd_acct_type", "dd_acct_number", "dd_route_number", "country"};

    /**
     * Names skipped by createFromActionAttributesForServiceRequest. service_total_time is listed
     * here yet still yields a count field, because that method builds it before this skip check
     * runs.
     */
    private final static String[] REQUESTER_JOB_DETAILS_NON_DYNAMIC_NAMES =
            {"service_total_time", "from_language", "max_eta",
                    "location", "on_demand_wait_time", "key_attribute", "duration"};

    /**
     * Names skipped by createFromActionAttributesForRequesterReview.
     */
    private final static String[] PROVIDER_REVIEW_NON_DYNAMIC_NAMES =
            {"service_issues"};

    /**
     * Builds one field for each registration entry whose name is not in NON_DYNAMIC_NAMES and
     * whose type is one of the six known strings, then sorts the fields by order. A null or empty
     * list gives an empty list. Each entry's type must be non-null, because a string switch on
     * null throws NullPointerException. Child attributes are handled by recursion through
     * addRegInfoToDynamicField.
     */
    public static List<DynamicField> createFromRegInfo(List<RegistrationInfo> registrationInfo) {

        List<DynamicField> dynamicFields = new ArrayList<>();

        if (registrationInfo != null && !registrationInfo.isEmpty()) {
            for (RegistrationInfo rInfo : registrationInfo) {
                // The array is wrapped again on each pass; contains uses equals, so a null name is
                // simply not matched and the entry goes on to the type switch.
                if (Arrays.asList(NON_DYNAMIC_NAMES).contains(rInfo.getName())) continue;

                int type;
                switch (rInfo.getType()) {
                    case "text":
                        type = TEXT_TYPE;
                        break;
                    case "image":
                        type = IMAGE_TYPE;
                        break;
                    case "single_list":
                        type = SINGLE_LIST_TYPE;
                        break;
                    case "multi_list":
                        type = MULTI_LIST_TYPE;
                        break;
                    case "count":
                        type = COUNT_TYPE;
                        break;
                    case "decimal":
                        type = DECIMAL_TYPE;
                        break;
                    default:
                        type = -1;
                        break;
                }

                DynamicField field;

                // Only the matched cases assign and add a field; type -1 leaves the switch with
                // nothing added.
                switch (type) {
                    case TEXT_TYPE:
                        // The text field starts with the entry's default text and takes its
                        // read-only flag from the entry; this is the only type in this method that
                        // sets read-only.
                        field = new TextDynamicField(rInfo.getDefaultText());
                        ((TextDynamicField) field).setReadOnly(rInfo.isReadOnly());
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                    case IMAGE_TYPE:
                        // Image fields get a new Attribute carrying the entry's id, instance count
                        // and name, and null as the first constructor argument.
                        Attribute attribute = new Attribute();
                        attribute.setAttributeId(rInfo.getAttributeId());
                        attribute.setInstanceCount(rInfo.getInstanceCount());
                        attribute.setName(rInfo.getName());
                        field = new ImageDynamicField(null, attribute);
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                    case SINGLE_LIST_TYPE:
                        field = new SingleListDynamicField(rInfo.getChoiceList());
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                    case MULTI_LIST_TYPE:
                        field = new MultiListDynamicField(rInfo.getChoiceList());
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                    case COUNT_TYPE:
                        field = new CountDynamicField(rInfo.getDefaultCount());
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                    case DECIMAL_TYPE:
                        // Decimal fields are built empty here; their min, max and increment are
                        // filled in by addRegInfoToDynamicField.
                        field = new DecimalDynamicField();
                        addRegInfoToDynamicField(rInfo, field);
                        dynamicFields.add(field);
                        break;
                }
            }
        }

        // Collections.sort is stable, so entries with equal order keep their input order. For
        // orders 3, 1, 3 the result is 1, then the two 3s in the order they arrived.
        sortDynamicFields(dynamicFields);
        return dynamicFields;
    }

    /**
     * Copies the metadata every field shares, including required, then adds children and decimal
     * bounds. It runs after each field is constructed, so these values are set on top of what the
     * constructor seeded.
     */
    private static void addRegInfoToDynamicField(RegistrationInfo registrationInfo, DynamicField dynamicField) {

        dynamicField.setAttributeId(registrationInfo.getAttributeId());
        dynamicField.setDisplayName(registrationInfo.getDisplayName());
        dynamicField.setDisplay(registrationInfo.isDisplay());
        dynamicField.setName(registrationInfo.getName());
        dynamicField.setOrder(registrationInfo.getOrder());
        dynamicField.setType(registrationInfo.getType());
        dynamicField.setWidgetType(registrationInfo.getWidgetType());
        dynamicField.setMaxLength(registrationInfo.getMaxLength());
        dynamicField.setRequired(registrationInfo.isRequired());

        // Children go through createFromRegInfo again, so they are filtered, typed and sorted by
        // the same rules, and each nesting level recurses once more. A null child list leaves
        // childAttribs unset, while an empty one sets an empty list.
        if (registrationInfo.getChildAttribs() != null) {
            List<DynamicField> children = createFromRegInfo(registrationInfo.getChildAttribs());
            dynamicField.setChildAttribs(children);
        }


        // Decimal fields also take their range and step; the step comes from getIncreaseAmount.
        if (dynamicField instanceof DecimalDynamicField) {
            ((DecimalDynamicField) dynamicField).setMaxAmount(registrationInfo.getMaxAmount());
            ((DecimalDynamicField) dynamicField).setMinAmount(registrationInfo.getMinAmount());
            ((DecimalDynamicField) dynamicField).setIncrement(registrationInfo.getIncreaseAmount());
        }
    }

    private static void sortDynamicFields(List<DynamicField> dynamicFields) {
        Collections.sort(dynamicFields, new DynamicFieldComparator());
    }

    /**
     * Orders fields by ascending order value: orders 5, 2 and 9 sort as 2, 5, 9.
     */
    private static class DynamicFieldComparator implements Comparator<DynamicField> {
        @Override
        public int compare(final DynamicField object1, final DynamicField object2) {

            return ((Integer) object1.getOrder()).compareTo(object2.getOrder());
        }
    }

    /**
     * Builds fields from a profile response, skipping NON_DYNAMIC_PROFILE_NAMES and unknown types.
     * Unlike createFromRegInfo it applies no sort, so fields keep the response order. It reads
     * current values from each entry's JSON data. The response and its profile list are
     * dereferenced without a check, so both must be non-null.
     */
    public static List<DynamicField> createFromProfileInfo(ProfileInfoResponse profileInfoResponse) {

        List<DynamicField> dynamicFields = new ArrayList<>();
        for (ProfileInfo pInfo : profileInfoResponse.getProfileInfo()) {
            if (Arrays.asList(NON_DYNAMIC_PROFILE_NAMES).contains(pInfo.getName())) continue;

            int type;
            switch (pInfo.getType()) {
                case "text":
                    type = TEXT_TYPE;
                    break;
                case "image":
                    type = IMAGE_TYPE;
                    break;
                case "single_list":
                    type = SINGLE_LIST_TYPE;
                    break;
                case "multi_list":
                    type = MULTI_LIST_TYPE;
                    break;
                case "count":
                    type = COUNT_TYPE;
                    break;
                case "decimal":
                    type = DECIMAL_TYPE;
                    break;
                default:
                    type = -1;
                    break;
            }

            DynamicField field;

            switch (type) {
                case TEXT_TYPE:
                    // The text value defaults to an empty string when data is absent or JSON null;
                    // otherwise getAsString reads it, so numeric data 42 becomes "42".
                    String textData = "";
                    if (pInfo.getData() != null) {
                        if (!pInfo.getData().isJsonNull()) {
                            textData = pInfo.getData().getAsString();
                        }
                    }

                    field = new TextDynamicField(textData);
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case IMAGE_TYPE:
                    // The image field is built from the whole profile entry, and its instance
                    // count is copied separately.
                    field = new ImageDynamicField(pInfo);
                    ((ImageDynamicField) field).setInstanceCount(pInfo.getInstanceCount());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case SINGLE_LIST_TYPE:
                    field = new SingleListDynamicField(pInfo.getChoiceList());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case MULTI_LIST_TYPE:
                    field = new MultiListDynamicField(pInfo.getChoiceList());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case COUNT_TYPE:
                    // The count defaults to 0 when data is absent or JSON null; otherwise getAsInt
                    // converts it, so data 3 yields a field counting 3.
                    int count = 0;
                    if (pInfo.getData() != null) {
                        if (!pInfo.getData().isJsonNull()) {
                            count = pInfo.getData().getAsInt();
                        }
                    }

                    field = new CountDynamicField(count);
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case DECIMAL_TYPE:
                    // Any stored decimal value is applied later, in addProfileInfoToDynamicField.
                    field = new DecimalDynamicField();
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
            }
        }

        return dynamicFields;
    }

    /**
     * Uses the same type mapping and value handling as createFromProfileInfo, except that no names
     * are skipped, so entries such as profile_picture or first_name also become fields. The result
     * follows the response order; no sort is applied.
     */
    public static List<DynamicField> createFromProfileInfoForWelcomeScreen(ProfileInfoResponse profileInfoResponse) {

        List<DynamicField> dynamicFields = new ArrayList<>();
        for (ProfileInfo pInfo : profileInfoResponse.getProfileInfo()) {

            int type;
            switch (pInfo.getType()) {
                case "text":
                    type = TEXT_TYPE;
                    break;
                case "image":
                    type = IMAGE_TYPE;
                    break;
                case "single_list":
                    type = SINGLE_LIST_TYPE;
                    break;
                case "multi_list":
                    type = MULTI_LIST_TYPE;
                    break;
                case "count":
                    type = COUNT_TYPE;
                    break;
                case "decimal":
                    type = DECIMAL_TYPE;
                    break;
                default:
                    type = -1;
                    break;
            }

            DynamicField field;

            switch (type) {
                case TEXT_TYPE:
                    String textData = "";
                    if (pInfo.getData() != null) {
                        if (!pInfo.getData().isJsonNull()) {
                            textData = pInfo.getData().getAsString();
                        }
                    }

                    field = new TextDynamicField(textData);
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case IMAGE_TYPE:
                    field = new ImageDynamicField(pInfo);
                    ((ImageDynamicField) field).setInstanceCount(pInfo.getInstanceCount());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case SINGLE_LIST_TYPE:
                    field = new SingleListDynamicField(pInfo.getChoiceList());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case MULTI_LIST_TYPE:
                    field = new MultiListDynamicField(pInfo.getChoiceList());
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case COUNT_TYPE:
                    int count = 0;
                    if (pInfo.getData() != null) {
                        if (!pInfo.getData().isJsonNull()) {
                            count = pInfo.getData().getAsInt();
                        }
                    }

                    field = new CountDynamicField(count);
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
                case DECIMAL_TYPE:
                    field = new DecimalDynamicField();
                    addProfileInfoToDynamicField(pInfo, field);
                    dynamicFields.add(field);
                    break;
            }
        }

        return dynamicFields;
    }

    /**
     * Copies shared metadata from a profile entry; unlike addRegInfoToDynamicField it sets neither
     * required nor child fields. Decimal fields get their range and step. They get the current
     * value only when data is present and not JSON null, so data 12.5 gives a field holding 12.5.
     */
    private static void addProfileInfoToDynamicField(ProfileInfo profileInfo,
                                                     DynamicField dynamicField) {

        dynamicField.setAttributeId(profileInfo.getAttributeId());
        dynamicField.setDisplayName(profileInfo.getDisplayName());
        dynamicField.setName(profileInfo.getName());
        dynamicField.setDisplay(profileInfo.isDisplay());
        dynamicField.setOrder(profileInfo.getOrder());
        dynamicField.setType(profileInfo.getType());
        dynamicField.setWidgetType(profileInfo.getWidgetType());
        dynamicField.setMaxLength(profileInfo.getMaxLength());

        if (dynamicField instanceof DecimalDynamicField) {
            ((DecimalDynamicField) dynamicField).setMaxAmount(profileInfo.getMaxAmount());
            ((DecimalDynamicField) dynamicField).setMinAmount(profileInfo.getMinAmount());
            ((DecimalDynamicField) dynamicField).setIncrement(profileInfo.getIncreaseAmount());

            if (profileInfo.getData() != null && !(profileInfo.getData() instanceof JsonNull))
                ((DecimalDynamicField) dynamicField).setData(profileInfo.getData().getAsDouble());
        }

    }

    /**
     * Builds service-request fields only from attributes that carry a value; the rest are dropped
     * first. Attributes with a null name, a null display name or a name in
     * REQUESTER_JOB_DETAILS_NON_DYNAMIC_NAMES are then skipped. The switch works on the type
     * string directly and adds a "place" case; unknown types yield nothing. The result is not
     * sorted.
     */
    public static List<DynamicField> createFromActionAttributesForServiceRequest(List<Attribute> attributes) {

        List<DynamicField> dynamicFields = new ArrayList<>();

        List<String> nonDynamicNamesList = Arrays.asList(REQUESTER_JOB_DETAILS_NON_DYNAMIC_NAMES);

        for (Attribute attribute : attributes) {

            if (!attribute.hasValue()) continue;

            // service_total_time is matched ignoring case and turned into a count field seeded
            // from getValueCount. The exact name then hits the skip list below, so the type switch
            // does not handle the entry a second time.
            if ("service_total_time".equalsIgnoreCase(attribute.getName())) {
                int val = attribute.getValueCount();
                CountDynamicField countField = new CountDynamicField(val);
                addAttributeInfoToDynamicField(attribute, countField);
                dynamicFields.add(countField);
            }

            // These null checks must stay ahead of the switch, because the decline_reason test
            // calls getName().equals and would throw on a null name.
            if (nonDynamicNamesList.contains(attribute.getName()) ||
                    null == attribute.getName() || null == attribute.getDisplayName()) {
                continue;
            }

            switch (attribute.getType()) {
                case "text":
                    String textData = attribute.getValueText();
                    // Here text fields also receive the attribute name as a second constructor
                    // argument.
                    TextDynamicField textDynamicField = new TextDynamicField(textData, attribute.getName());
                    addAttributeInfoToDynamicField(attribute, textDynamicField);
                    dynamicFields.add(textDynamicField);
                    break;
                case "image":
                    // The image field is seeded with the attribute's value text.
                    ImageDynamicField imageDynamicField = new ImageDynamicField(attribute.getValueText());
                    addAttributeInfoToDynamicField(attribute, imageDynamicField);
                    dynamicFields.add(imageDynamicField);
                    break;
                case "single_list":
                    // Single-list fields are built from the value list, but for decline_reason the
                    // field is rebuilt from the choice list and the first one is discarded.
                    SingleListDynamicField singleListDynamicField = new SingleListDynamicField(attribute.getValueList());
                    if (attribute.getName().equals("decline_reason")) {
                        singleListDynamicField = new SingleListDynamicField(attribute.getChoiceList());
                    }
                    addAttributeInfoToDynamicField(attribute, singleListDynamicField);
                    dynamicFields.add(singleListDynamicField);
                    break;
                case "multi_list":
                    MultiListDynamicField multiListDynamicField = new MultiListDynamicField(attribute.getValueList());
                    addAttributeInfoToDynamicField(attribute, multiListDynamicField);
                    dynamicFields.add(multiListDynamicField);
                    break;
                case "count":
                    // Count fields start from getValueCount; min, max and step follow in
                    // addAttributeInfoToDynamicField.
                    int val = attribute.getValueCount();
                    CountDynamicField field = new CountDynamicField(val);
                    addAttributeInfoToDynamicField(attribute, field);
                    dynamicFields.add(field);
                    break;
                case "decimal":
                    DecimalDynamicField field1 = new DecimalDynamicField();
                    addAttributeInfoToDynamicField(attribute, field1);
                    dynamicFields.add(field1);
                    break;
                case "place":
                    // A place becomes a text field holding the place's name; getValuePlace is
                    // dereferenced without a null check.
                    String placeName = attribute.getValuePlace().getName();
                    TextDynamicField textDynamicFieldPlace = new TextDynamicField(placeName);
                    addAttributeInfoToDynamicField(attribute, textDynamicFieldPlace);
                    dynamicFields.add(textDynamicFieldPlace);
                    break;
            }
        }

        return dynamicFields;
    }

    /**
     * Copies shared metadata from an attribute. Count and decimal fields also take min, max and
     * increment, and decimal fields take their current value from getValueDecimal.
     */
    private static void addAttributeInfoToDynamicField(Attribute attribute,
                                                       DynamicField dynamicField) {

        dynamicField.setType(attribute.getType());
        dynamicField.setAttributeId(attribute.getAttributeId());
        dynamicField.setMaxLength(attribute.getMaxLength());
        dynamicField.setOrder(attribute.getOrder());
        dynamicField.setWidgetType(attribute.getWidgetType());
        dynamicField.setDisplayName(attribute.getDisplayName());
        dynamicField.setName(attribute.getName());
        dynamicField.setDisplay(attribute.isDisplay());

        // Read-only and required are copied only when type flags are present. Without flags, those
        // two keep whatever the field already holds, and display comes from the unconditional copy
        // above.
        if (attribute.getTypeFlags() != null) {
            dynamicField.setDisplay(attribute.isDisplay());
            dynamicField.setReadOnly(attribute.isReadOnly());
            dynamicField.setRequired(attribute.isRequired());
        }

        if (dynamicField instanceof CountDynamicField) {
            ((CountDynamicField) dynamicField).setMax(attribute.getMaxAmount());
            ((CountDynamicField) dynamicField).setMin(attribute.getMinAmount());
            ((CountDynamicField) dynamicField).setIncrement(attribute.getIncAmount());
        }

        if (dynamicField instanceof DecimalDynamicField) {
            ((DecimalDynamicField) dynamicField).setMaxAmount(attribute.getMaxAmount());
            ((DecimalDynamicField) dynamicField).setMinAmount(attribute.getMinAmount());
            ((DecimalDynamicField) dynamicField).setIncrement(attribute.getIncAmount());
            ((DecimalDynamicField) dynamicField).setData(attribute.getValueDecimal());
        }
    }

    /**
     * Builds review fields from attributes, skipping service_issues and any attribute whose name
     * is null or whose display name is null or empty. Unlike the service-request method it does
     * not require a value, and it builds list fields from the choice list rather than the value
     * list. Image fields use the no-argument constructor. The result is sorted by order.
     */
    public static List<DynamicField> createFromActionAttributesForRequesterReview(List<Attribute> attributes) {

        List<DynamicField> dynamicFields = new ArrayList<>();

        List<String> nonDynamicNamesList = Arrays.asList(PROVIDER_REVIEW_NON_DYNAMIC_NAMES);

        for (Attribute attribute : attributes) {

            // The null display-name test must come before isEmpty; || stops at the first true
            // term, so a null display name never reaches isEmpty.
            if (nonDynamicNamesList.contains(attribute.getName()) ||
                    null == attribute.getName() || null == attribute.getDisplayName() ||
                    attribute.getDisplayName().isEmpty()) {

                continue;
            }

            int type;
            // There is no "place" case here, so a place attribute maps to -1 and yields no field.
            switch (attribute.getType()) {
                case "text":
                    type = TEXT_TYPE;
                    break;
                case "image":
                    type = IMAGE_TYPE;
                    break;
                case "single_list":
                    type = SINGLE_LIST_TYPE;
                    break;
                case "multi_list":
                    type = MULTI_LIST_TYPE;
                    break;
                case "count":
                    type = COUNT_TYPE;
                    break;
                case "decimal":
                    type = DECIMAL_TYPE;
                    break;
                default:
                    type = -1;
                    break;
            }

            switch (type) {
                case TEXT_TYPE:
                    String textData = attribute.getValueText();
                    TextDynamicField textDynamicField = new TextDynamicField(textData, attribute.getName());
                    addAttributeInfoToDynamicField(attribute, textDynamicField);
                    dynamicFields.add(textDynamicField);
                    break;
                case IMAGE_TYPE:
                    ImageDynamicField imageDynamicField = new ImageDynamicField();
                    addAttributeInfoToDynamicField(attribute, imageDynamicField);
                    dynamicFields.add(imageDynamicField);
                    break;
                case SINGLE_LIST_TYPE:
                    SingleListDynamicField singleListDynamicField = new SingleListDynamicField(attribute.getChoiceList());
                    addAttributeInfoToDynamicField(attribute, singleListDynamicField);
                    dynamicFields.add(singleListDynamicField);
                    break;
                case MULTI_LIST_TYPE:
                    MultiListDynamicField multiListDynamicField = new MultiListDynamicField(attribute.getChoiceList());
                    addAttributeInfoToDynamicField(attribute, multiListDynamicField);
                    dynamicFields.add(multiListDynamicField);
                    break;
                case COUNT_TYPE:
                    // Count fields start from the attribute's current count.
                    int val = attribute.getValueCount();
                    CountDynamicField field = new CountDynamicField(val);
                    addAttributeInfoToDynamicField(attribute, field);
                    dynamicFields.add(field);
                    break;
                case DECIMAL_TYPE:
                    DecimalDynamicField field1 = new DecimalDynamicField();
                    addAttributeInfoToDynamicField(attribute, field1);
                    dynamicFields.add(field1);
                    break;
            }
        }

        // Collections.sort is stable, so fields with equal order keep their input order.
        sortDynamicFields(dynamicFields);
        return dynamicFields;
    }

}
