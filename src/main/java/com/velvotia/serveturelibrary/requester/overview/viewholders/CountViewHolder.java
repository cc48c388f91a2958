/*
 * Binds a counter row for a numeric attribute and writes each change back as a count resolved
 * attribute. Binding picks the held object, the limits and the step, and decides whether the value
 * is shown as minutes. onTimeChanged then updates that object and stores it in the attributes
 * manager under the attribute id. This needs setAttributesManager to have been called.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.view.View;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.view.CountView;

/**
 * Counter row. Changes are written into the held resolved attribute object, which is stored in
 * attributesManager.
 */
public class CountViewHolder extends OverviewViewHolder implements CountView.OnTimeChangedListener
{
    private CountView countView;

    /**
     * Object changed by onTimeChanged: the passed resolved attribute when there is one, otherwise
     * a new one holding the default count.
     */
    private ResolvedAttribute resolvedAttribute;

    public CountViewHolder(View itemView) {
        super(itemView);
        countView = (CountView)itemView.findViewById(R.id.overview_count_row_count_view);
    }

    @Override
    public void bindView(final Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        this.resolvedAttribute = resolvedAttribute != null ? resolvedAttribute
                : new CountResolvedAttribute(attribute, attribute.getDefaultCount());
        // Only the "max_eta" and "duration" attributes, compared ignoring case, show the count as
        // minutes.
        if (attribute.getName().equalsIgnoreCase("max_eta")) {
            countView.setShowMins(true);
        }
        else if (attribute.getName().equalsIgnoreCase("duration")) {
            countView.setShowMins(true);
        }
        else
           countView.setShowMins(false);

        // A stored value wins over the default, and its data is cast to Integer, so a count
        // attribute must hold an Integer. With neither, setCount is not called.
        if (resolvedAttribute != null) {
            countView.setCount((Integer) resolvedAttribute.getResolvedData());
        }
        else if (attribute.getDefaultCount() != null) countView.setCount(attribute.getDefaultCount());
        countView.setMax(attribute.getMaxAmount());
        countView.setMin(attribute.getMinAmount());
        countView.setIncrement(attribute.getIncAmount());
        // The row itself is not clickable; changes come only from the counter.
        itemView.setClickable(false);
        countView.setOnTimeChangedListener(CountViewHolder.this);
    }

    @Override
    public void bindView(final Attribute attribute) {
        super.bindView(attribute);
        // With no prior value, a new resolved attribute holds the default count. It is put into
        // attributesManager when the count changes.
        resolvedAttribute = new CountResolvedAttribute(attribute, attribute.getDefaultCount());
        countView.setMax(attribute.getMaxAmount());
        countView.setMin(attribute.getMinAmount());
        countView.setIncrement(attribute.getIncAmount());
            countView.setShowMins(attribute.getName().equalsIgnoreCase("max_eta")
                    || attribute.getName().equalsIgnoreCase("duration"));
        countView.setCount(attribute.getDefaultCount());
        itemView.setClickable(false);
        countView.setOnTimeChangedListener(CountViewHolder.this);

    }

    @Override
    public void onTimeChanged(int minutes) {
        resolvedAttribute.setResolvedData(minutes);
        // A row bound without prior data holds a new object, which is stored here.
        attributesManager.putResolvedAttribute(resolvedAttribute.getAttribute().getAttributeId(), resolvedAttribute);
    }
}
