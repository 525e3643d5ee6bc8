/*
 * A clickable text span whose kind picks its behaviour. Kind 0 is the link in WifiP2pFragment's
 * empty-list hint. Any other kind serves a PermissionFragment that may hold a dialog. Both kinds
 * open the help screen through MainActivity.
 */
package app.ui.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

public final class ClickLinkSpan extends ClickableSpan {
    public final PermissionFragment owner;
    /**
     * Kind 0 requires the owner to be a WifiP2pFragment, since onClick and updateDrawState cast
     * it.
     */
    public final int kind;
    public ClickLinkSpan(PermissionFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) ((WifiP2pFragment)this.owner).activity).showHelpFragment();
                break;
            default:
                final PermissionFragment permissionFragment = this.owner;
                // The owner's open dialog, if any, is dismissed first, then help is shown.
                if (permissionFragment.dialog != null) {
                    permissionFragment.dialog.dismiss();
                }
                ((MainActivity)permissionFragment.activity).showHelpFragment();
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Kind 0 is drawn in the primary color without an underline; other kinds keep
        // ClickableSpan's default link look.
        switch (this.kind) {
            case 0:
                super.updateDrawState(textPaint);
                textPaint.setColor(((WifiP2pFragment)this.owner).getResources().getColor(R.color.colorPrimary));
                textPaint.setUnderlineText(false);
                break;
            default:
                super.updateDrawState(textPaint);
                break;
        }
    }
}
