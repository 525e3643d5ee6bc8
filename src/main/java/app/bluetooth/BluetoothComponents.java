/*
 * Releases the app's Bluetooth hold in a fixed order. It first unregisters the broadcast receiver
 * kept in the dispatcher's d slot. It then reads the A2DP listener from the dispatcher's proxy map
 * and closes its proxy, then does the same for the input listener's proxy. adapter, context,
 * stateDispatcher and inputProfileListener must all be set before release is called.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;

import app.common.Hub;

import java.util.Map;

/**
 * The phone's Bluetooth parts the app holds: the adapter, the state dispatcher (whose d is the
 * receiver of Bluetooth broadcasts and whose b holds the requested profile proxies) and the input
 * profile listener.
 */
public final class BluetoothComponents {
    public BluetoothAdapter adapter;
    public Context context;
    public Hub stateDispatcher;
    public InputProfileListener inputProfileListener;

    /**
     * Unregisters the Bluetooth receiver and closes the profile proxies that were connected.
     */
    public void release() {
        this.context.unregisterReceiver((BroadcastReceiver) this.stateDispatcher.d);
        Map proxies = ((ViewHelper) this.stateDispatcher.b).profileProxies;
        A2dpProfileListener a2dp = (A2dpProfileListener) proxies.get(ProfileType.A2dp);
        // A null proxy means the profile never connected or has since disconnected, so there is
        // nothing to close.
        if (a2dp.proxy != null) {
            this.adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp.proxy);
        }
        if (this.inputProfileListener.proxy != null) {
            this.adapter.closeProfileProxy(4, this.inputProfileListener.proxy);
        }
    }
}
