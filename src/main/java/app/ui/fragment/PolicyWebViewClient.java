/*
 * Keeps navigation inside the policy WebView. Each requested URL is loaded into the fragment's
 * webView, and true is returned so the default handling is skipped.
 */
package app.ui.fragment;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PolicyWebViewClient extends WebViewClient {
    public final PolicyFragment fragment;

    public PolicyWebViewClient(PolicyFragment policyFragment) {

        this.fragment = policyFragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        this.fragment.webView.loadUrl(webResourceRequest.getUrl().toString());
        return true;
    }
}
