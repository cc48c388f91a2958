package com.velvotia.serveturelibrary.dynamic.model;

import android.content.Intent;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;

/**
 * A dynamic widget that starts an activity for a result and takes that result back here.
 */
public interface ActivityResultExpecting {

    void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback callback);
}
