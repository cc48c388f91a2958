/*
 * Shows a provider's profile in editable form and passes every user action to a
 * ProviderEditProfilePresenter, which calls back through the IProviderEditProfileScreen methods
 * here. When a field gains focus its view ID goes to the presenter, which later calls
 * createResolvedItemFromViewId to fold that field's edit into a UserProfileDiff. Radio-group
 * changes record list attributes at once through onCheckedChanged. A new photo is chosen via a
 * storage-permission check, then ChooseProfilePhotoActivity, then onActivityResult. Saving ends in
 * setResultAndClose, which returns the diff to the calling screen. The presenter exists only if
 * onCreate found a profile-info copy on the application's EditProfileController, so onCreate must
 * complete before any callback can work.
 */
package com.velvotia.vertical.provider.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.provider.presenter.IProviderEditProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderEditProfilePresenter;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

/**
 * Screen, focus listener and radio-group listener in one class, so one object gets both the widget
 * events and the presenter's UI callbacks.
 */
public class ProviderEditProfileActivity
        extends
            BaseActivity
        implements
            View.OnFocusChangeListener,
            RadioGroup.OnCheckedChangeListener,
            IProviderEditProfileScreen
{
    /**
     * Request code for ChooseProfilePhotoActivity; onActivityResult matches on it to tell a picked
     * photo apart from results forwarded to the presenter.
     */
    private static final int CHOOSE_PROFILE_PHOTO_REQUEST = 0x8888;

    /**
     * Null until the last step of onCreate, and stays null if the EditProfileController had no
     * profile-info copy. The button, place and dialog listeners call it directly, while
     * onFocusChange and onCheckedChanged check it for null first.
     */
    private ProviderEditProfilePresenter presenter;             // edit profile for provider presenter
    private EditText username;                                  // stores username
    private EditText password;                                  // stores password
    private EditText firstName;                                 // stores first name
    private EditText lastName;                                  // stores last name
    private RadioGroup gender;                                  // stores gender
    private EditText phone;                                     // stores phone number
    private EditText emailAddress;                              // stores email address
    private EditText mSelectedAddress;                          // stores selected address
    private RadioGroup prefContact;                             // stores preferred contact preference
    private RadioGroup accountType;                             // stores account type
    private EditText accountNumber;                             // stores account number
    private EditText routingNumber;                             // stores routing number
    private Button testModeButton;                              // button to show debug test mode changer dialog
    private ImageView profilePhoto;                             // stores profile picture
    private LinearLayout profileImageContainer;                 // holds profile photo when it is shown to user
    private Button changePhotoButton;                           // button called to change profile photo
    private FloatingActionButton saveChanges;                   // save changes FAB
    /**
     * Holds the loading dialog made by showLoadingBar, so that hideLoadingBar can dismiss it; each
     * showLoadingBar call replaces the reference with a new dialog.
     */
    private AlertDialog alertDialog;
    private TextView tvPersonalInformation;
    private TextView tvGender;
    private TextView tvProfessionalInformation;
    private TextView tvPreferredContact;
    private TextView usernameTitle;
    private TextView passwordTitle;
    private TextView firstNameTitle;
    private TextView lastNameTitle;
    private TextView phoneTitle;
    private TextView emailTitle;

    /**
     * Places autocomplete widget from the layout; its results go to mSelectedAddress through the
     * presenter.
     */
    private AutocompleteSupportFragment autocompleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.provider_edit_profile);

        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        // Every visible label on this screen comes from LanguageManager keys rather than string
        // resources, so a text change means editing those keys.
        toolbar.setTitle(LanguageManager.getInstance().getString("edit_profile_button"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        tvPersonalInformation = findViewById(R.id.textView54);
        tvGender = findViewById(R.id.textView52);
        tvPreferredContact = findViewById(R.id.textView53);
        tvProfessionalInformation = findViewById(R.id.textView55);
        profileImageContainer = findViewById(R.id.profile_image_container);
        usernameTitle = findViewById(R.id.tv_profile_username);
        passwordTitle = findViewById(R.id.tv_profile_password);
        firstNameTitle = findViewById(R.id.tv_profile_first_name);
        lastNameTitle = findViewById(R.id.tv_profile_last_name);
        phoneTitle = findViewById(R.id.tv_profile_phone_number);
        emailTitle = findViewById(R.id.tv_profile_email_address);
        testModeButton = findViewById(R.id.test_mode_button);

        // Each editable field reports focus to this activity, so entering a field records its ID
        // as the one the presenter will resolve.
        username = findViewById(R.id.edit_profile_username);
        username.setOnFocusChangeListener(this);
        password = findViewById(R.id.edit_profile_password);
        password.setOnFocusChangeListener(this);
        firstName = findViewById(R.id.edit_profile_first_name);
        firstName.setOnFocusChangeListener(this);
        lastName = findViewById(R.id.edit_profile_last_name);
        lastName.setOnFocusChangeListener(this);
        gender = findViewById(R.id.edit_profile_gender_group);
        // Radio groups register for both focus and checked-change events. Checked changes are
        // diffed right away in onCheckedChanged, not through createResolvedItemFromViewId.
        gender.setOnCheckedChangeListener(this);
        gender.setOnFocusChangeListener(this);
        phone = findViewById(R.id.edit_profile_phone_number);
        phone.setOnFocusChangeListener(this);
        emailAddress = findViewById(R.id.edit_profile_email_address);
        emailAddress.setOnFocusChangeListener(this);
        prefContact = findViewById(R.id.edit_profile_pref_contact);
        prefContact.setOnCheckedChangeListener(this);
        prefContact.setOnFocusChangeListener(this);
        TextView textView = findViewById(R.id.tv_address_label);
        mSelectedAddress = findViewById(R.id.et_selected_address);
        // With no key listener the address field cannot be typed into; its text is set only by
        // setSelectedAddress after a place is chosen.
        mSelectedAddress.setKeyListener(null);
        textView.setText(LanguageManager.getInstance().getString("selected_address"));
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // These fields decide what the returned Place holds. ADDRESS is read by
        // setSelectedAddress, and the rest go to the presenter with the place.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS));
        // Both outcomes of place selection go straight to the presenter, which decides whether to
        // call setSelectedAddress.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place)
            {
                presenter.onPlaceSelected(place);
            }

            @Override
            public void onError(Status status)
            {
                presenter.onPlaceSelectedError(status);
            }
        });
        accountType = findViewById(R.id.edit_profile_account_type);
        accountType.setOnCheckedChangeListener(this);
        accountType.setOnFocusChangeListener(this);
        accountNumber = findViewById(R.id.edit_profile_account_number);
        accountNumber.setOnFocusChangeListener(this);
        routingNumber = findViewById(R.id.edit_profile_routing_number);
        routingNumber.setOnFocusChangeListener(this);
        profilePhoto = findViewById(R.id.edit_profile_image_view);
        changePhotoButton = findViewById(R.id.edit_profile_change_photo);
        saveChanges = findViewById(R.id.provider_edit_update_button);
        tvPersonalInformation.setText(LanguageManager.getInstance().getString("personal_info_title"));
        tvGender.setText(LanguageManager.getInstance().getString("gender"));
        // Radio button labels are looked up within their group, and only the gender and contact
        // buttons get localized text here.
        TextView maleGender = gender.findViewById(R.id.edit_profile_male);
        maleGender.setText(LanguageManager.getInstance().getString("male"));
        TextView femaleGender = gender.findViewById(R.id.edit_profile_female);
        femaleGender.setText(LanguageManager.getInstance().getString("female"));
        username.setHint(LanguageManager.getInstance().getString("placeholder_username"));
        password.setHint(LanguageManager.getInstance().getString("placeholder_password"));
        firstName.setHint(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastName.setHint(LanguageManager.getInstance().getString("placeholder_lastname"));
        phone.setHint(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailAddress.setHint(LanguageManager.getInstance().getString("placeholder_email"));
        tvPreferredContact.setText(LanguageManager.getInstance().getString("preferred_contact_title"));
        usernameTitle.setText(LanguageManager.getInstance().getString("placeholder_username"));
        passwordTitle.setText(LanguageManager.getInstance().getString("placeholder_password"));
        firstNameTitle.setText(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastNameTitle.setText(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneTitle.setText(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailTitle.setText(LanguageManager.getInstance().getString("placeholder_email"));
        TextView preferredText = prefContact.findViewById(R.id.edit_profile_text);
        preferredText.setText(LanguageManager.getInstance().getString("preferred_contact_text"));
        TextView preferredEmail = prefContact.findViewById(R.id.edit_profile_email);
        preferredEmail.setText(LanguageManager.getInstance().getString("registration_personal_email"));
        TextView preferredBoth = prefContact.findViewById(R.id.edit_profile_both);
        preferredBoth.setText(LanguageManager.getInstance().getString("preferred_contact_both"));
        TextView preferredNone = prefContact.findViewById(R.id.edit_profile_none);
        preferredNone.setText(LanguageManager.getInstance().getString("preferred_contact_none"));
        tvProfessionalInformation.setText(LanguageManager.getInstance().getString("bio_section_title_2"));

        // Back navigation goes through the presenter rather than finishing directly, so the
        // presenter controls what happens to pending edits.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.navigateBack();
            }
        });
        changePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.changePhoto();
            }
        });
        testModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.changeTestMode();
            }
        });
        // Saving is up to the presenter; when it finishes it calls setResultAndClose with the
        // diff.
        saveChanges.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.saveProfileData();
            }
        });
        // ProviderProfileActivity.startProviderEditProfile sets this controller, from its original
        // profile response, before starting this screen with the "user_profile" extra.
        EditProfileController editProfileController = ((SipApplication) getApplication()).getEditProfileController();
        if (editProfileController != null && editProfileController.getProfileInfoListCopy() != null)
        {
            // The diff starts from the controller's copy of the profile info list, and the
            // original UserProfile from the intent extra is kept for comparisons. The dynamic
            // field fragment from the layout is passed in as well.
            presenter = new ProviderEditProfilePresenter(this, getIntent().<UserProfile>getParcelableExtra("user_profile"), new UserProfileDiff(editProfileController.getProfileInfoListCopy()), (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.edit_profile_dynamic_fragment));
        }
        else
        {
            // Without profile data no presenter is made; the only way forward is the OK button,
            // which calls close to finish the screen.
            showAlertDialog(LanguageManager.getInstance().getString("alert_popup_warning_title"), LanguageManager.getInstance().getString("general_error_message"), LanguageManager.getInstance().getString("alert_popup_OK"), null, this::close, null);
        }
    }

    /**
     * Start Activity to handle Image selection from Gallery and cropping
     */
    public void startImageHandlingActivity()
    {
        // The picked image comes back in onActivityResult under CHOOSE_PROFILE_PHOTO_REQUEST.
        startActivityForResult(new Intent(this, ChooseProfilePhotoActivity.class), CHOOSE_PROFILE_PHOTO_REQUEST);
    }

    /**
     * Check to see if Storage permission has been granted and start Activity to handle Image selection from Gallery and cropping
     */
    private void checkStoragePermission()
    {
        // The photo picker starts only once the external storage write permission is granted;
        // otherwise permission is requested with code 666.
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // Request missing storage permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);

        }
        else
        {
            // Already granted, so the picker starts with no prompt.
            startImageHandlingActivity();
        }
    }

    @Override
    public void showGender()
    {
        // Shows the gender group and its heading together; nothing in this class hides them again.
        gender.setVisibility(View.VISIBLE);
        tvGender.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 666, the storage request from checkStoragePermission, is handled;
        // other codes are ignored.
        switch (requestCode)
        {
            case 666:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted, continue with image selection
                    startImageHandlingActivity();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {

                    // Reached when permission was denied and, on API 23 or later, the system says
                    // no rationale should be shown, which happens after the user blocks further
                    // prompts. Only the app settings page can grant the permission then. Any other
                    // denial does nothing.
                    showAppSettings();
                }
            }
        }
    }

    private void showAppSettings() {
        // Opens this app's system details page, built from a "package" URI of the own package
        // name. onActivityResult acts only on code 1232 or the photo code, so returning from
        // settings triggers nothing here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 667);
    }

    /**
     * Populate this screen with info from the user's profile.
     *
     * @param userProfile Profile object containing info needed.
     */
    @Override
    public void updateUi(UserProfile userProfile)
    {
        // Random value between 1 and 500 after truncation: for example 0.42 × 500 + 1 = 211,
        // giving "<url>?random&211". The changing query string makes Picasso, whose cache is keyed
        // by URL, usually fetch the photo again instead of showing a cached copy.
        Double randomNumber = (Math.random() * 500) + 1;
        Picasso.get().load(userProfile.getProfilePhotoUrl() + "?random&" + randomNumber.intValue()).placeholder(R.drawable.ic_missing_photo).into(profilePhoto);
        // The photo container becomes visible only when the profile has a profile_picture
        // attribute.
        setProfilePictureVisibility(userProfile);
        username.setText(userProfile.getUsername());
        firstName.setText(userProfile.getFirstName());
        lastName.setText(userProfile.getLastName());
        // Any gender value other than "male", ignoring case, selects female. RadioGroup.check
        // notifies the checked-change listener, so onCheckedChanged also runs for these selections
        // made by code.
        if (userProfile.getGender().equalsIgnoreCase("male"))
        {
            gender.check(R.id.edit_profile_male);
        }
        else
        {
            gender.check(R.id.edit_profile_female);
        }
        phone.setText(userProfile.getPhone());
        emailAddress.setText(userProfile.getEmailAddress());
        // "text", "email" and "both" map to their buttons, ignoring case; any other value selects
        // none.
        if (userProfile.getPreferredContact().equalsIgnoreCase("text"))
        {
            prefContact.check(R.id.edit_profile_text);
        }
        else if (userProfile.getPreferredContact().equalsIgnoreCase("email"))
        {
            prefContact.check(R.id.edit_profile_email);
        }
        else if (userProfile.getPreferredContact().equalsIgnoreCase("both"))
        {
            prefContact.check(R.id.edit_profile_both);
        }
        else
        {
            prefContact.check(R.id.edit_profile_none);
        }
        // Only "checking", ignoring case, selects checking; every other value selects savings.
        if (userProfile.getAccountType().equalsIgnoreCase("checking"))
        {
            accountType.check(R.id.edit_profile_checking);
        }
        else
        {
            accountType.check(R.id.edit_profile_savings);
        }
        accountNumber.setText(userProfile.getAccountNumber());
        routingNumber.setText(userProfile.getRoutingNumber());
    }

    private void setProfilePictureVisibility(UserProfile profileinfo) {
        // Scans all attributes and shows the container on any name match, ignoring case. Nothing
        // here hides it, so it keeps whatever visibility it had when no match is found.
        for(ProviderProfileAttribute attr: profileinfo.getProfileAttributes()){
            if(attr.getName().equalsIgnoreCase("profile_picture"))
                profileImageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Record a change in the UserProfileDiff from a view ID.  This is done so that any item in the list can
     * be updated and will send back an object showing what was changed.
     *
     * @param diffCopy    The object that is used to track edits.
     * @param userProfile The original profile to compare against.
     * @param viewId      The view ID of the item that was updated.
     * @return The UserProfileDiff object that describes the change.
     */
    @Override
    public UserProfileDiff createResolvedItemFromViewId(UserProfileDiff diffCopy, UserProfile userProfile, Integer viewId)
    {
        // Resolves only the one field whose view ID was recorded on focus. Each branch trims the
        // current text and records it only if it differs from the original profile value. For
        // example, " bob " becomes "bob"; if the profile username is "bob", nothing is recorded.
        // An unlisted ID returns the diff unchanged.
        if (viewId == R.id.edit_profile_username)
        {
            String newUsername = username.getText().toString().trim();
            if (!newUsername.equals(userProfile.getUsername()))
            {
                diffCopy.setNewUsername(newUsername);
            }
        }
        else if (viewId == R.id.edit_profile_password)
        {
            // The password has no original value to compare against, so any non-empty trimmed
            // entry is recorded; a blank field leaves the password untouched.
            String newPassword = password.getText().toString().trim();
            if (newPassword.length() > 0)
            {
                diffCopy.setNewPassword(newPassword);
            }
        }
        else if (viewId == R.id.edit_profile_first_name)
        {
            String newFirst = firstName.getText().toString().trim();
            if (!newFirst.equals(userProfile.getFirstName()))
            {
                // Name, phone, email and bank fields go in as text attributes under these keys,
                // while username and password have their own setters on the diff.
                diffCopy.addProfileTextAttribute("first_name", newFirst);
            }
        }
        else if (viewId == R.id.edit_profile_last_name)
        {
            String newLast = lastName.getText().toString().trim();
            if (!newLast.equals(userProfile.getLastName()))
            {
                diffCopy.addProfileTextAttribute("last_name", newLast);
            }
        }
        else if (viewId == R.id.edit_profile_phone_number)
        {
            String newPhone = phone.getText().toString().trim();
            if (!newPhone.equals(userProfile.getPhone()))
            {
                diffCopy.addProfileTextAttribute("mobile_phone", newPhone);
            }
        }
        else if (viewId == R.id.edit_profile_email_address)
        {
            String newEmail = emailAddress.getText().toString().trim();
            if (!newEmail.equals(userProfile.getEmailAddress()))
            {
                diffCopy.addProfileTextAttribute("email_address", newEmail);
            }
        }
        else if (viewId == R.id.edit_profile_account_number)
        {
            String newAccountNum = accountNumber.getText().toString().trim();
            if (!newAccountNum.equals(userProfile.getAccountNumber()))
            {
                diffCopy.addProfileTextAttribute("dd_acct_number", newAccountNum);
            }
        }
        else if (viewId == R.id.edit_profile_routing_number)
        {
            String newRoutingNum = routingNumber.getText().toString().trim();
            if (!newRoutingNum.equals(userProfile.getRoutingNumber()))
            {
                diffCopy.addProfileTextAttribute("dd_route_number", newRoutingNum);
            }
        }
        // The same diff object that was passed in is changed in place and returned.
        return diffCopy;
    }

    /**
     * Invalidate the cached image for the new profile photo.
     *
     * @param imageUrl URL of new image.
     */
    @Override
    public void updateProfilePhoto(String imageUrl)
    {
        // Drops Picasso's cached bitmap for this exact URL, so the next load of it is fetched
        // again.
        Picasso.get().invalidate(imageUrl);
    }

    /**
     * Set the result of this Activity and return the back to the parent Activity.
     *
     * @param identifier  Identifier to be used to retrieve result in Activity.onActivityResult.
     * @param diffListObj Object to be serialized and sent back.
     */
    @Override
    public void setResultAndClose(String identifier, UserProfileDiff diffListObj)
    {
        // The diff is stored under the caller-given key, so the parent must read it with that same
        // identifier in its onActivityResult.
        Intent diffList = new Intent();
        diffList.putExtra(identifier, diffListObj);
        setResult(RESULT_OK, diffList);
        finish();
    }

    /**
     * Start the process to handle choosing and cropping the new profile photo.
     */
    @Override
    public void startImageHandling()
    {
        // Goes through the permission check first, so the picker opens either at once or after
        // onRequestPermissionsResult grants permission.
        checkStoragePermission();
    }

    /**
     * Set the selected address and show it in the UI.
     *
     * @param place   The Address object returned in PlaceSelectListener.onSelected Activity Result.
     * @param address A geographical address object.
     */
    @Override
    public void setSelectedAddress(Place place, Address address)
    {
        // Only the Place's address text is shown; the Address argument is not read here.
        mSelectedAddress.setText(place.getAddress());
        mSelectedAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void restartApp()
    {
        // Delegates to triggerRebirth from BaseActivity, passing this activity and null.
        triggerRebirth(this, null);
    }

    /**
     * Receive results from elsewhere as callbacks.  In this case, photo selection and other results passed to the presenter.
     *
     * @param requestCode The request code passed in to start the activity
     * @param resultCode  resultCode  The result code returned, if all went well, it should be Activity.RESULT_OK
     * @param data        An Intent with a serialized object included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, such as a cancelled photo pick, are ignored, so data is read only when a
        // result succeeded.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1232)
            {
                // Results with code 1232 are forwarded to the presenter unchanged.
                presenter.setActivityResult(requestCode, resultCode, data);
            }
            else if (requestCode == CHOOSE_PROFILE_PHOTO_REQUEST)
            {
                // The picked image is shown at once from its local URI, and the same URI goes to
                // the presenter to be recorded as the profile image attribute.
                Uri imageUri = data.getData();
                Picasso.get().load(imageUri).into(profilePhoto);
                presenter.setProfileImageAttribute(imageUri);
            }
        }
    }

    /**
     * If visibility is set to visible in layout, just check @textIn.  If null or empty, don't show it.  If has text, set the
     * view visible.
     *
     * @param mText   Text in the view to check.
     * @param textIn  New text to add to the view.
     */
    private void setSelectedText(TextView mText, String textIn)
    {
        // A null or empty value hides the view entirely; any other text shows it and sets that
        // text.
        if (textIn == null || textIn.isEmpty())
        {
            mText.setVisibility(View.GONE);
        }
        else
        {
            mText.setVisibility(View.VISIBLE);
            mText.setText(textIn);
        }
    }

    /**
     * Records which view was changed.  Inspecting the View ID identifies what entry was altered.
     *
     * @param view       The view that had a change of Focus.
     * @param hasFocus   Whether the View has Focus (indicating if you left or arrived to the view)
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Only gaining focus counts, so the recorded ID is always the field the user most recently
        // entered; events before the presenter exists are dropped.
        if (hasFocus && presenter != null)
        {
            presenter.setChangedView(view.getId());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Only calls the superclass; this screen has no cleanup of its own.
        super.onDestroy();
    }

    /**
     * This is a Callback implementation to track when a RadioButton is clicked.  Acts like onFocusChange.
     *
     * @param radioGroup The group whose checked button changed.
     * @param viewId     The view ID of the newly checked button.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int viewId)
    {
        if (presenter != null)
        {
            UserProfileDiff diffCopy = presenter.getUserProfileDiff();
            UserProfile profileInfo = presenter.getUserProfile();
            if (diffCopy != null && diffCopy != null)
            {
                // The checked button's displayed label is compared with the profile's stored
                // value; if they differ, the group's attribute key and the button's view ID go to
                // the presenter. The presenter then reads the choice back through the is*Selected
                // methods below.
                if (viewId == R.id.edit_profile_savings || viewId == R.id.edit_profile_checking)
                {
                    RadioButton r = (RadioButton) findViewById(viewId);
                    String strValue = r.getText().toString();
                    if (!strValue.equals(profileInfo.getAccountType()))
                    {
                        presenter.addProfileListAttribute("dd_acct_type", viewId);
                    }
                }
                else if (viewId == R.id.edit_profile_text || viewId == R.id.edit_profile_email || viewId == R.id.edit_profile_both || viewId == R.id.edit_profile_none)
                {
                    RadioButton r = (RadioButton) findViewById(viewId);
                    String strValue = r.getText().toString();
                    if (!strValue.equals(profileInfo.getPreferredContact()))
                    {
                        presenter.addProfileListAttribute("pref_contact", viewId);
                    }
                }
                else if (viewId == R.id.edit_profile_male || viewId == R.id.edit_profile_female)
                {
                    RadioButton r = (RadioButton) findViewById(viewId);
                    String strValue = r.getText().toString();
                    if (!strValue.equals(profileInfo.getGender()))
                    {
                        presenter.addProfileListAttribute("gender", viewId);
                    }
                }
            }
        }
    }

    @Override
    public void hideLoadingBar()
    {
        // A destroyed activity's window is gone, so the dialog is left alone then.
        if(isDestroyed())
            return;
        if(alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }

    @Override
    public void showLoadingBar()
    {
        // A new dialog is created on each call, but it is shown only while the activity is not
        // finishing, which keeps a closing screen from opening a dialog.
        alertDialog = ViewUtil.createLoadingDialog(this);
        if(!isFinishing())
        {
            alertDialog.show();
        }
    }

    @Override
    public void setTestMode(boolean isDebug)
    {
        // The label names prod when isDebug is true and dev otherwise, the same choice used in the
        // confirmation title.
        testModeButton.setText(getText(isDebug ? R.string.test_mode_prod : R.string.test_mode_dev));
    }

    @Override
    public void showTestModeChangerDialog(final boolean isDebug)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The title is formatted with the same prod or dev string that setTestMode puts on the
        // button.
        alertDialog.setTitle(getString(R.string.test_mode_message, getString(isDebug ? R.string.test_mode_prod : R.string.test_mode_dev)));

        alertDialog.setPositiveButton(getString(R.string.general_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Only confirming signs out and changes mode; isDebug is the value the dialog was
                // opened with, not reread.
                presenter.signOutAndChangeTestMode(isDebug);
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    @Override
    public void startLoginActivity()
    {
        // Goes straight to BaseActivity's implementation, which satisfies the screen interface.
        super.startLoginActivity();
    }

    @Override
    public void close()
    {
        // Plain finish with no result set; also the OK action when no profile data was found in
        // onCreate.
        finish();
    }

    @Override
    public boolean isAccountSelected(int viewId)
    {
        // True only for savings, so a checking view ID or any other ID gives false.
        return viewId == R.id.edit_profile_savings;
    }

    @Override
    public boolean isBothSelected(int viewId)
    {
        // These tests let the presenter turn the view ID recorded by onCheckedChanged into a value
        // without knowing resource IDs.
        return viewId == R.id.edit_profile_both;
    }

    @Override
    public boolean isEmailSelected(int viewId)
    {
        return viewId == R.id.edit_profile_email;
    }

    @Override
    public boolean isGenderSelected(int viewId)
    {
        // True only for male; female or any other ID gives false.
        return viewId == R.id.edit_profile_male;
    }

    @Override
    public boolean isTextSelected(int viewId)
    {
        // True only for the text contact option.
        return viewId == R.id.edit_profile_text;
    }
}
