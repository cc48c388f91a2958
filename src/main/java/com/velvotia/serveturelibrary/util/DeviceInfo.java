package com.velvotia.serveturelibrary.util;

import android.os.Build;
import android.provider.Settings;

/**
 * Identifies this device to outside services (PeopleNet headers).
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID, which stays the same for this app on this device.
     */
    public static String getUniqueID() {
        return Settings.Secure.getString(DataManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maker, model and Android version, for example "Google Pixel 6 Android 13".
     */
    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
