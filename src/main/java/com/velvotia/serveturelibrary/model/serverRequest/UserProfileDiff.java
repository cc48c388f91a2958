/*
 * Records profile edits as a diff: a new username and password plus a profileInfo JSON array of
 * attribute values. Add and update methods look up each attribute id by name in registrationInfo,
 * the ProfileInfo definitions given to the constructor, wrap the value in a resolved item and
 * append its JSON; a name with no definition gets id -1. Single-list selections are mapped through
 * the presenter, so setPresenter must come first. The Parcel form restores username, password,
 * profileInfo and the image Uri but not registrationInfo or the presenter, so a rebuilt object has
 * no definitions for name lookups.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import android.location.Address;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedCountItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedImageItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedMultiList;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedRegistrationItem;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedSingleListButton;
import com.velvotia.serveturelibrary.model.serverRequest.resolvedValues.ResolvedTextItem;
import com.velvotia.serveturelibrary.provider.presenter.ProviderEditProfilePresenter;
import com.velvotia.serveturelibrary.util.CountryCode;

import java.util.Arrays;
import java.util.List;

public class UserProfileDiff implements Parcelable{
    String newUsername;
    String newPassword;
    JsonArray profileInfo;
    /**
     * Public and starts false; nothing in this class changes it.
     */
    public boolean welcome_screen_confirm = false;

    /**
     * Marked transient so field-based serializers such as Gson skip these fields; none of them
     * except the image Uri is written to the Parcel either.
     */
    private transient ProviderEditProfilePresenter presenter;
    transient List<ProfileInfo> registrationInfo;
    transient Uri newImageUri;

    public UserProfileDiff(List<ProfileInfo> registrationInfo){
        this.registrationInfo = registrationInfo;
        profileInfo = new JsonArray();
    }

    public void setNewUsername(String username){
        this.newUsername = username;
    }

    public void setNewPassword(String password){
        this.newPassword = password;
    }

    public JsonArray getProfileInfo(){
        return profileInfo;
    }

    /**
     * Appends the object as given, without looking up or replacing an existing entry for the same
     * attribute.
     */
    public void addAttribute(JsonObject jsonValuePair, String name) {
        profileInfo.add(jsonValuePair);
    }

    /**
     * Keeps the Uri so getNewImageUri can return it, and appends the image item under
     * profile_picture.
     */
    public void addProfileImageAttribute(Uri imageUri) {
        newImageUri = imageUri;
        int imageAttributeId = getAttributeId("profile_picture");
        ResolvedImageItem newImage = new ResolvedImageItem(imageAttributeId, "profile_picture", imageUri);
        profileInfo.add(newImage.getAsJson());
    }

    public void addProfileCountAttribute(String attributeName, int count) {
        int attributeId = getAttributeId(attributeName);
        ResolvedCountItem location = new ResolvedCountItem(attributeName, attributeId, count);
        profileInfo.add(location.getAsJson());
    }

    public void addProfileTextAttribute(String attributeName, String text){
        int attributeId = getAttributeId(attributeName);
        ResolvedTextItem newTextItem = new ResolvedTextItem(attributeName, attributeId, text);
        profileInfo.add(newTextItem.getAsJson());
    }

    /**
     * Replaces rather than appends: the stored entry whose attrib_id matches is removed and the
     * new text item is added at the end. The loop does not stop at a match, so with two entries
     * for id 12 only the later one is removed.
     */
    public void updateProfileTextAttribute(String newText, String attributeName){
        int attributeId = getAttributeId(attributeName);
        ResolvedTextItem newTextItem = new ResolvedTextItem(attributeName, attributeId, newText);
        JsonElement oldElement = null;
        for(JsonElement id : profileInfo){
            // Reads attrib_id through its JSON text, so every stored entry needs a numeric
            // attrib_id; a quoted string id would not parse.
            if(Integer.parseInt(id.getAsJsonObject().get("attrib_id").toString()) == attributeId)
                oldElement = id;
        }
        if(oldElement != null)
            profileInfo.remove(oldElement);
        profileInfo.add(newTextItem.getAsJson());
    }

    /**
     * Matches the attribute name exactly and the choice name ignoring case, e.g. "texas" picks the
     * choice named "Texas"; with no match the choice id sent is -1.
     */
    public void addProfileStateAttribute(String attributeName, String stateText) {
        int id = -1;
        for (ProfileInfo info : registrationInfo) {
            if (attributeName.equals(info.getName())) {
                for (ListChoice choice : info.getChoiceList()) {
                    if (choice.getName().equalsIgnoreCase(stateText)) {
                        id = choice.getId();
                        // Exits only the choice loop; the outer loop keeps scanning the remaining
                        // definitions.
                        break;
                    }
                }
            }
        }
        ResolvedSingleListButton state = new ResolvedSingleListButton(attributeName, getAttributeId(attributeName), id);
        profileInfo.add(state.getAsJson());
    }

    /**
     * Turns a UI selection resource id into a server choice id, which needs the presenter to be
     * set.
     */
    public void addProfileSingleListAttribute(String attributeName, int selectionResId) {
        int selectionId = getSelectionAttributeId(selectionResId, attributeName);
        int attributeId = getAttributeId(attributeName);
        ResolvedSingleListButton list = new ResolvedSingleListButton(attributeName, attributeId, selectionId);
        profileInfo.add(list.getAsJson());
    }

    public void addProfileMultiListAttribute(String attributeName, List<ListChoice> selectedChoices) {
        int attributeId = getAttributeId(attributeName);
        ResolvedMultiList multiList = new ResolvedMultiList(selectedChoices, attributeId, attributeName);
        profileInfo.add(multiList.getAsJson());
    }

    /**
     * Exact, case-sensitive name match returning the first definition's id, or -1; requires
     * registrationInfo to be non-null.
     */
    private int getAttributeId(String attributeName) {
        for (ProfileInfo info : registrationInfo) {
            if (info.getName().equals(attributeName)) {
                return info.getAttributeId();
            }
        }
        return -1;
    }


    /**
     * Checks the definitions in registrationInfo, not the edits in profileInfo: it is true
     * whenever a city, state or zip_code attribute is defined, ignoring case.
     */
    public boolean hasOtherAddressParameters() {
        if (profileInfo != null) {
            for (ProfileInfo info : registrationInfo) {
                if (info.getName().equalsIgnoreCase(UserProfileDiff.CITY) || info.getName().equalsIgnoreCase(UserProfileDiff.STATE) ||
                        info.getName().equalsIgnoreCase(UserProfileDiff.ZIP)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the presenter which option the resource id stands for, then looks up the choice with
     * that fixed English name; unknown keys give -1. For pref_contact, a resource that is neither
     * email, text nor both falls through to "None".
     */
    private int getSelectionAttributeId(int selectionResId, String attributeKey) {
        switch (attributeKey) {
            case "dd_acct_type":
                if(presenter.accountSelected(selectionResId)){
                    return searchRequestAttribs("Savings", attributeKey);
                }
                else{
                    return searchRequestAttribs("Checking", attributeKey);
                }
            case "gender":
                if(presenter.genderSelected(selectionResId)){
                    return searchRequestAttribs("Male", attributeKey);
                }
                else{
                    return searchRequestAttribs("Female", attributeKey);
                }
            case "pref_contact":
                if(presenter.emailSelected(selectionResId)){
                    return searchRequestAttribs("Email", attributeKey);
                }
                else if(presenter.textSelected(selectionResId)){
                    return searchRequestAttribs("Text", attributeKey);
                }
                else if(presenter.bothSelected(selectionResId)){
                    return searchRequestAttribs("Both", attributeKey);
                }
                else{
                    return searchRequestAttribs("None", attributeKey);
                }
            default:
                return -1;
        }
    }

    /**
     * Both the definition name and the choice name compare ignoring case; the first match wins,
     * otherwise -1.
     */
    private int searchRequestAttribs(String choiceName, String requestName){
        for(ProfileInfo request : registrationInfo){
            if(requestName.equalsIgnoreCase(request.getName())){
                for(ListChoice choice : request.getChoiceList()){
                    if(choice.getName().equalsIgnoreCase(choiceName)){
                        return choice.getId();
                    }
                }
            }
        }
        return -1;
    }

    public static final String CITY = "city";
    public static final String ZIP = "zip_code";
    public static final String STATE = "state";
    /**
     * Turns a geocoded Address into profile edits; a null address changes nothing. Address lines,
     * city and zip go through updateProfileTextAttribute, so repeated calls replace them, while
     * the state or country list entry is appended on each call.
     */
    public void setSelectedAddress(Address selectedAddress) {
        if (selectedAddress != null) {
            String city = selectedAddress.getLocality();
            String zipCode = selectedAddress.getPostalCode();
            String state = selectedAddress.getAdminArea();
            String countryCode = selectedAddress.getCountryCode();


            String address1 = RegistrationManager.concatAddressItems(Arrays.asList(selectedAddress.getFeatureName(), selectedAddress.getThoroughfare()));
            String address2 = RegistrationManager.concatAddressItems(Arrays.asList(city, state, countryCode, zipCode));
            updateProfileTextAttribute(address1, "address_line_1");
            updateProfileTextAttribute(address2, "address_line_2");
            updateProfileTextAttribute(city, "city");
            updateProfileTextAttribute(zipCode, "zip_code");

            // The US test ignores case; for US addresses the state is sent as a list choice
            // matched by name, and nothing is added when no choice matches.
            if (CountryCode.US.name().equalsIgnoreCase(countryCode)) {
                if (state != null) {
                    List<ListChoice> stateList = getInfoList(STATE);
                    if (stateList != null) {
                        for (ListChoice choice : stateList) {
                            if (choice.getName().equalsIgnoreCase(state)) {
                                ResolvedSingleListButton stateListButton = new ResolvedSingleListButton(STATE, getAttributeIdForName(STATE), choice.getId());
                                addResolvedItem(stateListButton, STATE);
                                break;
                            }
                        }
                    }
                }
            } else {
                // A null country code adds nothing, because the US comparison fails and this check
                // then skips the branch.
                if (countryCode != null) {
                    // Outside the US the state text entry is replaced by one with null text before
                    // the country choice is added.
                    updateProfileTextAttribute(null, STATE);
                    // The country code is resolved through CountryCode.valueOf, and its numeric
                    // form becomes the choice id.
                    ResolvedSingleListButton countryListButton = new ResolvedSingleListButton("country", getAttributeIdForName("country"), CountryCode.valueOf(countryCode).getNumeric());
                    addResolvedItem(countryListButton, "country");
                }
            }
        }
    }

    /**
     * Returns the choice list of the first definition named listName, ignoring case, or null when
     * none exists.
     */
    private List<ListChoice> getInfoList(String listName){
        for (ProfileInfo info : registrationInfo) {
            if (info.getName().equalsIgnoreCase(listName)) {
                return info.getChoiceList();
            }
        }
        return null;
    }

    /**
     * Appends only when registrationInfo defines the name, so edits for undefined attributes are
     * dropped.
     */
    private void addResolvedItem(ResolvedRegistrationItem item, String name) {
        for (ProfileInfo info : registrationInfo) {
            if (info.getName().equalsIgnoreCase(name)) {
                profileInfo.add(item.getAsJson());
                break;
            }
        }
    }

    /**
     * Case-insensitive lookup that tolerates a null registrationInfo and returns -1 when nothing
     * matches.
     */
    public int getAttributeIdForName(String attributeName) {
        if (registrationInfo != null) {
            for (ProfileInfo info : registrationInfo) {
                if (info.getName().equalsIgnoreCase(attributeName)) {
                    return info.getAttributeId();
                }
            }
        }
        return -1;
    }

    public Uri getNewImageUri() {
        return newImageUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the parcel constructor: username, password, profileInfo as JSON text,
     * then the image Uri.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.newUsername);
        dest.writeString(this.newPassword);
        dest.writeString(this.profileInfo.toString());
        dest.writeParcelable(this.newImageUri, 0);
    }

    protected UserProfileDiff(Parcel in) {
        this.newUsername = in.readString();
        this.newPassword = in.readString();
        JsonParser parser = new JsonParser();
        // profileInfo is rebuilt by parsing the JSON text; registrationInfo and presenter remain
        // null.
        this.profileInfo = parser.parse(in.readString()).getAsJsonArray();
        this.newImageUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Removes only the first entry named profile_picture; every entry before it must have a string
     * name field.
     */
    public void purgeProfileBase64String() {
        for(int i = 0; i < profileInfo.size(); i++){
            if(profileInfo.get(i).getAsJsonObject().get("name").getAsString().equals("profile_picture")){
                profileInfo.remove(i);
                break;
            }
        }
    }

    public void setPresenter(ProviderEditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UserProfileDiff> CREATOR = new Parcelable.Creator<UserProfileDiff>() {
        @Override
        public UserProfileDiff createFromParcel(Parcel source) {
            return new UserProfileDiff(source);
        }

        @Override
        public UserProfileDiff[] newArray(int size) {
            return new UserProfileDiff[size];
        }
    };
}
