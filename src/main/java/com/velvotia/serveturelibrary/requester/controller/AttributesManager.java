package com.velvotia.serveturelibrary.requester.controller;

import android.content.Intent;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

/**
 * Holds the values resolved for a set of attributes, keyed by attribute id (record id for images),
 * and starts the activities that pick them.
 */
public interface AttributesManager {

    ResolvedAttribute getResolvedAttribute(Integer key);

    void putResolvedAttribute(Integer key, ResolvedAttribute resolvedAttribute);

    void removeResolvedAttribute(Attribute attribute);

    void createResultActivity(Intent intent, int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
