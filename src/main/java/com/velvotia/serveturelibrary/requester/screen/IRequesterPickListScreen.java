package com.velvotia.serveturelibrary.requester.screen;

import android.content.Context;

import com.velvotia.serveturelibrary.model.requester.ProviderDetailsListItem;
import com.velvotia.serveturelibrary.model.requester.pools.Pool;

import java.util.ArrayList;

/**
 * View contract for RequesterPickListPresenter.
 */
public interface IRequesterPickListScreen {
    Context getContext();

    void close();

    void showLoadingBar();

    void hideLoadingBar();

    void setListItems(ArrayList<ProviderDetailsListItem> items);

    void setPoolList(ArrayList<Pool> list);

    /**
     * The item's address has been geocoded.
     */
    void geocodingReadyFor(ProviderDetailsListItem item);
}
