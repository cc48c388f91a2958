/*
 * Holds the views of one job acceptance row, looked up once by id when the holder is built: a
 * container, a selection checkbox, approval, day, date-and-time, key attribute and location texts,
 * and a badge count. It sets no values; the adapter fills them on bind.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;

public class JobAcceptanceItemViewHolder extends RecyclerView.ViewHolder {
    public View itemContainer;
    public CheckBox checkbox;
    public TextView tvApprove;
    public TextView tvDay;
    public TextView tvDateAndTime;
    public TextView keyAttribute;
    public TextView location;
    public TextView badgeCount;

    public JobAcceptanceItemViewHolder(View itemView) {
        super(itemView);
        itemContainer = itemView.findViewById(R.id.item_container);
        checkbox = itemView.findViewById(R.id.cbIsSelected);
        tvApprove = itemView.findViewById(R.id.tv_approve);
        tvDay = itemView.findViewById(R.id.tv_day);
        tvDateAndTime = itemView.findViewById(R.id.tvDateAndTime);
        keyAttribute = itemView.findViewById(R.id.tv_key_attribute);
        location = itemView.findViewById(R.id.tv_location);
        badgeCount = itemView.findViewById(R.id.badgeCount);
    }
}
