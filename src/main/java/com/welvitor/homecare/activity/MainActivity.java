/*
 * Hosts five bottom-bar pages (device, discovery, shopping, message, mine) in a pager that cannot
 * be swiped, and keeps the toolbar, title, tab selection and status bar in step with the page
 * shown. Tab taps arrive through the click methods that take a View: each reports an event and
 * moves the pager. The pager's listener then calls selectTab, which runs the matching no-argument
 * method to refresh the chrome, and onResume repeats this for the current page. The device-list
 * expand flag is static, persisted through MyPreferenceManager and announced with
 * RefreshDeviceList over EventBus. EventBus also delivers signout and exit events between
 * onCreate's register and onDestroy's unregister, and red dots come from shared preferences, login
 * state and the message summary handled in onSuccess.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.UpgradeDialogOperator;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.fragment.DiscoveryFragment;
import com.welvitor.homecare.fragment.MessageFragment;
import com.welvitor.homecare.fragment.MineFragmentNew;
import com.welvitor.homecare.fragment.ShoppingFragment;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.utils.EventReporter.AppEventReporter;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.EventReporter.SidebarEventReporter;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.PushSetting;
import com.welvitor.homecare.utils.ShortCutsUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.eventbus.SignoutMessage;
import com.welvitor.homecare.view.CustomViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.base.eventbus.ExitAppEvent;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;

/**
 *
 * 首页activity
 */
