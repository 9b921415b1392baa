/*
 * Shows a swipeable full-screen pager of album items (pictures or videos) for one device and lets
 * the user share, download, delete and play them. The item list comes either from the launching
 * Intent's "sources" extra or from the static pendingImages list filled beforehand by addData, and
 * onCreate must load it before initView builds the pager, because the adapter's page count reads
 * it. The pager adapter creates and caches one detail fragment per position, and page-change
 * callbacks move the title, refresh and cancel between those fragments. Deletions are collected in
 * deletedItems and returned to the caller from finish. Rotating to landscape switches to an
 * immersive full-screen mode that hides every bar until portrait returns.
 */
package com.welvitor.homecare.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.imageView.ImageDetailFragmentTest;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.view.VideoPlayViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 云相册浏览Activity
 */
public class ImageViewer extends HomecareActivity implements View.OnClickListener, ResponseListener, VideoPlayViewPager.PlayState {
    public static final String TAG = ImageViewer.class.getSimpleName();

    /**
     * Static hand-off list read by onCreate when the Intent has no "sources" extra; it lives
     * beyond any single activity instance.
     */
    public static ArrayList<PhoneImageListData> pendingImages = new ArrayList<>();

    /**
     * Replaces rather than appends, so the pending list holds only the latest batch; items must
     * not be null, since addAll reads it.
     */
    public static void addData(ArrayList<PhoneImageListData> items) {
        pendingImages.clear();
        pendingImages.addAll(items);
    }

    /**
     * Filled when the activity object is constructed and assigned again in onCreate, so the
     * full-screen code uses the window obtained once the activity is created.
     */
    public Window window = getWindow();


    /**
     * Pager adapter that builds one ImageDetailFragmentTest per item in sources and keeps them by
     * position so the activity can reach the live fragment for title refresh, cancel, release and
     * play-state checks.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Initial capacity is the size of sources when the adapter is built in initView; it is
         * only a sizing hint, since the array grows as positions are added.
         */
        public final SparseArray<ImageDetailFragmentTest> fragments = new SparseArray<>(getCount());

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Releases the video of every cached fragment and then empties the cache, so the next
         * getItem calls build new fragments; used on finish and after each deletion.
         */
        public void releaseAllFragments() {
            for(int i = 0; i < fragments.size(); i++) {
                int key = fragments.keyAt(i);
                ImageDetailFragmentTest fragment = fragments.get(key);
                if (fragment != null) {
                    LogUtils.logd("vlc", "finishAllFragment:" + i);
                    fragment.releaseVideo();
                }
            }
            fragments.clear();
        }

        public ImageDetailFragmentTest getFragment(int pos) {
            return fragments.get(pos);
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which
         * the delete flow needs because positions shift after an item is removed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        /**
         * Resolves the item's Camera if it has none, then hands back the cached fragment for this
         * position or builds and caches a new one.
         */
        @Override
        public Fragment getItem(int position) {

            Camera camera = sources.get(position).getCamera();

            if (camera == null) {

                // When the activity received no "oid" extra, the first item that reaches here
                // supplies the activity-wide objectId, which later drives onResume and onDestroy
                // as well.
                if (TextUtils.isEmpty(objectId)) {
                    objectId = sources.get(position).getOid();
                }

                DevHost devHost = AppApplication.devHostPresenter.getDevHost(objectId);

                if (devHost != null) {
                    // The device host's resident user data is cast to Camera and stored on the
                    // item, so later calls for the same item skip this lookup.
                    camera = (Camera) devHost.getResideUserData();

                    sources.get(position).setCamera(camera);

                }
            }

            ImageDetailFragmentTest fragment = fragments.get(position);
            if (fragments.get(position) == null) {
                fragment = ImageDetailFragmentTest.newInstance(camera, sources.get(position));
                fragments.put(position, fragment);
            } else {
                // Position 0 is rebuilt on each call even when cached, while other positions reuse
                // their cached fragment.
                if (position == 0) {
                    fragment = ImageDetailFragmentTest.newInstance(camera, sources.get(position));
                    fragments.put(position, fragment);
                }
            }

            return fragment;
        }
    }


