/*
 * Makes the row's camera the app-wide chosen camera, then opens its device home showing
 * MainCameraFragment through DeviceHomeActivity's starter, passing the cid, 0 and true.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The row's play button: the camera becomes the chosen one and its home opens playing its live video. */
public class PlayClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;
    private final CameraState state;

    public PlayClickListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // Setting the static AppApplication.ChosedCamera before starting the screen means it
        // already holds this camera when the home opens; any earlier choice is overwritten.
        AppApplication.ChosedCamera = camera;
        DeviceHomeActivity.startCamerHomeActivity(item.getContext(), camera.getCid(), 0, true, MainCameraFragment.class);
    }
}
