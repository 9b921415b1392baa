/*
 * On click, starts DeviceHomeActivity for the camera whose id sits in the hello video's params,
 * using the row view's context.
 */
package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.view.HelloVideoItemView;

/** "Watch the camera" on a hello video: opens the camera's home playing its live video. */
public class StartPlayCameraClickListener implements View.OnClickListener {
    private final HelloVideoItemView item;
    private final HelloVideo video;

    public StartPlayCameraClickListener(HelloVideoItemView item, HelloVideo video) {
        this.item = item;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        // The id is read from video.getParams() at each click. The other arguments, 0, true and
        // MainCameraFragment.class, are the same for every video.
        DeviceHomeActivity.startCamerHomeActivity(item.getContext(), video.getParams().getOid(), 0, true, MainCameraFragment.class);
    }
}
