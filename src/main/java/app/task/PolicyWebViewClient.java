/*
 * When the policy page finishes loading, hides the owning dialog's progress bar and shows its
 * WebView, using the dialog's package-private fields.
 */
package app.task;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PolicyWebViewClient extends WebViewClient {
    final PolicyDialog policyDialog;
    PolicyWebViewClient(PolicyDialog dialog) {
        this.policyDialog = dialog;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.policyDialog.progressBar.setVisibility(View.GONE);
        this.policyDialog.webView.setVisibility(View.VISIBLE);
    }
}
