package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * View contract for RequesterCommunicationsActivityPresenter.
 */
public interface IRequesterCommunicationsScreen extends ApplicationScreen {
}