public class MainActivity extends HomecareActivity implements ResponseListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static, so every instance and getExpand share one value; onCreate and onNewIntent reload it
     * from preferences, and the expand button toggles and saves it.
     */
    public static boolean expanded = false;// 设备列表是否展开

    public TextView titleText;
    public  ImageView imageExpand;
    public TextView deviceTab, discoveryTab, shoppingTab, messageTab, mineTab;

    public ImageView discoveryNew;

    public ImageView messageNew, messageImg;//消息中心是否有新消息显示
    public LinearLayout bottomBar;
    public ImageView mineNew;

    public MainActivity() {
        super(R.string.null_tilte, MainActivity.class, 5);
    }

    /**
     * The tab constants are also the indexes into fragments and the pager, so each one must match
     * the order in which onCreate adds the pages.
     */
    public static final int TAB_DEVICE = 0;
    public static final int TAB_DISCOVERY = 1;
    public static final int SHOPPING = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_MINE = 4;

    public CustomViewPager viewPager;
    public DeviceFragment deviceFragment;
    public ShoppingFragment shoppingFragment;
    public MessageFragment messageFragment;
    public MineFragmentNew mineFragment;

    /**
     * Filled once in onCreate and never changed afterwards, so the adapter always reports five
     * pages.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<Fragment>(5);
    public DialogManager dialogManager;




    /**
     * Serves pages straight from the fragments list, so pager position N is the fragment stored at
     * index N.
     */
    public final FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    };

    // region --生命周期

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(null);
        // The presenter is initialised before the page fragments are built, and the application
        // keeps a reference to this activity until onDestroy clears it.
        AppApplication.devHostPresenter.init();
        AppApplication.getInstance().mainActivity = this;

        EventBus.getDefault().register(this);
        imageExpand = (ImageView) getView(R.id.imageExpand);
        titleText = (TextView) findViewById(R.id.myTitle);
        deviceTab = (TextView) findViewById(R.id.device);
        discoveryNew = (ImageView) findViewById(R.id.discovery_new);
        discoveryTab = (TextView) findViewById(R.id.discovery);
        shoppingTab = (TextView) findViewById(R.id.shopping);
        messageTab = (TextView) findViewById(R.id.message);
        messageImg = (ImageView)findViewById(R.id.message_img);
        messageNew = (ImageView) findViewById(R.id.message_new);
        mineTab = (TextView) findViewById(R.id.mine);
        bottomBar = (LinearLayout) getView(R.id.ly_bottom_bar);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mineNew = (ImageView) findViewById(R.id.mine_new);


        deviceFragment = DeviceFragment.newInstance();
        // add(index, element) needs the index to be at most the current size, so these calls must
        // stay in ascending tab order; reordering them would throw IndexOutOfBoundsException.
        fragments.add(TAB_DEVICE, deviceFragment);
        fragments.add(TAB_DISCOVERY, DiscoveryFragment.newInstance());
        shoppingFragment = ShoppingFragment.newInstance();
        fragments.add(SHOPPING, shoppingFragment);
        messageFragment = MessageFragment.newInstance();
        fragments.add(TAB_MESSAGE, messageFragment);//消息中心显示
        mineFragment = MineFragmentNew.newInstance();
        fragments.add(TAB_MINE, mineFragment);//个人信息界面
        // The mine dot shows if security-login show type is 1 while a user name is set, or if
        // PrivacyManager asks for its dot. With show type 1 but an empty user name, it still shows
        // whenever the privacy dot is wanted.
        if ((MyPreferenceManager.getInstance().getSecurityLoginShowType() == 1 && !TextUtils
                .isEmpty(AppApplication.UserName)) || (PrivacyManager.getInstance().showPrivacyDot())) {
            mineNew.setVisibility(View.VISIBLE);
        } else {
            mineNew.setVisibility(View.GONE);
        }
        //不让viewpager滑动
        viewPager.setPagingEnabled(false);
        // A limit of 4 on each side of the current page, with five pages in all, keeps every
        // fragment alive whatever tab is showing.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        imageExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, saves it and posts RefreshDeviceList so that subscribers can
                // redraw the device list in the new state.
                expanded = !expanded;
                imageExpand.setSelected(expanded);
                MyPreferenceManager.getInstance().setDevListExpand(expanded);
                EventBus.getDefault().post(new RefreshDeviceList());
            }
        });

        // 恢复折叠展开状态
        restoreExpandState();
        // 发现未读小红点
        updateDiscoveryDot();

        // 初始化整个APP中的弹窗
        initDialog();

        // Passes every download record held by DownloadManager to OkDownload.restore.
        OkDownload.restore(DownloadManager.getInstance().getAll());

        // 初始化微信 sdk
        AppApplication.getInstance().initWeiXin();
    }

    /**
     * Creates the manager that queues the app's dialogs and enqueues an upgrade dialog for this
     * activity first.
     */
    public void initDialog() {
        dialogManager = new DialogManager();
        dialogManager.add(new UpgradeDialogOperator(this,1));
    }

    /**
     * A null operator is ignored, and so is any operator added before initDialog has run in
     * onCreate.
     */
    public void addDialog(Operator operator) {
        if (operator == null) {
            return;
        }
        if (dialogManager != null) {
            dialogManager.add(operator);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the current page's toolbar, title and tab state, since login state or device
        // data may have changed while the activity was hidden.
        int position = viewPager.getCurrentItem();
        selectTab(position);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Asks the shopping page to reset its data after a sign-out; it is called from the
     * SignoutMessage handler.
     */
    public void loginOutClear() {
        if (shoppingFragment != null) {
            shoppingFragment.restoreDate();
        }
    }

    public void invisibleNewmessageIcon() {
        messageNew.setVisibility(View.GONE);
    }

    public void visibleNewmessageIcon() {
        messageNew.setVisibility(View.VISIBLE);
    }

    // endregion

    // region -- Bottombar点击事件

    /**
     * 显示或隐藏底部bar
     *
     * @param isVisible
     */
    public void showBottomBar(Boolean isVisible) {
        if (isVisible) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    //拦截返回键点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (getPage() == SHOPPING) {
                    if (shoppingFragment.canGoBack()) {
                        shoppingFragment.goBack();// 网页回退
                        return true;
                    }
                }
                boolean isExit = System.currentTimeMillis() - lastBackPressTime > 2000;
                if (isExit) {
                    Toast.makeText(MainActivity.this, getString(R.string.more_click_to_exit), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    AppApplication.getInstance().exitApp();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 消息页面优先处理按下事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (viewPager.getCurrentItem() == TAB_MESSAGE && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (messageFragment.dispatchTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }


    public int getPage() {
        return viewPager.getCurrentItem();
    }


    /**
     * Starts at 0, so the first back press always counts as a first press.
     */
    public long lastBackPressTime;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialogManager != null) {
            dialogManager.destroy();
        }

        AppApplication.getInstance().mainActivity = null;
    }

    /**
     * Out type 1 switches to the mine page; any other type switches to the device page. Both paths
     * clear the message dot and reset shopping data.
     */
    public void onEvent(SignoutMessage message) {
        invisibleNewmessageIcon();
        if (1 == message.getOutType()) {
            mineClick(null);
        } else {
            deviceClick(null);
        }
        loginOutClear();
    }

    /** Posted when a forced update's dialog is closed: the app ends as its other exits do. */
    public void onEvent(ExitAppEvent event) {
        AppApplication.getInstance().exitApp();
    }

    /**
     * When shown, the toolbar gets the given navigation icon and the title is blanked; when
     * hidden, the icon is cleared as well.
     */
    public void controlToolBar(boolean isNeedDisplay, Drawable drawable) {
        if (isNeedDisplay) {
            titleText.setText("");
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(drawable);
        } else {
            toolbar.setVisibility(View.GONE);
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Called by the page-change listener and by onResume. The discovery page is refreshed only if
     * the fragment at that index really is a DiscoveryFragment; a position outside 0 to 4 does
     * nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case TAB_DEVICE://设备界面显示
                deviceClick();
                break;
            case TAB_DISCOVERY://发现界面显示
                if (fragments.get(position) instanceof DiscoveryFragment) {
                    ((DiscoveryFragment) fragments.get(position)).refreshData();
                }
                discoveryClick();
                break;
            case SHOPPING://购物界面显示
                shoppingClick();
                break;
            case TAB_MESSAGE://消息中心显示
                messageClick();
                break;
            case TAB_MINE://个人中心界面显示
                mineClick();
                break;
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public Toolbar toolbar;

    /**
     * On the mine page the status bar is made transparent. With no user name the status bar gets
     * the light style and the fragment's root view fits system windows; when logged in it does not
     * get the light style and the user layout fits instead. On other pages the toolbar fits system
     * windows.
     */
    public void changeMineStatus(boolean b) {
        if (b) {
            if (Utils.isCanModifyStatusbarTextcolor()) {
                mTintManager.setStatusBarAlpha(0);
                mTintManager.setStatusBarTintColor(R.color.transparent);
            }
            setStatusBar(R.color.transparent);
            if (TextUtils.isEmpty(AppApplication.UserName)) {
                StatusBarCompat.setLightStatusBar(getWindow(), true);
                mineFragment.view.setFitsSystemWindows(true);
            } else {
                StatusBarCompat.setLightStatusBar(getWindow(), false);
                mineFragment.userLayout.setFitsSystemWindows(true);
            }
        } else {
            toolbar.setFitsSystemWindows(true);
            StatusBarCompat.setLightStatusBar(getWindow(), true);
        }
        // ORs two layout flags into the decor view's existing system UI visibility, so flags
        // already set stay set.
        int ui = getWindow().getDecorView().getSystemUiVisibility();
        ui |= 0x00000400 | 0x00000100;
        getWindow().getDecorView().setSystemUiVisibility(ui);
    }

    public static boolean getExpand() {
        return expanded;
    }

    /**
     * The expand button shows only if the caller asks for it, a user is logged in, the pager is on
     * the device page and the host list is not empty. The list must also hold a CameraHost, or a
     * ShareCameraHost whose share status is "1". For example, a list holding only shared cameras
     * with status "0" hides it.
     */
    public void setImageExpand(boolean visibility) {
        if (imageExpand != null) {
            if (visibility && !TextUtils.isEmpty(AppApplication.UserName) && viewPager.getCurrentItem() == 0 && AppApplication.devHostPresenter.getDevHosts() != null && !AppApplication.devHostPresenter.getDevHosts().isEmpty()) {
                boolean needDisplayImageExpand = false;
                // Stops at the first qualifying host, since one match is enough to show the
                // button.
                for (DevHost devHost : AppApplication.devHostPresenter.getDevHosts()) {
                    if (devHost instanceof ShareCameraHost) {
                        if ("1".equals(((ShareCameraHost) devHost).getShareStatus())) {
                            needDisplayImageExpand = true;
                            break;
                        }
                    } else if (devHost instanceof CameraHost) {
                        needDisplayImageExpand = true;
                        break;
                    }
                }
                if (needDisplayImageExpand) {
                    imageExpand.setVisibility(View.VISIBLE);
                } else {
                    imageExpand.setVisibility(View.GONE);
                }
            } else {
                imageExpand.setVisibility(View.GONE);
            }
        }
    }

    // region privet func

    public void mineClick() {
        toolbar.setNavigationIcon(null);
        toolbar.setVisibility(View.GONE);
        updateTabStates(false, false, false, false, true);
    }

    /**
     * This one does call setCurrentItem, but on the page already shown, so the pager stays where
     * it is.
     */
    public void shoppingClick() {
        toolbar.setVisibility(View.GONE);
        toolbar.setNavigationIcon(null);
        updateTabStates(false, false, true, false, false);
        viewPager.setCurrentItem(SHOPPING, false);
    }

    public void deviceClick() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_device_title);
        updateTabStates(true, false, false, false, false);
    }

    public void discoveryClick() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_discovery);
        updateTabStates(false, true, false, false, false);
        discoveryNew.setVisibility(View.GONE);
        // Writing unRead=false marks discovery content as seen, so updateDiscoveryDot hides the
        // dot on the next onCreate. commit writes synchronously on the calling thread.
        SharedPreferences preferences = getSharedPreferences("AdvIsRead", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("unRead", false);
        editor.commit();
    }

    public void messageClick() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_message);
        updateTabStates(false, false, false, true, false);

    }

    private void updateDiscoveryDot() {
        SharedPreferences preferences = getSharedPreferences("AdvIsRead", Context.MODE_PRIVATE);
        // A missing key reads as false, so the dot stays hidden until something stores
        // unRead=true.
        boolean unRead = preferences.getBoolean("unRead", false);
        if (unRead) {
            discoveryNew.setVisibility(View.VISIBLE);
        } else {
            discoveryNew.setVisibility(View.GONE);
        }
    }

    /**
     * Any failure reading the preference is swallowed, and its stack trace is printed only when
     * logging is on; expanded then keeps its previous value. Must run after imageExpand is looked
     * up.
     */
    private void restoreExpandState() {
        try {
            expanded = MyPreferenceManager.getInstance().getDevListExpand();
            imageExpand.setSelected(expanded);
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }

    /**
     * Exactly one flag is meant to be true, and it picks the selected tab. setImageExpand checks
     * the pager's current item, so a click method calling this before setCurrentItem leaves the
     * expand button hidden. The listener's selectTab then runs it again once the device page is
     * current.
     */
    private void updateTabStates(boolean isDevice, boolean isDiscovery, boolean isShopping, boolean isMessage, boolean isMine) {
        setImageExpand(isDevice);
        changeMineStatus(isMine);
        deviceTab.setSelected(isDevice);
        discoveryTab.setSelected(isDiscovery);
        shoppingTab.setSelected(isShopping);
        messageTab.setSelected(isMessage);
        messageImg.setSelected(isMessage);
        mineTab.setSelected(isMine);
    }



    /**
     * 设备界面
     *
     * @param v
     */
    public void deviceClick(View v) {
        AppEventReporter.setEVENT_MainDevices();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_device_title);
        updateTabStates(true, false, false, false, false);
        viewPager.setCurrentItem(TAB_DEVICE, false);
    }

    /**
     * 发现界面
     *
     * @param v
     */
    public void discoveryClick(View v) {
        AppEventReporter.setEVENT_MainFind();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_discovery);
        updateTabStates(false, true, false, false, false);
        viewPager.setCurrentItem(TAB_DISCOVERY, false);
    }

    /**
     * 消息中心
     *
     * @param v
     */
    public void messageClick(View v) {
        AppEventReporter.setEVENT_MainMessage();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        titleText.setText(R.string.zhc_message);
        updateTabStates(false, false, false, true, false);
        viewPager.setCurrentItem(TAB_MESSAGE, false);
    }


    /**
     * 商城
     *
     * @param v
     */
    public void shoppingClick(View v) {
        toolbar.setVisibility(View.GONE);
        toolbar.setNavigationIcon(null);
        updateTabStates(false, false, true, false, false);

        viewPager.setCurrentItem(SHOPPING, false);
    }

    /**
     * 个人中心
     *
     * @param v
     */
    public void mineClick(View v) {
        AppEventReporter.setEVENT_MainMyself();
        toolbar.setNavigationIcon(null);
        toolbar.setVisibility(View.GONE);
        updateTabStates(false, false, false, false, true);
        viewPager.setCurrentItem(TAB_MINE, false);
    }
    // endregion

    public void hideMineNewDot() {
        mineNew.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);

        PushSetting.getInstance(TAG).setPush(null);
        // A pending shortcut is opened only when a user is also logged in; otherwise nothing is
        // started here.
        if (!TextUtils.isEmpty(ShortCutsUtil.shortCuts) && !TextUtils.isEmpty(AppApplication.UserName)) {
            ShortCutsUtil.startLoginShortCutsActivity(this);
        }
        // 恢复折叠展开状态
        restoreExpandState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is always consumed, but it steps back in web history only on the
        // shopping page.
        if (item.getItemId() == android.R.id.home) {
            if (getPage() == SHOPPING) {
                shoppingFragment.goBack();// 网页回退
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // endregion

    @Override
    public void onSuccess(String method, Object obj) {
        if ("/api/v3/emc/list-emc-summary".equals(method)) {
            messageNew.setVisibility(View.GONE);
            try {
                for (EventMessage message : ((EventListMessages) obj).getMessages()) {
                    if ((message.getCate() == EMCate.NOTICE) || (message.getCate() == EMCate.ADVERT)) {
                        if (message.getAtime() == 0) {
                            messageNew.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onError(String method, int errorType) {

    }

    /**
     * Opens FAQActivity with an address read from requestUrl under a fixed key.
     */
    public void navigation(View view) {
        SidebarEventReporter.setEVENT_NoviceTutorial();
        Intent i = new Intent(this, FAQActivity.class);
        i.putExtra("url", AppApplication.requestUrl.optString("MzA4MjE4OTkwMQ==&hid=3"));
        startActivity(i);
    }

    /**
     * Same pattern as navigation, with a different key for the address.
     */
    public void hotActivity(View view) {
        SidebarEventReporter.setEVENT_HotEvents();
        Intent intent = new Intent(this, FAQActivity.class);
        intent.putExtra("url", AppApplication.requestUrl.optString("sale.jd.com/m"));
        startActivity(intent);
    }

    /**
     * Marks the page as needing a logged-in user before its address is loaded.
     */
    public void videoSquare(View view) {
        Intent i = new Intent(MainActivity.this, PrizeDrawActivity.class);
        // 需要登录态
        i.putExtra("needLogin",true);
        i.putExtra("url", AppApplication.requestUrl.optString("app-act-a.ztehome.com.cn/lottery"));
        startActivity(i);
    }

    /**
     * Without a logged-in user, the insurance address with the bare uuid prefix is handed to the
     * login flow in a bundle. With a user, the uid is appended to that prefix and the page opens
     * directly in FAQActivity.
     */
    public  void insurance(View view) {
        if(TextUtils.isEmpty(AppApplication.UserName)){
            Bundle bundle = new Bundle();
            bundle.putString("insuranceurl",AppApplication.getServerInfo().getInsuranceurl() +"?uuid=ZTE_INTELIGENT-");
            LoginController.autoController(this,bundle,false);
        }else {
            MyEventReporter.setEVENT_MyInsurancePlan();
            Intent intent = new Intent(this, FAQActivity.class);
            intent.putExtra("url", AppApplication.getServerInfo().getInsuranceurl() +"?uuid=ZTE_INTELIGENT-"+ AppApplication.signinfo.getUser().getUid());
            startActivity(intent);
        }
    }

    //体验中心
    public void valbeTec(View view){
        // Opens a custom-scheme address through the shared Utils.startActivity helper rather than
        // calling startActivity directly.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("ztehomecare://local.valbetec"));
        lib.zte.homecare.utils.Utils.startActivity(this, i);
    }

    /**
     * Same pattern as navigation, reading a third key from requestUrl.
     */
    public void ausleseMessage(View view){
        Intent intent = new Intent(this, FAQActivity.class);
        intent.putExtra("url", AppApplication.requestUrl.optString("MzA4MjE4OTkwMQ==&hid=4"));
        startActivity(intent);
    }


}
