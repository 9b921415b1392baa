package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.CloudPlay;

/** The date handle opens the day picker, or closes it and loads the picked day. */
public class CloudPlayDateClickListener implements View.OnClickListener {
    private final CloudPlay target;

    public CloudPlayDateClickListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.toggleDatePicker();
    }
}
