/*
 * Receives the result of WifiP2pManager.cancelConnect() and only logs it under the WifiFragment
 * tag, with the reason code on failure; it changes no state.
 */
package app.ui.fragment;

import android.net.wifi.p2p.WifiP2pManager;

import logging.AppLogger;

public final class CancelConnectCallback implements WifiP2pManager.ActionListener {
    @Override
    public final void onFailure(int reason) {
        AppLogger.forTag("WifiFragment").debug(" cancel connect fail " + reason);
    }

    @Override
    public final void onSuccess() {
        AppLogger.forTag("WifiFragment").debug(" cancel connect success");
    }
}
