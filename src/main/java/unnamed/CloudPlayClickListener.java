/*
 * Posts the row's camera as a sticky CurrentCameraMessage, then starts CloudPlay for that camera's
 * cid.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;
import com.welvitor.homecare.utils.eventbus.CurrentCameraMessage;
import com.welvitor.homecare.view.CameraListItemView;

import de.greenrobot.event.EventBus;
import lib.zte.homecare.entity.DevData.Camera.Camera;

/** The row's cloud button: makes the camera the current one (sticky) and opens its cloud playback. */
public class CloudPlayClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;

    public CloudPlayClickListener(CameraListItemView item, Camera camera) {
        this.item = item;
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        // Because the post is sticky, the message stays on the bus, and a subscriber that
        // registers after this post still receives the camera.
        EventBus.getDefault().postSticky(new CurrentCameraMessage(camera));
        CloudPlay.start(item.getContext(), camera.getCid());
    }
}
