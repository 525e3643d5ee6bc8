/*
 * Receives the results of the fragment's Wi-Fi P2P requests, with kind naming the request. Kind 0
 * is for removeGroup and kind 1 reports a connect. Any other value is for discoverPeers; the
 * fragment passes 2. Results update WifiP2pFragment's shared UI state: discovery toggles the empty
 * hint and search state, and a failed connect re-enables the action button.
 */
package app.ui.fragment;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import logging.AppLogger;

import com.prinono.autolink.activity.MainActivity;

public final class P2pActionListener implements WifiP2pManager.ActionListener {
    public final WifiP2pFragment fragment;
    public final int kind;

    public P2pActionListener(WifiP2pFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        switch (this.kind) {
            case 0:
                // While MainActivity's videoFocusState is 1, a removed group is reported to it as
                // a lost transport.
                if (((MainActivity) this.fragment.activity).videoFocusState == 1) {
                    ((MainActivity) this.fragment.activity).onTransportDisconnected();
                }
                AppLogger.forTag("WifiFragment").debug(" remove group success");
                break;
            case 1:
                Log.d("WifiFragment", " connect success");
                break;
            default:
                AppLogger.forTag("WifiFragment").debug(" discover success ");
                // The empty hint stays hidden while discovery is running.
                this.fragment.emptyView.setVisibility(View.GONE);
                this.fragment.showEmptyHint = false;
                // setSearchState(true) shows the progress bar and keeps showEmptyHint false, so
                // refreshDeviceList() will not reveal the hint while discovering.
                this.fragment.setSearchState(true);
                break;
        }
    }

    @Override
    public final void onFailure(int reason) {
        switch (this.kind) {
            case 0:
                AppLogger.forTag("WifiFragment").debug(" remove group fail " + reason);
                break;
            case 1:
                // Connect failures go to the system log and to a short toast with the reason code.
                StringBuilder sb = new StringBuilder(" connect fail ");
                sb.append(reason);
                Log.e("WifiFragment", sb.toString());
                // A failed connect clears connecting so the action button becomes usable again.
                Toast.makeText(this.fragment.requireContext(), "connect fail" + reason, Toast.LENGTH_SHORT).show();
                this.fragment.connecting = false;
                WifiP2pFragment wifiP2pFragment = this.fragment;
                wifiP2pFragment.actionButton.setEnabled(!wifiP2pFragment.connecting);
                break;
            // A discovery failure leaves searching and the progress bar as they were; only the
            // empty hint is updated.
            default:
                // Only WifiP2pManager.ERROR is logged.
                if (reason == WifiP2pManager.ERROR) {
                    AppLogger.forTag("WifiFragment").error(" discover fail " + reason);
                }
                // The empty hint appears only when there are no rows.
                this.fragment.emptyView.setVisibility(this.fragment.deviceAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
