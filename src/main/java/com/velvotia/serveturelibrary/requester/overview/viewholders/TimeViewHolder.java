/*
 * Binds a title-and-value row that shows the second display value of a resolved attribute. It
 * falls back to the display name, or to the default string value when bound without data.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

public class TimeViewHolder extends OverviewViewHolder
{
    TextView value;
    public TimeViewHolder(View itemView) {
        super(itemView);
        value = (TextView)itemView.findViewById(R.id.overview_row_value);
    }
    

    @Override
    public void bindView(Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        // Index 1 is read, so the display values need at least two entries; with no data, the
        // attribute's display name fills the value.
        if (resolvedAttribute != null && resolvedAttribute.getResolvedData() != null)
            value.setText(resolvedAttribute.getResolvedDisplayValues()[1]);
        
        else value.setText(attribute.getDisplayName());
    }

    @Override
    public void bindView(Attribute attribute) {
        super.bindView(attribute);
        String value = attribute.getDefaultStringValue();
        if (value == null) this.value.setText("");
        else this.value.setText(value);
    }
}
