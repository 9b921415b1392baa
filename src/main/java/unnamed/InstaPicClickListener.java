/*
 * A click starts the snapshot screen from the row's context, with the camera's id as the "cid"
 * extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.CameraSnapshot;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/** The row's instant-picture button opens the camera's snapshot screen. */
public class InstaPicClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    /**
     * The camera fixed here decides which cid is sent, so a reused row needs a new listener.
     */
    private final Camera camera;

    public InstaPicClickListener(CameraListItemView item, Camera camera) {
        this.item = item;
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        item.getContext().startActivity(new Intent(item.getContext(), CameraSnapshot.class).putExtra("cid", camera.getCid()));
    }
}
