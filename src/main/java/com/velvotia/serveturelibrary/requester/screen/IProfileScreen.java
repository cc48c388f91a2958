package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;

/**
 * View contract for ProfilePresenter.
 */
public interface IProfileScreen extends ApplicationScreen {
    void updateProfileInfo(UserProfile userProfile);

    void setProfileDynamicFieldManager(DynamicFieldManager dynamicFieldManager);

    void setOriginalProfileResponse(ProfileInfoResponse originalProfileResponse);

    void setUserProfile(UserProfile userProfile);
}
