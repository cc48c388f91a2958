/*
 * Touch listener that logs the analytics event named at construction through FirebaseEventLogger
 * when a touch gesture ends, using the context given with it.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TouchListenerWrapper implements View.OnTouchListener {

    private String mMessage;
    private Context mContext;

    public TouchListenerWrapper(Context context, String message) {
        mMessage = message;
        mContext = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            FirebaseEventLogger.logEvent(mContext, mMessage, null);
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
