/*
 * Passes each click to CloudPlay.playNext, which does the moving; the clicked view is not used.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** Moves the timeline to the next recording. */
public class CloudPlayNextClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayNextClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.playNext();
    }
}
