package unnamed;

import android.support.v4.view.ViewPager;

import com.welvitor.homecare.activity.ImageAndVideo;

/** The album's page changed: its menu is rebuilt for the new page (edit items only on images/videos). */
public class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ImageAndVideo activity;

    public ImagePageChangeListener(ImageAndVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.supportInvalidateOptionsMenu();
    }
}
