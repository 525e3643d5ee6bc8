/*
 * Shows the privacy policy from app assets in a WebView, Chinese or default by locale language.
 * JavaScript and multiple windows are enabled, and PolicyWebViewClient keeps link navigation
 * inside the same view. showMainFragment returns to MainActivity's aboutFragment.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

public class PolicyFragment extends ThemedFragment implements Navigator {
    public WebView webView;


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.webView = (WebView) view.findViewById(R.id.policy);
        WebSettings settings = this.webView.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The minimum font size is set 8 above the current minimum logical font size. With the
        // platform default of 8, that gives 16.
        settings.setMinimumFontSize(settings.getMinimumLogicalFontSize() + 8);
        settings.setAllowFileAccess(false);
        // Links clicked in the policy page go through PolicyWebViewClient, which reloads them in
        // this same WebView.
        this.webView.setWebViewClient(new PolicyWebViewClient(this));
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so any Chinese locale gets privacy_cn.html.
        if ("zh".equals(language)) {
            this.webView.loadUrl("file:///android_asset/privacy_cn.html");
        } else {
            this.webView.loadUrl("file:///android_asset/privacy.html");
        }
    }


    @Override
    public final void showMainFragment() {
        MainActivity mainActivity = (MainActivity) requireActivity();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, mainActivity.aboutFragment, null);
        transaction.commit();
    }


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_policy, viewGroup, false);
    }
}
