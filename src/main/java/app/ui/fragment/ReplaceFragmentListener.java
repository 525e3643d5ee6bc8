/*
 * Click listener for AboutFragment's two links. Mode 0 swaps the R.id.fragment container to a new
 * HelpFragment, and any other mode swaps it to a new PolicyFragment. A fresh fragment instance is
 * created on every click, and the transaction is committed without a back stack entry.
 */
package app.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prinono.autolink.pro.R;

public final class ReplaceFragmentListener implements View.OnClickListener {
    public final int mode;
    public final AboutFragment fragment;

    public ReplaceFragmentListener(AboutFragment aboutFragment, int mode) {
        this.mode = mode;
        this.fragment = aboutFragment;
    }


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Fragment owner = this.fragment;
                HelpFragment helpFragment = new HelpFragment();
                // requireActivity() throws if the AboutFragment is no longer attached when the
                // click arrives.
                FragmentManager fragmentManager = owner.requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, helpFragment, null);
                transaction.commit();
                return;
            default:
                Fragment owner2 = this.fragment;
                PolicyFragment policyFragment = new PolicyFragment();
                FragmentManager fragmentManager2 = owner2.requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                transaction2.replace(R.id.fragment, policyFragment, null);
                transaction2.commit();
                return;
        }
    }
}
