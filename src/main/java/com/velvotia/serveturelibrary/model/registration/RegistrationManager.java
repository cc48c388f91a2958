/*
 * Collects a user's registration answers against a server-supplied list of RegistrationInfo
 * definitions and turns them into a RegistrationForm. Values arrive through the resolve* methods,
 * from dynamic fields, or from a geocoded Address. Each value is wrapped in a resolved item that
 * carries the attribute id looked up by its name. It is then stored either in a name-keyed map or,
 * for image URIs, in a separate list. setRegistrationInfo must be called before many of these
 * methods, because they iterate that list without a null check. The presenter turns radio
 * selections into choice labels and is told the coordinates once an address has been applied.
 */
package com.velvotia.serveturelibrary.model.registration;

import android.location.Address;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedCountItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedMultiList;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedPhoneNumber;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedRegistrationItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedSingleListButton;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedTextItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedUriItem;
import com.velvotia.serveturelibrary.util.CountryCode;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RegistrationManager {
    /**
     * Supplies the meaning of radio selections in getSelectionAttributeId and receives the
     * coordinates of an applied address.
     */
    private final RegisterPresenter presenter;
    /**
     * Field definitions. Names are matched against the key constants ignoring case, and a
     * non-image value is kept only when its name appears here.
     */
    private List<RegistrationInfo> registrationInfo;
    /**
     * Definition names used to find definitions and resolved items; dd_acct_type is also matched
     * literally in getSelectionAttributeId.
     */
    public static final String ROUTING_NUMBER = "dd_route_number";
    public static final String ACCOUNT_NUMBER = "dd_acct_number";
    public static final String ACCOUNT_TYPE =  "dd_acct_type";
    public static final String PROFILE_IMAGE = "profile_picture";
    public static final String BIO = "biography";
    public static final String EMAIL = "email_address";
    public static final String COMPANY_NAME = "business_name";
    public static final String TRAVEL_DISTANCE= "radius";
    public static final String SPECIALTIES_KEY ="specialties";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String VACCINATIONS_KEY = "vaccinations";
    public static final String STATES_LICENSED_KEY="states_licensed";
    public static final String KEY_ATTRIBUTE = "key_attribute";

    /**
     * Further definition names; username and password are also copied into their own form fields
     * by createRegistrationForm.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String FIRST_NAME = "first_name";
    public static final String MIDDLE_NAME = "middle_name";
    public static final String LAST_NAME = "last_name";
    public static final String ZIP = "zip_code";
    public static final String PHONE_NUMBER = "mobile_phone";
    public static final String PREFERRED_CONTACT = "pref_contact";
    public static final String ADDRESS_1 = "address_line_1";
    public static final String ADDRESS_2 = "address_line_2";
    public static final String CITY = "city";
    public static final String GENDER = "gender";
    public static final String ERECRUIT_OWNER_ID = "erecruit_owner_id";


    public Double latitude;
    public Double longitude;
    /**
     * At most one resolved value per definition name; resolving the same name again replaces the
     * earlier value. URI items are never stored here.
     */
    private HashMap<String, ResolvedRegistrationItem> resolvedRegistrationItems =
            new HashMap<>();
    /**
     * Resolved image URIs, appended on every call, so resolving the same image twice leaves two
     * entries and both are sent with the form.
     */
    private List<ResolvedRegistrationItem> resolvedImageItems =
        new ArrayList<>();

    /**
     * Replaces the definitions but keeps values already resolved, which stay keyed by their names.
     */
    public void setRegistrationInfo(List<RegistrationInfo> registrationInfo) {
        this.registrationInfo = registrationInfo;
    }

    public RegistrationManager(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Copies current values out of edited dynamic fields into resolved items. Text and count
     * fields pass their value directly, and a multi-list field passes its whole choice list. A
     * single-list field sends the id of its first selected choice, or 0 when no choice is
     * selected. Fields of any other class are skipped here.
     */
    public void createAndAddResolvedDynamicFields(List<DynamicField> dynamicFields) {
        for (DynamicField field :
                dynamicFields) {
            if (field instanceof TextDynamicField) {
                resolveTextItem(((TextDynamicField) field).getText(),
                        field.getName());
            }
            else if (field instanceof CountDynamicField) {
                resolveCountItem(
                        ((CountDynamicField) field).getCount(),
                        field.getName());
            }
            else if (field instanceof SingleListDynamicField) {
                int choiceId = 0;
                for (ListChoice listChoice:
                        ((SingleListDynamicField) field).getChoiceList()) {
                    if (listChoice.isSelected()) {
                        choiceId = listChoice.getId();
                        break;
                    }
                }
                resolveSingleList(choiceId,
                            field.getName());
            }
            else if (field instanceof MultiListDynamicField) {
                resolveMultiList(
                        ((MultiListDynamicField) field).getChoiceList(),
                        field.getName());
            }
        }
    }

    /**
     * Builds fresh fields from the definitions on each call, then refills each one with any value
     * already resolved under the same name, so a rebuilt screen shows earlier entries. Only the
     * text, count and image types are refilled; other types are returned as the factory built
     * them.
     */
    public List<DynamicField> getProfessionalDynamicFields() {
        List<DynamicField> requiredDynamicFields =
                DynamicFieldsFactory.createFromRegInfo(registrationInfo);
        for (int i = 0; i < requiredDynamicFields.size(); i++) {
            DynamicField field = requiredDynamicFields.get(i);
            if (resolvedRegistrationItems.get(field.getName()) != null) {
                // The cast follows the field's type string, so a resolved item of a different
                // class stored under that name would throw ClassCastException.
                switch (field.getType()) {
                    case "text":
                        ResolvedTextItem resolvedTextItem =
                                (ResolvedTextItem)
                                resolvedRegistrationItems.get(field.getName());
                        ((TextDynamicField) requiredDynamicFields.get(i)).setText(
                                resolvedTextItem.getText());
                        break;
                    case "count":
                        ResolvedCountItem resolvedCountItem =
                                (ResolvedCountItem)
                                resolvedRegistrationItems.get(field.getName());
                        ((CountDynamicField) requiredDynamicFields.get(i)).setCount(
                                resolvedCountItem.getCount());
                        break;
                    case "image":
                        ResolvedUriItem resolvedUriItem =
                                (ResolvedUriItem)
                                resolvedRegistrationItems.get(field.getName());
                        ((ImageDynamicField) requiredDynamicFields.get(i)).setUri(
                                resolvedUriItem.getUri());
                }

            }
        }
        return requiredDynamicFields;
    }

    /**
     * Returns true only when the profile-picture definition is required and no resolved image
     * carries its attribute id. If several definitions share that name, the last one decides. A
     * definition that is absent or not required gives false.
     */
    public boolean isProfilePictureMissing() {
        boolean reqProfilePic = false;
        boolean fail = false;
        RegistrationInfo proPic = null;
        for (RegistrationInfo info:
                registrationInfo) {
            if (info.getName().equalsIgnoreCase(PROFILE_IMAGE)) {
                reqProfilePic = info.isRequired();
                proPic = info;
            }
        }
        if (reqProfilePic) {
            fail = true;
            for (ResolvedRegistrationItem item:
                 resolvedImageItems) {
                // Compared by attribute id, so an image resolved under an unknown name, which
                // carries -1, does not satisfy this check.
                if (item.getAttributeID() == proPic.getAttributeId()) {
                    fail = false;
                    break;
                }
            }
        }
        return fail;
    }

    /**
     * True when some definition named profile_picture is flagged for display; a null definition
     * list gives false instead of throwing.
     */
    public boolean showProfileImage() {
        if (registrationInfo != null) {
            for (RegistrationInfo info : registrationInfo) {
                if (info.getName().equalsIgnoreCase(PROFILE_IMAGE)
                        && info.isDisplay()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The attribute id is looked up by name at call time. An unknown name gives -1, and
     * addResolvedRegistrationItem then drops the value.
     */
    public void resolveTextItem(String text, String name) {
            addResolvedRegistrationItem(
                    new ResolvedTextItem(name,
                            getAttributeIdForName(name),
                            text), name);
    }

    public void resolveCountItem(int text, String name) {
        addResolvedRegistrationItem(
                new ResolvedCountItem(name,
                        getAttributeIdForName(name),
                        text), name);
    }

    /**
     * Unlike the other resolvers, the URI item is appended to the image list even when the name is
     * unknown, and it then carries attribute id -1.
     */
    public void resolveProfileImage(Uri uri, String name) {
            addResolvedRegistrationItem(
                    new ResolvedUriItem(uri,
                            getAttributeIdForName(name),
                            name), name);
    }

    /**
     * The selection is first mapped to a choice id only to check that it is known. When that gives
     * -1, nothing is stored, which includes every name other than pref_contact, gender and
     * dd_acct_type. The stored item holds the selection value as given.
     */
    public void resolveRadioButton(int selection, String name) {
        int attributeId = getSelectionAttributeId(selection, name);
        if (attributeId != -1) {
            addResolvedRegistrationItem(
                    new ResolvedSingleListButton(name,
                            getAttributeIdForName(name),
                            selection), name);
        }
    }

    public void resolvePhoneNumber(int numberType, String phoneNumber, String name) {
        addResolvedRegistrationItem(
                new ResolvedPhoneNumber(numberType,
                        getAttributeIdForName(name),
                        phoneNumber, name), name);
    }

    /**
     * choiceId is a ListChoice id, such as the one picked in createAndAddResolvedDynamicFields, or
     * 0 there when nothing was selected.
     */
    public void resolveSingleList(int choiceId, String name) {
        addResolvedRegistrationItem(
                new ResolvedSingleListButton(name,
                        getAttributeIdForName(name),
                        choiceId), name);
    }

    public void resolveMultiList(List<ListChoice> choiceList, String name) {
        addResolvedRegistrationItem(
                new ResolvedMultiList(choiceList,
                        getAttributeIdForName(name),
                        name), name);
    }

    /**
     * Returns the choice list of the first definition whose name matches ignoring case, or null
     * when none does. The setSelected* callers pass the result on unchecked, so their key must
     * exist.
     */
    private List<ListChoice> getInfoList(String name) {
        for (RegistrationInfo info:
                registrationInfo) {
            if (info.getName().equalsIgnoreCase(name)) {
                return info.getChoiceList();
            }
        }
        return null;
    }

    public List<ListChoice> getToLanguagesList() {
        return getInfoList(KEY_ATTRIBUTE);
    }

    public List<ListChoice> getSpecialties() {
        return getInfoList(SPECIALTIES_KEY);
    }

    public List<ListChoice> getStatesLicensed() {
        return getInfoList(STATES_LICENSED_KEY);
    }

    public List<ListChoice> getVaccinations() {
        return getInfoList(VACCINATIONS_KEY);
    }

    /**
     * Sets each item's flag by whether its id is in selectedIds. Ids with no matching item are
     * ignored, and an empty selectedIds clears every flag. Example: items with ids 3, 5 and 7 and
     * selectedIds [5, 9] leave only 5 selected.
     */
    private void applySelectedItems(List<ListChoice> items, ArrayList<Integer> selectedIds) {
        for (ListChoice item : items) {
            boolean selected = false;
            for (Integer id : selectedIds) {
                if (item.getId() == id) {
                    selected = true;
                    break;
                }
            }
            item.setSelected(selected);
        }
    }
    public void setSelectedKeyAttributes(ArrayList<Integer> selectedIds) {
        List<ListChoice> items = getInfoList(KEY_ATTRIBUTE);
        applySelectedItems(items, selectedIds);
    }

    public void setSelectedSpecialties(ArrayList<Integer> selectedIds) {
        List<ListChoice> items = getInfoList(SPECIALTIES_KEY);
        applySelectedItems(items, selectedIds);
    }

    public void setSelectedStateLicenses(ArrayList<Integer> selectedIds) {
        List<ListChoice> items = getInfoList(STATES_LICENSED_KEY);
        applySelectedItems(items, selectedIds);
    }

    public void setSelectedVaccinations(ArrayList<Integer> selectedIds) {
        List<ListChoice> items = getInfoList(VACCINATIONS_KEY);
        applySelectedItems(items, selectedIds);
    }

    /**
     * Joins the choices found under the key with ViewUtil.createCommaSeparatedString; the list
     * handed over is null when no definition has that key.
     */
    private String getSelectedString(String key) {
        List<ListChoice> items = getInfoList(key);
        return ViewUtil.createCommaSeparatedString(items);
    }

    public String getSelectedLanguages() {
        return getSelectedString(KEY_ATTRIBUTE);
    }

    public String getSelectedSpecialties() {
        return getSelectedString(SPECIALTIES_KEY);
    }

    public String getSelectedStates() {
        return getSelectedString(STATES_LICENSED_KEY);
    }

    public String getSelectedVaccinations() {
        return getSelectedString(VACCINATIONS_KEY);
    }

    /**
     * Routes by item class. URI items always go to the image list. Any other item is stored under
     * its name only when a definition with that name exists, replacing any earlier item. The
     * definition list must be set, or the loop throws NullPointerException.
     */
    private void addResolvedRegistrationItem(ResolvedRegistrationItem resolvedRegistrationItem,
                                             String name) {
        if (resolvedRegistrationItem instanceof ResolvedUriItem) {
            resolvedImageItems.add(resolvedRegistrationItem);
        } else {
            for (RegistrationInfo info :
                    registrationInfo) {
                if (info.getName().equalsIgnoreCase(name)) {
                    resolvedRegistrationItems.put(name, resolvedRegistrationItem);

                }
            }
        }
    }

    /**
     * Username and password go into their own form fields only when both are resolved, read from
     * the value_text property of each item's JSON. Both still go into the profile elements along
     * with all other resolved items. Map items follow HashMap iteration order, which is not
     * defined; image items are added last, in the order they were resolved.
     */
    public RegistrationForm createRegistrationForm() {
        RegistrationForm registrationForm = new RegistrationForm();
        if (resolvedRegistrationItems.get(USERNAME) != null && resolvedRegistrationItems.get(PASSWORD) != null) {
            registrationForm.setUsername(
                resolvedRegistrationItems.get(USERNAME).getAsJson()
                    .getAsJsonObject().getAsJsonPrimitive("value_text").getAsString());
            registrationForm.setPassword(
                resolvedRegistrationItems.get(PASSWORD).getAsJson()
                    .getAsJsonObject().getAsJsonPrimitive("value_text").getAsString());
        }

        for (String key:
             resolvedRegistrationItems.keySet()) {
            ResolvedRegistrationItem item = resolvedRegistrationItems.get(key);
            if (item != null) {
                registrationForm.addProfileInfoElement(item.getAsJson());
            }
        }
        if (resolvedImageItems != null) {
            for (ResolvedRegistrationItem item:
                    resolvedImageItems) {
                registrationForm.addProfileInfoElement(item.getAsJson());
            }
        }
        return registrationForm;
    }

    /**
     * Turns a radio index into a choice id: the presenter says which option the index means, and
     * that option's label is searched in the named definition. Example: for pref_contact, when
     * neither emailSelected nor textSelected is true, the label Both is searched. Names not listed
     * give -1.
     */
    private int getSelectionAttributeId(int selection, String name) {
        switch (name){
            case PREFERRED_CONTACT:
                if (presenter.emailSelected(selection)) {
                    return searchRequestAttribs("Email", name);
                }
                else  if (presenter.textSelected(selection)) {
                    return searchRequestAttribs("Text", name);
                }
                else {
                    return searchRequestAttribs("Both", name);
                }
            case GENDER:
                if (presenter.genderSelected(selection)) {
                    return searchRequestAttribs("Male", name);
                }
                else {
                    return searchRequestAttribs("Female", name);
                }
            case "dd_acct_type":

                if (presenter.accountSelected(selection)) {
                    return searchRequestAttribs("Savings", name);
                }
                else {
                    return searchRequestAttribs("Checking", name);
                }

            default:
                return -1;
        }
    }

    /**
     * Looks only at definitions whose name matches key, and returns the id of the first choice
     * whose name equals item ignoring case; otherwise -1.
     */
    private int searchRequestAttribs(String item, String key) {
        for (RegistrationInfo info:
                registrationInfo) {
            if (key.equalsIgnoreCase(info.getName())) {
                for (ListChoice choice:
                        info.getChoiceList()) {
                    if (choice.getName().equalsIgnoreCase(item)) {
                        return choice.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 both when the list is null and when no name matches. The logged flag tells the
     * two apart, being false in the second case.
     */
    public int getAttributeIdForName(String name) {
        if (registrationInfo !=  null){
            for (RegistrationInfo info :
                    registrationInfo) {
                if (info.getName().equalsIgnoreCase(name)) {
                    return info.getAttributeId();
                }
            }
        }
        FirebaseCrashlytics.getInstance().log(
                "E/Exception: RegistrationInfo is null: "
                        + (registrationInfo==null));
        return -1;
    }

    /**
     * Matches by item name, whereas isProfilePictureMissing matches by attribute id.
     */
    public boolean hasResolvedProfileImage() {
        for (ResolvedRegistrationItem item : resolvedImageItems) {
            if (PROFILE_IMAGE.equalsIgnoreCase(item.getName())) {
                return true;
            }
        }
        return false;
    }

    public void setSelectedAddress(Address address) {
        // Earlier address values are cleared first so that parts the new address lacks, such as a
        // zip, do not keep the old values. A null address only clears.
        clearSelectedAddress();
        if (address != null) {
            String city = address.getLocality();
            String zip = address.getPostalCode();
            String state = address.getAdminArea();
            String countryShort = address.getCountryCode();
            String address1 = concatAddressItems(Arrays.asList(
                    address.getFeatureName(),
                    address.getThoroughfare()
            ));

            String address2 = concatAddressItems(Arrays.asList(
                    city,
                    state,
                    countryShort,
                    zip
            ));
            // Both lines are always resolved, possibly as empty strings, so
            // areRequiredAddressFieldsFilled counts them as present even when every part is
            // missing.
            resolveTextItem(address1, ADDRESS_1);
            resolveTextItem(address2, ADDRESS_2);

            if (city != null) {
                resolveTextItem(city, CITY);
            }
            if (zip != null) {
                resolveTextItem(zip, ZIP);
            }
            // For US addresses the state name is matched against the choices of the state
            // definition; when nothing matches, no state is stored.
            if (CountryCode.US.name().equalsIgnoreCase(countryShort)) {
                if (state != null) {
                    List<ListChoice> stateList = getInfoList(STATE);
                    if (stateList != null) {
                        for (ListChoice listChoice :
                                stateList) {
                            if (listChoice.getName().equalsIgnoreCase(state)) {
                                addResolvedRegistrationItem(
                                        new ResolvedSingleListButton(STATE,
                                                getAttributeIdForName(STATE),
                                                listChoice.getId()), STATE
                                );
                                break;
                            }
                        }
                    }

                }
            } else {
                // Outside the US the state is stored as a text item with null text, which still
                // counts as present. The country is stored as a single-list item holding the
                // code's numeric value. CountryCode.valueOf is case-sensitive and throws
                // IllegalArgumentException when the code names no constant.
                if (countryShort != null) {
                    resolveTextItem(null, STATE);
                    CountryCode countryCodes =
                            CountryCode.valueOf(countryShort);
                    addResolvedRegistrationItem(
                            new ResolvedSingleListButton(
                                    COUNTRY,
                                    getAttributeIdForName(COUNTRY),
                                    countryCodes.getNumeric()
                            ),
                            COUNTRY
                    );
                }
            }
            // Reached only for a non-null address, after all of its fields are stored.
            presenter.onUserAddressSelected(address.getLatitude(),address.getLongitude());
        }
    }

    /**
     * Drops null entries and joins the rest with a comma and a space, with no trailing separator.
     * Example: [A, null, B] gives "A, B"; an empty or all-null list gives an empty string.
     */
    public static String concatAddressItems(List<String> addressItems) {
        // Copies first, because a list from Arrays.asList cannot shrink and removeAll would throw
        // UnsupportedOperationException whenever a null is present.
        ArrayList<String> strippedItems = new ArrayList<>(addressItems);
        strippedItems.removeAll(Collections.singleton(null));
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strippedItems.size(); i++) {
            stringBuilder.append(strippedItems.get(i));
            if (i != strippedItems.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Keys are gathered first and removed afterwards, because removing from a HashMap while
     * iterating its keySet would throw ConcurrentModificationException. Names are compared
     * case-sensitively here, unlike in the other lookups.
     */
    private void clearSelectedAddress() {
        List<String> keysToClear = new ArrayList<>();
        for (String key :
                resolvedRegistrationItems.keySet()) {
            ResolvedRegistrationItem item =
                    resolvedRegistrationItems.get(key);
            String itemName = item.getName();
            if (itemName.equals(ADDRESS_1) ||
                    itemName.equals(CITY) ||
                    itemName.equals(STATE) ||
                    itemName.equals(ZIP) ||
                    itemName.equals(ADDRESS_2) ||
                    itemName.equals(COUNTRY)) {
                keysToClear.add(key);
            }
        }
        for (String key :
                keysToClear) {
            resolvedRegistrationItems.remove(key);
        }
    }

    /**
     * For each of city, zip, state, both address lines and country that has a required definition,
     * checks that a resolved item with that name exists. Presence is enough, whatever the value.
     * Returns true when nothing required is missing, including when none of these definitions is
     * required.
     */
    public boolean areRequiredAddressFieldsFilled() {
        boolean fail = false;

        for (RegistrationInfo info :
                registrationInfo) {
            if (info.getName().equalsIgnoreCase(CITY)) {
                if (info.isRequired()) {
                    boolean cityFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(CITY)) {
                            cityFound = true;
                        }
                    }

                    if (!cityFound) {
                        fail = true;
                    }
                }
            }

            if (info.getName().equalsIgnoreCase(ZIP)) {
                if (info.isRequired()) {
                    boolean zipFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(ZIP)) {
                            zipFound = true;
                        }
                    }

                    if (!zipFound) {
                        fail = true;
                    }
                }
            }

            if (info.getName().equalsIgnoreCase(STATE)) {
                if (info.isRequired()) {
                    boolean stateFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(STATE)) {
                            stateFound = true;
                        }
                    }

                    if (!stateFound) {
                        fail = true;
                    }
                }
            }

            if (info.getName().equalsIgnoreCase(ADDRESS_1)) {
                if (info.isRequired()) {
                    boolean addressFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(ADDRESS_1)) {
                            addressFound = true;
                        }
                    }

                    if (!addressFound) {
                        fail = true;
                    }
                }
            }
            if (info.getName().equalsIgnoreCase(ADDRESS_2)) {
                if (info.isRequired()) {
                    boolean addressFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(ADDRESS_2)) {
                            addressFound = true;
                        }

                    }

                    if (!addressFound) {
                        fail = true;
                    }
                }
            }
            if (info.getName().equalsIgnoreCase(COUNTRY)) {
                if (info.isRequired()) {
                    boolean countryFound = false;
                    for (String key :
                            resolvedRegistrationItems.keySet()) {
                        ResolvedRegistrationItem item =
                                resolvedRegistrationItems.get(key);
                        if (item.getName().equalsIgnoreCase(COUNTRY)) {
                            countryFound = true;
                        }

                    }

                    if (!countryFound) {
                        fail = true;
                    }
                }
            }
        }

        return !fail;
    }

    /**
     * Resolves the URI under every definition whose attribute id equals attributeHash. Each call
     * appends, so repeating a call adds further entries.
     */
    public void addResolvedImageAttribute(int imageHash, int attributeHash, Uri uri) {
        for (RegistrationInfo info :
                registrationInfo) {
            if (info.getAttributeId() == attributeHash) {
                resolveProfileImage(uri, info.getName());
            }
        }

    }

    public void addResolvedImageAttribute(ImageDynamicField imageDynamicField) {
        for (RegistrationInfo info :
                registrationInfo) {
            if (info.getAttributeId() == imageDynamicField.getAttributeId()) {
            }
        }
    }

    public void clearImageResolvedAttribute(int imageAttributeHash) {
        for (int i = 0; i < registrationInfo.size(); i++) {
        }
    }
}
