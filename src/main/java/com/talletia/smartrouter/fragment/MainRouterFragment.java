/*
 * Drives a router's home screen. It binds the current router device, polls its WAN connection
 * state and traffic, and shows speeds and an online or offline state, with a one-page grid of
 * feature shortcuts plus firmware upgrade and report-card entries. WAN data flows from
 * requestWanState or wanPollRunnable through wanManager.getWanState to MyCallBack.handleMessage,
 * which updates the views through updateSpeedText and updateOnlineState and then schedules the
 * next poll, so the loop keeps itself going while the fragment is not paused. When the device is
 * unreachable, retryRunnable retries once a second on retryHandler before giving up, while
 * keep-alive and WAN polling share keepAliveHandler and are cancelled together. A pull-to-refresh
 * reloads the router record from the server and then restarts the sequence, and swapping callBack
 * drops late results meant for the previous one.
 */
package com.talletia.smartrouter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.Adapter.AppAdapter;
import com.talletia.smartrouter.Adapter.ScrollLayout;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.FunctionRemoteManagementActivity;
import com.talletia.smartrouter.GuestWifiiActivity;
import com.talletia.smartrouter.RouterExtentActivity;
import com.talletia.smartrouter.RouterFWUpgradeActivity;
import com.talletia.smartrouter.RouterOptimizteActivity;
import com.talletia.smartrouter.RouterSecurityActivity;
import com.talletia.smartrouter.RouterSettingsActivity;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.dialog.RouterUpgradeDialog;
import com.talletia.smartrouter.util.ZLinkOnClickListener;
import com.talletia.smartrouter.util.ZMenuItem;
import com.talletia.smartrouter.view.DynamicWave;
import com.talletia.smartrouter.widget.WaterRippleView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.guideview.GuideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.MainActivityManger;
import lib.zte.router.business.RouterManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.ZBindDevInfo;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;

import org.json.JSONObject;

/**
 * 路由器主界面
 */
public class MainRouterFragment extends BaseFragment implements ResponseListener {

    public static final String TAG = "MainActivity";

    public final LinearLayout placeholderLayout = null;
    /**
     * Holds the most recent fragment made by newInstance; fragments built with the constructor
     * directly do not update it.
     */
    public static BaseFragment instance = null;

    //刷新显示
    public final int interval = 2000;

    /**
     * Attempt counter for the unreachable-device sequence; retryRunnable increments it and gives
     * up once it passes 7, and resetViews sets it back to 0.
     */
    public int retryCount;
    /**
     * True once a WAN request has gone out to a reachable device or the retries ran out; onResume
     * uses it to choose between resuming the poll loop and restarting the retry sequence, and
     * pull-to-refresh acts only while it is true.
     */
    public boolean pollingActive;
    /**
     * Turns raw byte counters into speeds between samples when the router reports no ready-made
     * rate strings.
     */
    public final WanClass wanStats = new WanClass();
    public MainActivityManger wanManager;
    /**
     * Current receiver for WAN results; resetCallBack replaces it and flags the old instance
     * destroyed so its late results are ignored.
     */
    public MyCallBack callBack;
    public HomecareActivity mainActivity;

    /**
     * A float so that the page-count division in initMenuAndViews is not truncated to an integer
     * before rounding up.
     */
    public static final float ITEMS_PER_PAGE = 6;
    public ArrayList<ZMenuItem> m_Menu;
    public int pageCount;
    public GridView menuGrids[];
    public ScrollLayout mScrollLayout;

    public TextView uploadRate;
    public TextView downloadRate;
    public TextView downloadRateUnit;

    public ImageView reportCardImg;
    public String reportCardUrl;
    public MyRelativeLayout mainLayout;

    public List<ImageView> pageCurlImages = new ArrayList<>();


    public final List<AppAdapter> appAdapters = new ArrayList<>();

    /**
     * Starts true and is cleared in onCreateView and onResume; while true, onRefreshFailed does
     * not restart polling and handleMessage does not schedule the next poll.
     */
    public Boolean paused = true;
    /**
     * Runs the keep-alive ping, the WAN poll and the delayed pull-mode setup; cancelWanPoll clears
     * every callback on it, so cancelling the poll also stops keep-alive until it is posted again.
     */
    public final Handler keepAliveHandler = new Handler();
    /**
     * Holds only retryRunnable, so removing all its callbacks stops the retry sequence without
     * touching keep-alive or polling.
     */
    public final Handler retryHandler = new Handler();
    /**
     * Time of the last accepted menu tap, for the one-second debounce in clickEvents.
     */
    public long lastClickTime = 0;

    public TextView connectNetworkFail;
    public PullToRefreshScrollView refreshView;
    public WaterRippleView waterRippleView;

    /**
     * Online state last applied by updateOnlineState; a change from false to true triggers the
     * firmware version check, and onPause clears it so the check runs again after resuming.
     */
    public boolean routerOnline;
    /**
     * Created lazily for the current device on the first online result, and cleared by onPause and
     * initState.
     */
    public RouterManage routerManage;

    public ImageView arrowImg;
    public ImageView rotateImg;
    public Animation rotateAnimation;

    public DynamicWave dynamicWave;

    public LinearLayout updateLayout;
    public AnimationDrawable arrowAnimDrawable;

    /**
     * UpgradeHandler is built without a Looper, so it runs messages on the thread that created it
     * in onCreate; latestVersionListener uses it to move version results onto that thread before
     * touching views.
     */
    public Handler uiHandler;

    public OfficialNoticeUtil officialNoticeUtil;

