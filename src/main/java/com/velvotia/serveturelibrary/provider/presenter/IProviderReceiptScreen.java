package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * View contract for the read-only receipt of a finished request.
 */
public interface IProviderReceiptScreen extends ApplicationScreen {
}
