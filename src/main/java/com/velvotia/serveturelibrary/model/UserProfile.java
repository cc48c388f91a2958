/*
 * Holds one user's profile as a Parcelable model, built mostly from a ProfileInfoResponse by the
 * static factory and passed between Android components through a Parcel. The factory looks up each
 * attribute in the response's profile info list by a fixed string key, using text, single-list or
 * multi-list lookups. List selections are changed in place through the setSelected methods. The
 * Parcel constructor and writeToParcel must read and write fields in the same order. Dynamic
 * fields are written as a count, then each field as an integer type tag followed by the field
 * itself, so the reader knows which subclass to rebuild.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to represent a profile within the application.
 */
public class UserProfile implements Parcelable {
    public static final int DENIED = 101;
    public static final int WAITING_FOR_APPROVAL = 100;
    public static final int NOTIFICATIONS_DISABLED = 102;

    public static final int APPROVED_ALL = 0;
    public static final int APPROVED_SCHEDULED = 1;
    public static final int APPROVED_NOW = 2;

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Coordinates stay at 0.0 unless set through the setters, the factory or the Parcel
     * constructor.
     */
    private double latitude;
    private double longitude;
    int ratingCount;
    /**
     * Left at 0.0 by the factory when the response has no average rating.
     */
    double averageRating;

    /**
     * USER RELATED ATTRIBUTES
     */
    int status;
    String username;

    /**
     * PROFILE INFO ATTRIBUTES
     */
    String firstName;
    String lastName;
    String password;
    String phone;
    String gender;
    String bio;
    String preferredContact;
    String maxTravelDistance;
    String emailAddress; 
    String companyName; 
    String addressLine1; 
    String addressLine2; 
    String city; 
    String state; 
    String zipCode; 
    String country;
    String profilePhoto;
    String localPhotoUri;

    /**
     * Current list choices with their selected flags; these stay null when the factory's
     * multi-list lookup returns null, which is why the getters below guard against null.
     */
    List<ListChoice> medicalVaccinations;
    List<ListChoice> statesLicensed;
    List<ListChoice> specialties;
    List<ListChoice> keyAttributesOffered;

    /**
     * In this class these four lists are filled only when read back from a Parcel and are
     * otherwise carried along unchanged through writeToParcel.
     */
    List<ListChoice> originalMedicalVaccinations;
    List<ListChoice> originalStatesLicensed;
    List<ListChoice> originalSpecialties;
    List<ListChoice> originalLanguagesOffered;

    String accountType;
    String accountNumber;
    String routingNumber;
    private String extEmployeeId;

    double moneyTotal;
    double moneyPaid;
    double moneyOwed;

    /**
     * Null until setProfileInfoAttributes runs or the profile is read from a Parcel, so
     * getProfileAttributes can return null on a profile built with the no-arg constructor.
     */
    private List<ProviderProfileAttribute> profileAttributes;
    private List<DynamicField> professionalDynamicFields;

    public UserProfile() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public String getMaxTravelDistance() {
        return maxTravelDistance;
    }

    /**
     * Joins the resource base and the stored photo path as-is, with no separator inserted between
     * them.
     */
    public String getProfilePhotoUrl() {
        return Server.RESOURCE_BASE + profilePhoto;
    }

    public void setLocalPhotoUri(String localPhotoUri) {
        this.localPhotoUri = localPhotoUri;
    }

