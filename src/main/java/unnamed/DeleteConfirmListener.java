/*
 * Sends the unbind request for the fragment's host oid through HomecareRequest. The reply listener
 * hides the progress indicator on both outcomes but finishes the activity only on success. On
 * error the screen stays open and only the progress goes away.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** Unbinding the host is confirmed: asks the cloud to unbind it and closes the screen when done. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final SecHostSensorFragment fragment;

    public DeleteConfirmListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is captured once at click time, so both reply callbacks use this activity
        // even if the fragment detaches before the cloud answers.
        final Activity activity = fragment.getActivity();
        HomecareRequest.unBindSecHost(SecHostSensorFragment.getHost(fragment).getOid(),
                new ResponseHandler("/api/sechost/unbind-sechost", activity, new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(String url, JSONObject response) {
                        ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
                        // Progress is hidden before finish, so the indicator does not stay on
                        // while the activity closes.
                        activity.finish();
                    }

                    @Override
                    public void onError(String url) {
                        ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
                    }
                }));
    }
}
