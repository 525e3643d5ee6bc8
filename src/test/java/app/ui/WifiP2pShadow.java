/*
 * Replaces WifiP2pManager calls with fixed answers taken from static fields that tests set
 * directly. Because the fields are static, they carry over from test to test unless reset, which
 * ScreensTest does before each one.
 */
package app.ui;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the phone's Wi-Fi P2P service in the host (Robolectric), for the calls Robolectric
 * leaves to the framework: discovery succeeds, peers come from the test, group removals are counted.
 * Registered for every test
 * and the start command in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pShadow extends ShadowWifiP2pManager {
    static WifiP2pDeviceList peers = new WifiP2pDeviceList();
    static int cancels;
    /**
     * Public so tests in other packages can compare the count before and after a run.
     */
    public static int removals;
    static int fail = -1;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        if (fail < 0) {
            l.onSuccess();
        } else {
            l.onFailure(fail);
        }
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
        l.onPeersAvailable(peers);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
    }

    @Override
    @Implementation
    protected void removeGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        removals++;
        // Counts first, then keeps Robolectric's own group removal.
        super.removeGroup(c, l);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        // Only counted; the listener is never called, so the caller sees neither success nor
        // failure.
        cancels++;
    }
}
