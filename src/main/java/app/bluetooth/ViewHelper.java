/*
 * A plain holder for a kind, a flag, a context and the map from ProfileType to profile listener
 * that BluetoothComponents.release reads the A2DP proxy from.
 */
package app.bluetooth;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the Bluetooth profile proxies the app requested, filed by profile type.
 */
public final class ViewHelper {
    public final int kind;
    public final boolean flag;
    public HashMap profileProxies;
    public Context context;

    public ViewHelper(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
