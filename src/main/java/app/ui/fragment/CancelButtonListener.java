/*
 * Only dismisses the dialog; nothing else is called, so no permission result follows.
 */
package app.ui.fragment;

import android.content.DialogInterface;

/**
 * Cancel in the permission explanation dialog: closes it without requesting anything.
 */
public final class CancelButtonListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