    public String objectId;
    public String emId;

    public int resType = -1;
    public int initialIndex;
    public int lastPage;
    public int currentPage;

    public ImagePagerAdapter pagerAdapter;

    public View.OnClickListener deleteListener;
    public AlignBottomDialog bottomDialog;
    public boolean dataChanged;
    public final ArrayList<PhoneImageListData> deletedItems = new ArrayList<>();

    public Toolbar toolbar;
    public TextView mytitle;
    public LinearLayout backLayout;
    public LinearLayout shareLayout;
    public LinearLayout downLayout;
    public LinearLayout deleteLayout;
    public LinearLayout topShareLayout;
    public RelativeLayout uploadProgressLayout;
    public ProgressBar uploadProgress;
    public ImageView uploadCancelView;
    public RelativeLayout downloadTipLayout; //下载中布局
    public TextView downloadTipView; //下载中布局提示文字
    public TextView downloadEnterView; //进入按钮
    public VideoPlayViewPager viewPager;
    public boolean isFullPortrait;  //是否为全屏状态
    public LinearLayout extraLayout = null;

    public ArrayList<PhoneImageListData> sources = new ArrayList<>();
    public ImageViewer() {
        super(R.string.null_tilte, ImageViewer.class, 5);
    }

    @TargetApi(11)
    private void initView() {

        // The adapter must exist before the ViewPager is bound to it; sources is already filled by
        // onCreate at this point.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager = (VideoPlayViewPager) findViewById(R.id.mainpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so up to five fragments can exist
        // at once.
        viewPager.setOffscreenPageLimit(2);
        // Registers this activity as the pager's PlayState, through which it answers isPlaying and
        // isFullScreen.
        viewPager.addPlayState(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING: //正在滑动
                        LogUtils.logd(TAG, "onPageScrollStateChanged==SCROLL_STATE_DRAGGING==正在滑动");
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING: //自然沉降
                        LogUtils.logd(TAG, "onPageScrollStateChanged==SCROLL_STATE_SETTLING==自然沉降");
                        break;

                    // The previously shown page is cancelled only once scrolling has fully
                    // stopped, not while a drag or settle is still in progress.
                    case ViewPager.SCROLL_STATE_IDLE: //空闲状态
                        LogUtils.logd(TAG, "onPageScrollStateChanged==SCROLL_STATE_IDLE==空闲状态");
                        cancelFragmentAt(lastPage);

                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                LogUtils.logd(TAG, positionOffset + ";" + position + ";" + currentPage);
            }

            @Override
            public void onPageSelected(int position) {

                // Records the page being left before moving currentPage, so the idle callback
                // knows which fragment to cancel.
                lastPage = currentPage;

                currentPage = position;

                refreshPageAt(currentPage);

            }

        });
        backLayout = (LinearLayout) getView(R.id.mainBack);
        shareLayout = (LinearLayout) findViewById(R.id.ly_share);
        downLayout = (LinearLayout) findViewById(R.id.ly_down);
        deleteLayout = (LinearLayout) findViewById(R.id.ly_delete);
        topShareLayout = (LinearLayout) findViewById(R.id.ll_share_top);
        uploadProgressLayout = (RelativeLayout) findViewById(R.id.upload_progress_layout);
        uploadProgress = (ProgressBar) findViewById(R.id.upload_progress);
        uploadCancelView = (ImageView) findViewById(R.id.upload_cancel);
        downloadTipLayout = (RelativeLayout)findViewById(R.id.video_download_tip_layout);
        downloadTipView = (TextView)findViewById(R.id.video_download_tip);
        downloadEnterView = (TextView)findViewById(R.id.video_download_enter);
        extraLayout = (LinearLayout) findViewById(R.id.extraLayout);
        // The extra layout is kept out of sight with INVISIBLE, not GONE, on the US build, so it
        // still takes its space in the layout.
        if (!Utils.isUSVersion()) {
            extraLayout.setVisibility(View.VISIBLE);
        } else {
            extraLayout.setVisibility(View.INVISIBLE);
        }

        // 进入下载列表
        downloadEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent downIntent = new Intent(ImageViewer.this, VideoDownloadActivity.class);
                downIntent.putExtra("isDownloadedPage", false);
                startActivity(downIntent);
                // Releases the video of the page on screen before the download list opens.
                finishCurrentFragment();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is built by initPopupWindow, which onCreate calls after initView,
                    // so a click can only arrive once it exists; any exception is swallowed and
                    // printed only when logging is on.
                    bottomDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Deferred until the pager has been laid out so the jump to the starting item can take
        // effect.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                lastPage = initialIndex;
                // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so the first
                // page's title and refresh are triggered directly.
                if (initialIndex == 0) {
                    refreshPageAt(initialIndex);
                } else {
                    // Jumping to another index without animation fires onPageSelected, which calls
                    // refreshPageAt for that page.
                    viewPager.setCurrentItem(initialIndex, false);
                }
            }
        });


    }

    /**
     * Sets the title to the item's detail time and tells that page's fragment to refresh against
     * this activity; the index must be within sources, while a missing fragment is simply skipped.
     */
    private void refreshPageAt(int currentPage) {

        this.setTitle(sources.get(currentPage).getDetailTime());

        ImageDetailFragmentTest fragment = pagerAdapter.getFragment(currentPage);
        if (fragment != null) {

            fragment.reflashActivity(ImageViewer.this);
        }
    }

    /**
     * Cancels the fragment at the given position if the adapter still holds it; positions no
     * longer cached are ignored.
     */
    private void cancelFragmentAt(int position) {
        ImageDetailFragmentTest fragment = pagerAdapter.getFragment(position);
        if (fragment != null) {

            fragment.cancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();

        objectId = getIntent().getStringExtra("oid");
        emId = getIntent().getStringExtra("emid");

        // A "sources" extra takes priority; otherwise the static pending list is copied, so later
        // changes to that list do not affect this screen.
        if (getIntent().hasExtra("sources")) {
            sources = (ArrayList<PhoneImageListData>) getIntent().getSerializableExtra("sources");
        } else {
            sources.addAll(pendingImages);
        }

        // The resource type of the first item stands for the whole screen and decides whether the
        // download tip can appear, so sources must hold at least one item here.
        resType = sources.get(0).getRestype();
        // Defaults to -1 when no "index" extra is given.
        initialIndex = getIntent().getIntExtra("index", -1);

        setContentView(R.layout.main_indicator);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);

        mytitle = (TextView) findViewById(R.id.myTitle);

        // The toolbar must be installed as the action bar before getSupportActionBar is used below
        // and in the full-screen methods.
        setSupportActionBar(toolbar);
        initView();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initPopupWindow();
    }

    /**
     * Releases the video of the page currently on screen, if its fragment is cached.
     */
    public void finishCurrentFragment() {
        ImageDetailFragmentTest fragment=pagerAdapter.getFragment(viewPager.getCurrentItem());
        if(fragment!=null){
            fragment.releaseVideo();
        }
    }

    @Override
    public void finish() {

        // dataChanged is set only by the delete button, so the caller gets RESULT_OK, with the
        // removed items under "data", only after at least one deletion.
        if (dataChanged) {
            final Intent data = new Intent();
            if (!deletedItems.isEmpty()) {
                data.putExtra("data", deletedItems);
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Video resources of every cached page are released before the activity finishes.
        pagerAdapter.releaseAllFragments();
        super.finish();
    }

    public void initPopupWindow() {

        // Builds the bottom confirmation dialog that holds the delete and cancel buttons; the
        // buttons are wired only when the layout contains them.
        bottomDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (bottomDialog.getContentView() != null) {
            // ----------------------------设置删除按钮监听事件
            Button deleteBtn = (Button) bottomDialog.getContentView().findViewById(R.id.history_pop_delete);
            if (deleteBtn != null) {
                deleteBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The index is read before anything changes so the same item is
                            // removed from sources after the external delete listener runs.
                            int curPos = viewPager.getCurrentItem();
                            if (deleteListener != null) {
                                // The listener receives null for its view argument, so it must not
                                // rely on one.
                                deleteListener.onClick(null);
                            }

                            dataChanged = true;
                            // 从列表中移除当前项并记录
                            deletedItems.add(sources.remove(curPos));
                            // Cached fragments are released and cleared first so the rebuild
                            // triggered next does not reuse fragments tied to the old positions.
                            pagerAdapter.releaseAllFragments();

                            // 刷新界面
                            pagerAdapter.notifyDataSetChanged();
                            bottomDialog.dismiss();

                            if (sources.isEmpty()) {
                                // With nothing left to show, the screen closes after half a second
                                // on the main-thread handler, and finish then reports the
                                // deletions.
                                handler44.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 500);
                            } else {
                                int pos = curPos;
                                // Removing the last item leaves curPos one past the end, so it is
                                // pulled back by one.
                                if (pos >= sources.size()) {
                                    pos--;
                                }
                                // 跳到相邻的一项
                                viewPager.setCurrentItem(pos == curPos && pos > 0 ? (pos - 1) : pos);
                                // The title is read back from the pager, so it matches the page
                                // the pager actually shows.
                                setTitle(sources.get(viewPager.getCurrentItem()).getDetailTime());
                            }
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // ---------------------设置取消按钮事件
            Button cancelBtn = (Button) bottomDialog.getContentView().findViewById(R.id.history_pop_cancel);
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            bottomDialog.dismiss();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }


    /**
     * Shows the share and download buttons only when a listener is given and hides them with GONE
     * otherwise; the cancel listener for the upload progress is set as passed, even when null.
     */
    public void opreateBarClickListener(View.OnClickListener shareListener, View.OnClickListener xialaListener, View.OnClickListener cancelListener) {
        if (shareListener != null) {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(shareListener);
        } else {
            shareLayout.setVisibility(View.GONE);
            shareLayout.setOnClickListener(null);
        }
        if (xialaListener != null) {
            downLayout.setVisibility(View.VISIBLE);
            downLayout.setOnClickListener(xialaListener);
        } else {
            downLayout.setVisibility(View.GONE);
            downLayout.setOnClickListener(null);
        }
        uploadCancelView.setOnClickListener(cancelListener);

    }

    /**
     * Same as the three-argument form, but it also stores the delete listener that the dialog's
     * delete button invokes and decides whether the delete button and the whole top action bar
     * appear.
     */
    public void opreateBarClickListener(View.OnClickListener shareListener, View.OnClickListener xialaListener, View.OnClickListener cancelListener, View.OnClickListener deleteListener) {
        if (shareListener != null) {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(shareListener);
        } else {
            shareLayout.setVisibility(View.GONE);
            shareLayout.setOnClickListener(null);
        }
        if (xialaListener != null) {
            downLayout.setVisibility(View.VISIBLE);
            downLayout.setOnClickListener(xialaListener);
        } else {
            downLayout.setVisibility(View.GONE);
            downLayout.setOnClickListener(null);
        }
        uploadCancelView.setOnClickListener(cancelListener);
        this.deleteListener = deleteListener;

        if (deleteListener == null) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }
        // The top bar is removed with GONE only when it has no action at all; otherwise it follows
        // the current full-screen and controls state, so a later toggle can bring it back.
        if (shareListener == null && xialaListener == null && deleteListener == null) {
            topShareLayout.setVisibility(View.GONE);
        } else {
            topShareLayout.setVisibility(isFullPortrait || !controlsVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }


    /**
     * True while the toolbar and action bars are shown; toggled by taps and read by the download
     * tip and the action-bar setup.
     */
    public boolean controlsVisible = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示/隐藏topBar
     */
    @TargetApi(11)
    @Override
    public void onClick(View v) {
        showClickBackground();
    }

    /**
     * 单击主view时调用
     */
    public void showClickBackground() {
        // Taps are ignored in landscape full screen, where the bars stay hidden until the
        // orientation changes back.
        if (isFullPortrait) {
            return;
        }
        controlsVisible = !controlsVisible;
        // The tip is refreshed after the flag flips, because updateDownloadTip shows the tip only
        // while controls are visible.
        updateDownloadTip();
        applyBarsVisibility(controlsVisible);
    }

    /**
     * 设置显示/隐藏topBar
     *
     * @param visible true 显示，false 隐藏
     */
    private void applyBarsVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the toolbar's space, so the content does not shift when
        // bars are toggled.
        toolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // A top bar set to GONE because it has no actions stays GONE; only a bar in use is
        // toggled.
        if (topShareLayout.getVisibility() != View.GONE) {
            topShareLayout.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
        }
        backLayout.setBackgroundColor(Utils.resToColor(!visible ?
                R.color.tint_color_black :
                R.color.zbase_colorBackground));
        // Where the status bar text colour can be changed, the bar becomes white with the
        // dark-text flag while controls show; otherwise a tint colour is applied instead.
        if (Utils.isCanModifyStatusbarTextcolor()) {
            StatusBarCompat.setStatusBarColor(
                    this,
                    Utils.resToColor(visible ?
                            R.color.zbase_colorWhitePrimary :
                            R.color.tint_color_black), true);
        } else {
            setmTintColor(visible ? R.color.zhc_colorTextPrimary : R.color.tint_color_black);
        }
    }

    /**
     * 横屏
     */
    private void enterFullScreen() {

        // Hides the action bar, the extra and download-tip layouts and the status bar, and turns
        // the background black for landscape viewing.
        getSupportActionBar().hide();

        extraLayout.setVisibility(View.GONE);
        downloadTipLayout.setVisibility(View.GONE);

        backLayout.setBackgroundColor(Utils.resToColor(R.color.tint_color_black));
        setmTintColor(R.color.transparent);

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View view = window.getDecorView().findViewById(android.R.id.content);
            // Clears LOW_PROFILE and adds FULLSCREEN with sticky immersive mode, so the system
            // bars stay hidden and only come back briefly on a swipe.
            view.setSystemUiVisibility((view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE) | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 竖屏
     */
    private void exitFullScreen() {

        // Reverses enterFullScreen; it is called after isFullPortrait has been set to false, which
        // lets updateDownloadTip decide again whether the tip should be shown.
        getSupportActionBar().show();

        extraLayout.setVisibility(View.VISIBLE);

        backLayout.setBackgroundColor(Utils.resToColor(R.color.zbase_colorBackground));

        updateDownloadTip();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View view = window.getDecorView().findViewById(android.R.id.content);
            // Zero clears every system UI flag set on entering full screen, not only the ones
            // added there.
            view.setSystemUiVisibility(0);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly so the result with deleted items is always set, and
        // returning false leaves the key to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen through the same finish path as Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String apiName, Object response) {
        // Handles delete responses: a cloud deletion reports an album event for objectId and shows
        // a success toast, and a deletion of a caution message shows its own toast.
        switch (apiName) {
            case "/api/v3/cloud/remove-camera-tsgroups":

                CameraAlbumEventReporter.setEVENT_CATFSelectDel(objectId);

                ToastUtil.makeText(getString(R.string.delete_suc), Toast.LENGTH_SHORT);

                break;

            case "/api/v3/emc/remove-emc":
                ToastUtil.makeText(R.string.suc_delete_cautions, Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public void onError(String apiName, int errorCode) {
        // A failed cloud deletion and a failed mark-as-read both show the same network error
        // toast; other API errors are ignored.
        switch (apiName) {
            case "/api/v3/cloud/remove-camera-tsgroups":
            case "/api/v3/emc/set-emc-read":

                ToastUtil.makeText(R.string.cloud_net_error, Toast.LENGTH_SHORT);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this screen's list; when it came from pendingImages it was copied in onCreate, so
        // the static list is not emptied here.
        sources.clear();
        if (!TextUtils.isEmpty(objectId)) {
            // Posts a CautionMessage carrying the device id on the default EventBus whenever a
            // device id is known.
            EventBus.getDefault().post(new CautionMessage(objectId));
        }
    }


    @Override
    public boolean isPlaying() {
        ImageDetailFragmentTest fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment == null) {
            return false;
        }
        return fragment.isPlaying();
    }

    @Override
    public boolean isFullScreen() {
        return isFullPortrait;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always means full screen and any other orientation means normal mode; the flag
        // is set before the mode change so the methods called see the new state.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isFullPortrait = true;
            enterFullScreen();
        } else {
            isFullPortrait = false;
            exitFullScreen();
        }
    }

    /**
     * Shows how many videos are downloading, formatted into the tip text; with 2 downloads and
     * controls visible the tip appears with the count 2, and with 0 or hidden controls it is made
     * INVISIBLE.
     */
    private void updateDownloadTip() {
        // In full screen the tip layout has already been hidden by enterFullScreen and is left as
        // it is.
        if (isFullPortrait) {
            return;
        }

        // 仅视频类资源显示下载中提示
        if (4 != resType
                && 6 != resType
                && 8 != resType
                && 9 != resType) {
            return;
        }

        int num = VideoDownloadManager.getInstance().getDownloadingNum();
        if (num > 0 && controlsVisible) {

            downloadTipLayout.setVisibility(View.VISIBLE);
            downloadTipView.setText(String.format(this.getString(R.string.video_download_downloading_tip), num));
        } else {

            downloadTipLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Writes to the custom title TextView inside the toolbar rather than the activity title, so it
     * works only after onCreate has looked up mytitle.
     */
    public void setTitle(String title) {
        mytitle.setText(title);
    }

    /**
     * While an upload runs, the progress bar takes the top bar's place and shows the percentage;
     * when the upload finishes the top bar comes back as VISIBLE whatever the controls state.
     */
    public void refreshUploadState(int percent, boolean isUploaded) {
        if (!isUploaded) {
            uploadProgressLayout.setVisibility(View.VISIBLE);
            topShareLayout.setVisibility(View.GONE);
            uploadProgress.setProgress(percent);
        } else {
            uploadProgressLayout.setVisibility(View.GONE);
            topShareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Main-thread handler given to the download manager; any message it receives, whatever its
     * content, refreshes the download tip, and the delete flow also uses it for the delayed
     * finish.
     */
    public final Handler handler44 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateDownloadTip();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Drops pending messages and posted runnables and detaches from the download manager, so
        // nothing updates this screen while it is paused.
        handler44.removeCallbacksAndMessages(null);
        VideoDownloadManager.getInstance().setUiHandler(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opened from a caution message with both ids known, the message is marked as read on each
        // resume; the response comes back to onSuccess or onError under the "set-emc-read" name.
        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(emId)) {

            //设置警告为已读
            DevHost devHost = AppApplication.devHostPresenter.getDevHost(objectId);
            HttpAdapterManger.getMessageRequest().setEmcRead(devHost, objectId, String.valueOf(1), emId, EMAction.DETECTION_MOTION, EMCate.DETECTION, 1L, System.currentTimeMillis(), new ZResponse("/api/v3/emc/set-emc-read", this));

        }

        // Reattaches the handler so the download manager can post updates again, then refreshes
        // the tip immediately instead of waiting for the next message.
        VideoDownloadManager.getInstance().setUiHandler(handler44);
        updateDownloadTip();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
