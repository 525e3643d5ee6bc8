/*
 * One click listener that serves two unrelated buttons, chosen by mode. With mode 0, first is a
 * DeviceViewHolder and second a PeerItem: the tapped peer is stored on WifiP2pFragment, and it
 * either opens a dialog or starts a Wi-Fi Direct connect. With any other mode, first is the policy
 * Dialog and second its PermissionFragment, and the click acts as the dialog's cancel button.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class ConnectClickListener implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public ConnectClickListener(Object first, int mode, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) this.first;
                PeerItem peerItem = (PeerItem) this.second;
                WifiP2pFragment wifiP2pFragment = deviceViewHolder.adapter.fragment;
                wifiP2pFragment.peerDevice = peerItem.device;
                // A connected peer, or a PeerItem whose status is 5, gets dialog 1. An invited
                // peer gets dialog 2. Only other peers reach the connect branch.
                if (wifiP2pFragment.peerDevice.status == WifiP2pDevice.CONNECTED || peerItem.status == 5) {
                    wifiP2pFragment.showDialog(1);
                } else if (wifiP2pFragment.peerDevice.status == WifiP2pDevice.INVITED) {
                    wifiP2pFragment.showDialog(2);
                } else {
                    String address = wifiP2pFragment.peerDevice.deviceAddress;
                    WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
                    wifiP2pConfig.deviceAddress = address;
                    // A group owner intent of 0 is the lowest value, so this device leans toward
                    // letting the peer own the group.
                    wifiP2pConfig.groupOwnerIntent = 0;
                    wifiP2pFragment.connecting = true;
                    // connect() is issued only when fine location is granted. P2pActionListener in
                    // mode 1 receives its success or failure.
                    if (ContextCompat.checkSelfPermission(wifiP2pFragment.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        wifiP2pFragment.p2pManager.connect(wifiP2pFragment.p2pChannel, wifiP2pConfig, new P2pActionListener(wifiP2pFragment, 1));
                        // connecting was set to true just above, so this disables the action
                        // button while the request is pending.
                        wifiP2pFragment.actionButton.setEnabled(!wifiP2pFragment.connecting);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Cancel path of the policy dialog: passing false makes handlePermissionResult
                // finish the activity unless it is already finishing.
                Dialog dialog = (Dialog) this.first;
                PermissionFragment permissionFragment = (PermissionFragment) this.second;
                dialog.dismiss();
                permissionFragment.handlePermissionResult(false);
                return;
        }
    }
}
