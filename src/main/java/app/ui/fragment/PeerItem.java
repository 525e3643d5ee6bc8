/*
 * Pairs a P2P device with the status code its row shows; status changes in place.
 */
package app.ui.fragment;

import android.net.wifi.p2p.WifiP2pDevice;

public final class PeerItem {
    public final WifiP2pDevice device;
    public int status;

    public PeerItem(WifiP2pDevice device, int status) {
        this.device = device;
        this.status = status;
    }
}
