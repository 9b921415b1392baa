package unnamed;

import android.content.DialogInterface;

import com.welvitor.homecare.activity.CloudPlay;

/** "Next time" on the cloud-storage-off prompt: it is not shown again while this screen is open. */
public class CloudPlayShowNextTimeListener implements DialogInterface.OnClickListener {
    private final CloudPlay target;

    public CloudPlayShowNextTimeListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudPlay.setEnableDialogHandled(target, true);
        dialog.dismiss();
    }
}
