/*
 * Puts the bound camera's cid on the clipboard when its name is long-pressed, then confirms with a
 * short toast; the row view supplies both the clipboard manager and the context.
 */
package unnamed;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.view.CameraListItemView;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/** A long press on a camera row's name copies the camera's id to the clipboard. */
public class NameLongClickListener implements View.OnLongClickListener {
    private final CameraListItemView item;
    private final Camera camera;

    public NameLongClickListener(CameraListItemView item, Camera camera) {
        this.item = item;
        this.camera = camera;
    }

    @Override
    public boolean onLongClick(View v) {
        // The clip carries the label "cid"; setting a new primary clip replaces what the clipboard
        // held.
        item.clipboardManager.setPrimaryClip(ClipData.newPlainText("cid", camera.getCid()));
        ToastUtil.makeText(item.getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press.
        return true;
    }
}
