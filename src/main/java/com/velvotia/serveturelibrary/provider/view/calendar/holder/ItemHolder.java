/*
 * Shows one Request as a calendar row in a FlexibleAdapter list: the adapter asks for the row
 * layout, creates a CalenderItemViewHolder that looks up its views once, and calls bindViewHolder
 * for each position to fill them. Binding tints a circle icon and the status text with the
 * request's status colour, shows job position, date, time span and status name, and adapts the
 * date row to shiftless requests. Rows are equal when their requests have the same id.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.ExtensionsKt;
import com.velvotia.serveturelibrary.util.LanguageManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ItemHolder extends AbstractFlexibleItem<ItemHolder.CalenderItemViewHolder> {

    private Request request;

    public ItemHolder(Request request) {
        this.request = request;
    }

    @Override
    public boolean equals(Object inObject) {
        boolean equal = false;

        if (inObject instanceof ItemHolder) {
            ItemHolder inItem = (ItemHolder) inObject;
            // Equality rests only on the request id, so two holders for the same request match
            // even if other request fields differ.
            equal = (this.request.getRequestId() == inItem.request.getRequestId());
        }

        return equal;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.session_row_dup;
    }

    @Override
    public CalenderItemViewHolder createViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        return new CalenderItemViewHolder(view, flexibleAdapter);
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter flexibleAdapter, CalenderItemViewHolder holder, int position, List payloads) {
        // The context comes from the bound view, so colours and drawables resolve against the
        // row's own resources.
        Context context = holder.getContentView().getContext();
        int statusColor = request.getStatusColor(context.getResources());

        Drawable d1 = ContextCompat.getDrawable(context, R.drawable.ic_circle);
        d1.setColorFilter(new PorterDuffColorFilter(statusColor, PorterDuff.Mode.MULTIPLY));

        // newDrawable().mutate() gives a copy with its own state, so the SRC_IN tint set on it
        // stays with this row's icon; SRC_IN fills the circle's opaque pixels with the status
        // colour and keeps its shape.
        Drawable newdrawable = d1.getConstantState().newDrawable().mutate();
        newdrawable.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);

        holder.sessionStatusIcon.setBackgroundDrawable(newdrawable);
        holder.sessionLanguage.setText(request.getJobPosition());
        holder.sessionDate.setText(request.getRequestDateString());
        holder.sessionTime.setText(request.getStartEndTimeString());
        holder.status.setText(request.status.name);
        holder.status.setTextColor(request.getStatusColor(context.getResources()));

        // Shiftless requests hide the start-to-end time row and label the date as a start date
        // instead of a plain date.
        holder.llTimeContainer.setVisibility(ExtensionsKt.asVisibility(!request.isShiftless()));
        holder.dateLabel.setText(LanguageManager.getInstance().getString(request.isShiftless() ? R.string.start_date_title : R.string.date_title));

        // Both branches set visibility because holders are reused: a row that showed a location
        // would otherwise keep it for a request without one. Null and empty locations both hide
        // the block.
        if(request.getLocation() != null && !request.getLocation().isEmpty()) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.location.setText(request.getLocation());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views found by id, so binding does not search the layout each time.
     */
    public class CalenderItemViewHolder extends FlexibleViewHolder {

        ImageView sessionStatusIcon;
        TextView sessionLanguage;
        TextView status;
        TextView dateLabel;
        TextView sessionDate;
        TextView sessionTime;
        LinearLayout locationContainer;
        TextView location;
        LinearLayout llTimeContainer;

        CalenderItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            sessionStatusIcon = view.findViewById(R.id.session_status_icon);
            sessionLanguage = view.findViewById(R.id.session_language);
            dateLabel = view.findViewById(R.id.tv_date);
            sessionDate = view.findViewById(R.id.session_date);
            sessionTime = view.findViewById(R.id.session_time);
            status = view.findViewById(R.id.tv_status);
            llTimeContainer = view.findViewById(R.id.ll_time_container);
            locationContainer = view.findViewById(R.id.session_location_holder);
            location = view.findViewById(R.id.session_location);
        }
    }
}
