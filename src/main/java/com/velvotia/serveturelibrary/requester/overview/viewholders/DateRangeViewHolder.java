package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.DateTimeResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Row for a date range. It is bound with the start date and the end date resolved attributes and
 * shows them as "start - end". Expanded, it also shows each date on its own line, and a tap on one
 * picks that date.
 */
public class DateRangeViewHolder extends OverviewViewHolder
{
    TextView valueText, startDateText, endDateText;
    Context context;

    public DateRangeViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        valueText = (TextView)itemView.findViewById(R.id.overview_row_value);
        startDateText = (TextView)itemView.findViewById(R.id.overview_row_start_date);
        endDateText = (TextView)itemView.findViewById(R.id.overview_row_end_date);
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
        int visibility = firstAttribute.isExpanded() ? View.VISIBLE : View.GONE;
        startDateText.setVisibility(visibility);
        endDateText.setVisibility(visibility);
        startDateText.setText(start);
        endDateText.setText(end);
        // The picks are stored at the ids the adapter binds this row with: -6 start, -2 end.
        startDateText.setOnClickListener(v -> pickDate(-6, firstResolvedAttribute));
        endDateText.setOnClickListener(v -> pickDate(-2, secondResolvedAttribute));
    }

    /**
     * The picker opens on the stored date, and the picked day is kept at its start, as the form's
     * default dates are. Storing it notifies the form, which rebinds this row.
     */
    private void pickDate(int id, ResolvedAttribute resolvedAttribute) {
        if (resolvedAttribute == null) return;
        DateTime shown = ((DateTimeResolvedAttribute) resolvedAttribute).getDateTime().withZone(DateTimeZone.getDefault());
        new DatePickerDialog(context, (view, year, month, day) ->
                attributesManager.putResolvedAttribute(id, new DateTimeResolvedAttribute(resolvedAttribute.getAttribute(),
                        new LocalDate(year, month + 1, day).toDateTimeAtStartOfDay())),
                shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
    }
}
