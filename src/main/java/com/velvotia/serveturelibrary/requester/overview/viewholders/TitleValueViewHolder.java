/*
 * Binds a title-and-value row that shows the first display value of a resolved attribute. Without
 * resolved data, the value text repeats the display name. The attribute-only bind shows the
 * default string value, or empty text when there is none.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

public class TitleValueViewHolder extends OverviewViewHolder
{
    TextView value;
    public TitleValueViewHolder(View itemView) {
        super(itemView);
        value = (TextView)itemView.findViewById(R.id.overview_row_value);
    }

    @Override
    public void bindView(Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        // A resolved attribute with null data is treated like no resolved attribute.
        if (resolvedAttribute != null && resolvedAttribute.getResolvedData() != null)
            value.setText(resolvedAttribute.getResolvedDisplayValues()[0]);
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