    public String getLocalPhotoUri() {
        return localPhotoUri;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneRaw() {
        return phone;
    }

    public String getEmailAddress() { return emailAddress; }
    public String getCompanyName() { return companyName; }
    public String getAddressLine1() { return addressLine1; }
    public String getAddressLine2() { return addressLine2; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getZipCode() { return zipCode; }
    public String getCountry() { return country; }

    public double getMoneyTotal() { return moneyTotal; }
    public double getMoneyPaid() { return moneyPaid; }
    public double getMoneyOwed() { return moneyOwed; }

    public String getUsername() {
        return username;
    }

    /**
     * The empty list returned for a null field is new on every call and is not stored, so anything
     * added to it is lost; the same holds for the three getters below.
     */
    public List<ListChoice> getMedicalVaccinations() {
        if (medicalVaccinations == null) {
            return new ArrayList<>();
        }
        return medicalVaccinations;
    }

    public List<ListChoice> getStatesLicensed() {
        if (statesLicensed == null) {
            return new ArrayList<>();
        }
        return statesLicensed;
    }

    public List<ListChoice> getSpecialties() {
        if (specialties == null) {
            return new ArrayList<>();
        }
        return specialties;
    }

    public List<ListChoice> getKeyAttributesOffered() {
        if (keyAttributesOffered == null) {
            return new ArrayList<>();
        }
        return keyAttributesOffered;
    }

    public String getGender() {
        return gender;
    }

    public String getBio() {
        return bio;
    }

    public String getPassword() {
        return password;
    }

    public String getPreferredContact() {
        return preferredContact;
    }

    public String getAccountType() { return accountType; }

    public String getProfilePhoto() { return profilePhoto; }

    public String getAccountNumber () { return accountNumber; }

    public String getRoutingNumber () { return routingNumber; }

    /**
     * Reuses the existing list, clearing it first, so earlier attributes never survive a second
     * call.
     */
    public void setProfileInfoAttributes(List<ProfileInfo> profileInfoAttributes) {
        if (profileAttributes == null) {
            profileAttributes = new ArrayList<>();
        }
        profileAttributes.clear();
        // A null input leaves profileAttributes as an empty list rather than null.
        if (profileInfoAttributes != null) {
            for (ProfileInfo profileInfo : profileInfoAttributes) {
                // Keeps only the attribute id and name of each ProfileInfo, in the input order.
                profileAttributes.add(new ProviderProfileAttribute(profileInfo.getAttributeId(), profileInfo.getName()));
            }
        }
    }

    public List<ProviderProfileAttribute> getProfileAttributes() {
        return profileAttributes;
    }

    /**
     * Marks which key attribute choices are selected, matching by choice id against the given ids.
     */
    public void setSelectedKeyAttributes(List<Integer> selectedLanguages) {
        setSelectedListItems(keyAttributesOffered, selectedLanguages);
    }

    public void setSelectedSpecialties(List<Integer> selectedSpecialties) {
        setSelectedListItems(specialties, selectedSpecialties);
    }

    public void setSelectedStatesLicensed(List<Integer> selectedStates) {
        setSelectedListItems(statesLicensed, selectedStates);
    }

    public void setSelectedVaccinations(List<Integer> selectedVaccinations) {
        setSelectedListItems(medicalVaccinations, selectedVaccinations);
    }

    public int getStatus() {
        return status;
    }

    public String getExtEmployeeId() { return extEmployeeId; }

    /**
     * Works on the stored list fields directly, not on the null-guarding getters, so changes land
     * in the lists this profile holds and later go into the Parcel.
     */
    private void setSelectedListItems(List<ListChoice> listChoiceList, List<Integer> listChoiceIds) {
        for (ListChoice listChoice : listChoiceList) {
            // Each choice is cleared first, so after the call exactly the choices whose id appears
            // in listChoiceIds are selected; e.g. choices with ids 1, 2 and 3 and ids [3] leave
            // only choice 3 selected, and an empty id list clears them all.
            listChoice.setSelected(false);
            // Duplicate ids in listChoiceIds just set the same flag to true again.
            for (Integer listChoiceId : listChoiceIds) {
                if (listChoice.getId() == listChoiceId) {
                    listChoice.setSelected(true);
                }
            }
        }
    }

    public void setProfessionalDynamicFields(List<DynamicField> professionalDynamicFields) {
        this.professionalDynamicFields = professionalDynamicFields;
    }

    public List<DynamicField> getProfessionalDynamicFields() {
        return professionalDynamicFields;
    }

    /**
     * Builds a fresh profile from one server response; each text, single-list or multi-list value
     * is found by its key in the response's profile info list. The profile attribute list is built
     * first from the same list. country and the three money totals are not filled here and keep
     * their defaults. Latitude, longitude, rating count and status are copied straight from the
     * response.
     */
    public static UserProfile createFromProfileInfoResponse(ProfileInfoResponse profileResponse) {

        UserProfile userProfile = new UserProfile();
        userProfile.setProfileInfoAttributes(profileResponse.getProfileInfo());
        userProfile.status = profileResponse.getStatus();
        userProfile.extEmployeeId = profileResponse.getExtEmployeeId();

        /**
         * UPDATE PROFILE INFO ATTRIBUTES
         */
        userProfile.username = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "username");
        userProfile.password = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "password");
        userProfile.firstName = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "first_name");
        userProfile.lastName = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "last_name");
        userProfile.gender = ModelUtil.getSingleListFieldFromProfileInfo(profileResponse.getProfileInfo(), "gender");

        userProfile.phone = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "mobile_phone");
        userProfile.preferredContact = ModelUtil.getSingleListFieldFromProfileInfo(profileResponse.getProfileInfo(), "pref_contact");
        userProfile.emailAddress = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "email_address");
        userProfile.companyName = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "business_name");
        userProfile.addressLine1 = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "address_line_1");
        userProfile.addressLine2 = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "address_line_2");
        userProfile.city = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "city");
        userProfile.state = ModelUtil.getSingleListFieldFromProfileInfo(profileResponse.getProfileInfo(), "state");
        userProfile.zipCode = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "zip_code");
        userProfile.profilePhoto = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "profile_picture");

        userProfile.keyAttributesOffered = ModelUtil.getMultiListFieldFromProfileInfo(profileResponse.getProfileInfo(), "key_attribute");
        userProfile.specialties = ModelUtil.getMultiListFieldFromProfileInfo(profileResponse.getProfileInfo(), "specialties");
        userProfile.bio = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "biography");
        userProfile.statesLicensed = ModelUtil.getMultiListFieldFromProfileInfo(profileResponse.getProfileInfo(), "states_licensed");
        userProfile.medicalVaccinations = ModelUtil.getMultiListFieldFromProfileInfo(profileResponse.getProfileInfo(), "vaccinations");
        userProfile.maxTravelDistance = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "radius");
        userProfile.accountType = ModelUtil.getSingleListFieldFromProfileInfo(profileResponse.getProfileInfo(), "dd_acct_type");
        userProfile.accountNumber = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "dd_acct_number");
        userProfile.routingNumber = ModelUtil.getTextFieldFromProfileInfo(profileResponse.getProfileInfo(), "dd_route_number");

        userProfile.latitude = profileResponse.getLatitude();
        userProfile.longitude = profileResponse.getLongitude();
        // The average rating is a boxed value that may be null, and unboxing null would throw, so
        // the field keeps 0.0 when the response has none.
        if (profileResponse.getAverageRating() != null) {
            userProfile.averageRating = profileResponse.getAverageRating();
        }
        userProfile.ratingCount = profileResponse.getRatingCount();

        // Dynamic fields are built by the factory from the whole response, not just from the
        // profile info list.
        userProfile.setProfessionalDynamicFields(DynamicFieldsFactory.createFromProfileInfo(profileResponse));

        return userProfile;
    }

    /**
     * Copies only the status from the profile response into the given UserResponse, changing it in
     * place, and returns that same object.
     */
    public static UserResponse updateUserResponse(ProfileInfoResponse profileResponse, UserResponse userResponse) {
        userResponse.setStatus(profileResponse.getStatus());
        return userResponse;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or type of
     * any one read here without the matching write shifts every later value and corrupts the
     * rebuilt profile.
     */
    protected UserProfile(Parcel in) {
        status = in.readInt();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        password = in.readString();
        phone = in.readString();
        gender = in.readString();
        bio = in.readString();
        preferredContact = in.readString();
        maxTravelDistance = in.readString();
        emailAddress = in.readString();
        companyName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        profilePhoto = in.readString();
        localPhotoUri = in.readString();
        // Each typed list is read with the ListChoice CREATOR; writeTypedList stores a null list
        // as a marker, so a null field written out comes back as null.
        medicalVaccinations = in.createTypedArrayList(ListChoice.CREATOR);
        statesLicensed = in.createTypedArrayList(ListChoice.CREATOR);
        specialties = in.createTypedArrayList(ListChoice.CREATOR);
        keyAttributesOffered = in.createTypedArrayList(ListChoice.CREATOR);
        originalMedicalVaccinations = in.createTypedArrayList(ListChoice.CREATOR);
        originalStatesLicensed = in.createTypedArrayList(ListChoice.CREATOR);
        originalSpecialties = in.createTypedArrayList(ListChoice.CREATOR);
        originalLanguagesOffered = in.createTypedArrayList(ListChoice.CREATOR);
        accountType = in.readString();
        accountNumber = in.readString();
        routingNumber = in.readString();
        moneyTotal = in.readDouble();
        moneyPaid = in.readDouble();
        moneyOwed = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        extEmployeeId = in.readString();
        profileAttributes = in.createTypedArrayList(ProviderProfileAttribute.CREATOR);
        // The dynamic field block starts with the number of entries, and each entry is a type tag
        // followed by the field's parcelable data.
        int dynamicFieldsSize = in.readInt();
        List<DynamicField> dynamicFields = new ArrayList<>();
        for(int i = 0; i < dynamicFieldsSize; i++) {
            int dynamicFieldType = in.readInt();
            // Tags map to field classes: 1 count, 2 multi-list, 3 single-list, 4 text, 5 image and
            // 6 decimal, the same numbers writeToParcel assigns. The matching class's loader is
            // passed so readParcelable can find that class's CREATOR. For example, a text field
            // then a decimal field arrive as 2, then 4 and its data, then 6 and its data.
            if(dynamicFieldType == 1) {
                dynamicFields.add((DynamicField)in.readParcelable(CountDynamicField.class.getClassLoader()));
            }
            else if(dynamicFieldType == 2) {
                dynamicFields.add((DynamicField)in.readParcelable(MultiListDynamicField.class.getClassLoader()));
            }
            else if(dynamicFieldType == 3) {
                dynamicFields.add((DynamicField)in.readParcelable(SingleListDynamicField.class.getClassLoader()));
            }
            else if(dynamicFieldType == 4) {
                dynamicFields.add((DynamicField)in.readParcelable(TextDynamicField.class.getClassLoader()));
            }
            else if(dynamicFieldType == 5) {
                dynamicFields.add((DynamicField)in.readParcelable(ImageDynamicField.class.getClassLoader()));
            }
            else if(dynamicFieldType == 6) {
                dynamicFields.add((DynamicField)in.readParcelable(DecimalDynamicField.class.getClassLoader()));
            }
        }
        // Even when the count is 0 the profile ends up with an empty list, never null.
        professionalDynamicFields = dynamicFields;
    }

    /**
     * Writes the profile in the fixed order the Parcel constructor reads it back, so a new field
     * has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // Password and bank account details travel in the Parcel along with everything else, so
        // they are present in any copy rebuilt from it.
        dest.writeString(password);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(bio);
        dest.writeString(preferredContact);
        dest.writeString(maxTravelDistance);
        dest.writeString(emailAddress);
        dest.writeString(companyName);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeString(profilePhoto);
        dest.writeString(localPhotoUri);
        dest.writeTypedList(medicalVaccinations);
        dest.writeTypedList(statesLicensed);
        dest.writeTypedList(specialties);
        dest.writeTypedList(keyAttributesOffered);
        dest.writeTypedList(originalMedicalVaccinations);
        dest.writeTypedList(originalStatesLicensed);
        dest.writeTypedList(originalSpecialties);
        dest.writeTypedList(originalLanguagesOffered);
        dest.writeString(accountType);
        dest.writeString(accountNumber);
        dest.writeString(routingNumber);
        dest.writeDouble(moneyTotal);
        dest.writeDouble(moneyPaid);
        dest.writeDouble(moneyOwed);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(extEmployeeId);
        dest.writeTypedList(profileAttributes);
        // The count comes first so the reader knows how many tag-and-field pairs follow.
        dest.writeInt(professionalDynamicFields.size());
        for(DynamicField field:professionalDynamicFields) {
            // The tag is chosen by exact class equality, not instanceof, and the numbers 1 to 6
            // must stay in step with the tags the Parcel constructor checks.
            if (field.getClass().equals(CountDynamicField.class)) {
                dest.writeInt(1);
            }
            else if(field.getClass().equals(MultiListDynamicField.class)) {
                dest.writeInt(2);
            }
            else if(field.getClass().equals(SingleListDynamicField.class)) {
                dest.writeInt(3);
            }
            else if(field.getClass().equals(TextDynamicField.class)) {
                dest.writeInt(4);
            }
            else if(field.getClass().equals(ImageDynamicField.class)) {
                dest.writeInt(5);
            }
            else if(field.getClass().equals(DecimalDynamicField.class)) {
                dest.writeInt(6);
            }
            // writeParcelable stores the field's class name and its own data after the tag; flags
            // 0 means no special write handling.
            dest.writeParcelable(field, 0);
        }
    }

    /**
     * Android finds this static CREATOR to rebuild a UserProfile from a Parcel through the
     * protected constructor, and newArray makes typed arrays of profiles.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
