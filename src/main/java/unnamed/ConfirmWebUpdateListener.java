package unnamed;

import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The update dialog with release notes: confirming updates the camera as the plain dialog does. */
public class ConfirmWebUpdateListener extends ConfirmUpdateListener {
    public ConfirmWebUpdateListener(CameraListItemView item, Camera camera, CameraState state) {
        super(item, camera, state);
    }
}
