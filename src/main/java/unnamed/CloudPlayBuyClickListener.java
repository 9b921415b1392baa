package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** "Buy now" on the cloud playback tip opens the cloud purchase. */
public class CloudPlayBuyClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayBuyClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.buyCloud();
    }
}
