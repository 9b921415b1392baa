package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** The big play button pauses or resumes the cloud video. */
public class CloudPlayControlClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayControlClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.playControl();
    }
}
