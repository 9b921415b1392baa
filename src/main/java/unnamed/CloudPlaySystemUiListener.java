package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** The system bars appeared or went: the video is refitted to the new space. */
public class CloudPlaySystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    private final CloudPlay target;
    private int visibility;

    public CloudPlaySystemUiListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility != this.visibility) {
            this.visibility = visibility;
            CloudPlay.refitSurface(target);
        }
    }
}
