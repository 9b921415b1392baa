package unnamed;

import com.welvitor.homecare.view.CameraListItemView;

/** The update dialog with release notes is declined: it closes, nothing is sent. */
public class CancelWebUpdateListener extends CancelUpdateListener {
    public CancelWebUpdateListener(CameraListItemView item) {
        super(item);
    }
}
