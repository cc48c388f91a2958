package com.velvotia.serveturelibrary.util.multilevelrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows a MultiLevelAdapter as an accordion: tapping a row with children
 * expands or collapses it. Row clicks still reach the rows' own listeners.
 */
public class MultiLevelRecyclerView extends RecyclerView {

    public MultiLevelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (tapDetector.onTouchEvent(e)) {
                    View child = findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        int position = getChildAdapterPosition(child);
                        // The row's own click is posted while this tap is still being
                        // dispatched; posting twice lets it run first, so it still sees the
                        // row's state from before the toggle.
                        post(() -> post(() -> toggle(position)));
                    }
                }
                return false;
            }
        });
    }

    private void toggle(int position) {
        if (position != NO_POSITION && getAdapter() instanceof MultiLevelAdapter) {
            ((MultiLevelAdapter) getAdapter()).toggleItem(position);
        }
    }
}
