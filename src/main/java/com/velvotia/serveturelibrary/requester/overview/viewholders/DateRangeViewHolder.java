package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

/**
 * Row for a date range. It is bound with the start date and the end date resolved attributes and
 * shows them as "start - end".
 */
public class DateRangeViewHolder extends OverviewViewHolder
{
    TextView valueText;

    public DateRangeViewHolder(View itemView, Context context) {
        super(itemView);
        valueText = (TextView)itemView.findViewById(R.id.overview_row_value);
    }

    @Override
    public void bindView(Attribute firstAttribute, ResolvedAttribute firstResolvedAttribute, ResolvedAttribute secondResolvedAttribute) {
        super.bindView(firstAttribute, firstResolvedAttribute, secondResolvedAttribute);
        // Either end may still be unresolved; it is then left out.
        String start = firstResolvedAttribute != null ? firstResolvedAttribute.getResolvedDisplayValues()[0] : "";
        String end = secondResolvedAttribute != null ? secondResolvedAttribute.getResolvedDisplayValues()[0] : "";
        if (start.isEmpty() || end.isEmpty()) {
            valueText.setText(start + end);
        } else {
            valueText.setText(start + " - " + end);
        }
    }
}
