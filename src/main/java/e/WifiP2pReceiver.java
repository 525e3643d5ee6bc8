package e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.core.content.ContextCompat;

import app.ui.fragment.WifiP2pFragment;

import com.prinono.autolink.activity.MainActivity;

import java.io.IOException;

import logging.AppLogger;
import tcp.TcpServer;

/**
 * The Wi-Fi screen's receiver of the Wi-Fi P2P broadcasts.
 */
public final class WifiP2pReceiver extends BroadcastReceiver {
    public final WifiP2pFragment fragment;

    public WifiP2pReceiver(WifiP2pFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WifiP2pFragment fragment = this.fragment;
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            AppLogger.forTag("WifiFragment").debug("p2p state: " + intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1));
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // As in onResume, peers are requested only with the location permission.
            if (fragment.p2pManager != null && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                fragment.p2pManager.requestPeers(fragment.p2pChannel, fragment);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            MainActivity mainActivity = (MainActivity) fragment.activity;
            if (info != null && info.groupFormed && mainActivity.transportMonitor == null) {
                TcpServer server = new TcpServer(TcpServer.PORT);
                server.callback = mainActivity;
                mainActivity.transportMonitor = server;
                try {
                    server.start();
                } catch (IOException e) {
                    AppLogger.forTag("WifiFragment").error("TCP server start failed", e);
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            fragment.thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            fragment.setSearchState(intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        }
    }
}
