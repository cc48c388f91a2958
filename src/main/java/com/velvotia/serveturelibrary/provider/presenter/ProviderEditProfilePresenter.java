/*
 * Backs the provider edit-profile screen: it holds the user's profile and a UserProfileDiff of
 * pending changes, and saves that diff to the server. The constructor snapshots the professional
 * dynamic fields so that later edits can be detected. The screen reports edited view ids through
 * setChangedView, and images, list choices and places through the other setters. saveProfileData
 * then merges the changed, filled dynamic fields and each changed view into the diff, posts it,
 * and on success returns it to the screen under "profile_diff". A separate path logs out, flips
 * test mode and restarts the app.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.provider.model.EditProfileDynamicFieldController;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderEditProfilePresenter extends Presenter<IProviderEditProfileScreen, Void> {

    /**
     * Reverse geocoder bound to the device's default locale, created once per presenter and used
     * by getCityDetailsByCoordinates.
     */
    private final Geocoder mGeocoder;
    private UserProfile userProfile;
    /**
     * Holds the pending changes. It is reassigned during saves, but the same object is built on,
     * so values stored earlier through the setters survive.
     */
    private UserProfileDiff userProfileDiff;
    private DynamicFieldFragment dynamicFieldFragment;
    private EditProfileDynamicFieldController editProfileDynamicFieldController;
    /**
     * Keys are the view ids the screen reported as edited. The values are always true, so the map
     * acts as a set and a view edited twice is resolved only once.
     */
    private HashMap<Integer, Boolean> changedViews;

    public ProviderEditProfilePresenter(IProviderEditProfileScreen screen,
                                        UserProfile goHomeUserProfile,
                                        UserProfileDiff goHomeUserProfileDiff,
                                        DynamicFieldFragment dynamicFieldsFragment){
        // No second presenter value is used, since the type argument is Void.
        super(screen, null);

        this.userProfile = goHomeUserProfile;
        this.userProfileDiff=goHomeUserProfileDiff;
        // Gives the diff a reference back to this presenter.
        this.userProfileDiff.setPresenter(this);
        this.dynamicFieldFragment = dynamicFieldsFragment;
        mGeocoder = new Geocoder(screen.getContext(), Locale.getDefault());

        DynamicFieldManager dynamicFieldManager =
                new DynamicFieldManager(
                        screen.getContext(),
                        userProfile.getProfessionalDynamicFields(),
                        true);
        dynamicFieldFragment.setDynamicFieldManager(dynamicFieldManager);
        editProfileDynamicFieldController = new EditProfileDynamicFieldController();
        // This snapshot must be taken before any edit, because fieldChanged compares against it in
        // createUserProfileDiff.
        editProfileDynamicFieldController.saveInitialFields(
                this.userProfile.getProfessionalDynamicFields());
        changedViews = new HashMap<Integer, Boolean>();

        // The test-mode state is read from UserAuth before updateUi fills the fields from the
        // profile.
        screen.setTestMode(UserAuth.isTestMode(screen.getContext()));
        screen.updateUi(userProfile);
    }

    /**
     * Closes without saving, so pending changes in the diff are not sent.
     */
    public void navigateBack(){
        screen.close();
    }

    /**
     * Only reads the stored flag and asks the screen to confirm; nothing changes until
     * signOutAndChangeTestMode is called.
     */
    public void changeTestMode() {
        boolean isTestMode = UserAuth.isTestMode(screen.getContext());
            screen.showTestModeChangerDialog(isTestMode);
    }

    private void checkGenderAttribute(ArrayList<DynamicField> dynamicFieldList) {
        for (DynamicField field : dynamicFieldList) {
            if(field.getName().equals("gender")){
                screen.showGender();
            }
        }
    }


    /**
     * Expects the current flag. Every outcome sets Server's flag to its opposite, signs out and
     * restarts the app.
     */
    public void signOutAndChangeTestMode(final boolean isTestMode) {

        Server.getInstance().logout(
                UserAuth.getAuthToken(screen.getContext()),
                "").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only a successful logout also stores the flipped flag through UserAuth; the
                // error and failure paths change only Server's flag.
                if (response.isSuccessful()) {
                    Server.setTestMode(!isTestMode);
                    UserAuth.setTestMode(screen.getContext(), !isTestMode);
                    UserAuth.signOut(screen.getContext());

                } else {
                    Server.setTestMode(!isTestMode);
                    UserAuth.signOut(screen.getContext());

                }

                screen.restartApp();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

                Server.setTestMode(!isTestMode);
                UserAuth.signOut(screen.getContext());

                screen.restartApp();
            }
        });
    }

    public void saveProfileData() {
        // Rebuilds the diff from the current edits on each save.
        userProfileDiff = createUserProfileDiff();

        // A newly picked image URI is handed to DataManager before the request is sent, whatever
        // its outcome.
        if (userProfileDiff.getNewImageUri() != null) {
            DataManager.setNewProfileImageUri(userProfileDiff.getNewImageUri());
        }
        screen.showLoadingBar();
        Server.getInstance().setProfileInfo(
                UserAuth.getAuthToken(screen.getContext()), userProfileDiff)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        screen.hideLoadingBar();
                        if (response.isSuccessful()) {
                            // HTTP success alone is not enough: the body's own success flag must
                            // also be true.
                            if (response.body().isSuccess() == true) {
                                // The encoded image is dropped from the diff before the diff goes
                                // back to the screen as the result.
                                userProfileDiff.purgeProfileBase64String();
                                screen.updateProfilePhoto(userProfile.getProfilePhoto());
                                screen.setResultAndClose("profile_diff", userProfileDiff);
                            } else {
                                // A rejected save with no message shows nothing and leaves the
                                // screen open.
                                if (response.body().getMessage() != null) {
                                    ViewUtil.showTempErrorDialog(screen.getContext(),response.body().getMessage());
                                }
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    // Reading the error body can throw; in that case the trace is
                                    // printed and no dialog appears.
                                    ViewUtil.showTempErrorDialog(screen.getContext(), response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // A network failure only hides the loading bar, shows no message and
                        // leaves the screen open.
                        screen.hideLoadingBar();
                    }
                });
    }


    /**
     * First loops through the dynamic fields and adds the changed, filled ones to the diff, then
     * lets the screen resolve each changed view into the diff.
     * @return a userProfileDiff containing the changes done in the edit profile screen
     */
    private UserProfileDiff createUserProfileDiff() {

        // This is the profile's own list, so the cleanup below changes it in place.
        List<DynamicField> dynamicFields  = userProfile.getProfessionalDynamicFields();
        // remove duplicate items
        Set<DynamicField> set = new HashSet<>();
        // Deduplication relies on DynamicField's equals and hashCode, and refilling the list from
        // a HashSet also gives it the set's unspecified order.
        set.addAll(dynamicFields);
        dynamicFields.clear();
        dynamicFields.addAll(set);
        for (DynamicField dynamicField : userProfile.getProfessionalDynamicFields()) {
            // A field is sent only when it differs from the constructor snapshot and is filled, so
            // a field that changed but is unfilled is left out.
            if (editProfileDynamicFieldController.fieldChanged(dynamicField)
                    && dynamicField.isFilled()) {
                userProfileDiff.addAttribute(dynamicField.getResolvedValue(),
                        dynamicField.getName());
            }
        }

        for(Integer viewId : changedViews.keySet()) {
            // The screen returns the diff to carry forward, and that replaces the field on each
            // pass.
            userProfileDiff = screen.createResolvedItemFromViewId(userProfileDiff, userProfile, viewId);
        }
        return userProfileDiff;
    }

    public void changePhoto() {
        screen.startImageHandling();
    }

    /**
     * The image stays in the diff until saveProfileData, which copies any new image URI to
     * DataManager.
     */
    public void setProfileImageAttribute(Uri imageUri) {
        userProfileDiff.addProfileImageAttribute(imageUri);
    }

    public void setChangedView(int id) {
        changedViews.put(id, true);
    }

    public UserProfileDiff getUserProfileDiff() {
        return userProfileDiff;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Stores a list choice by its position under the given attribute name.
     */
    public void addProfileListAttribute(String attributeName, int selection) {
        userProfileDiff.addProfileSingleListAttribute(attributeName, selection);
    }

    /**
     * These checks only forward to the screen, which knows what each list position means.
     */
    public boolean genderSelected(int position) {
        return screen.isGenderSelected(position);
    }

    public boolean emailSelected(int position) {
        return screen.isEmailSelected(position);
    }

    public boolean accountSelected(int position){
        return screen.isAccountSelected(position);
    }

    public boolean textSelected(int position) {
        return screen.isTextSelected(position);
    }

    public boolean bothSelected(int position) {
        return screen.isBothSelected(position);
    }

    public void onPlaceSelected(Place place){
        try{
            // Reverse-geocodes the place's coordinates, and a null result is passed on to both the
            // diff and the screen.
            Address cityDetails = getCityDetailsByCoordinates(
                    place.getLatLng().latitude,
                    place.getLatLng().longitude);
            userProfileDiff.setSelectedAddress(cityDetails);
            screen.setSelectedAddress(place,cityDetails);
        } catch (IOException e){
            // A geocoder IOException is only printed, so the diff and the screen keep the previous
            // address.
            e.printStackTrace();
        }
    }

    public void onPlaceSelectedError(Status status){
        ViewUtil.showTempErrorDialog(screen.getContext(),status.getStatusMessage());
    }

    // Returns the first geocoded address, with its locality taken from the first result that has one
    private Address getCityDetailsByCoordinates(double lat, double lon) throws IOException {
        // Asks for up to 50 results so that a later result can supply a locality the first one
        // lacks.
        List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 50);

        if (addresses != null && !addresses.isEmpty()) {

            Address selectedAddress = addresses.get(0);

            // For example, with results [A without a locality, B with locality X], A is returned
            // with locality X. If A has its own locality, it is kept, and if no result has one, A
            // keeps a null locality.
            for (Address adr : addresses) {

                if (adr.getLocality() != null) {
                    selectedAddress.setLocality(adr.getLocality());
                    break;
                }

            }

            return selectedAddress;
        }
        else{
            // Null is returned both for an empty result list and for a null one from the geocoder.
            return null;
        }
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the dynamic field fragment, without filtering by
        // request code.
        dynamicFieldFragment.onActivityResult(requestCode, resultCode, data);
    }
}
