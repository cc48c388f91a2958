package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.requester.screen.IProfileScreen;

/**
 * Profile screen of a provider: the shared profile contract plus opening the profile editor.
 */
public interface IProviderProfileScreen extends IProfileScreen {
    void startProviderEditProfile();
}
