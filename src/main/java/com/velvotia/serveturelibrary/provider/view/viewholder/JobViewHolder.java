/*
 * Extends AvailableItemViewHolder for job rows, adding request count, date period and date label
 * views looked up after the base class has found its own.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;

public class JobViewHolder extends AvailableItemViewHolder {

    public TextView numberOfRequests;
    public TextView datePeriod;
    public TextView dateLabel;
    /**
     * Hides the base field of the same name; both end up pointing to the same ll_time_container
     * view.
     */
    public LinearLayout timeContainer;

    public JobViewHolder(View itemView) {
        super(itemView);
        numberOfRequests = itemView.findViewById(R.id.tvNumberOfRequest);
        datePeriod = itemView.findViewById(R.id.session_date);
        dateLabel = itemView.findViewById(R.id.tv_date_title);
        timeContainer  = itemView.findViewById(R.id.ll_time_container);
    }
}
