/*
 * Runs the first registration step: username, password, first and last name, phone, email,
 * preferred contact method, an optional profile photo and an address picked with Places
 * autocomplete. Each field is checked when Next is pressed. Every value that passes is written to
 * the host activity's RegistrationManager under a string key, even when other fields fail. A
 * chosen place is reverse-geocoded into an Address, which the manager stores together with the
 * coordinates. mSelectedValidAddress records whether the manager then reports the required address
 * fields as filled. If every check passes, the activity moves on to the professional step;
 * otherwise the error view is shown and the form scrolls to the top. Visible texts come from
 * LanguageManager keys. The activity and manager are set in onActivityCreated, and the click and
 * place listeners rely on them.
 */
package com.velvotia.vertical.provider.fragment.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.velvotia.serveturelibrary.model.placeSearch.GooglePlaceSearchResult;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click listener (Next and Add photo) and its own listener for the contact
 * radio group.
 */
public class RegisterPersonalFragment extends RegisterValidationFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private RegisterActivity activity;
    private CircleImageView profileImage;
    private Button addPhotoButton;
    private LinearLayout profileContainer;
    private EditText username, password, firstName, lastName, phoneNumber, emailAddress;
    private RadioGroup contactRadioGroup;
    private RadioButton rBtnText, rBtnEmail,rBtnBoth,rBtnNone;
    private Button nextStepButton;
    private RegistrationErrorView errorView;
    private ScrollView scrollView;
    private RegistrationManager registrationManager;
    /**
     * Request code matched in onActivityResult to recognise the photo picker's result.
     */
    private static final int CHOOSE_PROFILE_PHOTO_REQUEST = 8888;
    private static final int CHOOSE_ADDRESS_REQUEST = 9999;
    private View addressContainer;
    private AutocompleteSupportFragment autocompleteFragment;
    private List<GooglePlaceSearchResult> addresses;
    private Geocoder mGeocoder;
    /**
     * True only after a place is selected and the manager reports its required fields filled. It
     * is reset by clearing, by a geocoder failure and by an autocomplete error, and validation
     * rejects the form while it is false.
     */
    private boolean mSelectedValidAddress = false;
    private TextView addressLabel;
    private TextView addressValue;

    private TextView textView69;
    private TextView tvPreferredContact;
    private TextView usernameTitle;
    private TextView firstNameTitle;
    private TextView passwordTitle;
    private TextView lastNameTitle;
    private TextView phoneTitle;
    private TextView emailTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.provider_register_personal, null);

        textView69 = (TextView)view.findViewById(R.id.textView69);
        tvPreferredContact = (TextView)view.findViewById(R.id.register_pref_contact_text);
        rBtnText = (RadioButton)view.findViewById(R.id.register_text_contact);
        rBtnEmail = (RadioButton)view.findViewById(R.id.register_email_contact);
        rBtnBoth = (RadioButton)view.findViewById(R.id.register_both_contact);
        rBtnNone = (RadioButton)view.findViewById(R.id.register_none_contact);

        profileImage = view.findViewById(R.id.register_profile_image);
        addPhotoButton = view.findViewById(R.id.register_add_photo);
        profileContainer = view.findViewById(R.id.profile_container);

        usernameTitle = (TextView) view.findViewById(R.id.tv_register_username);
        passwordTitle = (TextView) view.findViewById(R.id.tv_register_password);

        firstNameTitle = (TextView) view.findViewById(R.id.tv_register_first_name);
        lastNameTitle = (TextView) view.findViewById(R.id.tv_register_last_name);
        phoneTitle = (TextView) view.findViewById(R.id.tv_register_phone);
        emailTitle = (TextView) view.findViewById(R.id.tv_register_email);

        username = view.findViewById(R.id.register_username);
        // IME_ACTION_NEXT makes the keyboard's action key move focus to the next field.
        username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setRawInputType changes only the keyboard that is requested and leaves the field's
        // display transformation unchanged. The password field gets no raw type here, so its type
        // from the layout stays.
        username.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        password = view.findViewById(R.id.register_password);
        password.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        firstName = view.findViewById(R.id.register_first_name);
        firstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstName.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        lastName = view.findViewById(R.id.register_last_name);
        lastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastName.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        phoneNumber = view.findViewById(R.id.register_phone);
        phoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneNumber.setRawInputType(InputType.TYPE_CLASS_PHONE);

        emailAddress = view.findViewById(R.id.register_email);
        emailAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailAddress.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        contactRadioGroup = view.findViewById(R.id.register_contact_radio_group);

        addressContainer = view.findViewById(R.id.new_address_container);
        // The geocoder uses the device's default locale, so returned locality names follow that
        // locale.
        mGeocoder = new Geocoder(getActivity(), Locale.getDefault());

        // The autocomplete fragment is declared in the inflated layout as a child fragment, and
        // the code assumes it is present.
        autocompleteFragment = (AutocompleteSupportFragment)getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // LAT_LNG and ADDRESS are the fields the selection listener below reads.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS));
        // Limits predictions to street addresses.
        autocompleteFragment.setTypeFilter(TypeFilter.ADDRESS);

        // Clearing the search field also drops the selected address
        autocompleteFragment.getView().findViewById(R.id.places_autocomplete_clear_button).setOnClickListener((view1) -> {
            // All four pieces of address state are reset together, so the manager, the displayed
            // text and the validity flag agree.
            registrationManager.setSelectedAddress(null);
            setAddressVisibility(false);
            addressValue.setText("");
            mSelectedValidAddress = false;
            autocompleteFragment.setText("");
            // Also hides the clear button itself.
            view1.setVisibility(View.GONE);
        });

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                try {
                    // getFromLocation can throw IOException (handled below) or find nothing. In
                    // the second case null is returned and stored as the selected address.
                    Address selectedPlace = getCityDetailsByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
                    // The coordinates come straight from the place, not from the geocoded result.
                    registrationManager.latitude = place.getLatLng().latitude;
                    registrationManager.longitude = place.getLatLng().longitude;
                    registrationManager.setSelectedAddress(selectedPlace);
                    setAddressVisibility(true);
                    // Shows the Places formatted address, not the geocoded Address.
                    addressValue.setText(place.getAddress());
                    // Whether the address counts as valid is decided by the manager, not by this
                    // fragment.
                    mSelectedValidAddress = registrationManager.areRequiredAddressFieldsFilled();
                } catch (IOException e) {
                    registrationManager.setSelectedAddress(null);
                    setAddressVisibility(false);
                    addressValue.setText("");
                    mSelectedValidAddress = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Status status) {
                // Only marks the address invalid; any address text already shown stays visible.
                mSelectedValidAddress = false;
            }
        });

        addressLabel = view.findViewById(R.id.register_address_label);
        addressValue = view.findViewById(R.id.register_address_value);

        nextStepButton = view.findViewById(R.id.register_next_step);
        errorView = (RegistrationErrorView)view.findViewById(R.id.register_personal_error_view);
        scrollView = (ScrollView) view.findViewById(R.id.provider_register_personal_content);

        nextStepButton.setOnClickListener(this);
        nextStepButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        addPhotoButton.setOnClickListener(this);
        contactRadioGroup.setOnCheckedChangeListener(this);

        addPhotoButton.setText(LanguageManager.getInstance().getString("add_photo_button"));
        textView69.setText(LanguageManager.getInstance().getString("personal_info_title"));
        username.setHint(LanguageManager.getInstance().getString("placeholder_username"));
        password.setHint(LanguageManager.getInstance().getString("placeholder_password"));
        firstName.setHint(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastName.setHint(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneNumber.setHint(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailAddress.setHint(LanguageManager.getInstance().getString("placeholder_email"));

        usernameTitle.setText(LanguageManager.getInstance().getString("placeholder_username"));
        passwordTitle.setText(LanguageManager.getInstance().getString("placeholder_password"));
        firstNameTitle.setText(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastNameTitle.setText(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneTitle.setText(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailTitle.setText(LanguageManager.getInstance().getString("placeholder_email"));

        tvPreferredContact.setText(LanguageManager.getInstance().getString("preferred_contact_title"));
        rBtnText.setText(LanguageManager.getInstance().getString("registration_personal_text"));
        rBtnEmail.setText(LanguageManager.getInstance().getString("registration_personal_email"));
        rBtnBoth.setText(LanguageManager.getInstance().getString("registration_personal_both"));
        rBtnNone.setText(LanguageManager.getInstance().getString("preferred_contact_none"));

        addressLabel.setText(LanguageManager.getInstance().getString("address"));
        nextStepButton.setText(LanguageManager.getInstance().getString("next_button"));

        return view;
    }

    private Address getCityDetailsByCoordinates(double lat, double longitude) throws IOException {
        // Asks for up to 50 candidate addresses at the point.
        List<Address> addressList = mGeocoder.getFromLocation(lat, longitude, 50);

        if(addressList!= null && !addressList.isEmpty()) {
            // The first result is kept as the base, and its locality is replaced by the first
            // non-null locality among the results. For example, if result 0 has none and result 2
            // has X, result 0 is returned with locality X.
            Address address = addressList.get(0);

            for(Address currentAddress: addressList) {
                if(currentAddress.getLocality() != null) {
                    address.setLocality(currentAddress.getLocality());
                    break;
                }
            }
            return address;
        }
        // Returned when the geocoder finds no address for the coordinates.
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captures the username field's hint colours before any error styling is applied, storing
        // them in the inherited editTextHintColor.
        editTextHintColor = username.getHintTextColors();
        activity = ((RegisterActivity)getActivity());
        registrationManager = activity.getRegistrationManager();
        // updateUI reads the manager, so it must run after the manager is assigned.
        updateUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        // Only an OK result from the photo picker is handled, so cancelling keeps the previous
        // image.
        if(requestCode == CHOOSE_PROFILE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri imageUri = intent.getData();
            // The URI is stored under "profile_picture" and also shown at once in the circular
            // image view.
            registrationManager.resolveProfileImage(imageUri, "profile_picture");
            profileImage.setImageURI(imageUri);
        }
    }

    private void updateUI() {
        // The whole photo section is hidden when the manager says no profile image is used.
        profileContainer.setVisibility(registrationManager.showProfileImage() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.register_next_step) {
            onFormSubmitted();
        }
        else if(view.getId() == R.id.register_add_photo) {
            checkStoragePermission();
        }
    }

    public void startImageHandlingActivity() {
        Intent intent = new Intent(getActivity(), ChooseProfilePhotoActivity.class);
        startActivityForResult(intent, CHOOSE_PROFILE_PHOTO_REQUEST);
    }

    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made through the host activity, so its result callback goes to the
            // activity. On this tap, the picker opens only if the permission is already granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
        } else {
            startImageHandlingActivity();
        }
    }

    /**
     * Each field is checked on its own and the error ids are collected. Valid values are resolved
     * into the manager even when other fields fail. Returns true only if no error id was added.
     */
    private boolean validateAndResolveFields() {

        ArrayList<Integer> errorIds = new ArrayList<>();

        String usernameText = username.getText().toString().trim();
        if (usernameText.isEmpty()) {
            errorIds.add(username.getId());
        } else {
            registrationManager.resolveTextItem(usernameText, "username");
        }

        String passwordText = password.getText().toString().trim();
        // Requires at least 6 characters after trimming, so "abc12" fails. The inline error is
        // cleared once the password passes.
        if (passwordText.length() < 6) {
            password.setError("The app requires 6 character passwords");
            errorIds.add(password.getId());
        } else {
            registrationManager.resolveTextItem(passwordText, "password");
            password.setError(null);
        }

        String firstNameText = firstName.getText().toString().trim();
        if (firstNameText.isEmpty()) {
            errorIds.add(firstName.getId());
        } else {
            registrationManager.resolveTextItem(firstNameText, "first_name");
        }

        String lastNameText = lastName.getText().toString().trim();
        if (lastNameText.isEmpty()) {
            errorIds.add(lastName.getId());
        } else {
            registrationManager.resolveTextItem(lastNameText, "last_name");
        }

        String phoneNumberText = phoneNumber.getText().toString().trim();
        // Accepts 10 to 19 characters of any kind, spaces and dashes included. For example,
        // "555-123-4567" has 12 characters and passes.
        if (phoneNumberText.length() < 10 || phoneNumberText.length() >= 20) {
            errorIds.add(phoneNumber.getId());
        } else {
            registrationManager.resolveTextItem(phoneNumberText, "mobile_phone");
        }

        String emailAddressText = emailAddress.getText().toString().trim();
        // Uses Android's built-in email pattern; an empty string does not match.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddressText).matches()) {
            errorIds.add(emailAddress.getId());
        } else {
            registrationManager.resolveTextItem(emailAddressText, "email_address");
        }

        // The checked button maps to a code: text 1, email 2, both 3, none 0. With nothing checked
        // (-1), the preferred-contact label's id is reported as the error.
        int radioContactId = contactRadioGroup.getCheckedRadioButtonId();
        if(radioContactId == R.id.register_text_contact) {
            registrationManager.resolveRadioButton(1, "pref_contact");
        } else if(radioContactId == R.id.register_email_contact) {
            registrationManager.resolveRadioButton(2, "pref_contact");
        } else if(radioContactId == R.id.register_both_contact) {
            registrationManager.resolveRadioButton(3, "pref_contact");
        } else if (radioContactId == R.id.register_none_contact) {
            registrationManager.resolveRadioButton(0, "pref_contact");
        } else {
            errorIds.add(R.id.register_pref_contact_text);
        }

        // The autocomplete fragment's id stands for the address field among the error ids.
        if(!mSelectedValidAddress) errorIds.add(autocompleteFragment.getId());

        if(errorIds.size() > 0) {
            // setErrorStates is inherited and receives the view ids of every failed field.
            setErrorStates(errorIds);
        }

        return errorIds.size() == 0;
    }

    private void onFormSubmitted() {
        if(validateAndResolveFields()) {
            // Hands control to the activity to show the next registration step.
            activity.showProfessionalFragment();
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            // Scrolls back to the top of the form when validation fails.
            scrollView.scrollTo(0,0);
            String strAddress = addressValue.getText().toString();
            // The label is coloured only when no address text is shown. An address that is
            // displayed but fails the manager's required-field check leaves the label uncoloured.
            if(strAddress.isEmpty()) {
                addressLabel.setTextColor(errorColor);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Once a contact choice is made, the preferred-contact label returns to the normal
        // inherited textColor, undoing any error colour.
        if(group.getId() == contactRadioGroup.getId()) {
            TextView textView = getView().findViewById(R.id.register_pref_contact_text);
            textView.setTextColor(textColor);
        }
    }

    private void setAddressVisibility(boolean visible) {
        // GONE removes the address text from the layout entirely instead of leaving blank space.
        if(visible) addressValue.setVisibility(View.VISIBLE);
        else addressValue.setVisibility(View.GONE);
    }
}
