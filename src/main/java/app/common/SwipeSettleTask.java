/*
 * Each run advances the behavior's drag helper by one settle step and re-posts the same task for
 * the next animation frame while settling continues. When settling ends, onDismiss is called only
 * if dismiss was set and the behavior has a listener.
 */
package app.common;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Keeps a released view settling one animation frame at a time; once settled off-screen, tells
 * the behavior's listener that the view is dismissed.
 */
public final class SwipeSettleTask implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public SwipeSettleTask(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}
