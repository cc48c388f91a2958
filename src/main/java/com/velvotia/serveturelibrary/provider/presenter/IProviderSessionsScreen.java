package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

/**
 * View contract for the provider's sessions list and calendar.
 */
public interface IProviderSessionsScreen extends ApplicationScreen {
    void startProviderJobDetails(Request request);

    void startProviderJobDetails(int id);
}
