package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;

/**
 * Presenter for the provider-only actions of the profile screen.
 */
public class ProviderProfilePresenter extends Presenter<IProviderProfileScreen, Void> {

    public ProviderProfilePresenter(IProviderProfileScreen screen) {
        super(screen, null);
    }

    public void editProfileClick() {
        screen.startProviderEditProfile();
    }
}
