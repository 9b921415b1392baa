package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** A tap on the video shows or hides the playback controls. */
public class CloudPlaySurfaceClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlaySurfaceClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClickSurface();
    }
}
