/*
 * Shows help pages from the app's assets in a WebView. It exposes two methods to the page's
 * JavaScript under the name help: one asks the system to exempt the app from battery optimization,
 * the other opens the app's system settings page. The page is picked by locale language, Chinese
 * or the default. showMainFragment returns to MainActivity's aboutFragment, not to the main
 * screen.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

public class HelpFragment extends ThemedFragment implements Navigator {
    public WebView webView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        WebView webView = (WebView) view.findViewById(R.id.wb_help);
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Registers this fragment as the JavaScript object help. Only methods annotated with
        // @JavascriptInterface are reachable from the page, and they need JavaScript, which is
        // enabled above.
        this.webView.addJavascriptInterface(this, "help");
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so every Chinese locale, whatever its region, gets
        // help_cn.html, and all other languages get help.html.
        if ("zh".equals(language)) {
            this.webView.loadUrl("file:///android_asset/help_cn.html");
        } else {
            this.webView.loadUrl("file:///android_asset/help.html");
        }
    }


    @Override
    public final void showMainFragment() {
        MainActivity mainActivity = (MainActivity) requireActivity();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is not added to the back stack; the About screen is rebuilt in the
        // container.
        transaction.replace(R.id.fragment, mainActivity.aboutFragment, null);
        transaction.commit();
    }


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_help, viewGroup, false);
    }


    @JavascriptInterface
    public void ignoreBatteryOptimization() {
        try {
            // The exemption request is sent only when the app is not already exempt. If it is
            // already exempt, a toast shows battery_life_msg instead.
            if (!((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
                return;
            }
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.battery_life_msg), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Exceptions from the lookups or the activity start are caught here and logged under
            // the tag ex, so they do not propagate back to the WebView bridge.
            Log.e("ex", e.getMessage());
        }
    }


    @JavascriptInterface
    public void toSelfSetting() {
        Intent intent = new Intent();
        // The data URI built below, package:<this package>, selects this app's details page in the
        // system settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivity(intent);
    }
}
