/*
 * A click starts the album screen from the row's context, with the camera's id as its "cid" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.ImageAndVideo;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The row's album button opens the camera's local album (snapped images, recorded videos, TF card). */
public class MediaClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;
    private final CameraState state;

    public MediaClickListener(CameraListItemView item, Camera camera, CameraState state) {
        this.item = item;
        this.camera = camera;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // Only the cid is sent to the album screen, so anything else it shows has to be looked up
        // from that id.
        item.getContext().startActivity(new Intent(item.getContext(), ImageAndVideo.class).putExtra("cid", camera.getCid()));
    }
}
