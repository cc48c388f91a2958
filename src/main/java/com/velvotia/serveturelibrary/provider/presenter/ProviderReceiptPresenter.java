package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.model.Request;

/**
 * Presenter for the receipt of a finished request. It only holds the request shown.
 */
public class ProviderReceiptPresenter extends Presenter<IProviderReceiptScreen, Void> {

    private final Request request;

    public ProviderReceiptPresenter(IProviderReceiptScreen screen, Request request) {
        super(screen, null);
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public void navigateBack() {
        screen.close();
    }
}
