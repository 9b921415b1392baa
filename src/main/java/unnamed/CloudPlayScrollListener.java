package unnamed;

import android.support.v7.widget.RecyclerView;

import com.welvitor.homecare.activity.CloudPlay;

/**
 * The day's timeline: while it scrolls the minute under the screen's centre is shown; when it
 * stops on a minute that has a recording, that recording becomes the current one and plays.
 * Cell 0 is a blank hour, so the centre minute is (offset + half screen) / (hour width / 60) - 60.
 */
public class CloudPlayScrollListener extends RecyclerView.OnScrollListener {
    private final CloudPlay target;

    public CloudPlayScrollListener(CloudPlay target) {
        this.target = target;
    }

    int centreMinute() {
        long hourWidth = CloudPlay.getHourWidth(target);
        if (hourWidth <= 0) {
            return -1;
        }
        long minute = (target.myRecyclerView.getOffset() + CloudPlay.getHalfScreenWidth(target)) * 60 / hourWidth - 60;
        return minute < 0 || minute >= 1440 ? -1 : (int) minute;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int minute = centreMinute();
        if (minute >= 0) {
            target.tvInfoPart.setText(String.format("%02d:%02d", minute / 60, minute % 60));
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int minute = centreMinute();
        int group = minute < 0 ? -1 : CloudPlay.getMinuteIndex(target)[minute];
        if (group >= 0) {
            CloudPlay.setCurrentIndex(target, group);
            target.changeToPosition(group);
        }
    }
}
