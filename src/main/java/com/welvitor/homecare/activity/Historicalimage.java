/*
 * Shows a camera's history in three swipeable pages: images kept on the phone, cloud storage, and
 * a third page that is either a TF card view or a synced-storage view. onCreate reads the current
 * camera from a sticky event to choose the third page, builds the pages, wires the title and
 * bottom bar, and creates the delete dialog. Page changes, calendar results, menu items and
 * bottom-bar buttons are all routed by page index to the fragment at that position. EventBus
 * events switch the bottom edit bar and rebuild the options menu. updateTfType must run before
 * initPages, because initPages reads both camera and ShowTFType.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.lib.com.astuetz.IndexViewPager;
import com.lib.com.astuetz.PagerSlidingIconTabStrip;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.MyIconFragmentPagerAdapter;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.fragment.PhoneImageFragment;
import com.welvitor.homecare.fragment.RsyncImageVideoFragment;
import com.welvitor.homecare.fragment.TfCardFragment;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.CurrentCameraMessage;
import com.welvitor.homecare.utils.eventbus.ShowDeleteView;
import com.welvitor.homecare.utils.eventbus.ShowTitleView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class Historicalimage extends HomecareActivity {
    public static final int CALENDAR_REQUEST = 0;
    /**
     * Result code that refreshes the current page with isAfterDownload set to true.
     */
    public static final int IMAGE_REQUEST = 0x01;
    public static final int REQUEST_CLOUDSTORE_SETTING = 4;
    // 0: TF card without sync, 1: sync supported
    public int ShowTFType = 1;
    public AlignBottomDialog bottomDialog;
    /**
     * Parses selectedDate joined to a fixed time of day, to get the first and last second of the
     * chosen day.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public IndexViewPager mainPager;
    public PagerSlidingIconTabStrip tabStrip;
    /**
     * A "yyyy-MM-dd" string. It starts as today in the camera's time zone and is replaced by the
     * date returned from the calendar.
     */
    public String selectedDate;
    public ActionBar actionBar;
    public Toolbar toolbar;
    public ArrayList<Fragment> fragments;
    public ArrayList<String> tabTitles;
    public PhoneImageFragment phoneImageFragment;
    public TfCardFragment tfCardFragment;
    public RsyncImageVideoFragment rsyncFragment;
    public CloudFragment cloudFragment;
    /**
     * 弹出窗口提示
     */
    public TextView popTipsView;
    public TextView  titleView, phoneTitleView, selectAllView, deleteView;
    public ImageView titleImage;
    public LinearLayout bottomLayout, titleLayout;
    /**
     * Set to 0 by the select-all button and to 1 by the delete button, then passed to
     * delSelOrWhole when the dialog's delete button is pressed.
     */
    public int actionType;
    /**
     * Changed only in onPageSelected; the bottom-bar buttons and the dialog read it to choose a
     * fragment.
     */
    public int currentPage;
    public Camera camera;
    public boolean isSharedCamera = false;
    /**
     * Read from the camera's capabilities. A value of 1 lets the rsync page delete files, and 0
     * hides the edit item on page 2.
     */
    public int localFileFeature;

    public Historicalimage() {
        super(R.string.null_tilte, Historicalimage.class, 5);
    }

    /**
     * Posted over EventBus; a true flag shows the bottom edit bar and hides the tab strip.
     */
    public void onEvent(ShowDeleteView deleteView){
        setEditMode(deleteView.isDelete());
    }


    /**
     * Makes onPrepareOptionsMenu run again, which also brings the edit bar back in line with the
     * fragment's state.
     */
    public void onEvent(ShowTitleView titleView){
        supportInvalidateOptionsMenu();
    }

    public interface CalendarInterface{
        void onResult(HashMap<String, Boolean> hasRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; both onEvent methods are delivered only while the
        // activity is registered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_historicalimage);
        updateTfType();
        // The date comes from the "cid" extra's time zone, in the same format that the day-bound
        // methods append a time to.
        setSelectTime(CameraUtils.getAssignTimezoneDate(getIntent().getStringExtra("cid"), System.currentTimeMillis(), "yyyy-MM-dd"));
        initPages();


        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);

        titleView = (TextView) findViewById(R.id.myTitle);
        phoneTitleView = (TextView) findViewById(R.id.myPhoneTitle);
        bottomLayout = (LinearLayout) findViewById(R.id.ly_bottom);
        titleImage = (ImageView) findViewById(R.id.mytitleImg);
        titleLayout = (LinearLayout) findViewById(R.id.ly_title);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        deleteView = (TextView) findViewById(R.id.tv_delete);





        this.setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Select-all on page 0 selects every phone image at once. On pages 1 and 2 it shows the
        // tip and opens the confirm dialog, whose delete button then acts on the whole day
        // (actionType 0).
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exceptions are swallowed and printed only when LogSwitch.isLogOn is true.
                try {
                    actionType = 0;
                    if (currentPage == 0){
                        phoneImageFragment.menu_select_all();
                    } else if (currentPage == 1 ){
                        popTipsView.setVisibility(View.VISIBLE);
                        bottomDialog.show();
                    } else if (currentPage == 2 ) {
                        popTipsView.setVisibility(View.VISIBLE);
                        bottomDialog.show();
                    }


                } catch (Exception e) {
                    if(LogSwitch.isLogOn){e.printStackTrace();}
                }
            }
        });
        // The tip is shown only for pages 1 and 2, but the confirm dialog opens on every page.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    actionType = 1;
                    if (currentPage == 1 || currentPage == 2){
                        popTipsView.setVisibility(View.VISIBLE);
                    } else if (currentPage == 0 ){
                        popTipsView.setVisibility(View.INVISIBLE);
                    }
                    bottomDialog.show();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn){e.printStackTrace();}
                }
            }
        });

        // Only some paths reach startActivityForResult. Page 0 packs its record map and returns,
        // and page 1 returns at once. Page 2 continues only when ShowTFType is 0, and then sends
        // the TF card's day map. Any other index starts the calendar with an empty bundle.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(Historicalimage.this, CalendarActivity.class);

                int currentItem = mainPager.getCurrentItem();
                Bundle bundle = new Bundle();
                switch (currentItem) {
                case 0:

                    bundle.putSerializable("serializable", phoneImageFragment.mhasRecord);
                    it.putExtras(bundle);
                    return;
                case 1:
                    return;
                case 2:
                    if (ShowTFType != 0){
                        return;
                    }
                    bundle.putSerializable("serializable", tfCardFragment.getHashDaty());
                    it.putExtras(bundle);
                    CAEventReporter.setCameraEvent("CATFCalendar");
                    break;
                default:
                    break;
                }
                startActivityForResult(it, CALENDAR_REQUEST);
            }
        });

        // isSharedCamera is read before setCurrentItem, so the page listener's shared-camera check
        // already sees the right value.
        int index = getIntent().getIntExtra("index", 0);
        isSharedCamera = getIntent().getBooleanExtra("isSharedCamera", false);
        mainPager.setCurrentItem(index);
        // Called directly so the title matches the starting page even if no page-selected callback
        // runs.
        updateTitle(mainPager.getCurrentItem());
        // Creates bottomDialog and popTipsView, which the bottom-bar listeners above dereference.
        initPopupWindow();
    }

    /**
     * Expects a CurrentCameraMessage to have been posted as a sticky event; with none, msg is null
     * and reading msg.camera throws.
     */
    private void updateTfType() {
        CurrentCameraMessage msg = EventBus.getDefault().getStickyEvent(CurrentCameraMessage.class);
        camera = msg.camera;

        // A value of 1 makes the third page the rsync fragment, and 0 makes it the TF card
        // fragment.
        if (Utils.isSupportSync(camera)) {
            ShowTFType = 1;
        } else {
            ShowTFType = 0;
        }
    }

    /**
     * Fixes the page order: 0 is phone, 1 is cloud, 2 is TF card or rsync. Every index check in
     * the class relies on this order. Only one of tfCardFragment and rsyncFragment is created, and
     * the other stays null.
     */
    private void initPages() {
        mainPager = (IndexViewPager) findViewById(R.id.mainpager);
        fragments = new ArrayList<>();
        phoneImageFragment = PhoneImageFragment.newInstance();
        cloudFragment = CloudFragment.newInstance();
        fragments.add(phoneImageFragment);
        fragments.add(cloudFragment);
        localFileFeature = camera.getCapAbility().getFeatures().getLocalfilerm();
        NewLog.debug("gxtest","iSfilerm "+localFileFeature);

        if (ShowTFType == 0) {
            tfCardFragment = TfCardFragment.newInstance();
            fragments.add(tfCardFragment);
        } else {
            rsyncFragment = RsyncImageVideoFragment.newInstance();
            rsyncFragment.setCanDel(localFileFeature == 1);
            fragments.add(rsyncFragment);

        }
        // The titles and both icon lists are matched to fragments by position, so each list must
        // hold three entries in the same order.
        tabTitles = new ArrayList<>(3);
        tabTitles.add(getString(R.string.history_phone));
        tabTitles.add(getString(R.string.history_cloud));

        ArrayList<Integer> pushedIcons = new ArrayList<>(3);
        pushedIcons.add(R.drawable.folder_click);
        pushedIcons.add(R.drawable.cloud_play_click);

        ArrayList<Integer> icons = new ArrayList<>(3);
        icons.add(R.drawable.folder);
        icons.add(R.drawable.cloud_play);
        if (ShowTFType == 0) {
            pushedIcons.add(R.drawable.card_click);
            tabTitles.add(getString(R.string.history_tfcard));
            icons.add(R.drawable.card);
        } else {
            // In sync mode the fragment is always the rsync page. Only its tab changes: storage
            // type "0" shows the TF card title and icons, and any other type shows the NAS ones.
            if("0".equals(camera.getStorageSetting().getType())) {
                pushedIcons.add(R.drawable.card_click);
                tabTitles.add(getString(R.string.history_tfcard));
                icons.add(R.drawable.card);
            } else {
                pushedIcons.add(R.drawable.nas_click);
                tabTitles.add(getString(R.string.history_nas));
                icons.add(R.drawable.nas);
            }
        }

        // A limit of 3 is more than the number of pages, so no page is destroyed while swiping and
        // fragment fields keep their state.
        mainPager.setOffscreenPageLimit(3);
        mainPager.setAdapter(new MyIconFragmentPagerAdapter(getSupportFragmentManager(),
                fragments, tabTitles, pushedIcons, icons));
        mainPager.setOnPageChangeListener(pageChangeListener);

        tabStrip = (PagerSlidingIconTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(mainPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);


    }


    /**
     * A simple class for managing page changes
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            // 如果是从共享源过来的，不允许滑到该界面
            if (isSharedCamera && (i == 1 || i == 2)) {
                mainPager.setCurrentItem(0);
                Toast.makeText(Historicalimage.this, R.string.wo_share_discount_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            currentPage = i;
            // 切换页面的时候，要刷新界面
            refreshPage(i, false);
            updateTitle(i);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /* 当切换到某个页面的时候，刷新界面 */
    private void refreshPage(int page, boolean isAfterDownload) {
        switch (page) {
        case 0:
            phoneImageFragment.reflash(isAfterDownload);
            setEditMode(false);
            break;
        case 1:
            cloudFragment.initCloudBuyTip();
            cloudFragment.clearDataMap();
            break;
        case 2:
            if (ShowTFType == 0) {
                tfCardFragment.searchSelectDay();
            } else {
                titleView.setText(tabTitles.get(page));
                rsyncFragment.reflash(isAfterDownload);
                setEditMode(false);
                rsyncFragment.clearDataMap();
            }
            break;
        default:
            break;
        }

    }


    /**
     * In edit mode the bottom bar replaces the tab strip, so tabs cannot be used to switch pages.
     * Page 0 keeps the select-all button visible. Pages 1 and 2 hide it and use a different
     * delete-text color.
     */
    private void setEditMode(Boolean  ifedit) {
        if (ifedit) {
            if (currentPage == 0) {
                selectAllView.setText(R.string.select_all);
            } else {
                selectAllView.setText(R.string.whole_day);
            }
            if (currentPage == 1 || currentPage == 2) {
                deleteView.setTextColor(0xFFE60012);
                selectAllView.setVisibility(View.GONE);
            } else {
                deleteView.setTextColor(0x80000000);
                selectAllView.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 0 uses its own title view, and page 1 has a fixed cloud title. Any other index takes
     * its text from tabTitles, so page 2 shows the TF card or NAS label chosen in initPages.
     * titleImage is hidden in every case.
     */
    private void updateTitle(int index) {
        if (index == 0) {
            phoneTitleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            titleImage.setVisibility(View.GONE);
        } else if (index == 1) { // 云存储
            phoneTitleView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.cloud_storage));
            titleView.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        } else {
            phoneTitleView.setVisibility(View.GONE);
            titleView.setText(tabTitles.get(index));
            titleView.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }
    }

    public String getSelectTime() {
        return selectedDate;
    }

    public void setSelectTime(String s) {
        selectedDate = s;
    }

    /**
     * The dialog's delete button sends the action to the fragment for currentPage, passing
     * actionType and the bounds of selectedDate in seconds. The dialog is dismissed even when the
     * deletion throws.
     */
    public void initPopupWindow() {
        bottomDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (bottomDialog.getContentView() != null) {
            Button  pop_delete = (Button) bottomDialog.getContentView().findViewById(R.id.history_pop_delete);
            popTipsView =  (TextView) bottomDialog.getContentView().findViewById(R.id.pop_tips);
            if (pop_delete != null) {
                pop_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (currentPage == 0) {
                                phoneImageFragment.menu_done();
                            } else if (currentPage == 1) {
                                cloudFragment.delSelOrWhole(actionType, getDayStartSeconds(), getDayEndSeconds());
                            } else if (currentPage == 2) {
                                rsyncFragment.delSelOrWhole(actionType, getDayStartSeconds(), getDayEndSeconds());
                            }
                        } catch (Exception e) {
                            if(LogSwitch.isLogOn){e.printStackTrace();}
                        }
                        bottomDialog.dismiss();
                    }
                });
            }
            Button  pop_cancel = (Button) bottomDialog.getContentView().findViewById(R.id.history_pop_cancel);
            if (pop_cancel != null) {
                pop_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            bottomDialog.dismiss();
                        } catch (Exception e) {
                            if(LogSwitch.isLogOn){e.printStackTrace();}
                        }
                    }
                });
            }
        }
    }

    /**
     * @return 时间段一天的最后一秒
     */
    private long getDayEndSeconds() {
        // Parses selectedDate plus " 23:59:59" and turns milliseconds into whole seconds by
        // integer division, so 1,000,999 ms gives 1000. If parsing fails, ret stays 0 and the
        // method returns 0 after the error handler runs.
        long ret = 0;
        try {
            ret = dateFormat.parse(selectedDate + " 23:59:59").getTime();
        } catch (Exception e) {
            if(LogSwitch.isLogOn){e.printStackTrace();}
            ExceptionHandler.handleError(this, e);
        }
        return ret / 1000;
    }

    /**
     * @return 时间段一天的第一秒
     */
    private long getDayStartSeconds() {
        // Same as getDayEndSeconds but at " 00:00:00". A failed parse also gives 0.
        long ret = 0;
        try {
            ret = dateFormat.parse(selectedDate + " 00:00:00").getTime();
        } catch (Exception e) {
            if(LogSwitch.isLogOn){e.printStackTrace();}
            ExceptionHandler.handleError(this, e);
        }
        return ret / 1000;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A calendar result changes anything only when its date is non-null and differs from
        // selectedDate, ignoring case. The page is then refreshed for the new day and the date is
        // shown as the title.
        if (resultCode == RESULT_OK && requestCode == CALENDAR_REQUEST) {
            String date = data.getStringExtra("calendar");
            if ((date != null) && (!date.equalsIgnoreCase(getSelectTime()))) {
                setSelectTime(date);
                refreshPage(mainPager.getCurrentItem(), false);
                titleView.setText(date);
                supportInvalidateOptionsMenu();
            }
        } else if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST) {
            refreshPage(mainPager.getCurrentItem(), true);
        } else if (resultCode == RESULT_OK && requestCode == 1011) {
            // Tells the cloud page to refresh its camera data.
            cloudFragment.setReflashCamer(true);
        } else if (resultCode == RESULT_OK && requestCode == RsyncImageVideoFragment.DELETE_RSYNC_FILES) {
            // Results for rsync deletions are passed on to the rsync fragment.
            rsyncFragment.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            int index = mainPager.getCurrentItem();
            switch (index) {
            case 0:
                if (phoneImageFragment.isDeleting) {
                    phoneImageFragment.menu_cancle();
                    setEditMode(false);
                } else {
                    finish();
                }
                return false;
            case 1:
            case 2:

                mainPager.setCurrentItem(0);
                return true;
            default:
                return true;
            }
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        int index = mainPager.getCurrentItem();
        if (index == 1) {
            cloudFragment.isGoCloud = true;
            Intent intent = new Intent(Historicalimage.this, SettingActivity.class);

            try {
                intent.putExtra("camera", camera);
                intent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                intent.putExtra("scope", "cloudstore");
                startActivity(intent);
            } catch (Exception e) {
                if(LogSwitch.isLogOn){e.printStackTrace();}
                ExceptionHandler.handleError(this, e);
            }
            return true;
        }
        switch (item.getItemId()) {
        case R.id.history_menu_edit:
            if (index == 0) {
                if (phoneImageFragment.hasResourse()) {
                    phoneImageFragment.menu_edit();
                    setEditMode(true);
                }
            } else if (index == 2) {
                if (rsyncFragment.hasResourse()) {
                    rsyncFragment.menu_edit();
                    setEditMode(true);
                }
            }
            break;
        case R.id.history_menu_cancel:
            if (index == 0) {
                phoneImageFragment.menu_cancle();
                setEditMode(false);
            } else if (index == 2) {
                setEditMode(false);
            }
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int index = mainPager.getCurrentItem();
        boolean isDeleting = false;
        if (index == 0) {
            PhoneImageFragment phoneImageFragment = (PhoneImageFragment) fragments.get(index);
            isDeleting = phoneImageFragment.isDeleting;

        } else if (index == 1) {
            menu.findItem(R.id.history_menu_edit).setTitle(getResources().getString(R.string.setting));
            if (camera == null || camera.getCameraState().getStatus() == 0) {
                menu.findItem(R.id.history_menu_edit).setEnabled(false);
                menu.findItem(R.id.history_menu_cancel).setEnabled(false);
                menu.findItem(R.id.history_menu_edit).setVisible(false);
                menu.findItem(R.id.history_menu_cancel).setVisible(false);
            } else {
                menu.findItem(R.id.history_menu_edit).setVisible(true);
                menu.findItem(R.id.history_menu_cancel).setVisible(false);
            }
            return super.onPrepareOptionsMenu(menu);
        } else if (index == 2) {
            if (ShowTFType == 1) {
                menu.findItem(R.id.history_menu_edit).setEnabled(false);
                menu.findItem(R.id.history_menu_cancel).setEnabled(false);
                menu.findItem(R.id.history_menu_edit).setVisible(false);
                menu.findItem(R.id.history_menu_cancel).setVisible(false);
                return super.onPrepareOptionsMenu(menu);
            }
        }

        // setEditMode is called on both branches, so each menu rebuild brings the bottom bar in
        // line with the fragment's delete state. isDeleting stays false for any page other than 0.
        if (isDeleting) {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(true);
            setEditMode(true);
        } else {
            // Page 2 reaches this point only when ShowTFType is 0, because sync mode returned
            // earlier. So on page 2 this branch always hides the edit item.
            if (  (localFileFeature == 0 || ShowTFType == 0)&&2==index ) {
                menu.findItem(R.id.history_menu_edit).setVisible(false);
            }else{
                menu.findItem(R.id.history_menu_edit).setTitle(getResources().getString(R.string.edit));
                menu.findItem(R.id.history_menu_edit).setVisible(true);
            }


            menu.findItem(R.id.history_menu_cancel).setVisible(false);
            setEditMode(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
