package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.activity.CloudPlay;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

/** "Enable now" on the cloud-storage-off prompt: asks the cloud to turn the camera's cloud storage on; the screen shows the reply. */
public class CloudPlayEnableNowListener implements DialogInterface.OnClickListener {
    private final CloudPlay target;

    public CloudPlayEnableNowListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudPlay.setEnableDialogHandled(target, true);
        HomecareRequest.setCloudSetting(target.camera.getCid(), true, target.camera.getCloudStorageSetting().pristrategy,
                new ResponseHandler("/api/set-cloud-storage-setting", target, target));
    }
}
