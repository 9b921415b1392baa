/*
 * Starts ImageAndVideo for this row's camera, passing the camera id from its state under "cid" and
 * a fixed page extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.ImageAndVideo;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The row's TF-card icon: opens the camera's album on its TF-card page (page 2). */
public class TfCardClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final CameraState state;

    public TfCardClickListener(CameraListItemView item, CameraState state) {
        this.item = item;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // The id comes from the CameraState captured when the listener was made. The page value
        // never changes, so every click lands on the same page of the album.
        item.getContext().startActivity(new Intent(item.getContext(), ImageAndVideo.class)
                .putExtra("cid", state.getOid()).putExtra(ImageAndVideo.EXTRA_PAGE, 2));
    }
}
