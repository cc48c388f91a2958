package com.velvotia.serveturelibrary.util;

/**
 * The app's theme colors, set once at start (SipApplication) and read by views that tint
 * themselves.
 */
public class ColorUtil {

    private static int primaryColor;
    private static int unselectedColor;

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void setPrimaryColor(int primaryColor) {
        ColorUtil.primaryColor = primaryColor;
    }

    public static int getUnselectedColor() {
        return unselectedColor;
    }

    public static void setUnselectedColor(int unselectedColor) {
        ColorUtil.unselectedColor = unselectedColor;
    }
}
