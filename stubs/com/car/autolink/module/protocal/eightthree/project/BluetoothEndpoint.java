// Stand-in for the head unit protocol library's Bluetooth endpoint, which no registry serves: it
// keeps its callbacks for a caller in the car's role and records the app's calls in order.
package com.car.autolink.module.protocal.eightthree.project;

public class BluetoothEndpoint extends NativeEndpoint {
    public final BluetoothCallbacks callbacks;

    public BluetoothEndpoint(BluetoothCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void nativeSendPairingRequest(int value, int type) {
        record("nativeSendPairingRequest " + value + " " + type);
    }
}
