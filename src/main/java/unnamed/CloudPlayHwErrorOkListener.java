package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.activity.CloudPlay;

/** OK on the hardware-decoding error: the video plays again with hardware decoding off. */
public class CloudPlayHwErrorOkListener implements DialogInterface.OnClickListener {
    private final CloudPlay target;

    public CloudPlayHwErrorOkListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudPlay.replayWithoutHardwareAcceleration(target);
    }
}
