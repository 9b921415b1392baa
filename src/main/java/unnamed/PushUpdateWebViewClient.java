package unnamed;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the release notes' links inside the push update dialog's web view. */
public class PushUpdateWebViewClient extends WebViewClient {
    public PushUpdateWebViewClient(Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
