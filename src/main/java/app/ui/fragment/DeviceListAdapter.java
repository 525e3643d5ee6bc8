/*
 * Feeds WifiP2pFragment's peer rows into a RecyclerView. Items live in an AsyncListDiffer whose
 * current list is the fragment's deviceItems, so getItemCount() and binding read that list
 * directly. Each bind sets the peer name and colors it by the device's own status. It also writes
 * a text for the PeerItem status code and picks an icon from the device-type category. Last, it
 * installs a click listener that receives the holder and the item.
 */
package app.ui.fragment;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.wifi.p2p.WifiP2pDevice;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.prinono.autolink.pro.R;

public final class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * The same peer has the same address; its row looks the same while its shown status does.
     */
    public static final DiffUtil.ItemCallback<PeerItem> PEER_DIFF = new DiffUtil.ItemCallback<PeerItem>() {
        @Override
        public boolean areItemsTheSame(PeerItem oldItem, PeerItem newItem) {
            return oldItem.device.deviceAddress.equals(newItem.device.deviceAddress);
        }

        @Override
        public boolean areContentsTheSame(PeerItem oldItem, PeerItem newItem) {
            return oldItem.status == newItem.status;
        }
    };
    /**
     * Holds the shown list; the fragment submits deviceItems once in initViews() and later edits
     * it in place.
     */
    public final AsyncListDiffer<PeerItem> differ;
    public final WifiP2pFragment fragment;

    public DeviceListAdapter(WifiP2pFragment fragment) {
        this.differ = new AsyncListDiffer<>(this, PEER_DIFF);
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_devices, parent, false);
        return new DeviceViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        PeerItem peerItem = this.differ.getCurrentList().get(position);
        deviceViewHolder.nameText.setText(peerItem.device.deviceName);
        int statusTextColor;
        // The name color follows the device's own status, not PeerItem.status, so a row shown as
        // mirroring (5) still gets the connected color.
        if (peerItem.device.status == WifiP2pDevice.CONNECTED) {
            statusTextColor = Color.parseColor("#00a0e9");
        } else {
            PermissionFragment fragment = deviceViewHolder.adapter.fragment;
            TypedValue value = new TypedValue();
            // Resolves the theme's textColorPrimary reference, then reads that attribute's color
            // from the resolved style; getColor falls back to -1 when none is found, and the
            // TypedArray is recycled after reading.
            fragment.activity.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
            TypedArray arr = fragment.activity.obtainStyledAttributes(value.data, new int[]{android.R.attr.textColorPrimary});
            statusTextColor = arr.getColor(0, -1);
            arr.recycle();
        }
        deviceViewHolder.nameText.setTextColor(statusTextColor);
        Fragment f = deviceViewHolder.adapter.fragment;
        // Codes 0 to 4 match WifiP2pDevice CONNECTED, INVITED, FAILED, AVAILABLE and UNAVAILABLE,
        // and 5 is the mirroring status set by WifiP2pFragment. Any other code shows
        // status_unknown, so a connected peer reads as preparing until it is marked 5.
        deviceViewHolder.detailsText.setText(
                peerItem.status == 0 ? f.getString(R.string.status_preparing) : peerItem.status == 1 ? f.getString(R.string.status_invited) : peerItem.status == 2 ? f.getString(R.string.status_failed) : peerItem.status == 3 ? f.getString(R.string.status_tap) : peerItem.status == 4 ? f.getString(R.string.status_unavailable) : peerItem.status == 5 ? f.getString(R.string.status_mirroring) : f.getString(R.string.status_unknown));
        // primaryDeviceType is normally category-OUI-subcategory, e.g. "10-0050F204-5", whose
        // first part "10" picks the icon.
        String[] splitPrimaryDeviceType = peerItem.device.primaryDeviceType.split("-");
        // With no dash the whole string is one part; its first four characters are then read as
        // hex, so "000A0050F2040005" gives "000A" = 10. Such a string must start with four hex
        // digits or parsing throws.
        if (splitPrimaryDeviceType[0].length() == peerItem.device.primaryDeviceType.length()) {
            splitPrimaryDeviceType[0] = Integer.valueOf(peerItem.device.primaryDeviceType.substring(0, 4), 16).toString();
        }
        // Categories 1 to 11 each have their own icon; any other value, including a hex category
        // above 11, gets ic_list_unknown.
        int imageId = splitPrimaryDeviceType[0].equals("1") ? R.drawable.ic_list_computer :
                splitPrimaryDeviceType[0].equals("2") ? R.drawable.ic_list_input :
                        splitPrimaryDeviceType[0].equals("3") ? R.drawable.ic_list_printer :
                                splitPrimaryDeviceType[0].equals("4") ? R.drawable.ic_list_camera :
                                        splitPrimaryDeviceType[0].equals("5") ? R.drawable.ic_list_storage :
                                                splitPrimaryDeviceType[0].equals("6") ? R.drawable.ic_list_network :
                                                        splitPrimaryDeviceType[0].equals("7") ? R.drawable.ic_list_display :
                                                                splitPrimaryDeviceType[0].equals("8") ? R.drawable.ic_list_multimedia :
                                                                        splitPrimaryDeviceType[0].equals("9") ? R.drawable.ic_list_psp :
                                                                                splitPrimaryDeviceType[0].equals("10") ? R.drawable.ic_list_mobile :
                                                                                        splitPrimaryDeviceType[0].equals("11") ? R.drawable.ic_list_audio :
                                                                                                R.drawable.ic_list_unknown;
        deviceViewHolder.typeIcon.setImageResource(imageId);
        // A new listener is set on each bind so a click carries the item now at this position.
        deviceViewHolder.rootView.setOnClickListener(new ConnectClickListener(deviceViewHolder, 0, peerItem));
    }

    @Override
    public final int getItemCount() {
        // Must agree with the list onBindViewHolder indexes into.
        return this.differ.getCurrentList().size();
    }
}
