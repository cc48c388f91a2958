/*
 * Hands the given list of IFlexible items to FlexibleAdapter, which then drives layout and binding
 * through each item's own methods, and keeps the Context passed in.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.adapter;

import android.content.Context;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class CalendarListAdapter extends FlexibleAdapter<IFlexible> {

    private final int HEADER_TYPE = 1;
    private final int NORMAL_TYPE = 2;
    private final Context context;
    private static final String TAG = CalendarListAdapter.class.getSimpleName();

    /**
     * Constructor
     *
     * @param items The items in the adapter
     */
    public CalendarListAdapter(List<IFlexible> items, Context context) {
        // The list goes to the superclass unchanged; this class adds no item handling of its own.
        super(items);
        this.context = context;
    }
}
