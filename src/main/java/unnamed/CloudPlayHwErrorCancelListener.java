/*
 * Finishes the CloudPlay activity; the dialog and button index are ignored, so any button wired to
 * this listener closes the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.activity.CloudPlay;

/** Cancel on the hardware-decoding error: the cloud playback closes. */
public class CloudPlayHwErrorCancelListener implements DialogInterface.OnClickListener {
    private final CloudPlay target;

    public CloudPlayHwErrorCancelListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        target.finish();
    }
}
