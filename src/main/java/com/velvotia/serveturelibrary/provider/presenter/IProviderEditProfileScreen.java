/*
 * Screen contract that ProviderEditProfilePresenter drives. The presenter pushes state into it
 * with updateUi, setTestMode, setSelectedAddress and updateProfilePhoto, asks it what list
 * positions mean, and ends with setResultAndClose after a successful save.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.location.Address;

import com.google.android.libraries.places.api.model.Place;
import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;

public interface IProviderEditProfileScreen extends ApplicationScreen {
    void restartApp();

    void updateUi(UserProfile userProfile);

    void setSelectedAddress(Place place, Address cityDetails);

    void startImageHandling();

    void updateProfilePhoto(String profilePhoto);

    void setResultAndClose(String key, UserProfileDiff profileDiff);

    /**
     * While saving, the presenter calls this once for each changed view id and keeps the returned
     * diff, so an implementation must return the diff to carry forward.
     */
    UserProfileDiff createResolvedItemFromViewId(UserProfileDiff userProfileDiff,
                                                 UserProfile userProfile,
                                                 Integer viewId);

    void showTestModeChangerDialog(boolean testMode);

    void setTestMode(boolean testMode);

    void showGender();

    boolean isGenderSelected(int selection);

    boolean isEmailSelected(int selection);

    boolean isAccountSelected(int selection);

    boolean isTextSelected(int selection);

    boolean isBothSelected(int selection);
}
