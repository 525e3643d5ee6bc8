/*
 * Click handler for the consent dialog's OK button. It writes true under the key rule in the
 * private preferences named rule, dismisses the dialog, and then passes true to the permission
 * screen's result handler. apply writes in the background, so the flag is visible in memory at
 * once but reaches disk later.
 */
package app.policy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.ui.fragment.PermissionFragment;

/**
 * OK in the policy consent dialog: remembers consent, closes the dialog, goes on to permissions.
 */
public final class PolicyAgreeListener implements View.OnClickListener {
    public final PolicyManager policyManager;
    public final Dialog dialog;
    public final PermissionFragment fragment;
    public final Context context;

    public PolicyAgreeListener(PolicyManager policyManager, Dialog dialog, PermissionFragment fragment, Context context) {
        this.policyManager = policyManager;
        this.dialog = dialog;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // PermissionFragment.onCreate reads this flag to skip the dialog on later starts.
        this.context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit().putBoolean("rule", true).apply();
        this.dialog.dismiss();
        this.fragment.handlePermissionResult(true);
    }
}
