// Stand-in for the head unit protocol library's Bluetooth endpoint, which no registry serves: it
// keeps its callbacks for a caller in the car's role and records the app's calls in order.
package com.car.autolink.module.protocal.eightthree.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothEndpoint {
    public final BluetoothCallbacks callbacks;
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public BluetoothEndpoint(BluetoothCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean create(int id, long receiver) {
        sent.add("create " + id);
        return true;
    }

    public void destroy() {
        sent.add("destroy");
    }

    public long getNativeInstance() {
        return System.identityHashCode(this);
    }

    public void nativeSendPairingRequest(int value, int type) {
        sent.add("nativeSendPairingRequest " + value + " " + type);
    }
}
