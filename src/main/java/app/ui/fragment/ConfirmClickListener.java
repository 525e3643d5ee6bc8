/*
 * Handles the buttons of WifiP2pFragment's confirmation dialogs, with kind choosing the action.
 * Kind 0 removes the P2P group and kind 1 cancels a pending connect, both only on the positive
 * button. Any other kind asks the PermissionFragment for permissions. P2pDialogFragment installs
 * kinds 0 and 1 as its OK buttons.
 */
package app.ui.fragment;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PermissionFragment fragment;
    public final int kind;

    public ConfirmClickListener(PermissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                WifiP2pFragment wifiP2pFragment = (WifiP2pFragment)this.fragment;
                // Any other button does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (wifiP2pFragment.p2pManager != null) {
                        // The result goes to P2pActionListener kind 0, which logs it and, while
                        // videoFocusState is 1, reports a lost transport to MainActivity.
                        wifiP2pFragment.p2pManager.removeGroup(wifiP2pFragment.p2pChannel, new P2pActionListener(wifiP2pFragment, 0));
                        return;
                    }
                }
                break;
            case 1:
                WifiP2pFragment wifiP2pFragment2 = (WifiP2pFragment)this.fragment;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // connecting is cleared and the button re-enabled before the manager check, so
                    // this happens even without a P2P manager.
                    wifiP2pFragment2.connecting = false;
                    wifiP2pFragment2.actionButton.setEnabled(!wifiP2pFragment2.connecting);
                    if (wifiP2pFragment2.p2pManager != null) {
                        wifiP2pFragment2.p2pManager.cancelConnect(wifiP2pFragment2.p2pChannel, new CancelConnectCallback());
                        return;
                    }
                }
                break;
            default:
                // Unlike kinds 0 and 1, this runs for any button.
                this.fragment.requestPermissions();
                break;
        }
    }
}
