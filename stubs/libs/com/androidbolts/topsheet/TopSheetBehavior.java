// Stand-in for topsheet's TopSheetBehavior (com.androidbolts.topsheet): a CoordinatorLayout behavior sliding a sheet down from the top.
package com.androidbolts.topsheet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Collapsed, the sheet sits just above the parent's top edge, out of sight; expanded, its top is at
 * the parent's top. Setting the state slides the sheet there, reporting onSlide on the way and
 * onStateChanged once it arrives. Dragging is not supported: the state is changed from code only.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private static final long SLIDE_DURATION = 250L;

    private int state = STATE_COLLAPSED;
    private V sheet;
    private int expandedTop;
    private TopSheetCallback callback;
    private ValueAnimator animator;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behavior of a CoordinatorLayout child. A child with no behavior set gets a new one, so
     * the layout need not name this class.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        if (lp.getBehavior() == null) {
            lp.setBehavior(new TopSheetBehavior<V>());
            view.requestLayout();
        }
        if (!(lp.getBehavior() instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) lp.getBehavior();
    }

    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        /** slideOffset runs from 0 (collapsed) to 1 (expanded). */
        public abstract void onSlide(View bottomSheet, float slideOffset, Boolean isOpening);
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        if (sheet == null) {
            // Not laid out yet: onLayoutChild places the sheet for this state.
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        final V view = sheet;
        final boolean opening = state == STATE_EXPANDED;
        final int target = topFor(state, view);
        animator = ValueAnimator.ofInt(view.getTop(), target);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(animation -> {
            int top = (int) animation.getAnimatedValue();
            ViewCompat.offsetTopAndBottom(view, top - view.getTop());
            if (callback != null) {
                callback.onSlide(view, slideOffset(view), opening);
            }
            if (callback != null && animation.getAnimatedFraction() >= 1f) {
                callback.onStateChanged(view, TopSheetBehavior.this.state);
            }
        });
        animator.start();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        expandedTop = child.getTop();
        if (animator == null || !animator.isRunning()) {
            ViewCompat.offsetTopAndBottom(child, topFor(state, child) - child.getTop());
        }
        return true;
    }

    private int topFor(int state, View child) {
        return state == STATE_EXPANDED ? expandedTop : expandedTop - child.getHeight();
    }

    private float slideOffset(View child) {
        return child.getHeight() == 0 ? 0f : 1f + (float) (child.getTop() - expandedTop) / child.getHeight();
    }
}
