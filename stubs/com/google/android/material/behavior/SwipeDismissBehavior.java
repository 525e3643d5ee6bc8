// Stand-in for material's com.google.android.material.behavior.SwipeDismissBehavior: only the
// members the app reads (private in the served library), as plain fields.
package com.google.android.material.behavior;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Unlike Material's class, this stub extends no CoordinatorLayout.Behavior and handles no touches
 * or drags.
 */
public class SwipeDismissBehavior {
    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    public int swipeDirection = SWIPE_DIRECTION_ANY;
    public float alphaStartSwipeDistance = 0f;
    public float alphaEndSwipeDistance = 0.5f;
    public boolean requestingDisallowInterceptTouchEvent;
    public ViewDragHelper viewDragHelper;
    public OnDismissListener listener;

    public boolean canSwipeDismissView(View view) {
        return true;
    }

    /** Told when a swiped view has settled off-screen. */
    public interface OnDismissListener {
        void onDismiss(View view);
    }
}
