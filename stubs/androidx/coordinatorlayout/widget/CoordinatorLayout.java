// Stand-in for coordinatorlayout's androidx.coordinatorlayout.widget.CoordinatorLayout: only the
// members the app reads, which the served library keeps private.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

/**
 * Extends FrameLayout here, unlike the library's CoordinatorLayout, which extends ViewGroup.
 */
public class CoordinatorLayout extends FrameLayout {
    /** The last window insets applied, or null. */
    public WindowInsetsCompat mLastInsets;
    /** Whether the status bar background is drawn. */
    public boolean mDrawStatusBarBackground;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    /** A child's layout params with the behavior attached to it, or null. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public Object behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
