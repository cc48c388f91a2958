/*
 * Binds a date-and-time row, showing the first two display values of the resolved attribute in two
 * text views beside the inherited title.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

public class DateTimeViewHolder extends OverviewViewHolder
{
    /**
     * Both are set only from display values; the one-argument bind inherited from the base sets
     * only the title.
     */
    TextView dateButton, timeButton;
    public DateTimeViewHolder(View itemView) {
        super(itemView);
        dateButton = (TextView)itemView.findViewById(R.id.overview_row_date);
        timeButton = (TextView)itemView.findViewById(R.id.overview_row_time);
    }

    @Override
    public void bindView(Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        // Display values are read as [date, time]. With no resolved value, both texts are
        // cleared.
        if (resolvedAttribute != null) {
            dateButton.setText(resolvedAttribute.getResolvedDisplayValues()[0]);
            timeButton.setText(resolvedAttribute.getResolvedDisplayValues()[1]);
        } else {
            dateButton.setText("");
            timeButton.setText("");
        }
    }
}
