/*
 * Reports the outcome of the host alarm test request with a short toast, sec_host_test_sent on
 * success and sec_host_test_failed on error; neither the url nor the response body is read.
 */
package unnamed;

import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** The host's alarm test was sent, or failed: says so. */
public class SecHostTestCallback implements ResponseHandler.ResponseListener {
    public final SecHostSensorFragment fragment;

    public SecHostTestCallback(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // The toast uses fragment.getActivity(), so the fragment should still be attached when the
        // reply arrives.
        ToastUtil.makeText(fragment.getActivity(), R.string.sec_host_test_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String url) {
        ToastUtil.makeText(fragment.getActivity(), R.string.sec_host_test_failed, Toast.LENGTH_SHORT).show();
    }
}
