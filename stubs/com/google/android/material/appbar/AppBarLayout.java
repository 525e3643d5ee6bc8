// Stand-in for material's com.google.android.material.appbar.AppBarLayout: only the members the app
// reads, which the served library keeps private.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsCompat;

public class AppBarLayout extends LinearLayout {
    /** The last window insets applied, or null. */
    public WindowInsetsCompat lastInsets;
    /** The status bar foreground, or null. */
    public Drawable statusBarForeground;

    public AppBarLayout(Context context) {
        super(context);
    }

    public int getTopInset() {
        return lastInsets != null ? lastInsets.getSystemWindowInsetTop() : 0;
    }
}
