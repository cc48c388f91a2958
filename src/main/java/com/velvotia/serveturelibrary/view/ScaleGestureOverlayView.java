/*
 * Gesture overlay that splits touches between pinch scaling and panning for a map. Every
 * intercepted event feeds the ScaleGestureDetector; the first single-finger event of a gesture is
 * copied and kept as the starting point. Two-finger events go to the scale detector, and
 * single-finger moves more than 80px from the start become pan events until ACTION_UP releases the
 * stored copy.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.velvotia.serveturelibrary.util.MapGestureListener;

public class ScaleGestureOverlayView extends GestureOverlayView {

    private static final String TAG = "GestureOverlay";

    private MapGestureListener mapGestureListener;

    private ViewGroup mapView;

    private ScaleGestureDetector scaleGestureDetector;

    private boolean panning = false;

    private MotionEvent firstSinglePointerEvent;

    public ScaleGestureOverlayView(Context context, ViewGroup mapView, MapGestureListener mapListener) {
        super(context);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), mapListener);

        mapGestureListener = mapListener;

        this.mapView = mapView;

        setGestureVisible(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        scaleGestureDetector.onTouchEvent(ev);
        if (panning){
            panning = false;
            return false;
        }
        // The first single-finger event is copied, since the framework reuses the event it passes
        // in, and intercepted; later single-finger events are left to GestureOverlayView.
        if (ev.getPointerCount() == 1) {
            if (firstSinglePointerEvent == null) {
                firstSinglePointerEvent = MotionEvent.obtain(ev);
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            // Multi-finger events are always taken so pinches reach onTouchEvent.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if (event.getPointerCount() == 2) {
            scaleGestureDetector.onTouchEvent(event);
        } else if (getDiffBetweenMotionEvents(firstSinglePointerEvent, event) > 80) {
            mapGestureListener.onPanEvent(event);
        }
        if (event.getAction() ==  MotionEvent.ACTION_UP) {
            // Releases the copy and clears it so the next gesture records a fresh start.
            if (firstSinglePointerEvent != null) {
                firstSinglePointerEvent.recycle();
            }
            firstSinglePointerEvent = null;
        }
        return false;
    }

    /**
     * Straight-line distance in pixels between the two events' first-pointer positions.
     */
    private static double getDiffBetweenMotionEvents(MotionEvent event, MotionEvent other) {
        return Math.sqrt((event.getX() - other.getX()) * (event.getX() - other.getX())
                + (event.getY() - other.getY()) * (event.getY() - other.getY()));
    }

}
