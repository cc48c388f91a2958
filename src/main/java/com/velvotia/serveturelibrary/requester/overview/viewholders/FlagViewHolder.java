/*
 * Binds an on/off switch row; every toggle stores a new flag resolved attribute for the attribute
 * id in the attributes manager.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;
import android.widget.Switch;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.FlagResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

public class FlagViewHolder extends OverviewViewHolder
{
    private Switch flagSwitch;

    public FlagViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bindView(final Attribute attribute) {
        super.bindView(attribute);
        itemView.setClickable(false);
        // The switch is looked up and its listener replaced on each bind, so a recycled row writes
        // to the attribute it now shows.
        flagSwitch = (Switch)itemView.findViewById(R.id.overview_row_flag_switch);
        flagSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> attributesManager.putResolvedAttribute(attribute.getAttributeId(), new FlagResolvedAttribute(attribute, isChecked)));
    }

    @Override
    public void bindView(Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        bindView(attribute);
        if (resolvedAttribute != null) {
            // The listener is already attached here, so restoring a changed checked state also
            // stores the value again. The data must be a Boolean.
            flagSwitch.setChecked((Boolean) resolvedAttribute.getResolvedData());
        }
    }
}
