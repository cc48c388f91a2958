package com.velvotia.serveturelibrary.requester.screen;

import android.content.Context;

import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * View contract for the requester sessions list. Positions are adapter positions.
 */
public interface IMainSessionsScreen {
    Context getActivityContext();

    void setItems(List<IFlexible<?>> items);

    void addItems(List<IFlexible<?>> items);

    void addItem(int position, IFlexible<?> item);

    void updateItem(int position, IFlexible<?> item);

    void removeItem(int position);

    void scrollToPosition(int position);

    void showLoading();

    void hideLoading();
}
