/*
 * Extends AvailableItemViewHolder for single-request rows with a date, titles and a second
 * response-time text.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;

public class RequestViewHolder extends AvailableItemViewHolder {

    public TextView date;
    public TextView tvTimeTitle;
    public TextView dateTitle;
    public TextView tvResponseTime;
    /**
     * Hides the base field of the same name; both are set from session_status_icon, so either
     * refers to the same view.
     */
    public ImageView statusIndicator;

    public RequestViewHolder(View itemView) {
        super(itemView);
        date = itemView.findViewById(R.id.session_date);
        statusIndicator = itemView.findViewById(R.id.session_status_icon);
        tvResponseTime = itemView.findViewById(R.id.tvResponseTime);
        tvTimeTitle = itemView.findViewById(R.id.tv_time_title);
        dateTitle = itemView.findViewById(R.id.tv_date_title);
    }
}
