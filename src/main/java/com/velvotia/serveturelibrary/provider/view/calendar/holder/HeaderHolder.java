/*
 * Builds a non-clickable section header for FlexibleAdapter from one Request: the adapter asks it
 * for its layout, has it create a HeaderViewHolder, then calls bindViewHolder to put the request's
 * date string in the title. Two headers count as equal when their requests share the same request
 * date time, which lets the adapter match a header with one it already holds.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.holder;

import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.joda.time.DateTime;

public class HeaderHolder extends AbstractHeaderItem<HeaderHolder.HeaderViewHolder> implements IHeader<HeaderHolder.HeaderViewHolder> {
    private Request request;

    public HeaderHolder(Request request) {
        this.request = request;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof HeaderHolder) {
            HeaderHolder inItem = (HeaderHolder) o;
            // Compares getRequestDateTime, not the local value that getDateTime returns.
            return request.getRequestDateTime().equals(inItem.request.getRequestDateTime());
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        // False keeps the header from being clicked or selected in the adapter.
        return false;
    }

    public DateTime getDateTime() {
        return request.getLocalRequestDateTime();
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }


    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.title.setText(request.getRequestDateString());

        adapter.getSectionItems(this);
    }

    static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView title;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag tells FlexibleViewHolder this holder may serve as a sticky header.
            super(view, adapter, true);
            title = view.findViewById(R.id.tv_title);
        }

    }
}
