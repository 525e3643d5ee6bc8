/*
 * Lists nearby Wi-Fi Direct peers and drives connect, cancel and disconnect for them. onAttach()
 * obtains the WifiP2pManager and channel, and onCreate() registers a receiver for P2P broadcasts
 * and builds the two confirm listeners. onResume() and discoverPeers() ask the system for peers,
 * both gated on fine-location permission. Results arrive in onPeersAvailable(), which rebuilds
 * deviceItems, the list shared with DeviceListAdapter's differ; updatePeerStatus() edits those
 * items in place. Confirmations go through showDialog() and P2pDialogFragment, whose buttons call
 * back into ConfirmClickListener.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.AppLogger;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

import app.receiver.DispatchingReceiver;

import java.util.ArrayList;

public class WifiP2pFragment extends PermissionFragment implements WifiP2pManager.PeerListListener{
    public WifiP2pManager.Channel p2pChannel;
    /**
     * Null when the service or channel is missing; each P2P call in this fragment checks it first.
     */
    public WifiP2pManager p2pManager;
    /**
     * Starts empty and is replaced by each onPeersAvailable() result.
     */
    public WifiP2pDeviceList peerList = new WifiP2pDeviceList();

    /**
     * The dialog showDialog() opened last; cleared in onStop(), on removal and by the dialog
     * itself.
     */
    public P2pDialogFragment connectDialog;
    /**
     * Raw list of PeerItem that is also the differ's list, so it is edited in place and never
     * replaced.
     */
    public final ArrayList deviceItems = new ArrayList();
    public DeviceListAdapter deviceAdapter;
    public final DispatchingReceiver peerReceiver = new DispatchingReceiver(4,this);
    public final IntentFilter filter = new IntentFilter();

    public ImageButton actionButton;
    public ConfirmClickListener disconnectListener;
    public WifiP2pDevice peerDevice;
    public volatile boolean isBusy = false;
    /**
     * The action button is set enabled as !connecting whenever setSearchState() or a connect
     * result updates it.
     */
    public volatile boolean connecting = false;
    /**
     * Count of CONNECTED peers in the last refreshDeviceList().
     */
    public int connectedCount;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_wifi_p2p;
    }
    /**
     * This device's own P2P state; when CONNECTED, setSearchState() reapplies peer status and
     * onDisconnected() removes the group.
     */
    public WifiP2pDevice thisDevice;
    /**
     * While true, discoverPeers() sends no new request.
     */
    public boolean searching;

    public TextView emptyView;
    /**
     * Lets refreshDeviceList() show the empty hint; false while discovery runs.
     */
    public boolean showEmptyHint = false;


    public ProgressBar progressBar;

    public ConfirmClickListener cancelListener;


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // These strings equal the WifiP2pManager broadcast actions. The receiver registered here
        // is unregistered in onDestroy().
        this.filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        this.filter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        this.filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        this.filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        this.filter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
        this.activity.registerReceiver(this.peerReceiver, filter);

        if (bundle != null && bundle.containsKey("PEER_STATE")) {
            this.peerDevice = (WifiP2pDevice)bundle.getParcelable("PEER_STATE");
        }

        // p2pManager is already set, since onAttach() runs before onCreate(). A restored invited
        // peer has its connect cancelled and a connected one has its group removed, both without a
        // callback.
        if (this.peerDevice != null && p2pManager != null) {
            if (this.peerDevice.status == WifiP2pDevice.INVITED) {
                this.p2pManager.cancelConnect(this.p2pChannel, null);
            } else if (this.peerDevice.status == WifiP2pDevice.CONNECTED) {
                p2pManager.removeGroup(this.p2pChannel, null);
            }
        }
        // Kinds 0 and 1 are the OK handlers P2pDialogFragment puts on its disconnect and cancel
        // dialogs.
        this.disconnectListener = new ConfirmClickListener(this,0);
        this.cancelListener = new ConfirmClickListener(this,1);

    }
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only a known peer is saved. onCreate() restores it under the same key.
        if (this.peerDevice != null) {
            bundle.putParcelable("PEER_STATE", this.peerDevice);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // "wifip2p" is Context.WIFI_P2P_SERVICE. Without a channel the manager is dropped, so the
        // rest of the fragment treats P2P as unavailable.
        this.p2pManager = (WifiP2pManager)context.getSystemService("wifip2p");
        if (this.p2pManager != null) {
            this.p2pChannel = this.p2pManager.initialize(context.getApplicationContext(), context.getMainLooper(), null);
            if (this.p2pChannel == null) {
                AppLogger.forTag("WifiFragment").error("Failed to set up connection with wifi p2p service");
                this.p2pManager = null;
            }
        } else {
            AppLogger.forTag("WifiFragment").error("mWifiP2pManager is null !");
        }
    }

    @Override
    public final void initViews(View view) {
        this.activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        emptyView = view.findViewById(R.id.not_find_out_available_device);

        progressBar = view.findViewById(R.id.scanning_progress);
        RecyclerView deviceList = view.findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this.activity));
        deviceList.setClickable(true);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        // Hand the current item list to the adapter's differ. Its current list is then an
        // unmodifiable view of deviceItems, so later in-place edits show through.
        deviceAdapter.differ.submitList(this.deviceItems);
        actionButton = view.findViewById(R.id.action_button_usb);
        actionButton.setOnClickListener(new UsbScreenListener(this));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String string = this.getResources().getString(R.string.not_find_out_available_device);
        SpannableString spannableString = new SpannableString(string);
        // Kind 0 opens the help screen when tapped and is drawn in the primary color.
        ClickLinkSpan link = new ClickLinkSpan(this,0);
        // The link covers the last four characters, so the string must be at least that long.
        spannableString.setSpan(link, string.length() - 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        emptyView.setText(spannableStringBuilder);
        // LinkMovementMethod makes the span respond to taps.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 1) {
            ((MainActivity)activity).showHelpFragment();
            return true;
        }
        // Other items return false so normal menu handling continues.
        return false;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the one onOptionsItemSelected() checks.
        menu.add(0, 1, 0, "Help").setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // isRemoving() limits the dismissal to removal of the fragment, not mere view recreation.
        if (isRemoving()) {
            if (connectDialog != null) {
                connectDialog.dismiss();
                this.connectDialog = null;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops discovery and undoes the registration made in onCreate().
        if (this.p2pManager != null) {
            this.p2pManager.stopPeerDiscovery(this.p2pChannel, null);
        }

        this.activity.unregisterReceiver(this.peerReceiver);
    }

    @Override
    public final void onDisconnected() {
        // Tears down the group only if this device reports CONNECTED and a manager and channel
        // exist; no callback is passed.
        if (this.thisDevice != null && this.thisDevice.status == WifiP2pDevice.CONNECTED && p2pManager != null && this.p2pChannel != null) {
            this.p2pManager.removeGroup(this.p2pChannel, null);
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        if (this.p2pManager !=null) {
            // Without fine location the peer request is skipped; otherwise the results arrive in
            // onPeersAvailable().
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.p2pManager.requestPeers(this.p2pChannel, this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.connectDialog != null) {
            // Allowing state loss lets the dismissal go through even after the instance state has
            // been saved.
            this.connectDialog.dismissAllowingStateLoss();
        }
        this.connectDialog = null;
    }
    @Override
    public final void startAccessoryMode() {
        // Discovery starts only once hasPermissions() reports the needed grants.
        if (this.hasPermissions()) {
            this.discoverPeers();
        }
    }
    /**
     * If any peer is connected (0), only connected peers are listed, shown as 5 while
     * videoFocusState is 1. Otherwise every peer is listed with its own status. For example,
     * connected, available and available gives one row and connectedCount 1.
     */
    public final void refreshDeviceList() {
        // The list is cleared and refilled in place because the differ holds this same object.
        this.deviceItems.clear();
        connectedCount = 0;
        for (WifiP2pDevice p : this.peerList.getDeviceList()) {
            if (p.status == WifiP2pDevice.CONNECTED) {
                connectedCount++;
            }
        }
        if (connectedCount > 0) {

            for (WifiP2pDevice device : this.peerList.getDeviceList()) {
                if (device.status == WifiP2pDevice.CONNECTED) {
                    this.deviceItems.add(new PeerItem(device, ((MainActivity) this.activity).videoFocusState == 1 ? 5 : device.status));
                }
            }
        } else {
            for (WifiP2pDevice device : this.peerList.getDeviceList()) {
                deviceItems.add(new PeerItem(device, device.status));
            }
        }
        // The differ computes no diff for in-place edits, so the adapter is told to rebind
        // everything.
        deviceAdapter.notifyDataSetChanged();
        // The hint stays as it is while discovery runs (showEmptyHint false).
        if (this.showEmptyHint) {
            emptyView.setVisibility(this.deviceAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public final void showDialog(int dialogId) {
        // A still-recorded dialog is only logged; the new one replaces it in connectDialog.
        if (connectDialog != null) {
            AppLogger.forTag("WifiFragment").error("Old dialog fragment not null!");
        }
        P2pDialogFragment dialogFragment = new P2pDialogFragment();
        dialogFragment.dialogId = dialogId;
        dialogFragment.parentFragment = this;
        this.connectDialog = dialogFragment;
        FragmentManager fm = getParentFragmentManager();
        // The dialog id doubles as the fragment tag, e.g. "1" for the disconnect dialog.
        String tag = Integer.toString(dialogId);
        dialogFragment.show(fm, tag);
    }
    public final void discoverPeers() {
        if (p2pManager !=null){
            // A running search or missing fine-location permission skips the request; the outcome
            // reaches P2pActionListener kind 2, which calls setSearchState(true) on success.
            if (!searching) {
                if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                this.p2pManager.discoverPeers(this.p2pChannel, new P2pActionListener(this,2));
            }
        }
    }

    public final void setSearchState(boolean searching) {
        this.searching = searching;
        // The empty hint is allowed only while not searching.
        this.showEmptyHint = !searching;
        Log.d("WifiFragment", "updateSearchState: " + this.searching);

        progressBar.setVisibility(this.searching ? View.VISIBLE : View.GONE);
        // With this device connected, peer rows are reapplied for the current videoFocusState,
        // e.g. 1 shows peerDevice's row as mirroring (5).
        if (this.thisDevice != null && this.thisDevice.status == WifiP2pDevice.CONNECTED) {
            this.updatePeerStatus(((MainActivity)this.activity).videoFocusState);
        }

        // Re-enables the action button unless a connect is pending.
        if (this.activity != null) {
            actionButton.setEnabled(!this.connecting);
        }
    }

    public final void updatePeerStatus(int videoFocusState) {
        for (PeerItem peerItem : (ArrayList<PeerItem>) this.deviceItems) {
            // Only the row for peerDevice changes: videoFocusState 1 gives status 5, and any other
            // value restores the device's own status. Nothing changes without a peerDevice.
            if (this.peerDevice != null) {
                if (peerItem.device.deviceAddress.equals(this.peerDevice.deviceAddress)) {
                    peerItem.status = (videoFocusState == 1) ? 5 : peerItem.device.status;
                }
            }
        }
        // Items are edited in place, so a full rebind is needed.
        this.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList list) {
        AppLogger.forTag("WifiFragment").debug("Requested mPeersList are available");
        // The new list replaces the old one whole before the rows are rebuilt.
        this.peerList = list;
        this.refreshDeviceList();
    }
    @Override
    public final void updateState(int state) {
        // The incoming state is treated as a videoFocusState value.
        this.updatePeerStatus(state);
    }
}
