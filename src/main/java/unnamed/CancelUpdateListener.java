package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.view.CameraListItemView;

/** The firmware update is declined: the dialog closes, nothing is sent. */
public class CancelUpdateListener implements DialogInterface.OnClickListener {
    public CancelUpdateListener(CameraListItemView item) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
