/*
 * A Parcelable item that exposes one string for display.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcelable;

public interface SingleChoiceItem extends Parcelable {
    String getItemDisplay();
}
