/*
 * A Bluetooth service listener that stores the proxy the system hands over on connect and clears
 * it on disconnect, so a non-null proxy always means a live connection.
 */
package app.bluetooth;

import android.bluetooth.BluetoothProfile;

/**
 * Keeps a Bluetooth profile proxy while it is connected.
 */
public class ProfileListener implements BluetoothProfile.ServiceListener {
    public BluetoothProfile proxy;

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onServiceDisconnected(int profile) {
        this.proxy = null;
    }
}
