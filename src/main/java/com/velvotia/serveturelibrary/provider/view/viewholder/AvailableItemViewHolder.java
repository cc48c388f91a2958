/*
 * Holds the views of one list row for an available job or request, found once by id when the
 * holder is built so the adapter can set them on each bind. The response-time block is private and
 * only shown or hidden through the two methods below. JobViewHolder and RequestViewHolder extend
 * it with extra fields for their own layouts.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;

public class AvailableItemViewHolder extends RecyclerView.ViewHolder {

    public TextView itemType;
    public TextView jobPosition;
    public TextView time;
    public TextView duration;
    public TextView location;
    public ImageView statusIndicator;
    public ImageView durationIcon;
    public ImageView clockIcon;
    public ImageView calendarIcon;
    public TextView responseTime;
    public TextView availablePositions;
    public LinearLayout locationHolder;
    public LinearLayout dateContainer;
    public LinearLayout timeContainer;
    private View responseTimeContainer;
    /**
     * Starts at -1 before any caller stores the index of the request bound to this row.
     */
    public int boundRequestIndex = -1;

    public AvailableItemViewHolder(View itemView) {
        super(itemView);

        itemType = itemView.findViewById(R.id.tvItemType);
        jobPosition = itemView.findViewById(R.id.session_language);
        time = itemView.findViewById(R.id.session_time);
        duration = itemView.findViewById(R.id.session_duration);
        location =itemView.findViewById(R.id.session_location);
        statusIndicator =itemView.findViewById(R.id.session_status_icon);
        durationIcon = itemView.findViewById(R.id.imageView17);
        clockIcon =itemView.findViewById(R.id.imageView6);
        calendarIcon =itemView.findViewById(R.id.imageView4);
        responseTime = itemView.findViewById(R.id.session_response_time);
        // The container, not the text view, is kept so hide and show act on the whole
        // response-time block.
        responseTimeContainer = itemView.findViewById(R.id.session_response_time_layout);
        availablePositions = itemView.findViewById(R.id.available_positions);
        locationHolder = itemView.findViewById(R.id.session_location_holder);
        dateContainer = itemView.findViewById(R.id.ll_date_container);
        timeContainer  = itemView.findViewById(R.id.ll_time_container);
    }

    public void hideResponseTime() {
        // GONE rather than INVISIBLE, so the row gives up the space the block took.
        responseTimeContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the block again on a reused row whose previous item hid it.
     */
    public void showResponseTime() {
        responseTimeContainer.setVisibility(View.VISIBLE);
    }
}
