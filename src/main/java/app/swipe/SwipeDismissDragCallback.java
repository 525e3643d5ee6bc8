/*
 * Drives a ViewDragHelper for SwipeDismissBehavior. It decides which pointer may grab a view,
 * keeps the view on its row and within one width of where the drag began, and fades it as it
 * moves. On release it either slides the view back or slides it off. originX is recorded at
 * capture and is the reference for clamping, fading and the release decision. activePointerId is
 * cleared on release so that a new pointer can capture.
 */
package app.swipe;

import android.view.View;
import android.view.ViewParent;

import app.common.SwipeSettleTask;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {

    public final SwipeDismissBehavior swipeDismissBehavior;
    public int originX;
    /**
     * INVALID_POINTER means no pointer is active; capture is allowed only when free or by the same
     * pointer.
     */
    public int activePointerId = ViewDragHelper.INVALID_POINTER;

    public SwipeDismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.swipeDismissBehavior = swipeDismissBehavior;
    }

	@Override
    public boolean tryCaptureView(View child, int pointerId) {
        return (activePointerId == ViewDragHelper.INVALID_POINTER || activePointerId == pointerId)
                && swipeDismissBehavior.canSwipeDismissView(child);
    }

	@Override
    public int getViewHorizontalDragRange(View child) {
        // A nonzero range lets ViewDragHelper treat horizontal movement past touch slop as a drag
        // of this child.
        return child.getWidth();
    }

	@Override
    public void onViewCaptured(View child, int activePointerId) {
        this.activePointerId = activePointerId;
        originX = child.getLeft();
        ViewParent parent = child.getParent();
        if (parent != null) {
            // The behavior's flag is true only while the parent request runs.
            swipeDismissBehavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            swipeDismissBehavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

	@Override
    public void onViewDragStateChanged(int state) {
        // 拖动状态变化时无需处理
    }

	@Override
    public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        // Example: width 200 with alpha start 0.1 and end 0.6 gives 20 and 120 px; a distance of
        // 70 yields alpha 1 - 50/100 = 0.5.
        float startAlphaSwipeDistance = view.getWidth() * swipeDismissBehavior.alphaStartSwipeDistance;
        float endAlphaSwipeDistance = view.getWidth() * swipeDismissBehavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - originX);
        if (distance <= startAlphaSwipeDistance) {
            view.setAlpha(1);
        } else if (distance >= endAlphaSwipeDistance) {
            view.setAlpha(0);
        } else {
            // We're within the drag range, so calculate what the alpha should be
            float alpha =
                    Math.min(
                            Math.max(0,
                                    1 - ((distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance))),
                            1);
            view.setAlpha(alpha);
        }
    }

	@Override
    public void onViewReleased(View view, float xvel, float yvel) {
        int targetLeft;
        boolean dismiss = false;

        activePointerId = ViewDragHelper.INVALID_POINTER;
        int childWidth = view.getWidth();
        // 根据速度方向或拖动距离判断是否划出
        boolean swipeMoved;
        // Any nonzero horizontal velocity decides by direction alone and ignores distance. Under
        // RTL layout the velocity sign that means start-to-end is flipped.
        if (xvel != 0) {
            boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int swipeDirection = swipeDismissBehavior.swipeDirection;
            if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
                swipeMoved = true;
            } else if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                swipeMoved = isRtl ? xvel < 0 : xvel > 0;
            } else if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                swipeMoved = isRtl ? xvel > 0 : xvel < 0;
            } else {
                swipeMoved = false;
            }
        } else {
            // With no velocity the view must have moved at least half its width. Width 200 gives a
            // threshold of 100, so a 120 px drag in either direction dismisses.
            int distance = view.getLeft() - originX;
            int thresholdDistance = Math.round(view.getWidth() * 0.5f);
            swipeMoved = Math.abs(distance) >= thresholdDistance;
        }
        if (swipeMoved) {
            dismiss = true;
            // A dismissal slides the view one full width past originX. It goes leftward when flung
            // left or already left of origin, and rightward otherwise.
            targetLeft = (xvel < 0 || view.getLeft() < originX) ? originX - childWidth : originX + childWidth;
        } else {
            targetLeft = originX;
        }
        // The settle task is posted only when settleCapturedViewAt reports that movement remains.
        if (swipeDismissBehavior.viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
            view.postOnAnimation(new SwipeSettleTask(swipeDismissBehavior, view, dismiss));
        }
    }

	@Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int clampedLeft;
        int min;
        int max;

        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Example with LTR, originX 0 and width 200: start-to-end clamps left to [0, 200],
        // end-to-start to [-200, 0], and any other direction to [-200, 200].
        if (swipeDismissBehavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            min = isRtl ? originX - child.getWidth() : originX;
            max = isRtl ? originX : originX + child.getWidth();
        } else if (swipeDismissBehavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
            min = isRtl ? originX : originX - child.getWidth();
            max = isRtl ? originX + child.getWidth() : originX;
        } else if (swipeDismissBehavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
            min = originX - child.getWidth();
            max = originX + child.getWidth();
        } else {
            min = originX - child.getWidth();
            max = originX + child.getWidth();
        }
        clampedLeft = Math.min(Math.max(min, left), max);
        return clampedLeft;
    }

	@Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Returning the current top pins the view vertically.
        return child.getTop();
    }
}
