package app.ui.fragment;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import compat.insets.InsetsControllerBase;
import compat.view.InsetsControllerApi20;
import compat.view.InsetsControllerApi23;
import compat.view.InsetsControllerApi26;
import compat.view.InsetsControllerApi30;
import compat.window.DecorViewWrapper;

/**
 * Base for screens that pick the status bar icon style from night mode.
 */
public abstract class ThemedFragment extends Fragment {
    @Override
    public void E() {
        D = true;
        // light status bar icons unless night mode is active
        boolean set = !(q() && (m().getConfiguration().uiMode & 48) == 32);
        if (q()) {
            Window window = L().getWindow();
            View decorView = window.getDecorView();
            DecorViewWrapper decorWrapper = new DecorViewWrapper(decorView);
            int i = Build.VERSION.SDK_INT;
            InsetsControllerBase insetsController;
            // The controller is chosen by API level: 30+, 26–29, 23–25, then anything older.
            if (i >= 30) {
                InsetsControllerApi30 controllerApi30 = new InsetsControllerApi30(window.getInsetsController(), decorWrapper);
                insetsController = controllerApi30;
                // The API 30 controller is the only one that gets the window assigned after it is
                // built.
                controllerApi30.window = window;
            } else {
                insetsController = i >= 26 ? new InsetsControllerApi26(window, decorWrapper) : i >= 23 ? new InsetsControllerApi23(window, decorWrapper) : new InsetsControllerApi20(window, decorWrapper);
            }
            insetsController.setLightStatusBars(set);
        }
    }
}
