package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.usb.UsbAccessoryConnection;

/**
 * A broadcast receiver whose kind says what target is; kind 3: the accessory of a
 * UsbAccessoryConnection was detached, so its connection is torn down.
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
		}
	}
}
