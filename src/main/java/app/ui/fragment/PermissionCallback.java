/*
 * Receives the outcome of the request started by PermissionFragment.requestPermissions. When every
 * requested permission is granted, the owner starts accessory mode; a denial shows the
 * permission_describe toast. Mode 0 (location set) and mode 1 (nearby set) follow the same path in
 * both callbacks.
 */
package app.ui.fragment;

import android.widget.Toast;

import app.permission.PermissionListener;

import com.prinono.autolink.pro.R;

public final class PermissionCallback implements PermissionListener {

    public final PermissionFragment owner;
    public final int mode;

    public PermissionCallback(PermissionFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onGranted(boolean all) {
        switch (this.mode) {
            case 0:
                // A partial grant, where all is false, does nothing, so accessory mode is not
                // started.
                if (all) {
                    this.owner.startAccessoryMode();
                    return;
                }
                return;
            default:
                if (all) {
                    this.owner.startAccessoryMode();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onDenied() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.owner.activity, R.string.permission_describe, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this.owner.activity, R.string.permission_describe, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
