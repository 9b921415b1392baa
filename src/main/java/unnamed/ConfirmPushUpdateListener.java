package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.activity.DialogActivity;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

/** The camera update a push offered is confirmed: asks the cloud to update the camera to that version; the screen shows the reply. */
public class ConfirmPushUpdateListener implements DialogInterface.OnClickListener {
    private final DialogActivity activity;
    private final String oid;
    private final String version;

    public ConfirmPushUpdateListener(DialogActivity activity, String oid, String version) {
        this.activity = activity;
        this.oid = oid;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomecareRequest.cameraRomUpdate(oid, null, version, new ResponseHandler("/api/set-camera-fwrefresh", activity, activity));
    }
}
