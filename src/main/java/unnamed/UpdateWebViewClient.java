package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitor.homecare.view.CameraListItemView;

/** Keeps the release notes' links inside the update dialog's web view. */
public class UpdateWebViewClient extends WebViewClient {
    public UpdateWebViewClient(CameraListItemView item) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
