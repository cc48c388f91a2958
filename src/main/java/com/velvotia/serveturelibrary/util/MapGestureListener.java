/*
 * Extends the scale-gesture callbacks with one more callback that receives pan motion events.
 */
package com.velvotia.serveturelibrary.util;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public interface MapGestureListener extends ScaleGestureDetector.OnScaleGestureListener {

    void onPanEvent(MotionEvent e);

}
