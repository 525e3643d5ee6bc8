/*
 * Holds one row of the device list: the row view, plus its name, details and icon views, looked up
 * once in the constructor. It also keeps the owning DeviceListAdapter, through which
 * ConnectClickListener reaches WifiP2pFragment.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinono.autolink.pro.R;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final TextView detailsText;
    public final DeviceListAdapter adapter;
    public final ImageView typeIcon;
    public final TextView nameText;
    public final View rootView;

    public DeviceViewHolder(DeviceListAdapter deviceListAdapter, View rootView) {
        super(rootView);
        this.adapter = deviceListAdapter;
        this.rootView = rootView;
        nameText = (TextView) rootView.findViewById(R.id.device_name);
        detailsText = (TextView) rootView.findViewById(R.id.device_details);
        typeIcon = (ImageView) rootView.findViewById(R.id.wifi_signal);
    }
}
