/*
 * Main USB screen, built on PermissionFragment's policy and permission flow. startAccessoryMode
 * checks MainActivity's accessory: it asks for USB permission if needed, or opens a
 * UsbAccessoryConnection, and then reports the outcome in the status text. updateState switches
 * the text to mirroring. The Wi-Fi button asks MainActivity for fragment 0, and a Help menu item
 * opens the help screen. Each resume shows the mirroring text when videoFocusState is 1 and passes
 * false to setAppearanceLightStatusBars.
 */
package app.ui.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsControllerCompat;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

import app.receiver.DispatchingReceiver;

import logging.AppLogger;
import app.task.ActivityTask;
import app.usb.UsbAccessoryConnection;

public class UsbAccessoryFragment extends PermissionFragment implements View.OnClickListener {
    /**
     * These three views are set in initViews. onResume, updateState and startAccessoryMode write
     * to them, so they need the view to exist.
     */
    public TextView statusText;
    public TextView detailText;
    public ImageButton wifiButton;


    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Id 1 is the help item added in onCreateOptionsMenu(); any other item is ignored.
        if (menuItem.getItemId() == 1) {
            ((MainActivity) this.activity).showHelpFragment();
            return true;
        }
        return false;
    }


    @Override
    public final void onResume() {
        // videoFocusState 1 is handled like updateState(1): the mirroring text, with the detail
        // line cleared.
        if (((MainActivity) this.activity).videoFocusState == 1) {
            this.statusText.setText(this.activity.getString(R.string.mirroring));
            this.detailText.setText((CharSequence) null);
        }
        // super.onResume() runs first, so forcing dark-on-light off below overrides the parent's
        // night-mode choice.
        super.onResume();
        if (isAdded()) {
            Window window = requireActivity().getWindow();
            View decorView = window.getDecorView();
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(false);
        }
    }


    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_usb_accessory;
    }


    @Override
    public final void initViews(View view) {
        // Makes this layout's toolbar the activity's action bar, so the Help item from
        // onCreateOptionsMenu appears on it.
        this.activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        this.statusText = (TextView) view.findViewById(R.id.tv_usb_accessory_state);
        this.detailText = (TextView) view.findViewById(R.id.tv_detail_describe);
        this.wifiButton = (ImageButton) view.findViewById(R.id.action_button_wifi);
        this.wifiButton.setOnClickListener(this);
    }


    @Override
    public final void updateState(int state) {
        // For any state other than 1, the status text is left as it was and only the detail line
        // is filled; state 1 clears the detail line with null.
        if (state == 1) {
            this.statusText.setText(this.activity.getString(R.string.mirroring));
        }
        String detail = state == 1 ? null : this.activity.getString(R.string.detail_describe);
        this.detailText.setText(detail);
    }


    @Override
    public final void onDisconnected() {
    }


    @Override
    public final void startAccessoryMode() { // Start USB accessory mode and handle connection state
        MainActivity mainActivity = (MainActivity) this.activity;
        AppLogger.forTag("MainActivity").info("Starting in accessory mode");
        // "usb" is the value of Context.USB_SERVICE.
        UsbManager usbManager = (UsbManager) mainActivity.getSystemService("usb");
        int state = -1;
        // 0: connected, 1: accessory exists but not directly connected, -1: not connected
        if (mainActivity.accessory == null) {
            // No accessory was handed to MainActivity, but the system still lists one, so state
            // becomes 1 and a warning is shown rather than an error.
            if (usbManager.getAccessoryList() != null) {
                AppLogger.forTag("MainActivity").warn("accessory exist,but not direct connect");
                state = 1;
            } else {
                AppLogger.forTag("MainActivity").error("accessory is null");
            }
        } else {
            boolean granted = usbManager.hasPermission(mainActivity.accessory);
            if (!granted) {
                AppLogger.forTag("MainActivity").info("Prompting the user for access to the accessory.");
                Intent intent = new Intent("com.car.autolink.usb.ACTION_USB_ACCESSORY_PERMISSION");
                intent.setPackage(mainActivity.getPackageName());
                // The pending intent fires at most once and is limited to this package by
                // setPackage.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                // The answer comes back as that broadcast; from API 33 its receiver must be
                // registered as not exported.
                IntentFilter answer = new IntentFilter("com.car.autolink.usb.ACTION_USB_ACCESSORY_PERMISSION");
                if (Build.VERSION.SDK_INT >= 33) {
                    // A new DispatchingReceiver, kind 5 and bound to this fragment, is registered
                    // on the application context each time this branch runs.
                    mainActivity.getApplicationContext().registerReceiver(new DispatchingReceiver(5, this), answer, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mainActivity.getApplicationContext().registerReceiver(new DispatchingReceiver(5, this), answer);
                }
                // state stays -1 on this branch, so the status shows usb_error_msg until the
                // permission answer arrives.
                usbManager.requestPermission(mainActivity.accessory, pendingIntent);
            } else {
                AppLogger.forTag("MainActivity").debug(mainActivity.accessory.toString());
                // With permission held, the connection is stored on MainActivity as
                // transportMonitor, and ActivityTask 12 is posted to the UI thread.
                mainActivity.transportMonitor = new UsbAccessoryConnection(mainActivity, mainActivity.accessory);
                state = 0;
                mainActivity.runOnUiThread(
                        new ActivityTask(12, mainActivity));
            }
        }
        // The Wi-Fi button is disabled only on a direct connection (state 0); for -1 and 1 it
        // stays usable.
        this.wifiButton.setEnabled(state != 0);
        // For example, -1 gives usb_error_msg, 1 gives usb_connect_warning_msg, and 0 gives
        // usb_connect_msg.
        if (state < 0) {
            this.statusText.setText(this.activity.getString(R.string.usb_error_msg));
        } else if (state > 0) {
            this.statusText.setText(this.activity.getString(R.string.usb_connect_warning_msg));
        } else {
            this.statusText.setText(this.activity.getString(R.string.usb_connect_msg));
        }
        // Whatever the state, the detail line is reset to the default description.
        this.detailText.setText(this.activity.getString(R.string.detail_describe));
    }


    /**
     * Only the Wi-Fi button registers this listener, so any click asks MainActivity to show
     * fragment 0.
     */
    @Override
    public final void onClick(View view) {
        ((MainActivity) this.activity).showFragment(0);
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 must match the check in onOptionsItemSelected().
        menu.add(0, 1, 0, "Help").setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
