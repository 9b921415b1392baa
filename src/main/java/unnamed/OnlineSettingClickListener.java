/*
 * Opens SettingActivity for a camera row's camera, handing the Camera object itself as the
 * "camera" extra, which putExtra accepts only for a serializable or parcelable type.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** Settings of an online camera: opens the camera settings screen with the camera. */
public class OnlineSettingClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;
    private final CameraState state;

    public OnlineSettingClickListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // The row's own view context starts the screen, so the row must be attached when clicked.
        item.getContext().startActivity(new Intent(item.getContext(), SettingActivity.class).putExtra("camera", camera));
    }
}
