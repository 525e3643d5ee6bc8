/*
 * Base for fragments that set the status bar icon style on each resume:
 * setAppearanceLightStatusBars gets true outside night mode and false in night mode.
 */
package app.ui.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

public abstract class ThemedFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        // light status bar icons unless night mode is active
        boolean set = !(isAdded() && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        if (isAdded()) {
            Window window = requireActivity().getWindow();
            View decorView = window.getDecorView();
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(set);
        }
    }
}