    public MainRouterFragment() {
        super();
    }

    public static BaseFragment newInstance() {
        return instance = new MainRouterFragment();
    }

    /**
     * The result arrives later in latestVersionListener, which forwards it to uiHandler.
     */
    private void checkLatestVersion() {
        routerManage.getLatestVersion(latestVersionListener);
    }

    /**
     * Stops everything this fragment started: poll and keep-alive callbacks, the refresh indicator
     * and pending retries, then the current device's MQTT business and the Wi-Fi watch, and
     * finally clears the LAN and current device in CPEManage. Clearing callBack last flags it
     * destroyed, so a result still in flight does nothing.
     */
    private void releaseResources() {
        cancelWanPoll();
        refreshView.onRefreshComplete();
        retryHandler.removeCallbacksAndMessages(null);
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cpeDevice != null) {
            cpeDevice.stopMqttBusiness();
        }
        CPEManage.getInstance().stopWatchWiFiStatus();
        CPEManage.getInstance().setLANCPEDevice(null);
        CPEManage.getInstance().setCurrentCPEDevice(null);
        clearCallBack();
    }

    /**
     * Flagging the old callback before dropping the reference matters because a request already
     * sent holds a handler built from it; its handleMessage checks the flag and returns early.
     */
    private void clearCallBack() {
        if (callBack != null) {
            callBack.setDestroy(true);
        }
        callBack = null;
    }

    /**
     * 连接路由器
     */
    private void connectRouter() {
        try {
            // An existing current device is reused and only gets its access key and URL refreshed
            // from the Router record; otherwise a new device is built from the record's oid,
            // topic, hostname and connector data. It is registered as current before the MQTT
            // step, and MQTT is connected only when the device is not on the local network. Any
            // exception, such as a missing Router record, is logged and not rethrown.
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            Router devData = (Router) getUserData();
            if (cpeDevice == null) {
                ZBindDevInfo zBindDevInfo = new ZBindDevInfo(devData.getOid(), devData.getTopic(),
                        devData.getHostname(), devData.getConnector().getAcckey(), devData.getConnector().getUrl());
                cpeDevice = new CPEDevice(zBindDevInfo);
            } else {
                cpeDevice.upDataFromRouter(devData.getConnector().getAcckey(), devData.getConnector().getUrl());
            }
            CPEManage.getInstance().setCurrentCPEDevice(cpeDevice);

            if (!cpeDevice.IsInLAN()) {
                cpeDevice.connectMqttBusiness();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * clearCallBack runs first so the previous callback is flagged destroyed before the new one
     * takes its place.
     */
    private void resetCallBack() {
        clearCallBack();
        callBack = new MyCallBack();
    }

    /**
     * 刷新
     */
    private void refreshRouter() {
        try {
            // Cancelling first and swapping the callback means poll results already in flight land
            // on a destroyed callback and cannot overwrite the reset views. The router record is
            // then fetched again through "/api/v2/getrotdev" with this fragment as listener, and
            // onSuccess or onError finish the refresh; without a cached DevHost for the oid, the
            // refresh ends at once through onRefreshFailed.
            cancelWanPoll();
            resetCallBack();
            resetViews();

            Router router = (Router) getUserData();
            if (router != null) {
                DevHost devHost = AppApplication.devHostPresenter.getDevHost(router.getOid());
                if (devHost != null) {
                    HttpAdapterManger.getRouterRequest().getRouterDev(devHost, new ZResponse("/api/v2/getrotdev", this));
                    return;
                }
            }
            onRefreshFailed();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            onRefreshFailed();
        }
    }

    /**
     * Returns the leading run of digits and dots, stopping at the first other character;
     * updateSpeedText treats the rest as the unit. Example: "12.5Kb/s" gives "12.5", while "Kb/s"
     * gives an empty buffer.
     */
    private StringBuffer extractNumber(String src) {
        StringBuffer sbBuffer = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            if ((src.charAt(i) >= '0' && src.charAt(i) <= '9') || (src.charAt(i) == '.')) {
                sbBuffer.append(src.charAt(i));
            } else {
                break;
            }
        }
        return sbBuffer;
    }

    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // retryCount is incremented after the comparison, so requestWanState receives the new
            // value. Starting from 0, runs at counts 0 to 7 issue attempts 1 to 8, one second
            // apart; the next run, at 8, fails the test and instead feeds callBack a result built
            // with SEND_AUTO, then marks polling active so onResume and pull-to-refresh treat the
            // sequence as finished.
            if (retryCount++ <= 7) {
                requestWanState(retryCount);
            } else {
                try {
                    callBack.handleMessage(new ZNetResult(SmartAPI.SEND_TYPE.SEND_AUTO));
                } catch (ZException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                pollingActive = true;
            }
        }
    };

    public final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // Pings the current device every 30 seconds by reposting itself; the first run is
            // posted 5 s after onResume or onRefreshFailed. Because it lives on keepAliveHandler,
            // cancelWanPoll also stops it.
            try {
                LogUtils.logd("MainActivity", "keep alive");
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                if (device != null) {
                    device.keepLive();
                }
                keepAliveHandler.postDelayed(this, 30000);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    public final Runnable wanPollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // When getWanState returns false, another attempt is scheduled after interval;
                // when it returns true, MyCallBack.handleMessage schedules the next poll itself
                // once the result arrives.
                boolean success = wanManager.getWanState(mainActivity.getMyHandler(callBack), "Device.Connect.1");
                if (!success) {
                    scheduleWanPoll();
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isRouterReachable() {
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        // Without a current device the router counts as unreachable.
        if (cpeDevice == null) {
            return false;
        }
        // A LAN device counts as reachable without checking MQTT.
        if (cpeDevice.IsInLAN()) {
            return true;
        }
        return cpeDevice.isMqttConnect();
    }

    private void initMenuSafely() throws ZException {
        try {
            // The message is logged and the exception rethrown, so onCreateView still sees the
            // failure; it catches it and carries on building the view.
            initMenuAndViews();
        } catch (ZException e) {
            if (LogSwitch.isLogOn) {
                System.out.println(e.getMessage());
            }
            throw e;
        }
    }

    private void resetViews() {
        // Puts the screen back to the first-connect state: counters reset, failure text showing
        // the first-enter tip, animations hidden, menu items disabled and speeds zeroed. Clearing
        // pollingActive here means onResume will restart the retry sequence rather than resume
        // polling.
        retryCount = 0;
        pollingActive = false;

        connectNetworkFail.setVisibility(View.VISIBLE);
        waterRippleView.setVisibility(View.GONE);
        dynamicWave.setVisibility(View.GONE);

        setAdaptersEnabled(false);
        connectNetworkFail.setText(getString(R.string.main_router_first_enter_tip));

        uploadRate.setText(getString(R.string.upload_rate_pre) + "0Kb/s");
        downloadRate.setText("0");
    }

    private void initMenuAndViews() throws ZException {
        // The click handler maps grid positions back into this list by index, so the order here
        // decides which activity each cell opens.
        m_Menu = new ArrayList<>();
        m_Menu.add(new ZMenuItem(FunctionRemoteManagementActivity.class, R.drawable.router_user_mgr, 0, getResources().getString(R.string.sudoku_connect_dev)));
        m_Menu.add(new ZMenuItem(RouterSecurityActivity.class, R.drawable.router_security, 0, getResources().getString(R.string.sudoku_security)));
        m_Menu.add(new ZMenuItem(RouterOptimizteActivity.class, R.drawable.router_diagnosis, 0, getResources().getString(R.string.sudoku_diagnosis)));
        m_Menu.add(new ZMenuItem(GuestWifiiActivity.class, R.drawable.router_visitors_mgr, 0, getResources().getString(R.string.sudoku_visitor)));
        m_Menu.add(new ZMenuItem(NewParentControlActivity.class, R.drawable.router_broadband_mgr, 0, getResources().getString(R.string.sudoku_parent_mgr)));
        m_Menu.add(new ZMenuItem(RouterExtentActivity.class, R.drawable.router_extend, 0, getResources().getString(R.string.sudoku_extend)));
        // Example: 6 items divided by 6.0 is 1.0, so pageCount is 1 and one GridView is made; a
        // seventh item would give about 1.17, rounding up to 2 pages.
        pageCount = (int) Math.ceil(m_Menu.size() / ITEMS_PER_PAGE);
        menuGrids = new GridView[pageCount];
        // initViews must run before clickEvents, since clickEvents attaches listeners to the grids
        // that initViews creates.
        initViews();
        clickEvents();
    }

    private void setAdaptersEnabled(boolean enable) {
        // Only adapters whose state actually changes are notified, so repeated results with the
        // same state cause no redraw.
        for (int i = 0; i < appAdapters.size(); i++) {
            AppAdapter adapter = appAdapters.get(i);
            if (adapter.isEnable() != enable) {
                adapter.setEnable(enable);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showMoreFunctionGuide(View anchor) {
        // The stored key appends the localized guide text, so the shown-once flag is tied to the
        // text in the current language.
        final String guideKey = "moreFunctionNavigation";
        String keyId = guideKey + getString(R.string.zhc_navigation_router_more_function);
        if (GuideView.hasShown(AppApplication.getInstance(), keyId)) {
            return;
        }

        // Builds the overlay as a 180 dp wide vertical layout with the text above an arrow rotated
        // 180 degrees and indented 40 dp, placed above the anchor with offsets of -40 dp and -60
        // dp.
        LinearLayout guideLayout = new LinearLayout(anchor.getContext());
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(180), LinearLayout.LayoutParams.WRAP_CONTENT);
        guideLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(anchor.getContext());
        textView.setText(getString(R.string.zhc_navigation_router_more_function));
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        guideLayout.addView(textView, layoutParams);

        ImageView arrow = new ImageView(anchor.getContext());
        arrow.setImageResource(R.drawable.camera_boot_page_arrow_r);
        arrow.setRotation(180);
        arrow.setPadding(0, Utils.dip2px(10), 0, 0);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = Utils.dip2px(40);
        guideLayout.addView(arrow, arrowParams);

        // Tapping the guide closes it, since setOnclickExit(true) is set; the click callback adds
        // nothing.
        GuideView androidLove = new GuideView.Builder(getActivity()).setTargetView(anchor).setCustomGuideView(guideLayout).setDirction(GuideView.Direction.TOP).setShape(GuideView.MyShape.DOUBLELLIPSE).setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow)).setModel(0).setOffset(-Utils.dip2px(40), -Utils.dip2px(60)).setOnclickExit(true).setOnclickListener(new GuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {

            }
        }).build();

        androidLove.showOnce(keyId);
    }

    private void showRouterSettingGuide(View anchor) {
        final String guideKey = "routerSettingNavigation";
        String keyId = guideKey + getString(R.string.zhc_navigation_router_set);
        // Runs only when GuideView.isFirstAddRouter is true for the current user name and this key
        // has not been shown; setAddRouterState is called before the overlay is built, so the
        // first-add check is settled even if showing fails later.
        if (!GuideView.isFirstAddRouter(AppApplication.getInstance(), AppApplication.UserName) || GuideView.hasShown(AppApplication.getInstance(), keyId)) {
            return;
        }

        GuideView.setAddRouterState(AppApplication.getInstance(), AppApplication.UserName);

        LinearLayout guideLayout = new LinearLayout(anchor.getContext());
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        guideLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(180), LinearLayout.LayoutParams.WRAP_CONTENT);
        guideLayout.setLayoutParams(layoutParams);

        ImageView arrow = new ImageView(anchor.getContext());
        arrow.setImageResource(R.drawable.camera_boot_page_arrow_l);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        guideLayout.addView(arrow, arrowParams);

        TextView textView = new TextView(anchor.getContext());
        textView.setText(getString(R.string.zhc_navigation_router_set));
        textView.setGravity(Gravity.RIGHT);
        textView.setSingleLine(false);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        guideLayout.addView(textView, layoutParams);

        GuideView androidLove = new GuideView.Builder(getActivity()).setTargetView(anchor).setCustomGuideView(guideLayout).setDirction(GuideView.Direction.LEFT).setShape(GuideView.MyShape.DOUBLELLIPSE).setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow)).setModel(0).setOnclickExit(true).setOnclickListener(new GuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                // Chains into the second guide, pointing at the sixth cell of the first grid page,
                // which is the last of the six menu items.
                showMoreFunctionGuide(menuGrids[0].getChildAt(5));
            }
        }).build();

        androidLove.showOnce(keyId);
    }

    private void initState() {
        try {
            // Resets the online flag, version manager and update badge, swaps in a fresh callback
            // and binds the router device. Any exception is logged and the steps after it are
            // skipped.
            routerOnline = false;
            routerManage = null;
            updateLayout.setVisibility(View.GONE);

            resetCallBack();
            connectRouter();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is also the normal end of a refresh, since onSuccess calls it. It stops the pull
     * indicator and, while resumed, replaces any running chains by restarting the WAN state
     * sequence at retry 0 and starting keep-alive after 5 s.
     */
    private void onRefreshFailed() {
        refreshView.onRefreshComplete();
        if (paused) {
            return;
        }
        cancelWanPoll();
        retryHandler.removeCallbacksAndMessages(null);
        requestWanState(0);
        keepAliveHandler.postDelayed(keepAliveRunnable, 5000);
    }

    /**
     * 请求WAN口状态，设备不可达时延迟重试
     */
    private void requestWanState(int retryCount) {
        // When reachable, one WAN request is sent and polling marked active; its result drives
        // further polls. Otherwise the attempt number is stored and retryRunnable posted for one
        // second later, and a count of 0 clears pollingActive so a fresh sequence counts as not
        // yet polling. Example: requestWanState(0) on an unreachable device posts retryRunnable,
        // which then calls requestWanState(1).
        if (isRouterReachable()) {
            wanManager.getWanState(mainActivity.getMyHandler(callBack), "Device.Connect.1");
            pollingActive = true;
        } else {
            this.retryCount = retryCount;
            if (retryCount == 0) {
                pollingActive = false;
            }
            retryHandler.postDelayed(retryRunnable, 1000);
        }
    }

    private void scheduleWanPoll() {
        // The poll is skipped only when the fragment is paused and a pull-to-refresh is in
        // progress at the same time; in every other case it is posted interval ms later.
        if (!paused || !refreshView.isRefreshing()) {
            keepAliveHandler.postDelayed(wanPollRunnable, interval);
        }
    }

    private void cancelWanPoll() {
        // Removes every callback on keepAliveHandler, not only the poll, so keep-alive and the
        // delayed pull-mode setup are cancelled as well.
        keepAliveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新上下行速率显示及波纹中的流量进度
     */
    private void updateSpeedText(String uploadRateStr, String downloadRateStr) {
        if (uploadRate != null)
            uploadRate.setText(getString(R.string.upload_rate_pre) + uploadRateStr);

        // The download string is split into its numeric prefix and unit, for example "12.5Kb/s"
        // into "12.5" and "Kb/s".
        StringBuffer dRateNumber = extractNumber(downloadRateStr);
        if (downloadRate != null)
            downloadRate.setText(dRateNumber);

        String downloadRateUnitStr = downloadRateStr.substring(dRateNumber.length());
        if (downloadRateUnit != null)
            downloadRateUnit.setText(downloadRateUnitStr);

        // The unit, matched without regard to case, picks the multiplier: b/s as is, kb/s times
        // 1024, mb/s times 1024 squared. Example: "12.5Kb/s" gives 12800 and "1.5Mb/s" gives
        // 1572864; any other unit leaves 0.
        float downloadByteCount = 0;
        if ("b/s".equalsIgnoreCase(downloadRateUnitStr)) {
            downloadByteCount = Float.valueOf(dRateNumber.toString());
        } else if ("kb/s".equalsIgnoreCase(downloadRateUnitStr)) {
            downloadByteCount = Float.valueOf(dRateNumber.toString()) * 1024;
        } else if ("mb/s".equalsIgnoreCase(downloadRateUnitStr)) {
            downloadByteCount = Float.valueOf(dRateNumber.toString()) * 1024 * 1024;
        }

        waterRippleView.setValue((int) downloadByteCount);// 设置波纹水瓶中的流量进度
    }

    private void updateOnlineState(Boolean online) {
        try {
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();

            // A device on the local network is always treated as online, whatever the WAN result
            // says. A null current device throws here and the exception is swallowed, leaving the
            // views and routerOnline unchanged.
            if (cpeDevice.IsInLAN()) {
                online = true;
            }
            if (online) {
                if (routerManage == null) {
                    routerManage = CPEBusinessAdapterAdapter.getRouterManage(cpeDevice);
                }
                // Only the change from offline to online checks firmware, so steady online results
                // do not repeat the request.
                if (!routerOnline) {
                    checkLatestVersion();//检查最新版本
                }

                cpeDevice.setOnline(true);
                connectNetworkFail.setVisibility(View.GONE);

                // waterRippleView.isShow() chooses which of the two traffic animations is visible;
                // when the wave is shown instead, the hidden ripple view has its points reset.
                if (waterRippleView.isShow()) {
                    waterRippleView.setVisibility(View.VISIBLE);
                    dynamicWave.setVisibility(View.GONE);
                } else {
                    waterRippleView.setVisibility(View.GONE);
                    waterRippleView.initPoints();
                    dynamicWave.setVisibility(View.VISIBLE);
                }
                setAdaptersEnabled(online);
            } else {
                connectNetworkFail.setVisibility(View.VISIBLE);
                waterRippleView.setVisibility(View.GONE);
                dynamicWave.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);

                // The offline text tells a router that is reachable but reports no WAN connection
                // apart from one that cannot be reached at all.
                if (isRouterReachable()) {
                    setAdaptersEnabled(online);
                    connectNetworkFail.setText(getString(R.string.main_router_off_line));
                } else {
                    setAdaptersEnabled(online);
                    connectNetworkFail.setText(getString(R.string.main_router_network_fail_tip));
                }
            }
            // Stored last, so the version check above compares against the previous state.
            routerOnline = online;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 事件处理
     */
    public void clickEvents() {
        // One listener per page grid; the page index is captured so that a cell position maps back
        // into m_Menu.
        for (int i = 0; i < menuGrids.length; i++) {
            final int page = i;

            menuGrids[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // Example: position 2 on page 0 gives index 2; on page 1 it would give 8.
                        int itemIndex = (int) (page * ITEMS_PER_PAGE) + position;
                        if (m_Menu != null) {
                            // Taps within one second of the previous accepted tap are ignored.
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                            // SEND_ALL items open directly; every other type needs a bound device
                            // and a type-specific check first. A missing device or one off the LAN
                            // starts a device search as a side effect, even when the tap is then
                            // refused.
                            if (SmartAPI.SEND_TYPE.SEND_ALL != m_Menu.get(itemIndex).getSendType()) {
                                if (cpeDevice == null || !cpeDevice.IsInLAN()) {
                                    CPEManage.getInstance().timeToSearchDev();
                                }

                                if (cpeDevice == null || !cpeDevice.isBind()) {
                                    ZNotify.Notify(mainActivity, getString(R.string.option_get_devs));
                                    return;
                                } else {
                                    // SEND_TCP items need the bound device list and a LAN
                                    // connection; SEND_AUTO items need the bound list and either
                                    // the LAN or an online state; any other type is ignored
                                    // without a message.
                                    if (SmartAPI.SEND_TYPE.SEND_TCP == m_Menu.get(itemIndex).getSendType()) {
                                        if (!cpeDevice.isGetBindDevs()) {
                                            ZNotify.Notify(mainActivity, getString(R.string.first_bind));
                                            return;
                                        } else if (!cpeDevice.IsInLAN()) {
                                            ZNotify.Notify(mainActivity, getString(R.string.option_notify));
                                            return;
                                        }
                                    } else if (SmartAPI.SEND_TYPE.SEND_AUTO == m_Menu.get(itemIndex).getSendType()) {
                                        if (!cpeDevice.isGetBindDevs()) {
                                            ZNotify.Notify(mainActivity, getString(R.string.first_bind));
                                            return;
                                        } else if (!cpeDevice.IsInLAN() && !cpeDevice.isOnline()) {
                                            ZNotify.Notify(mainActivity, getString(R.string.internet_error));
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            }

                            new ZLinkOnClickListener(mainActivity, m_Menu.get(itemIndex).getLinkActivityClass()).onClick(null);
                        }
                    } catch (ZException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getTitle() {
        // The router type is appended to the product name, and an empty type gives the name alone.
        String title = TextUtils.isEmpty(((Router) getUserData()).getType()) ? "" : ((Router) getUserData()).getType();
        return getString(R.string.zte_smart_router) + title;
    }

    /**
     * 初始化页面View
     */
    public void initViews() {
        mScrollLayout.setMainFragment(this);
        // The adapter list is cleared first so setAdaptersEnabled only sees this build's adapters.
        // Each page gets its own GridView and an AppAdapter given the page index, three columns,
        // and is added to mScrollLayout in page order.
        appAdapters.clear();
        for (int i = 0; i < pageCount; i++) {
            menuGrids[i] = new GridView(mainActivity);

            AppAdapter pageAdapter = new AppAdapter(mainActivity, m_Menu, i, menuGrids[i]);
            menuGrids[i].setAdapter(pageAdapter);

            menuGrids[i].setColumnWidth(200);
            menuGrids[i].setVerticalSpacing(1);
            menuGrids[i].setHorizontalSpacing(1);

            menuGrids[i].setNumColumns(3);
            pageAdapter.notifyDataSetChanged();
            mScrollLayout.addView(menuGrids[i]);

            appAdapters.add(pageAdapter);
        }
    }

    @Override
    public boolean myOnOptionsItemSelected(MenuItem item) {
        // Only the settings item acts, opening RouterSettingsActivity with the router's oid; the
        // method returns true for every item.
        switch (item.getItemId()) {
            case R.id.camer_setting:
                Intent intent = new Intent(getActivity(), RouterSettingsActivity.class);
                intent.putExtra("oid", ((Router) getUserData()).getOid());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mainActivity stays null if the host activity is not a HomecareActivity, yet the menu,
        // polling handler and notices all use it.
        if (activity instanceof HomecareActivity) {
            mainActivity = (HomecareActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // The shared router worker thread is started only if it is not already alive.
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }

        // Runs before any view is inflated; wanManager and uiHandler are set only after it.
        initState();
        wanManager = CPEBusinessAdapterAdapter.getWanManage();
        uiHandler = new UpgradeHandler();
    }

    /**
     * 初始化View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(mainActivity, R.layout.activity_main, null);

        mScrollLayout = (ScrollLayout) v.findViewById(R.id.MyScrollLayout);
        uploadRate = (TextView) v.findViewById(R.id.uploadRate);
        downloadRate = (TextView) v.findViewById(R.id.downloadRate);
        downloadRateUnit = (TextView) v.findViewById(R.id.downloadRateUnit);
        connectNetworkFail = (TextView) v.findViewById(R.id.connectNetworkFail);
        reportCardImg = (ImageView) v.findViewById(R.id.routerTranscriptImg);
        waterRippleView = (WaterRippleView) v.findViewById(R.id.waterRippleView);
        dynamicWave = (DynamicWave) v.findViewById(R.id.dynamicWaveView);
        mainLayout = (MyRelativeLayout) v.findViewById(R.id.ly_router_main);
        refreshView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        updateLayout = (LinearLayout) v.findViewById(R.id.update);
        rotateImg = (ImageView) v.findViewById(R.id.rotate_img);
        arrowImg = (ImageView) v.findViewById(R.id.arrow_img);
        // The arrow image's drawable must be an AnimationDrawable for this cast; it is set to loop
        // so it keeps animating while the update badge shows.
        arrowAnimDrawable = (AnimationDrawable) arrowImg.getDrawable();
        arrowAnimDrawable.setOneShot(false);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_forward);
        // A linear interpolator keeps the rotation speed constant, with no easing at either end.
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting the firmware event is best effort: without a current device the
                // exception is logged and the upgrade screen still opens.
                try {
                    String oid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
                    RouterHomeEventReporter.setEVENT_RHFirmwareUp(oid);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(getActivity(), RouterFWUpgradeActivity.class);
                startActivity(intent);
            }
        });

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                    // A pull refreshes only when a current device exists, reports offline and
                    // polling has started; otherwise the indicator is dismissed at once, so
                    // refresh acts as a reconnect for an offline router.
                    if (cpeDevice != null && !cpeDevice.isOnline() && pollingActive) {
                        refreshRouter();
                    } else {
                        MainRouterFragment.this.refreshView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    MainRouterFragment.this.refreshView.onRefreshComplete();
                }
            }
        });

        reportCardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reportCardIntent = new Intent(getActivity(), FAQActivity.class);
                reportCardIntent.putExtra("url", reportCardUrl);
                reportCardIntent.putExtra("title", getString(R.string.main_router_report_card));
                startActivity(reportCardIntent);
            }
        });

        try {
            initMenuSafely();
        } catch (ZException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        // Cleared here, so the restart paths guarded by paused are not blocked while the view is
        // being set up.
        paused = false;
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        // The MQTT auth session is stopped only when the current device already has its bound
        // device list.
        if (cpeDevice != null && cpeDevice.isGetBindDevs()) {
            ZTERouterSDK.stopMqttAuthSeesion();
        }

        if (cpeDevice != null) {
            // Marking the device offline lets the first WAN result decide the state shown, and
            // keeps pull-to-refresh usable until a result says online.
            cpeDevice.setOnline(false);
        }

        String routerType = ((Router) getUserData()).getType();
        routerType = TextUtils.isEmpty(routerType) ? "" : routerType;
        String title = getString(R.string.zte_smart_router) + routerType;
        this.initHeadView(title, R.menu.menu_camer_setting);
        BaseFragment.addIgnoredView(this.myToolBar);

        // resetViews uses the views bound above, so it must stay after the lookups.
        resetViews();

        //延迟设置下拉刷新模式
        keepAliveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 1000);

        // initState runs again now that updateLayout exists; it rebinds the device and replaces
        // the callback before onResume starts polling.
        initState();

        return v;
    }

    /**
     * 销毁的时候，设置回调为空
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = false;
        releaseResources();
    }

    @Override
    public void onError(String apiName, int statusCode) {
        onRefreshFailed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling and keep-alive stop, and clearing routerOnline and routerManage makes the next
        // online result rebuild the manager and check firmware again.
        paused = true;

        cancelWanPoll();
        routerOnline = false;
        routerManage = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // If polling had started, a device that is missing or offline is reconnected and shown
        // offline before the poll loop restarts; otherwise the retry sequence resumes from the
        // stored retryCount, with any pending retry removed first so only one chain runs.
        // Keep-alive restarts 5 s later in both cases.
        if (pollingActive) {
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            if (cpeDevice == null || !cpeDevice.isOnline()) {
                connectRouter();
                updateOnlineState(false);
            }
            scheduleWanPoll();
        } else {
            retryHandler.removeCallbacksAndMessages(null);
            requestWanState(retryCount);
        }
        keepAliveHandler.postDelayed(keepAliveRunnable, 5000);

        if (AppApplication.isExperience) {
            myToolBar.setNavigationIcon(R.drawable.back_white);
            myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        // The guide is posted 200 ms after a layout pass so the toolbar settings item can be
        // found; the guide methods' stored flags keep it from showing more than once.
        mScrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showRouterSettingGuide(getView().findViewById(R.id.camer_setting));
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 200);
            }
        });

        try {
            // A notice helper is created when a DevHost is cached for the router; otherwise the
            // field keeps any earlier helper, and whichever one exists is started.
            String oid = ((Router) getUserData()).getOid();
            ZDevHost host = AppApplication.devHostPresenter.getDevHost(oid);
            if (host != null) {
                officialNoticeUtil = new OfficialNoticeUtil(getActivity(), NoticeType.ClientCenter, host.getUrl());
                officialNoticeUtil.setMark(oid);
            }
            if (officialNoticeUtil != null) {
                officialNoticeUtil.start();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess(String apiName, Object result) {
        // "/api/host-info" refreshes the cached DevHost and chains into the router record request;
        // "/api/v2/getrotdev" stores the record in the host and, whether or not that worked, ends
        // the refresh through onRefreshFailed, which restarts polling. A host-info failure ends
        // the refresh the same way.
        if ("/api/host-info".equals(apiName)) {
            try {
                DevHost responseData = (DevHost) result;
                DevHost host = AppApplication.devHostPresenter.getDevHost(responseData.getOid());
                if (host != null) {
                    host.copy(responseData);
                    HttpAdapterManger.getRouterRequest()
                            .getRouterDev(AppApplication.devHostPresenter.getDevHost(host.getOid()), new ZResponse("/api/v2/getrotdev", this));
                }
            } catch (Exception e) {
                e.getMessage();
                onRefreshFailed();
            }
        } else if ("/api/v2/getrotdev".equals(apiName)) {
            try {
                Router router = (Router) result;
                DevHost host = AppApplication.devHostPresenter.getDevHost(router.getOid());
                if (host != null) {
                    host.updata(router, ResideMenuState.RESIDE_MENU_STATE_OK);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            onRefreshFailed();
        }

    }

    @Override
    public void reflashFragment() {
        // Only rebinds the device; views are not reset and polling is not restarted.
        connectRouter();
    }

    /**
     * 请求路由器报告卡链接，获取成功后显示入口
     */
    public void requestSplashAdv() {
        try {
            // The query is the server's report-card base URL plus "/getcjd?dsn=" and the device
            // oid. A null reply is ignored, and a non-empty JSON "url" field makes the report-card
            // image visible; tapping it opens that URL in FAQActivity.
            String serverUrl = AppApplication.getServerInfo().getRouterreportcardurl() + "/getcjd";
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            serverUrl += "?dsn=" + cpeDevice.getOid();
            AQuery aq = new AQuery(getActivity());
            aq.ajax(serverUrl, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    if (object == null) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(object);
                        reportCardUrl = obj.getString("url");
                        if (!TextUtils.isEmpty(reportCardUrl)) {
                            reportCardImg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    public void setPageCurlImageEnable(int index) {
        // Marks the indicator at index as active and the others as inactive; with one indicator or
        // none there is nothing to switch, so it returns.
        if (pageCurlImages == null || pageCurlImages.size() <= 1)
            return;
        for (int i = 0; i < pageCount; i++) {
            if (index == i) {
                pageCurlImages.get(i).setImageResource(R.drawable.enable);
            } else {
                pageCurlImages.get(i).setImageResource(R.drawable.disable);
            }
        }
    }

    @Override
    public void setRequestedOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Receives WAN state results through the handler the activity builds from it; each instance
     * serves one callback generation and ignores results once flagged destroyed.
     */
    public class MyCallBack extends ZCallback {
        public boolean destroryed;

        @Override
        public void handleMessage(ZNetResult zNetResult) throws ZException {
            NewLog.debug("gpr", "onGetWanSpeed");

            try {
                if (isDestroy()) {
                    return;
                }

                // A parse failure is logged and then handled like an empty response.
                ZGetParmResponse zGetParmResponse = null;
                try {
                    zGetParmResponse = ZGetParmResponse.parseResponse(zNetResult.response);
                } catch (Exception e) {
                    NewLog.debug(TAG, "ZGetParmResponse.parseResponse error");
                }
                if (zGetParmResponse != null && zGetParmResponse.getResult()) {
                    try {
                        // Reads the "Device.Connect.1" instance; a missing V4Status, Upstream or
                        // Downstream value makes parsing throw, and the catch below shows zero
                        // speeds and offline.
                        Map<String, String> instMap = zGetParmResponse.getInstParmList().get("Device.Connect.1");
                        if (instMap != null) {
                            int v4Status = Integer.parseInt(instMap.get("V4Status"));
                            long upstream = Long.parseLong(instMap.get("Upstream"));
                            long downstream = Long.parseLong(instMap.get("Downstream"));
                            String dr = instMap.get("DownRate");
                            String ur = instMap.get("UpRate");
                            // When the router supplies both rate strings they are shown as given
                            // and V4Status 1 means online; otherwise speeds are derived from the
                            // byte counters through wanStats.
                            if (dr != null && ur != null) {
                                updateSpeedText(ur, dr);
                                if (v4Status == 1) {
                                    updateOnlineState(true);
                                } else {
                                    updateOnlineState(false);
                                }
                            } else {
                                wanStats.setWan(v4Status, upstream, downstream);
                                updateSpeedText(wanStats.getStringSpeed(wanStats.upSpeed), wanStats.getStringSpeed(wanStats.downSpeed));
                                updateOnlineState(wanStats.v4State);
                            }
                        } else {
                            updateSpeedText("0Kb/s", "0Kb/s");
                            updateOnlineState(false);
                        }
                    } catch (Exception e) {
                        updateSpeedText("0Kb/s", "0Kb/s");
                        updateOnlineState(false);
                    }
                } else {
                    NewLog.debug(TAG, "response null!");
                    updateSpeedText("0Kb/s", "0Kb/s");
                    updateOnlineState(false);
                }
                // The next poll is scheduled after each handled result, failed or empty ones
                // included, as long as the fragment is not paused; a destroyed callback returns
                // before this point and so ends its chain.
                if (!paused) {
                    scheduleWanPoll();
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isDestroy() {
            return destroryed;
        }

        public void setDestroy(boolean value) {
            destroryed = value;
        }
    }

    /**
     * Derives speeds from two successive cumulative byte counters; a negative time means no
     * baseline yet, which clearData restores.
     */
    public class WanClass {
        public long downSpeed;
        public long upSpeed;
        public Boolean v4State;

        public long lastUpBytes;
        public long lastDownBytes;
        public long time;

        public WanClass() {
            clearData();
        }

        public void clearData() {
            upSpeed = 0;
            downSpeed = 0;

            // -1 marks a missing baseline for both counters and the time.
            lastUpBytes = -1;
            lastDownBytes = -1;
            time = -1;
        }

        public String getStringSpeed(long speed) {
            if (speed > 0) {
                // The division is done in floating point, so the fraction is kept to one place.
                // 2048 gives "2.0Mb/s", and 1500 gives s above 1.0, so it shows "1.5Mb/s".
                double s = speed / 1024.0;
                // Example: exactly 1024 gives s equal to 1.0, which is not above 1.0, so it shows
                // "1024Kb/s".
                if (s > 1.0) {
                    return String.format("%.1f", s) + "Mb/s";
                }
                return String.valueOf(speed) + "Kb/s";
            } else {
                return "0Kb/s";
            }
        }

        public void setTime() {
            time = System.currentTimeMillis();
        }

        public void setWan(int v4Status, long upstream, long downstream) {
            // V4Status 1 means up; any other value clears all speed data.
            v4State = (v4Status == 1) ? true : false;
            if (v4State) {
                long now = 0;
                // The first sample after a reset only records counters and time and reports zero
                // speed, with non-positive counters stored as -1.
                if (time < 0) {
                    if (upstream <= 0) {
                        lastUpBytes = -1;
                    } else {
                        lastUpBytes = upstream;
                    }
                    if (downstream <= 0) {
                        lastDownBytes = -1;
                    } else {
                        lastDownBytes = downstream;
                    }
                    now = System.currentTimeMillis();
                    upSpeed = 0;
                    downSpeed = 0;
                    time = now;
                } else {
                    now = System.currentTimeMillis();
                    // Elapsed time is truncated to whole seconds. Example: a download counter
                    // rising by 204800 over 2000 ms gives dnow 2 and downSpeed 102400; a gap under
                    // 1000 ms gives dnow 0, which clears the data so the next sample sets a new
                    // baseline. Both deltas must be positive, so an idle direction or a counter
                    // reset also clears.
                    long dnow = (now - time) / 1000;
                    long dup = upstream - lastUpBytes;
                    long ddown = downstream - lastDownBytes;
                    lastUpBytes = upstream;
                    lastDownBytes = downstream;
                    time = now;
                    if ((ddown > 0) && (dup > 0) && (dnow > 0)) {
                        upSpeed = dup / dnow;
                        downSpeed = ddown / dnow;
                    } else {
                        clearData();
                    }
                }
            } else {
                clearData();
            }
        }
    }

    /**
     * Hands the version result to uiHandler: arg2 1 with the version in obj when the flag is true,
     * arg2 0 otherwise. Without an attached activity getActivity returns null, and the resulting
     * exception is logged.
     */
    public final RouterManage.GetLatestVersionListener latestVersionListener = new RouterManage.GetLatestVersionListener() {
        @Override
        public void onGetLatestVersion(boolean isLatestVersion, String version) {
            try {
                if (getActivity().isFinishing()) {
                    return;
                }

                if (uiHandler != null) {
                    Message message = uiHandler.obtainMessage();
                    if (isLatestVersion) {
                        message.arg2 = 1;
                        message.obj = version;
                    } else {
                        message.arg2 = 0;
                    }
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows or hides the firmware update badge from the message's arg2; value 1 also starts the
     * rotation and arrow animations.
     */
    public class UpgradeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity().isFinishing()) {
                    return;
                }

                switch (msg.arg2) {
                    case 0:
                        updateLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        updateLayout.setVisibility(View.VISIBLE);
                        rotateImg.startAnimation(rotateAnimation);
                        arrowAnimDrawable.start();

                        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                        String oid = cpeDevice.getOid();
                        String oldLatestVersion = MyPreferenceManager.getInstance().getRouterVersion(oid);
                        String latestVersion = (String) msg.obj;
                        // The dialog appears only when the stored version for this device is
                        // missing, empty or different, and the new version is saved at once, so
                        // each version prompts once per device.
                        if (oldLatestVersion == null || oldLatestVersion.isEmpty() || !oldLatestVersion.equals(latestVersion)) {
                            RouterUpgradeDialog.showDialog(getActivity());
                            MyPreferenceManager.getInstance().setRouterVersion(oid, latestVersion);
                        }

                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }
}
