/*
 * Maps an Attribute to a RequiredDataFragment by its type string, returning an anonymous wrapper
 * that supplies a SingleChoiceListFragment from the attribute's choice list and uses the display
 * name as its title.
 */
package com.velvotia.serveturelibrary.requester;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.requester.fragment.SingleChoiceListFragment;

public class AttributeFragmentFactory {

    public static RequiredDataFragment createFragmentFromAttribute(final Attribute attribute) {


        String type = attribute.getType();
        switch (type) {
            case "single_list":
                return new RequiredDataFragment() {

                    @Override
                    public Fragment getFragment() {
                        return SingleChoiceListFragment.getInstance(attribute.getChoiceList(), attribute);
                    }

                    @Override
                    public String getTitle() {
                        return attribute.getDisplayName();
                    }
                };

        }

        // Any type other than "single_list" yields null, so callers must check the result.
        return null;

    }
}
