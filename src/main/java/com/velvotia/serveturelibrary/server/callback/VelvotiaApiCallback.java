package com.velvotia.serveturelibrary.server.callback;

/**
 * Result of a job action (accept, decline, check-in, end) run by ProviderJobsService.
 */
public interface VelvotiaApiCallback {

    void onSuccess();

    /**
     * @param error message to show the user
     */
    void onError(String error);
}
