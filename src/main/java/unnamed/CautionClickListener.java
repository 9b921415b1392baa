/*
 * The row's camera is fixed when the listener is created, and its cid is read at click time.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/** The row's alarm icon opens the camera's alarm list (CautionActivity, by cid). */
public class CautionClickListener implements View.OnClickListener {
    private final CameraListItemView item;
    private final Camera camera;

    public CautionClickListener(CameraListItemView item, Camera camera) {
        this.item = item;
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        // The activity is started from the row view's own context, with the cid passed as the
        // "cid" extra.
        item.getContext().startActivity(new Intent(item.getContext(), CautionActivity.class).putExtra("cid", camera.getCid()));
    }
}
