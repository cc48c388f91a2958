package com.velvotia.vertical.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.velvotia.vertical.util.MapGestureListener;

/**
 * This custom view is responsible for detecting multiple pointer events or pan events.
 * It does this by capturing the initial MotionEvent in onInterceptTouchEvent and then
 * using the difference between this MotionEvent and the one in onTouchEvent to determine
 * if the user did indeed pan.
 */
public class ScaleGestureOverlayView extends GestureOverlayView {

    private ScaleGestureDetector scaleGestureDetector;

    // our custom gesture listener, which receives scale and pan events
    private MapGestureListener mapGestureListener;
    private ViewGroup mapView;

    private static final String TAG = "GestureOverlay";

    /**
     * The initial MotionEvent that we use to determine if the user panned
     */
    private MotionEvent firstSinglePointerEvent;

    // boolean to indicate if we are panning
    private boolean panning = false;

    public ScaleGestureOverlayView(Context context, ViewGroup view, MapGestureListener listener) {
        super(context);
        // One listener serves both as the scale detector's callback and as the receiver of pan
        // events.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), listener);
        mapGestureListener = listener;
        mapView = view;
        // Hides drawn gesture strokes, so the overlay only watches touches.
        setGestureVisible(false);
    }

    /**
     * Every event reaches the scale detector here before any branch, so pinch tracking sees the
     * whole stream.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // first pass the motion event to the scale gesture detector, this makes
        // our logic simpler
        scaleGestureDetector.onTouchEvent(ev);

        // if we are panning
        if (panning) {

            // reset the boolean
            panning = false;

            // do not intercept any motion events
            return false;
        }

        // For multiple pointers intercept but don't handle them
        if (ev.getPointerCount() != 1) {
            // Multi-pointer events are intercepted so children never receive them. onTouchEvent
            // forwards them to the detector only when exactly two pointers are down.
            return true;
        }
        else if (firstSinglePointerEvent == null) {

            // copy over the initial MotionEvent
            firstSinglePointerEvent = MotionEvent.obtain(ev);

            // return true to stop propogation
            return true;
        }

        // otherwise defer to the default behaviour
        else return super.onInterceptTouchEvent(ev);
    }

    /**
     * Overriding onTouchEvent to detect Pan
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // detect via pinch gesture
        if (motionEvent.getPointerCount() == 2) {
            scaleGestureDetector.onTouchEvent(motionEvent);
        }

        // detect pan
        else if (getDiffBetweenMotionEvents(firstSinglePointerEvent, motionEvent) > 80) {
            // A pan fires once the first pointer has moved more than 80px in a straight line from
            // the recorded start. For example, dx 60 and dy 60 give about 84.9 and fire, while 50
            // and 50 give about 70.7 and do not. Every later event beyond the threshold fires
            // again.
            mapGestureListener.onPanEvent(motionEvent);
        }

        // reset the globals when done
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the start event on ACTION_UP makes the next gesture record a new start
            // point.
            if (firstSinglePointerEvent != null) {
                firstSinglePointerEvent.recycle();
            }
            firstSinglePointerEvent = null;
        }

        return false;
    }

    /**
     * Straight-line pixel distance between the first pointers of two events. For example, dx 3 and
     * dy 4 give 5.
     */
    private static double getDiffBetweenMotionEvents(MotionEvent event1, MotionEvent event2) {
        return Math.sqrt(
            (event1.getX() - event2.getX()) * (event1.getX() - event2.getX()) +
            (event1.getY() - event2.getY()) * (event1.getY() - event2.getY()));
    }
}
