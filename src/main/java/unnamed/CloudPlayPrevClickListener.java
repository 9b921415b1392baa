/*
 * Passes each click to CloudPlay.playPrev; the view argument is unused, and the listener keeps
 * only its activity.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** Moves the timeline to the previous recording. */
public class CloudPlayPrevClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayPrevClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.playPrev();
    }
}
