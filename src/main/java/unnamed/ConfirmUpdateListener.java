package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The firmware update is confirmed: asks the cloud to update the camera to the pending release; the row shows the reply. */
public class ConfirmUpdateListener implements DialogInterface.OnClickListener {
    final CameraListItemView item;
    final Camera camera;
    final CameraState state;

    public ConfirmUpdateListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomecareRequest.cameraRomUpdate(camera.getCid(), state.getFwrlsid(), state.getFwrlsver(),
                new ResponseHandler("/api/set-camera-fwrefresh", item.getContext(), item));
        dialog.dismiss();
    }
}
