/*
 * One receiver class serves five roles chosen by kind; onReceive switches on it and each branch
 * casts target to the type that role expects. Kinds 1 and 2 only log the action and its state.
 * Kind 3 reports a disconnect through the accessory connection's callback, and kind 4 hands Wi-Fi
 * P2P actions to onP2pBroadcast. Every other kind is treated as the one-shot USB permission reply.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.core.content.ContextCompat;

import com.prinono.autolink.activity.MainActivity;

import java.io.IOException;

import app.ui.fragment.UsbAccessoryFragment;
import app.ui.fragment.WifiP2pFragment;
import app.usb.UsbAccessoryConnection;
import logging.AppLogger;
import tcp.TcpServer;

/**
 * The app's broadcast receiver; kind says what it follows and what target is. Kind 1: Bluetooth
 * adapter state, bond state and A2DP and input profile connection changes, logged (target: the
 * Bluetooth state dispatcher). Kind 2: screen off, screen on and user present, logged (target: the
 * activity). Kind 3: the accessory of a UsbAccessoryConnection was detached, so its connection is
 * torn down. Kind 4: the Wi-Fi screen's P2P broadcasts. Kind 5: the user answered the USB screen's
 * permission request once; a grant restarts its accessory setup.
 */
public final class DispatchingReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public DispatchingReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 1:
                if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    // Logs the new bond state, or -1 when the extra is missing.
                    AppLogger.forTag("Bluetooth").info(action + ": " + intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1));
                } else {
                    // Tries the adapter state extra first, then the profile state extra, then
                    // falls back to -1. A profile connection change carries no adapter state, so
                    // its profile state is the one logged.
                    AppLogger.forTag("Bluetooth").info(action + ": " + intent.getIntExtra("android.bluetooth.adapter.extra.STATE", intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1)));
                }
                break;
            case 2:
                AppLogger.forTag("MainActivity").debug("Screen state: " + action);
                break;
            case 3:
                ((UsbAccessoryConnection) this.target).callback.onTransportDisconnected();
                break;
            case 4:
                onP2pBroadcast(context, intent, (WifiP2pFragment) this.target);
                break;
            default:
                // Unregisters before anything else, so this receiver handles exactly one
                // permission reply.
                context.unregisterReceiver(this);
                UsbAccessoryFragment fragment = (UsbAccessoryFragment) this.target;
                UsbAccessory accessory = ((MainActivity) fragment.activity).accessory;
                // Setup restarts only when an accessory is known and the user actually granted
                // access; a refusal or a missing accessory ends here.
                if (accessory != null && ((UsbManager) context.getSystemService("usb")).hasPermission(accessory)) {
                    fragment.startAccessoryMode();
                }
                break;
        }
    }

    private static void onP2pBroadcast(Context context, Intent intent, WifiP2pFragment fragment) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            AppLogger.forTag("WifiFragment").debug("p2p state: " + intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1));
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // As in onResume, peers are requested only with the location permission.
            if (fragment.p2pManager != null && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // The fragment itself receives the resulting peer list.
                fragment.p2pManager.requestPeers(fragment.p2pChannel, fragment);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            MainActivity mainActivity = (MainActivity) fragment.activity;
            // Starts the TCP server only once a P2P group has formed and the activity has no
            // transport monitor, so repeated connection broadcasts never create a second server.
            if (info != null && info.groupFormed && mainActivity.transportMonitor == null) {
                TcpServer server = new TcpServer(TcpServer.PORT);
                server.callback = mainActivity;
                // The monitor is set before start, so the null check above sees it from then on.
                mainActivity.transportMonitor = server;
                try {
                    server.start();
                } catch (IOException e) {
                    AppLogger.forTag("WifiFragment").error("TCP server start failed", e);
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // Keeps this phone's own P2P device details on the fragment.
            fragment.thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            // A missing extra defaults to stopped, so the search state shows as off.
            fragment.setSearchState(intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        }
    }
}
