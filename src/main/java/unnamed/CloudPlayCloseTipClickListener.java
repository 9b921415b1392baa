/*
 * Passes each click to CloudPlay.closeTip; the listener holds only the activity and keeps no state
 * of its own.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** Closes the cloud playback's purchase tip. */
public class CloudPlayCloseTipClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayCloseTipClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.closeTip();
    }
}
