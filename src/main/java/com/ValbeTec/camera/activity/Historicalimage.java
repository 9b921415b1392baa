/*
 * Shows a camera's stored images and video in a three-tab pager: phone, cloud, and a third tab
 * that is either a TF-card fragment or a sync fragment. The camera comes from a sticky
 * CurrentCameraMessage on the EventBus, and ShowTFType records which third tab to build, so
 * initCameraType must run before setupViewPager. Selecting a tab reloads that page, switches the
 * title views and rebuilds the options menu. The phone tab has an edit mode where a bottom bar
 * with select-all and delete replaces the tab strip, and delete asks for confirmation in a bottom
 * dialog. A calendar screen returns a date that updates selectTime and the title.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValbeTec.camera.fragment.CloudFragment;
import com.ValbeTec.camera.fragment.PhoneImageFragment;
import com.ValbeTec.camera.fragment.RsyncImageVideoFragment;
import com.ValbeTec.camera.fragment.TfCardFragment;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.eventbus.CurrentCameraMessage;
import com.peltelin.LogSwitch;
import com.lib.com.astuetz.IndexViewPager;
import com.lib.com.astuetz.PagerSlidingIconTabStrip;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.adapter.MyIconFragmentPagerAdapter;
import com.welvitor.homecare.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class Historicalimage extends HomecareActivity {

    public IndexViewPager viewPager;

    /**
     * Chooses the third tab: 0 builds TfCardFragment, any other value builds
     * RsyncImageVideoFragment. initCameraType overwrites the default 1 from the camera's sync
     * support.
     */
    public int ShowTFType = 1;

    public PagerSlidingIconTabStrip tabStrip;
    public CloudFragment cloudFragment;
    public TfCardFragment tfCardFragment;
    public RsyncImageVideoFragment rsyncFragment;

    public PhoneImageFragment phoneImageFragment;
    /**
     * Pages in index order: 0 phone, 1 cloud, 2 TF card or sync. reloadPage and
     * onPrepareOptionsMenu cast entries by these indexes, so the order must not change.
     */
    public ArrayList<Fragment> fragments;

    public Toolbar toolbar;
    public ActionBar actionBar;
    /**
     * Request codes that onActivityResult matches to pick its reaction.
     */
    public static final int CALENDAR_REQUEST = 0;
    public static final  int IMAGE_REQUEST = 1;

    /**
     * The date shown in the title, set as year-month-day with zero padding in onCreate and
     * replaced by the calendar result.
     */
    public String selectTime;
    public AlignBottomDialog popupDialog;
    public TextView titleView;
    public TextView phoneTitleView;
    public TextView deleteView;
    public TextView selectAllView;
    public LinearLayout bottomLayout;
    public ImageView titleImage;
    public LinearLayout titleLayout;
    public Camera camera;

    

    public Historicalimage() {
        super(R.string.null_tilte,Historicalimage.class,5);
    }

    /**
     * Reads the sticky CurrentCameraMessage, so one must already be posted before this activity
     * starts. Cameras that support sync get ShowTFType 1 and the sync tab; others get 0 and the
     * TF-card tab.
     */
    private void initCameraType() {

        CurrentCameraMessage msg = EventBus.getDefault().getStickyEvent(CurrentCameraMessage.class);

        camera = msg.camera;

        if (Utils.isSupportSync(camera)) {
            ShowTFType = 1;
        } else {
            ShowTFType = 0;
        }


    }
    /**
     * Builds the fragments plus three lists kept index-aligned with them: tab labels, selected
     * icons and unselected icons. With the sync fragment, the third label and icon still depend on
     * the storage setting. Type "0" shows the TF-card label and icon, and any other type shows the
     * NAS ones, but the fragment is the sync fragment either way.
     */
    private void setupViewPager() {
        viewPager = (IndexViewPager)findViewById(R.id.mainpager);

        fragments = new ArrayList<Fragment>();
        phoneImageFragment = PhoneImageFragment.newInstance();
        cloudFragment = CloudFragment.newInstance();
        fragments.add(phoneImageFragment);
        fragments.add(cloudFragment);
        if (ShowTFType == 0) {
            tfCardFragment = TfCardFragment.newInstance();
            fragments.add(tfCardFragment);
        } else {
            rsyncFragment = RsyncImageVideoFragment.newInstance();
            fragments.add(rsyncFragment);
        }

        ArrayList<String> tips = new ArrayList<String>(3);


        ArrayList<Integer> selicon = new ArrayList<Integer>(3);

        ArrayList<Integer> noselicon = new ArrayList<Integer>(3);

        tips.add(getString(R.string.history_phone));
        tips.add(getString(R.string.history_cloud));

        selicon.add(R.drawable.folder_click);
        selicon.add(R.drawable.cloud_play_click);
        if (ShowTFType == 0) {
            selicon.add(R.drawable.card_click);
            noselicon.add(R.drawable.folder);
            noselicon.add(R.drawable.cloud_play);
            noselicon.add(R.drawable.card);
            tips.add(getString(R.string.history_tfcard));
        } else {
            if ("0".equals(camera.getStorageSetting().getType())) {
                selicon.add(R.drawable.card_click);
                noselicon.add(R.drawable.folder);
                noselicon.add(R.drawable.cloud_play);
                noselicon.add(R.drawable.card);
                tips.add(getString(R.string.history_tfcard));
            } else {
                selicon.add(R.drawable.nas_click);
                noselicon.add(R.drawable.folder);
                noselicon.add(R.drawable.cloud_play);
                noselicon.add(R.drawable.nas);
                tips.add(getString(R.string.history_nas));
            }
        }





        // With three pages, a limit of 3 keeps every page in memory. The fragment fields then stay
        // attached while the user moves between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyIconFragmentPagerAdapter(getSupportFragmentManager(), fragments, tips, selicon, noselicon));
        viewPager.setOnPageChangeListener(pageChangeListener);
        tabStrip = (PagerSlidingIconTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        // The same listener goes on both the pager and the strip, so a tab change reaches
        // reloadPage however it was made.
        tabStrip.setOnPageChangeListener(pageChangeListener);



    }

    /**
     * Refreshes the page at the given index. The phone page and the sync page also leave edit
     * mode. hasNewData is true only after an IMAGE_REQUEST result and false for tab changes and
     * date changes. Index 2 uses the typed fields rather than the list, matching the branch taken
     * in setupViewPager.
     */
    private void reloadPage(int poisition, boolean hasNewData) {
        switch (poisition) {
            case 0:
                ((PhoneImageFragment)(fragments.get(0))).reflash(hasNewData);
                setEditMode(false);
                break;
            case 1:
                ((CloudFragment)(fragments.get(1))).initCloudBuyTip();
                break;
            case 2:
                if (ShowTFType == 0) {
                    tfCardFragment.searchSelectDay();
                } else {
                    rsyncFragment.reflash(hasNewData);



                    setEditMode(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * In edit mode the bottom bar takes the tab strip's place, so tabs cannot be switched until
     * edit mode ends.
     */
    private void setEditMode(Boolean edit) {
        if (edit) {
            bottomLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.GONE);

        } else {
            bottomLayout.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);

        }

    }
    /**
     * On each selected page, this reloads it, sets the matching title views and asks for
     * onPrepareOptionsMenu to run again so the menu fits the new page.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            reloadPage(position, false);
            updateTitleVisibility(position);
            supportInvalidateOptionsMenu();
        }
    };

    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    /**
     * Page 0 shows its own title view. Every other page shows the date title and its image.
     */
    private void updateTitleVisibility(int selectedPage) {
        if (selectedPage == 0) {
            phoneTitleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            titleImage.setVisibility(View.GONE);
        } else {
            phoneTitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the delete confirmation dialog. Delete tells the phone fragment to finish the
     * deletion and leaves edit mode. The dismiss sits outside the try, so the dialog closes even
     * if that call throws. Cancel only closes the dialog.
     */
    public void initPopupWindow(){

        popupDialog = new AlignBottomDialog(this , R.layout.history_delete_dlg);

        if(null != popupDialog.getContentView()){
            Button delete = (Button) popupDialog.getContentView().findViewById(R.id.history_pop_delete);
            if(null != delete){
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            phoneImageFragment.menu_done();
                            setEditMode(false);

                        }catch (Exception e) {
                            if(LogSwitch.isLogOn)e.printStackTrace();
                        }
                        popupDialog.dismiss();
                    }
                });
            }
            Button cancel = (Button) popupDialog.getContentView().findViewById(R.id.history_pop_cancel);
            if(null != cancel)
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            popupDialog.dismiss();
                        }catch (Exception e) {
                            if(LogSwitch.isLogOn)e.printStackTrace();
                        }
                    }
                });
        }
    }
    /**
     * A calendar result reloads the current page only when the returned date differs from
     * selectTime, ignoring case. The title text and the menu are then updated too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == CALENDAR_REQUEST) {
            String time = data.getStringExtra("calendar");
            if (time != null && !time.equalsIgnoreCase(this.getSelectTime())) {
                this.setSelectTime(time);
                this.reloadPage(viewPager.getCurrentItem(), false);
                titleView.setText(time);
                supportInvalidateOptionsMenu();
            }
        } else if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST) {
            // An IMAGE_REQUEST result reloads the current page with hasNewData set to true.
            this.reloadPage(viewPager.getCurrentItem(), true);
        } else if (resultCode == RESULT_OK && requestCode == 1011) {
            // A result for request code 1011 only sets the cloud fragment's refresh flag. No
            // reload happens here.
            cloudFragment.setReflashCamer(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historicalimage);
        // The camera and ShowTFType must be set before setupViewPager builds the tabs from them.
        initCameraType();
        Time timet = new Time();
        timet.setToNow();
        // Time.month counts from 0, hence the +1. Month 0 and day 5 become "-01-" and "05".
        setSelectTime(String.format("%04d-",timet.year) + String.format("%02d-",(timet.month + 1)) + String.format("%02d",timet.monthDay));
        setupViewPager();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        phoneTitleView = (TextView) findViewById(R.id.myPhoneTitle);
        bottomLayout = (LinearLayout) findViewById(R.id.ly_bottom);
        titleImage = (ImageView) findViewById(R.id.mytitleImg);
        titleLayout = (LinearLayout) findViewById(R.id.ly_title);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        deleteView = (TextView) findViewById(R.id.tv_delete);

        setSupportActionBar(toolbar);

        titleView.setText(this.getSelectTime());

        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    phoneImageFragment.menu_select_all();

                }catch (Exception e) {
                    if(LogSwitch.isLogOn)e.printStackTrace();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    popupDialog.show();
                }catch (Exception e) {
                    if(LogSwitch.isLogOn)e.printStackTrace();
                }
                }
            });

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeText(R.string.experiencing_center_nosupport);
            }
        });

        // The caller can open a given tab through the "index" extra, which defaults to 0. For a
        // start index other than 0, the page listener runs reloadPage and updateTitleVisibility.
        // Both need the views found above, which is why this comes after them.
        int start = getIntent().getIntExtra("index",0);
        viewPager.setCurrentItem(start);
        updateTitleVisibility(start);

        initPopupWindow();
    }

    /**
     * This sets the first visibility. onPrepareOptionsMenu runs after it and decides the final
     * state for each page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_video, menu);
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
            menu.findItem(R.id.history_menu_edit).setVisible(true);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        } else {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        }
        return true;
    }

    /**
     * On the phone tab, Back first leaves delete mode and only finishes the activity when no
     * deletion is in progress. On the other tabs, Back goes to the phone tab and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            switch (viewPager.getCurrentItem()) {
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
                    viewPager.setCurrentItem(0);
                    return true;
                default:
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Edit mode starts only on the phone tab and only when the phone fragment reports content.
     * Cancel only applies on the phone tab. Both then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        int id = item.getItemId();
        int selectPage = viewPager.getCurrentItem();
        switch(id) {
            case R.id.history_menu_edit:
                if (selectPage == 0 && phoneImageFragment.hasResourse()) {
                    phoneImageFragment.menu_edit();
                    setEditMode(true);

                }
                break;
            case R.id.history_menu_cancel:
                if (selectPage == 0) {
                    phoneImageFragment.menu_cancle();
                    setEditMode(false);

                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages 1 and 2 hide both items. Page 0 shows cancel while the phone fragment is deleting and
     * shows edit otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int position = viewPager.getCurrentItem();
        if (position == 1 || position == 2) {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        }
        else {
            boolean isEdit = false;
            if (position == 0)
                isEdit = ((PhoneImageFragment)(fragments.get(position))).isDeleting;
            if (isEdit) {
                menu.findItem(R.id.history_menu_edit).setVisible(false);
                menu.findItem(R.id.history_menu_cancel).setVisible(true);
            } else {
                menu.findItem(R.id.history_menu_edit).setVisible(true);
                menu.findItem(R.id.history_menu_cancel).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
