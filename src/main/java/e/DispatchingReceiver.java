package e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.AppLogger;

/**
 * Logs the broadcasts the app follows. Kind 1: Bluetooth adapter state, bond state and A2DP and
 * input profile connection changes (target: the Bluetooth state dispatcher). Kind 2: screen off,
 * screen on and user present (target: the activity).
 */
public final class DispatchingReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public DispatchingReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 1:
                if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    AppLogger.forTag("Bluetooth").info(action + ": " + intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1));
                } else {
                    AppLogger.forTag("Bluetooth").info(action + ": " + intent.getIntExtra("android.bluetooth.adapter.extra.STATE", intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1)));
                }
                break;
            default:
                AppLogger.forTag("MainActivity").debug("Screen state: " + action);
                break;
        }
    }
}
