/*
 * Frame layout that records touch state for the views it wraps as events pass through it, exposing
 * whether a finger is down now and whether it has ever been touched.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mMapIsTouched;
    /**
     * Set to true on the first ACTION_DOWN; nothing here sets it back to false.
     */
    private boolean mMapFirstTouched = false;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public boolean ismMapIsTouched() {
        return mMapIsTouched;
    }

    public boolean ismMapFirstTouched() {
        return mMapFirstTouched;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                mMapFirstTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMapIsTouched = false;
                break;
        }
        // The flags are updated before the event is dispatched to children, so code reacting
        // during dispatch already sees the new state; the normal dispatch result is returned
        // unchanged.
        return super.dispatchTouchEvent(event);
    }
}
