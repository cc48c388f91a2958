/*
 * The view contract that CommunicationPresenter drives. It reports the preferred-contact checkbox
 * states, supplies the email and phone text read on save while the edit container is visible, and
 * receives calls to show the loaded profile or open the profile editor.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

public interface ICommunicationScreen extends ApplicationScreen {
    boolean contactTextIsChecked();
    boolean contactEmailIsChecked();
    boolean contactNoneIsChecked();
    void updateUI(ProfileInfoManager profileInfoManager);
    void startProviderEditProfileActivity(UserProfile userProfile);
    void setEditProfileController(List<ProfileInfo> profileInfo);
    boolean editContainerVisible();
    String getEmailAddress();
    String getPhoneNumber();
}
