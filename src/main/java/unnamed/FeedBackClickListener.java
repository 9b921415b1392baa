/*
 * On a click, opens the customer-service screen from the fragment, passing the page to load as a
 * "url" extra.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.fragment.More;

/** "Feedback" opens the customer-service page, as the settings screen's feedback row does. */
public class FeedBackClickListener implements View.OnClickListener {
    private final More fragment;

    public FeedBackClickListener(More fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), QQcustomerserviceActivity.class);
        String url = AppApplication.getServerInfo().getZteQqhelpurl();
        // If the server info has no help URL (null or empty), a fallback is read from the app's
        // request-URL table; optString yields an empty string when that key is absent.
        intent.putExtra("url", TextUtils.isEmpty(url) ? AppApplication.requestUrl.optString("v.ztehome.com.cn/ztesmallqq") : url);
        fragment.startActivity(intent);
    }
}
