package com.velvotia.serveturelibrary.accessories;

import android.content.Context;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * What every screen of the framework offers: dialogs, the loading indicator, the web view overlay
 * and its context.
 */
public interface FrameworkScreen {

    void showAlertDialog(String message);

    void showAlertDialog(String title, String message, String posButton, String negButton,
                         Runnable posRunnable, Runnable negRunnable);

    void showLoadingBar();

    void showLoadingBar(String message);

    void hideLoadingBar();

    void close();

    Context getContext();

    void showFlyoverWebView(String url, String title, boolean isHtml);

    List<Request> getMyRequests();
}
