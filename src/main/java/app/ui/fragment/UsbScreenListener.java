/*
 * A click switches the activity to screen 1 through showFragment; fragment.activity must be a
 * MainActivity, because it is cast.
 */
package app.ui.fragment;

import android.view.View;

import com.prinono.autolink.activity.MainActivity;

/**
 * The Wi-Fi screen's action button: goes to the USB screen.
 */
public final class UsbScreenListener implements View.OnClickListener {
    public final WifiP2pFragment fragment;

    public UsbScreenListener(WifiP2pFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.fragment.activity).showFragment(1);
    }
}
