/*
 * Shows WifiP2pFragment's confirmation dialogs: dialogId 1 asks to disconnect from peerDevice, and
 * 2 asks to cancel a pending connect to it. WifiP2pFragment.showDialog() sets dialogId and
 * parentFragment on a new instance and records it as connectDialog. After recreation both values
 * are rebuilt from the saved state. The OK buttons are the parent's disconnectListener and
 * cancelListener, Cancel does nothing, and onDestroyView() clears the parent's reference to this
 * dialog.
 */
package app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prinono.autolink.pro.R;

public final class P2pDialogFragment extends DialogFragment {
    /**
     * Only 1 and 2 produce a dialog in onCreateDialog().
     */
    public int dialogId;
    /**
     * Set by showDialog() and not kept by the framework across recreation, hence the manual save
     * and restore.
     */
    public Fragment parentFragment;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // On recreation the id and parent come from the saved state. The parent falls back to the
        // id written in onSaveInstanceState(), must be a WifiP2pFragment or this throws, and is
        // pointed back at this dialog.
        if (bundle != null) {
            this.dialogId = bundle.getInt("key_dialog_id", 0);
            this.parentFragment = this.getParentFragment();
            int parentId = bundle.getInt("key_parent_fragment_id", -1);
            if (this.parentFragment == null)
                this.parentFragment = this.getParentFragmentManager().findFragmentById(parentId);
            if (!(this.parentFragment instanceof WifiP2pFragment))
                throw new IllegalArgumentException(((this.parentFragment != null) ? (
                        this.parentFragment.getClass().getName()) : Integer.valueOf(parentId)).toString() + " must implement " + WifiP2pFragment.class.getName());
            if (this.parentFragment instanceof WifiP2pFragment)
                (
                        (WifiP2pFragment)this.parentFragment).connectDialog = this;
        }
        // Without saved state the parent is the one showDialog() set; it must have peerDevice set.
        WifiP2pFragment fragment = (WifiP2pFragment)this.parentFragment;
        AlertDialog alertDialog = null;
        if (this.dialogId == 1) {
            String deviceName;
            // A peer with an empty name is shown by its address.
            if (TextUtils.isEmpty(fragment.peerDevice.deviceName)) {
                deviceName = fragment.peerDevice.deviceAddress;
            } else {
                deviceName = fragment.peerDevice.deviceName;
            }
            String message;
            // The count excludes this peer, so connectedCount 3 shows 2 others.
            if (fragment.connectedCount > 1) {
                message = fragment.getResources().getString(R.string.wifi_p2p_disconnect_multiple_message, new Object[] { deviceName, fragment.connectedCount - 1 });
            } else {
                message = fragment.getResources().getString(R.string.wifi_p2p_disconnect_message, new Object[] { deviceName });
            }
            // disconnectListener (ConfirmClickListener kind 0) removes the group when OK is
            // pressed.
            alertDialog = (new AlertDialog.Builder(fragment.getActivity())).setTitle(R.string.wifi_p2p_disconnect_title).setMessage(message).setPositiveButton(fragment.getString(R.string.dlg_ok), fragment.disconnectListener)
                    .setNegativeButton(fragment.getString(R.string.dlg_cancel), null).create();
        } else if (this.dialogId == 2) {
            String deviceName;
            if (TextUtils.isEmpty(fragment.peerDevice.deviceName)) {
                deviceName = fragment.peerDevice.deviceAddress;
            } else {
                deviceName = fragment.peerDevice.deviceName;
            }
            // cancelListener (kind 1) clears connecting and cancels the pending connect.
            alertDialog = (new AlertDialog.Builder(fragment.getActivity())).setTitle(R.string.wifi_p2p_cancel_connect_title).setMessage(this.parentFragment.getResources().getString(R.string.wifi_p2p_cancel_connect_message, new Object[] { deviceName })).setPositiveButton(fragment.getString(R.string.dlg_ok), fragment.cancelListener)
                    .setNegativeButton(fragment.getString(R.string.dlg_cancel), null).create();
        }
        return alertDialog;
    }
    /**
     * Cancelling by back or outside touch triggers no action here; only OK acts.
     */
    @Override
    public final void onCancel(DialogInterface dialog){}

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Without a parent nothing is saved; a recreated dialog then reads the defaults, dialogId
        // 0 and parent id -1.
        if (this.parentFragment != null) {
            bundle.putInt("key_dialog_id", this.dialogId);
            // The parent's id is stored so onCreateDialog() can find the parent again after
            // recreation.
            bundle.putInt("key_parent_fragment_id", this.parentFragment.getId());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears connectDialog only if it still points here, so a newer dialog the parent has
        // since recorded is kept.
        if (this.parentFragment instanceof WifiP2pFragment &&
                ((WifiP2pFragment)this.parentFragment).connectDialog == this)
            ((WifiP2pFragment)this.parentFragment).connectDialog = null;
    }
}
