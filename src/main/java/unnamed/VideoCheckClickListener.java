package unnamed;

import android.view.View;

import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.view.HelloVideoItemView;

/** The hello video row's check box marks the video for deletion (or unmarks it). */
public class VideoCheckClickListener implements View.OnClickListener {
    private final HelloVideoItemView item;
    private final HelloVideo video;

    public VideoCheckClickListener(HelloVideoItemView item, HelloVideo video) {
        this.item = item;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        video.setToDelete(item.cb.isChecked());
    }
}
