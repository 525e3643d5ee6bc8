package app.ui.fragment;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c1.m0_2;
import c1.u0_2;
import c1.u1_2;

import com.prinono.autolink.pro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds PeerItem rows. Row count and positions always come from differ.f, so rows show the list
 * last handed to the differ, not deviceItems directly.
 */
public final class DeviceListAdapter extends u0_2 {
    public final c1.g_2 differ;
    public final WifiP2pFragment fragment;

    public DeviceListAdapter(WifiP2pFragment fragment) {
        m0_2 callback = new m0_2(this);
        Object config = c1.g_2.h;
        a1.g_2 updateCallback = new a1.g_2(7, this);
        // Lazily create the shared background executor used for diffing
        synchronized (c1.c_2.a) {
            // The null check runs under the lock, so adapters created at the same time share one
            // two-thread pool instead of each making their own.
            if (c1.c_2.b == null) {
                c1.c_2.b = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = c1.c_2.b;
        this.differ = new c1.g_2(updateCallback, new a1.g_2(8, executor));
        this.differ.d.add(callback);
        this.fragment = fragment;
    }

    @Override
    public final u1_2 d(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_devices, parent, false);
        return new DeviceViewHolder(this, view);
    }

    @Override
    public final void c(u1_2 holder, int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        PeerItem peerItem = (PeerItem) this.differ.f.get(position);
        deviceViewHolder.nameText.setText(peerItem.device.deviceName);
        int statusTextColor;
        // Status 0 is WifiP2pDevice.CONNECTED. Connected peers get the fixed accent colour and all
        // others get the theme's primary text colour.
        if (peerItem.device.status == 0) {
            statusTextColor = Color.parseColor("#00a0e9");
        } else {
            PermissionFragment fragment = deviceViewHolder.adapter.fragment;
            TypedValue value = new TypedValue();
            fragment.activity.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
            TypedArray arr = fragment.activity.obtainStyledAttributes(value.data, new int[]{android.R.attr.textColorPrimary});
            // -1 is the fallback, opaque white, used when the attribute does not resolve. The
            // array must be recycled after this read.
            statusTextColor = arr.getColor(0, -1);
            arr.recycle();
        }
        deviceViewHolder.nameText.setTextColor(statusTextColor);
        androidx.fragment.app.t_2 f = deviceViewHolder.adapter.fragment;
        // Statuses 0 to 4 follow the WifiP2pDevice constants. 5 is the mirroring state the
        // fragment sets while videoFocusState is 1. Any other value shows as unknown.
        deviceViewHolder.detailsText.setText(
                peerItem.status == 0 ? f.n(R.string.status_preparing) : peerItem.status == 1 ? f.n(R.string.status_invited) : peerItem.status == 2 ? f.n(R.string.status_failed) : peerItem.status == 3 ? f.n(R.string.status_tap) : peerItem.status == 4 ? f.n(R.string.status_unavailable) : peerItem.status == 5 ? f.n(R.string.status_mirroring) : f.n(R.string.status_unknown));
        // A dashed type such as "10-0050F204-5" gives category "10". Without a dash, the first
        // four hex digits are parsed instead, so "000A0050F2040005" gives "000A", which becomes
        // "10".
        String[] splitPrimaryDeviceType = peerItem.device.primaryDeviceType.split("-");
        if (splitPrimaryDeviceType[0].length() == peerItem.device.primaryDeviceType.length()) {
            splitPrimaryDeviceType[0] = Integer.valueOf(peerItem.device.primaryDeviceType.substring(0, 4), 16).toString();
        }
        // Category numbers 1 to 11 each pick an icon. Any other value gets the unknown icon.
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
        deviceViewHolder.signalIcon.setImageResource(imageId);
        // A new listener is attached on every bind, so a recycled row acts on the item it now
        // shows.
        deviceViewHolder.rootView.setOnClickListener(new ConnectClickListener(deviceViewHolder, 0, peerItem));
    }

    @Override
    public final int a() {
        return this.differ.f.size();
    }
}
