/*
 * Sends the settings tap of a camera row to the CameraDiagnose screen, passing the camera's cid
 * under the "oid" extra, so the user gets diagnosis rather than settings.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.CameraDiagnose;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** Settings of a camera that is offline or of unknown state: opens the camera's diagnosis instead. */
public class OfflineSettingClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;
    private final CameraState state;

    public OfflineSettingClickListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // Only the cid goes into the intent, under the key "oid", unlike the online case, which
        // passes the whole Camera.
        item.getContext().startActivity(new Intent(item.getContext(), CameraDiagnose.class).putExtra("oid", camera.getCid()));
    }
}
