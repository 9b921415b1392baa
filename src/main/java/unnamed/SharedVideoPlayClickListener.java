package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.view.HelloVideoItemView;

import org.videolan.vlc.gui.video.VlcPlayer;

/**
 * A tap on a hello video's play button: in edit mode it ticks the video for deletion; otherwise
 * the video is marked read and its url plays in the VLC player.
 */
public class SharedVideoPlayClickListener implements View.OnClickListener {
    private final HelloVideoItemView item;
    private final HelloVideo video;
    private final boolean inEditMode;

    public SharedVideoPlayClickListener(HelloVideoItemView item, HelloVideo video, boolean inEditMode) {
        this.item = item;
        this.video = video;
        this.inEditMode = inEditMode;
    }

    @Override
    public void onClick(View v) {
        if (inEditMode) {
            item.cb.performClick();
            return;
        }
        HelloVideoItemView.markVideoRead(item, video, inEditMode);
        item.getContext().startActivity(new Intent(item.getContext(), VlcPlayer.class).putExtra("URL", video.getParams().getVideoUrl()));
    }
}
