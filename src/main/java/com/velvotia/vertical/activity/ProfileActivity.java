/*
 * Shows a person's profile screen and loads its data through a ProfilePresenter created in
 * onCreate. onCreate binds the layout's views, reads an optional Interpreter and the ids from the
 * launching intent, and asks the presenter to fetch the profile for those ids. The overridden
 * IProfileScreen methods are how loaded data reaches the screen: the loading-bar pair swaps the
 * spinner and the content, updateProfileInfo fills the text fields and photo, and the setters keep
 * the profile, the raw response and the dynamic field manager in protected fields that subclasses
 * can read. The contact button opens a call dialog when the interpreter has a phone number.
 */
package com.velvotia.vertical.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.requester.presenter.ProfilePresenter;
import com.velvotia.serveturelibrary.requester.screen.IProfileScreen;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.view.ProfileStatusView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity implements IProfileScreen {

    /**
     * Protected views and state are left open to subclasses; everything is bound in onCreate, so
     * none of them may be used before setContentView has run there.
     */
    protected TextView blurbTv, credentialsTv, languagesTv, vaccinationsTv, statesLicensedTv, maxTravelDistanceTv,
            cellPhoneTv, emailTv, accountTypeTv, accountNumberTv, routingNumberTv;
    protected ViewGroup paymentInformationContainer;
    private ProgressBar progressBar;
    protected Button contactButton, missingInfoContact;
    private Interpreter interpreter;
    protected UserProfile userProfile;
    protected View missingInfoView;
    private ProfilePresenter presenter;
    protected TextView addressLine1Tv, addressLine2Tv;
    protected DynamicFieldManager dynamicFieldManager;
    private TextView tvTermsAndConditions;
    private TextView tvPrivacyPolicy;

    /**
     * Kept as received through setOriginalProfileResponse; this class stores it but does not read
     * it.
     */
    protected ProfileInfoResponse originalProfileResponse;

    protected TextView nameTv;
    protected TextView companyTv;

    protected CircleImageView profileImage;
    protected DynamicFieldFragment profileDynamicFragment;

    private View contentView;

    protected ProfileStatusView profileStatusView;

    /**
     * Both ids default to -1 when the intent lacks them, and that value is passed on to the
     * presenter unchanged.
     */
    private int userId;
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the views exist, so it must not call back into the screen
        // from its constructor.
        presenter = new ProfilePresenter(this);

        setContentView(R.layout.profile_activity);

        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("profile_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        profileImage = findViewById(R.id.profile_image_view);
        nameTv = findViewById(R.id.profile_name);
        companyTv = findViewById(R.id.profile_interpreting_name);
        addressLine1Tv = findViewById(R.id.profile_address_line1);
        addressLine2Tv = findViewById(R.id.profile_address_line2);
        contactButton = findViewById(R.id.profile_contact_button);
        blurbTv = findViewById(R.id.profile_blurb);
        credentialsTv = findViewById(R.id.profile_cridentials);
        languagesTv = findViewById(R.id.profile_languages);
        vaccinationsTv = findViewById(R.id.profile_vaccinations);
        statesLicensedTv = findViewById(R.id.profile_states_licensed);
        maxTravelDistanceTv = findViewById(R.id.profile_travel_distance);
        cellPhoneTv = findViewById(R.id.profile_cell_phone);
        emailTv = findViewById(R.id.profile_email);
        paymentInformationContainer = findViewById(R.id.profile_payment_information);
        accountTypeTv = findViewById(R.id.profile_account_type);
        accountNumberTv = findViewById(R.id.profile_account_number);
        routingNumberTv = findViewById(R.id.profile_routing_number);

        // Payment details start hidden and nothing in this class shows them again.
        paymentInformationContainer.setVisibility(View.GONE);

        profileStatusView = findViewById(R.id.profile_status_view);

        // Stays hidden until setAwaitingVerificationView is called with a status.
        profileStatusView.setVisibility(View.GONE);

        missingInfoView = findViewById(R.id.profile_missing_information);

        missingInfoContact = findViewById(R.id.profile_missing_information_contact);

        contentView = findViewById(R.id.profile_activity_content);

        progressBar = findViewById(R.id.profile_activity_progress);

        // Looked up rather than created, so the fragment must be declared in profile_activity;
        // setProfileDynamicFieldManager relies on it being non-null.
        profileDynamicFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.profile_dynamic_fragment);
        // May be null when the caller passes only ids; the presenter receives whatever is present.
        interpreter = getIntent().getParcelableExtra("interpreter");
        presenter.setInterpreter(interpreter);

        if (interpreter != null)
            nameTv.setText(interpreter.getName());

        // Example: with no "user_id" extra the value is -1, and if an Interpreter with id 42 was
        // passed, the profile is requested for 42; with neither, -1 is sent.
        userId = getIntent().getIntExtra("user_id", -1);
        requestId = getIntent().getIntExtra("request_id", -1);

        if(userId < 0){
            if(interpreter != null){
                userId = interpreter.getInterpreterId();
            }
        }

        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = findViewById(R.id.tv_tc);
        GeneralData privacyPolicyObj = Config.getInstance().getPrivacyPolicy();
        GeneralData termsAndConditionsObj = Config.getInstance().getTermsAndConditions();
        // Each legal link is shown and made clickable only when Config holds its text; otherwise
        // the view keeps its layout visibility.
        if (privacyPolicyObj != null) {
            tvPrivacyPolicy.setVisibility(View.VISIBLE);
            tvPrivacyPolicy.setOnClickListener(view -> {
                ViewUtil.showConfirmationMessage("", privacyPolicyObj.getData_content(),
                        "OK", "Cancel", null, getContext(), false);
            });
        }
        if (termsAndConditionsObj != null) {
            tvTermsAndConditions.setVisibility(View.VISIBLE);
            tvTermsAndConditions.setOnClickListener(view -> {
                ViewUtil.showConfirmationMessage("", termsAndConditionsObj.getData_content(),
                        "OK", "Cancel", null, getContext(), false);
            });

        }

        // Runs after the ids are settled; getProfileInfo repeats this same request later.
        presenter.getProfileInfo(userId, requestId);

        // Taps do nothing unless an interpreter was passed and it reports a phone number.
        contactButton.setOnClickListener(v -> {
            if (interpreter != null && interpreter.hasPhoneNumber()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // The first branch, which spells out the number to dial, is taken when the device
                // reports PHONE_TYPE_NONE; any other phone type gets the shorter question. In
                // both, each button only dismisses the dialog.
                boolean isPhone = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                if (isPhone) {
                    builder.setMessage("To call " + interpreter.getName() + ",\ndial " + interpreter.getPhoneNumber());
                    builder.setPositiveButton("Call", (dialog, id) -> dialog.dismiss());
                    builder.setNegativeButton(android.R.string.cancel, (dialog1, id) -> dialog1.dismiss());
                } else {
                    builder.setMessage("Would you like to call " + interpreter.getName() + "?");
                    builder.setPositiveButton("Call", (dialog, id) -> dialog.dismiss());
                    builder.setNegativeButton(android.R.string.cancel, (dialog1, id) -> dialog1.dismiss());
                }
                builder.create().show();
            }
        });

        // Tints the button with the configured primary color rather than a layout color.
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
    }

    /**
     * Re-issues the request with the ids fixed in onCreate, for example to refresh after returning
     * to the screen.
     */
    public void getProfileInfo() {
        presenter.getProfileInfo(userId, requestId);
    }

    @Override
    public void updateProfileInfo(UserProfile userProfile) {
        // Math.random() lies in [0, 1), so the value lies in [1, 501); intValue then gives 1 to
        // 500, e.g. 0.4 gives 201.
        Double range = Math.random() * 500 + 1; // generate range from 1-500

        // The random query suffix makes the URL differ between calls, so Picasso, which caches by
        // URL, fetches the photo anew instead of reusing a stale cached image.
        Picasso.get().load(userProfile.getProfilePhotoUrl() + "?random&" + range.intValue()).placeholder(R.drawable.ic_missing_photo).into(profileImage);
        setProfilePictureVisibility(userProfile);
        nameTv.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
        companyTv.setText(userProfile.getCompanyName());
        addressLine1Tv.setText(userProfile.getAddressLine1());
        addressLine2Tv.setText(userProfile.getAddressLine2());
        blurbTv.setText(userProfile.getBio());
        // List-valued fields are joined by ViewUtil into one comma-separated line each.
        credentialsTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getSpecialties()));
        languagesTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getKeyAttributesOffered()));
        vaccinationsTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getMedicalVaccinations()));
        statesLicensedTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getStatesLicensed()));

        // Passed straight to setText, so the getter's return type picks the TextView overload
        // used.
        maxTravelDistanceTv.setText(userProfile.getMaxTravelDistance());
        cellPhoneTv.setText(userProfile.getPhone());
        emailTv.setText(userProfile.getEmailAddress());
        accountTypeTv.setText(userProfile.getAccountType());
        // Account and routing numbers go through ViewUtil.replaceNumberStringWithX before display.
        accountNumberTv.setText(ViewUtil.replaceNumberStringWithX(userProfile.getAccountNumber()));
        routingNumberTv.setText(ViewUtil.replaceNumberStringWithX(userProfile.getRoutingNumber()));

    }

    /**
     * Only ever makes the image visible, when any attribute is named "profile_picture" regardless
     * of case; with no such attribute the image keeps its current visibility. The attribute list
     * must be non-null.
     */
    private void setProfilePictureVisibility(UserProfile userProfile) {
        for(ProviderProfileAttribute attribute : userProfile.getProfileAttributes()) {
            if (attribute.getName().equalsIgnoreCase("profile_picture")) {
                profileImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setProfileDynamicFieldManager(DynamicFieldManager dynamicFieldManager) {
        // Kept in the field and handed to the fragment bound in onCreate.
        this.dynamicFieldManager = dynamicFieldManager;
        profileDynamicFragment.setDynamicFieldManager(dynamicFieldManager);
    }

    @Override
    public void setOriginalProfileResponse(ProfileInfoResponse originalProfileResponse) {
        this.originalProfileResponse = originalProfileResponse;
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * The approval value is passed to ProfileStatusView unchanged, and the view is revealed before
     * it.
     */
    public void setAwaitingVerificationView(int approval) {
        profileStatusView.setVisibility(View.VISIBLE);
        profileStatusView.setStatus(approval);
    }

    /**
     * Unlike the status view, this one is hidden again when there is nothing missing.
     */
    public void setMissingInfoView(boolean hasMissingInfo) {
        if (hasMissingInfo) {
            missingInfoView.setVisibility(View.VISIBLE);
        }
        else {
            missingInfoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideLoadingBar() {
        // The two loading methods are exact opposites, so content and spinner are never shown
        // together.
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingBar() {
        // Hides the content while a request is running.
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
}
