/*
 * Base row for the overview list, holding the title view and the attributes manager that
 * subclasses write resolved values into. The three-argument bindView uses its flag to choose
 * between the bind with resolved data and the attribute-only bind, and subclasses override those
 * two.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.requester.controller.AttributesManager;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class OverviewViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Set through setAttributesManager. Subclasses that store values use it, so it must be set
     * before a row is bound or edited.
     */
    protected AttributesManager attributesManager;

    TextView title;
    public OverviewViewHolder(View itemView) {
        super(itemView);
        title = (TextView)itemView.findViewById(R.id.overview_row_title);
       
    }

    /**
     * Only the first attribute's display name is used, as the title.
     */
    public void bindView(final Attribute firstAttribute, ResolvedAttribute firstResolvedAttribute, ResolvedAttribute secondResolvedAttribute) {
        title.setText(firstAttribute.getDisplayName());
    }
    public void bindView(final Attribute attribute,ResolvedAttribute resolvedAttribute, boolean hasData)
    {
        if (hasData) bindView(attribute, resolvedAttribute);
        else bindView(attribute);


    }
    public void bindView(final Attribute attribute, ResolvedAttribute resolvedAttribute) {
        // A null attribute titles the row with the localized advanced options string.
        if(attribute!=null) {
            title.setText(attribute.getDisplayName());
        } else {
            title.setText(LanguageManager.getInstance().getString(R.string.request_provider_advanced_options));
        }
    }
    public void bindView(final Attribute attribute) {
        title.setText(attribute.getDisplayName());
    }

    public void setAttributesManager(AttributesManager attributesManager) {
        this.attributesManager = attributesManager;
    }
}
