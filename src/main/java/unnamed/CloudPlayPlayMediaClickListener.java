package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** The small play button on the preview starts the selected recording. */
public class CloudPlayPlayMediaClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayPlayMediaClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.playMedia();
    }
}
