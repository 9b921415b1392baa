/*
 * Hosts three swipeable pages in a ViewPager with a tab strip: snapped images, recorded videos and
 * TF card storage. It opens on the page given by the "page" extra. The edit and cancel menu items
 * are hidden when the menu is created, and onPrepareOptionsMenu shows them again only while the
 * image or video fragment reports isDeleting. Selecting either item calls that fragment's
 * menu_delete or menu_done. One page change listener object is shared by the pager and the strip.
 * The back key returns from the video or TF page to the image page before it leaves the activity.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.MyFragmentPagerAdapter;
import com.welvitor.homecare.fragment.RecordedVideo;
import com.welvitor.homecare.fragment.SnappedImage;
import com.welvitor.homecare.fragment.TfCardFragment;

import java.util.ArrayList;

import unnamed.ImagePageChangeListener;

public class ImageAndVideo extends HomecareActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ImageAndVideo.class.getSimpleName();

    /** The page to open on (0 images, 1 videos, 2 TF card). */
    public static final String EXTRA_PAGE = "page";
    private ViewPager viewPager;
    private SnappedImage snappedImageFragment;
    private RecordedVideo recordedVideoFragment;
    private TfCardFragment tfCardFragment;
    /**
     * The order of this list is what the indexes 0, 1 and 2 mean everywhere else in the class,
     * including the casts in onPrepareOptionsMenu.
     */
    ArrayList<Fragment> fragments;

    /**
     * Built once with this activity and handed to both the pager and the tab strip, so both report
     * to the same object.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ImagePageChangeListener(this);

    public ImageAndVideo() {
        super(R.string.image_and_video, ImageAndVideo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_setting);
        setSupportProgressBarIndeterminateVisibility(false);

        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.mainpager);

        fragments = new ArrayList<Fragment>();

        tfCardFragment = TfCardFragment.newInstance();
        snappedImageFragment = SnappedImage.newInstance();
        recordedVideoFragment = RecordedVideo.newInstance();

        // The add order must match the title order below: image, video, local storage.
        fragments.add(snappedImageFragment);
        fragments.add(recordedVideoFragment);
        fragments.add(tfCardFragment);

        ArrayList<String> titles = new ArrayList<String>(3);
        titles.add(getString(R.string.image));
        titles.add(getString(R.string.video));
        titles.add(getString(R.string.local_storage));

        // With three pages, a limit of 3 keeps every fragment alive, so each one's isDeleting
        // state survives page switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        viewPager.setOnPageChangeListener(pageChangeListener);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(pageChangeListener);
        // A missing extra opens the image page. ViewPager clamps an out-of-range index to the
        // first or last page.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_PAGE, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_video, menu);
        int currentItem = viewPager.getCurrentItem();

        // Both branches hide the same two items, so the menu always starts with them hidden,
        // whatever the page.
        if (currentItem == 0 || currentItem == 1) {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        } else {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // show the edit items only while the current image or video page is deleting
        int pos = viewPager.getCurrentItem();
        // The TF card page never shows the edit items.
        if (pos == 2) {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        } else {
            boolean isDeleting = false;
            if (pos == 0) {
                // These casts rely on the list order in initViews: index 0 is SnappedImage and
                // index 1 is RecordedVideo.
                isDeleting = ((SnappedImage) fragments.get(pos)).isDeleting;
            } else if (pos == 1) {
                isDeleting = ((RecordedVideo) fragments.get(pos)).isDeleting;

            }
            if (isDeleting) {
                menu.findItem(R.id.history_menu_edit).setVisible(true);
                menu.findItem(R.id.history_menu_cancel).setVisible(true);
            } else {
                menu.findItem(R.id.history_menu_edit).setVisible(false);
                menu.findItem(R.id.history_menu_cancel).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        int currentItem = viewPager.getCurrentItem();
        switch (item.getItemId()) {

        case R.id.history_menu_edit:// 编辑按键

            // Any page other than 0 goes to the video fragment. Page 2 cannot reach here in normal
            // use, because its items stay hidden.
            if (currentItem == 0) {
                snappedImageFragment.menu_delete();
            } else {
                recordedVideoFragment.menu_delete();
            }

            break;
        case R.id.history_menu_cancel:
            if (currentItem == 0) {
                snappedImageFragment.menu_done();
            } else {
                recordedVideoFragment.menu_done();
            }
            break;
        default:
            break;

        }
        // The selection is still passed to the superclass after it has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currentItem = viewPager.getCurrentItem();
            // For example, back on the video page (1) jumps to images and consumes the key. Back
            // on the image page (0) finishes the activity and returns false.
            if (currentItem == 0) {
                finish();
                return false;
            } else if (currentItem == 1 || currentItem == 2) {
                viewPager.setCurrentItem(0);
            } else {
                return true;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
