package unnamed;

import android.view.View;

import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The row's update icon asks whether to update the camera's firmware (when one is pending). */
public class UpdateClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;
    private final CameraState state;

    public UpdateClickListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        CameraListItemView.showUpdateDialog(item, camera);
    }
}
