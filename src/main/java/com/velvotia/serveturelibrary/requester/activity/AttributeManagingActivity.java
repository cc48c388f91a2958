package com.velvotia.serveturelibrary.requester.activity;

import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.requester.controller.AttributesManager;

/**
 * Activity hosting AttributeFragments. The fragments hand their resolved values to it.
 */
public interface AttributeManagingActivity {

    AttributesManager getAttributesManager();

    void onAttributeResolved(ResolvedAttribute resolvedAttribute);
}
