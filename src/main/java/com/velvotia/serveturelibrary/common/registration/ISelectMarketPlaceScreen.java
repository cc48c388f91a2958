/*
 * A screen that the registration flow can tell to start the register activity.
 */
package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

public interface ISelectMarketPlaceScreen extends ApplicationScreen {
    void startRegisterActivity();
}
