/*
 * Shows the About screen. It inflates fragment_about and fills the version line from this
 * package's versionName. The help and privacy entries get ReplaceFragmentListener instances, which
 * swap in HelpFragment or PolicyFragment. showMainFragment goes back by putting MainActivity's
 * currentFragment into the R.id.fragment container.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

public class AboutFragment extends ThemedFragment implements Navigator {

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        PackageInfo packageInfo;
        TextView helpView = (TextView) view.findViewById(R.id.help_tv);
        TextView privacyView = (TextView) view.findViewById(R.id.privacy_tv);
        TextView versionView = (TextView) view.findViewById(R.id.version_tv);
        Resources resources = getResources();
        Context context = getContext();
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        // If the package lookup failed, packageInfo is null and the format argument becomes an
        // empty string, so the label still shows, just without a version number.
        versionView.setText(resources.getString(R.string.app_version, packageInfo != null ? packageInfo.versionName : ""));
        // Mode 0 makes the listener open a new HelpFragment; any other mode, such as 1 on the next
        // line, opens a new PolicyFragment.
        helpView.setOnClickListener(new ReplaceFragmentListener(this, 0));
        privacyView.setOnClickListener(new ReplaceFragmentListener(this, 1));
    }


    @Override
    public final void showMainFragment() {
        // The host returned by requireActivity() must be a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) requireActivity();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is not added to the back stack, so this replace is the only way back
        // shown here.
        transaction.replace(R.id.fragment, mainActivity.currentFragment, null);
        transaction.commit();
    }


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    }
}
