package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.prinono.autolink.activity.MainActivity;

import app.ui.fragment.UsbAccessoryFragment;
import app.usb.UsbAccessoryConnection;

/**
 * A broadcast receiver whose kind says what target is. Kind 3: the accessory of a
 * UsbAccessoryConnection was detached, so its connection is torn down. Kind 4: the user answered
 * the USB screen's permission request once; a grant restarts its accessory setup.
 */
public final class ActionReceiver extends BroadcastReceiver {
	public final int kind;
	public final Object target;

	public ActionReceiver(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (kind) {
			case 3:
				((UsbAccessoryConnection) target).callback.onTransportDisconnected();
				break;
			case 4:
				context.unregisterReceiver(this);
				UsbAccessoryFragment fragment = (UsbAccessoryFragment) target;
				UsbAccessory accessory = ((MainActivity) fragment.activity).accessory;
				if (accessory != null && ((UsbManager) context.getSystemService("usb")).hasPermission(accessory)) {
					fragment.startAccessoryMode();
				}
				break;
		}
	}
}
