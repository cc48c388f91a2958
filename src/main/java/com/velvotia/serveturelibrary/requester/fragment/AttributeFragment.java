/*
 * Abstract base for fragments that edit one attribute. onActivityCreated reads the attribute from
 * the "attribute" argument, and resolved values are forwarded to the hosting activity, which must
 * be an AttributeManagingActivity.
 */
package com.velvotia.serveturelibrary.requester.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.requester.activity.AttributeManagingActivity;

public abstract class AttributeFragment<T> extends Fragment {

    protected Attribute attribute;

    public AttributeFragment() {

    }

    /** callback for when the the data for an attribute has either been entered or modified. The callback is passed
     * to the activity
     */
    public void onAttributeValueResolved(final ResolvedAttribute<T> resolvedAttribute) {
        // The cast throws ClassCastException if the host is any other activity.
        AttributeManagingActivity activity = (AttributeManagingActivity)getActivity();
        activity.onAttributeResolved(resolvedAttribute);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must hold a parcelable under "attribute". Until this runs, getAttribute
        // returns null.
        attribute = getArguments().getParcelable("attribute");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Attribute getAttribute(){
        return attribute;
    }

}
