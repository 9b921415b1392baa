/*
 * Shows one router's home screen: WAN state, total upload and download speed, and the list of
 * connected devices, all refreshed by polling through Handlers. onCreate binds the shared current
 * CPEDevice to the Router from user data. onResume fetches the router's ability set, starts a
 * background ping loop, then either posts statusCheckRunnable or begins the reachability retry
 * loop in checkNetStatus. statusCheckRunnable asks for the device list and the "Device.Connect.1"
 * WAN state. WAN replies reach MyCallBack, which sets router_status and calls updateRouterState;
 * list replies reach UpdateHandler through accessDeviceListener. These paths share router_status,
 * onlineState, netReachable, pendingConnect, checkEnabled, abilityReady and accessDeviceData, and
 * onPause and setToFinish cancel the posted work.
 */
package com.talletia.smartrouter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.ConnectDeviceDetailActivity;
import com.talletia.smartrouter.RouterFWUpgradeActivity;
import com.talletia.smartrouter.RouterSettingsActivity;
import com.talletia.smartrouter.activity.RouterHelpActivity;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.RouterUpdateOperator;
import com.welvitor.homecare.dialogManager.dialogType.SystemNoticeOperator;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.DelRouterMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RouterConnectedMessage;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.MainActivityManger;
import lib.zte.router.business.RouterManage;
import lib.zte.router.business.WiFiManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.ZBindDevInfo;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;
import lib.zte.router.util.ZUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that the HTTP calls started in requestRouterDevice and onSuccess
 * deliver their replies back to onSuccess and onError on this fragment.
 */
public class MainRouterFragmentV3 extends BaseFragment implements ResponseListener{
    public static final String TAG = "MainActivity";
    /**
     * Codes 1 and 2 are the only states in which the device list is shown (see UpdateHandler case
     * 3). MyCallBack picks codes 3 to 6 after failed WAN queries.
     */
    public static final int CONNECT_OK = 1;//连接成功
    public static final int CONNECT_OK_ADD_PING_FAIL = 2;//连接成功ping失败
    public static final int CONNECT_FAIL_ADD_PING_FAIL_WAN = 3;//连接失败，且ping失败
    public static final int CONNECT_FAIL_ADD_PING_OK_WAN = 4;//连接失败，ping成功
    public static final int CONNECT_FAIL_ADD_PING_FAIL_LAN = 5;//局域网可达，互联网不可达
    public static final int CONNECT_FAIL_ADD_PING_OK_LAN = 6;//局域网可达，互联网可达

    /**
     * Set in onAttach only when the context is a HomecareActivity. The activity supplies the
     * Handler that routes WAN-state replies to myCallBack.
     */
    public WeakReference<HomecareActivity> mainActivity;
    /**
     * Replaced by recreateCallback, which marks the previous instance destroyed so that replies
     * still queued for it are dropped.
     */
    private MyCallBack myCallBack;
    private Handler uiHandler;
    private CPEAccessDevice cpeAccessDevice;

    private TextView downloadRateUnitView;
    private TextView uploadRateView;
    private TextView downloadRateView;

    private LinearLayout updateLayout;
    private LinearLayout emptyDataLayout;
    private RelativeLayout pingOkConnectFailLayout;
    private RelativeLayout pingFailWanLayout;
    private RelativeLayout pingFailLanLayout;
    private LinearLayout loadingLayout;
    private AccessDeviceAdapter accessDeviceAdapter;
    private RecyclerView accessDeviceList;

    private ImageView loadingImg;
    private TextView loadingTip;
    private  AnimationDrawable arrowAnimation;
    private Animation rotateAnimation;
    private AnimationDrawable loadingAnimation;
    private ImageView rotateImg;
    private ImageView arrowImg;

    private RelativeLayout recycleLayout;

    private MainActivityManger wanManage = null;
    /**
     * Connection state from the previous updateRouterState call. onPause resets it to false, so
     * the firmware version query runs again after the next resume.
     */
    private boolean onlineState = false;
    private RouterManage routerManage;
    /**
     * Holds one of the CONNECT_ constants. MyCallBack writes it before calling updateRouterState,
     * which reads it to choose the failure banner.
     */
    public int router_status;

    private RouterEntranceFragment routerEntranceFragment;

    /**
     * Keeps the previous cumulative byte counters so speeds can be derived when the router reports
     * no rate strings.
     */
    private final WanClass wanClass = new WanClass();

    /**
     * One map per connected device, keyed by names such as "accessDeviceName" and "ifType". The
     * adapter reads it by position, and UpdateHandler case 3 replaces it with a copy of the
     * CPEAccessDevice data.
     */
    List<Map<String, Object>> accessDeviceData = new ArrayList<Map<String, Object>>();
    Router router;
    PullToRefreshScrollView refreshScrollView;
    /**
     * Reachability retry counter, advanced by nextRetryCount in netCheckRunnable and reset to 0 by
     * resetViews.
     */
    private int retryCount;
    /**
     * abilityReady becomes true once the ability set is known, the router does not support the
     * query, or the app is in experience mode. abilityRequested records that a request went out or
     * was answered.
     */
    private boolean abilityReady;
    private boolean abilityRequested;
    /**
     * Runs when a device-list request completes. It posts arg2 3 to uiHandler, so the list and
     * views are updated by UpdateHandler on the thread that created it in onCreate. Nothing is
     * posted once the activity is gone or finishing.
     */
    private final CPEAccessDevice.GetAccessDeviceListener accessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {
        @Override
        public void onGetAccessDevice() {
            if (getActivity() == null || getActivity().isFinishing()){
                return;
            }
            Message message = getUiHandler().obtainMessage();
            message.arg2 = 3;
            getUiHandler().sendMessage(message);
        }
    };

    /**
     * nextRetryCount returns the value before incrementing. Starting from 0, checks run for the
     * values 0 through 7, which is eight attempts one second apart. After that, a result built
     * only from a send type goes through myCallBack, just like a real reply, and pendingConnect is
     * set so the next resume takes the reconnect path.
     */
    private final Runnable netCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextRetryCount() <= 7) {//重试
                checkNetStatus(getRetryCount());
            } else {
                //重试失败
                try {
                    myCallBack.handleMessage(new ZNetResult(SmartAPI.SEND_TYPE.SEND_AUTO));
                } catch (ZException e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
                pendingConnect = true;
            }
        }
    };

    /**
     * checkHandler carries the status check, the keep-alive and the delayed refresh enable.
     * netCheckHandler carries only the retry runnable, so each can be cleared without touching the
     * other.
     */
    private final Handler checkHandler = new Handler();
    private final Handler netCheckHandler = new Handler();
    /**
     * Sends keepLive to the current device every 30 seconds. The repost is inside the try, so an
     * exception ends the cycle. onResume schedules the first run 5 seconds in, and only when the
     * router was not found on the LAN. onPause removes it.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtils.logd(TAG, "keep alive");
                CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
                if (cpeDeivce != null) {
                    cpeDeivce.keepLive();
                }
                getCheckHandler().postDelayed(this, 30 * 1000L);
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Reports the firmware version result to UpdateHandler. When isOk is true it sends arg2 1 with
     * the version string in obj, which shows the update banner; otherwise it sends arg2 0, which
     * hides it.
     */
    private final RouterManage.GetLatestVersionListener latestVersionListener = new RouterManage.GetLatestVersionListener() {
        @Override
        public void onGetLatestVersion(boolean isOk, String s) {
            try {
                if (getActivity().isFinishing()){
                    return;
                }
                if (getUiHandler() != null) {
                    Message message = getUiHandler().obtainMessage();
                    if (isOk) {
                        message.arg2 = 1;
                        message.obj = s;
                    } else {
                        message.arg2 = 0;
                    }
                    getUiHandler().sendMessage(message);
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    };


    private LoginDialog loginDialog;
    private Handler loginHandler;

    /**
     * Combined with isSelected in computeInactive. The ping loop and the rescheduling in
     * MyCallBack stop while the fragment is paused or its tab is not selected.
     */
    private Boolean isPaused = true;

    private Boolean isSelected = true;//是否为当前选中的页面
    /**
     * Cleared when a list request is accepted and set again in UpdateHandler case 3. This keeps at
     * most one device-list request outstanding across the 2-second status checks.
     */
    private boolean checkEnabled = true;
    /**
     * Written by the ping thread, by every onSuccess and by a keep-alive onError with -1.
     * MyCallBack reads it to choose the failure state and to decide whether to show the login
     * dialog.
     */
    private boolean netReachable;//互联网可达
    /**
     * True after the router was reachable and the WAN query was sent, or after all retries were
     * used up. resetViews clears it, and so does checkNetStatus(0). onResume uses it to choose
     * between direct status polling and the retry loop.
     */
    private boolean pendingConnect;//重试机制
    /**
     * Set after the first list reply, so that later successful WAN replies do not cover the list
     * with the loading layout again. resetViews clears it.
     */
    private boolean showingLoading;
    /**
     * Replaces the list reference, not its contents. The adapter reads the field directly, so it
     * sees the new list on its next notify.
     */
    private List setAccessDeviceData(List data) {
        return accessDeviceData = data;
    }

    /**
     * Counts consecutive failed WAN replies while the LAN or the internet is still reachable. The
     * failure state is shown only on the third one.
     */
    private int failCount = 0;// 连续连接失败的次数

    /**
     * Remembers which list kind was last requested. UpdateHandler drops a reply whose kind no
     * longer matches filterAccessDev, for example when the ability set arrived between the request
     * and the reply.
     */
    private int accessListType = 0;//当前请求的列表类型：1为过滤后的设备列表，0为全部设备列表

    /**
     * 路由器能力集中的 FilterAccessDev 值
     */
    private int filterAccessDev = 0;
    /**
     * Returns the Router taken from user data in onCreate, which onSuccess may later replace
     * through setUserData.
     */
    private Router getRouter(){
        return this.router;
    }

    /**
     * True while paused or not the selected tab. The ping loop condition and the rescheduling in
     * MyCallBack depend on it.
     */
    private boolean computeInactive() {
        return isPaused || (!isSelected);
    }
    /**
     * 与主路由器进行交互，当WAN状态发生变化时，更新UI
     */
    private void updateRouterState(Boolean bconnect) {
        // Uses the fragment's monitor, which onPause and resetViews also lock, so online state and
        // layout changes from different callers do not interleave.
        synchronized (this) {
            try {
                CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
                // Pull-to-refresh disables toolbox entry, so any WAN result enables it again.
                routerEntranceFragment.setCanEnterToolBox(true);
                if (bconnect) {//连接成功
                    // Created lazily from the current device. onPause sets it to null, so it is
                    // rebuilt for whichever device is current after the next resume.
                    if (routerManage == null) {
                        routerManage = CPEBusinessAdapterAdapter.getRouterManage(cpeDeivce);
                    }
                    // Only the offline-to-online transition queries the latest version, so the
                    // repeated polling does not send the query on every reply.
                    if (!onlineState) {
                        routerManage.getLatestVersion(latestVersionListener);
                    }
                    if (cpeDeivce != null) {
                        cpeDeivce.setOnline(true);
                    }

                    pingOkConnectFailLayout.setVisibility(View.GONE);
                    pingFailWanLayout.setVisibility(View.GONE);
                    pingFailLanLayout.setVisibility(View.GONE);
                    // Pull-to-refresh is turned off while connected and turned back on in every
                    // failure case below.
                    refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);//不允许刷新
                    // The loading layout is shown only until the first list reply sets
                    // showingLoading.
                    if (!showingLoading) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingTip.setText(getString(R.string.main_router_gettting_dev));
                    }

                } else {
                    // Disconnected: hides loading and the update banner. For codes 3 to 6 it shows
                    // a single banner, zeroes the speeds, shows the empty view and removes
                    // statusCheckRunnable, which stops the 2-second status checks.
                    loadingLayout.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    switch (router_status) {
                        case CONNECT_FAIL_ADD_PING_FAIL_WAN:
                            pingOkConnectFailLayout.setVisibility(View.GONE);
                            pingFailWanLayout.setVisibility(View.VISIBLE);
                            pingFailLanLayout.setVisibility(View.GONE);
                            updateSpeedText("0Kb/s", "0Kb/s");
                            emptyDataLayout.setVisibility(View.VISIBLE);
                            recycleLayout.setVisibility(View.GONE);
                            checkHandler.removeCallbacks(statusCheckRunnable);

                            break;
                        case CONNECT_FAIL_ADD_PING_OK_WAN:
                        case CONNECT_FAIL_ADD_PING_OK_LAN:
                            pingOkConnectFailLayout.setVisibility(View.VISIBLE);
                            pingFailWanLayout.setVisibility(View.GONE);
                            pingFailLanLayout.setVisibility(View.GONE);
                            updateSpeedText("0Kb/s", "0Kb/s");
                            emptyDataLayout.setVisibility(View.VISIBLE);
                            recycleLayout.setVisibility(View.GONE);
                            checkHandler.removeCallbacks(statusCheckRunnable);
                            break;
                        case CONNECT_FAIL_ADD_PING_FAIL_LAN:
                            pingOkConnectFailLayout.setVisibility(View.GONE);
                            pingFailWanLayout.setVisibility(View.GONE);
                            pingFailLanLayout.setVisibility(View.VISIBLE);
                            updateSpeedText("0Kb/s", "0Kb/s");
                            emptyDataLayout.setVisibility(View.VISIBLE);
                            recycleLayout.setVisibility(View.GONE);
                            checkHandler.removeCallbacks(statusCheckRunnable);
                            break;
                        // Code 2 reaches this branch when MyCallBack passes false because the
                        // router was not found by the LAN search. Only the LAN banner is shown,
                        // and the list and polling stay as they are.
                        case CONNECT_OK_ADD_PING_FAIL:
                            pingOkConnectFailLayout.setVisibility(View.GONE);
                            pingFailWanLayout.setVisibility(View.GONE);
                            pingFailLanLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                    refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//  刷新
                }

                // Posts RouterConnectedMessage when the connected state flips, and on every
                // disconnected update except code 2. The flag is true for codes 1 and 2. Example:
                // repeated code-3 failures post again each time with false.
                if (onlineState != bconnect || ((!bconnect) && (router_status != CONNECT_OK_ADD_PING_FAIL))) {
                    boolean bRDSharing = ((router_status == CONNECT_OK_ADD_PING_FAIL) || (router_status == CONNECT_OK));
                    if (cpeDeivce != null) {
                        EventBus.getDefault().post(new RouterConnectedMessage(cpeDeivce.getOid(), bRDSharing));
                    }
                }
                onlineState = bconnect;
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Drives the lifecycle by hand on tab switches. isSelected is stored first because onResume
     * returns early when it is false.
     */
    public void changeSelect(boolean isSelect) {
        isSelected = isSelect;
        if (isSelect) {
            onResume();
        } else {
            onPause();
        }
    }
    /**
     * 刷新界面上的总流速
     */
    private void updateTotalSpeed() {
        // Parses each device's speed strings into bytes per second, sums them and formats the
        // totals. Example: "1.5Kb/s" plus "512b/s" gives 1536 + 512 = 2048, which formats as
        // "2.0Kb/s". Empty values parse as 0.
        long totalDownspeed = 0L;
        long totalUpSpeed = 0L;
        for (int i = 0; i < accessDeviceData.size(); ++i) {
            String strDown = MapHelper.getListMapValue(accessDeviceData, i, "accessDeviceDownSpeed", "");
            totalDownspeed += parseSpeed(strDown);
            String strUp = MapHelper.getListMapValue(accessDeviceData,i,"accessDeviceUpSpeed","");
            totalUpSpeed += parseSpeed(strUp);
        }
        String downSpeed = formatSpeed(totalDownspeed);
        String upSpeed = formatSpeed(totalUpSpeed);
        updateSpeedText(upSpeed, downSpeed);
    }
    /**
     * Upload goes into one view after the prefix string. Download is split into a number view and
     * a unit view: "12.5Mb/s" gives "12.5" and "Mb/s". If the text does not start with a digit or
     * dot, the number is empty and the whole text becomes the unit.
     */
    private void updateSpeedText(String upSpeed,String downSpeed) {
        if (uploadRateView != null) {
            uploadRateView.setText(getString(R.string.upload_rate_pre) + upSpeed);
        }

        StringBuffer downloadNumber = extractNumber(downSpeed);
        if (downloadRateView != null) {
            downloadRateView.setText(downloadNumber);
        }
        String downloadUnit = downSpeed.substring(downloadNumber.length());
        if (downloadRateUnitView != null) {
            downloadRateUnitView.setText(downloadUnit);
        }
    }

    /**
     * Created anew in each onResume and destroyed in setToFinish. It receives the firmware-update
     * and system-notice dialogs.
     */
    DialogManager dialogManager;
    /**
     * 获取数字部分
     */
    private StringBuffer extractNumber(String str) {
        StringBuffer result = new StringBuffer();
        for (int m = 0; m < str.length(); m++) {
            if ((str.charAt(m) >= 48) && (str.charAt(m) <= 57) || str.charAt(m) == '.') {
                result.append(str.charAt(m));
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * 格式化带宽显示
     */
    private String formatSpeed(long strSpeed) {
        if (strSpeed > 0) {
            double speed = (double) (strSpeed);
            double tempResult;
            tempResult = speed / 1024.0;
            if (tempResult < 1) {
                return String.format("%.1f", speed) + "b/s";
            }


            speed = tempResult;
            tempResult = speed / 1024.0;
            if (tempResult < 1) {
                return String.format("%.1f", speed) + "Kb/s";
            }

            speed = tempResult;
            tempResult = speed / 1024.0;
            if (tempResult < 1) {
                return String.format("%.1f", speed) + "Mb/s";
            }
            speed = tempResult;
            return String.format("%.1f", speed) + "Gb/s";
        } else {
            return "0Kb/s";
        }
    }

    /**
     * Checks "kb/s", "mb/s" and "gb/s" before plain "b/s", because "b/s" is a suffix of all of
     * them. Example: "2.5Mb/s" gives 2.5 × 1,048,576 = 2,621,440. Text with no unit gives 0. A
     * non-numeric prefix makes Double.valueOf throw NumberFormatException.
     */
    public long parseSpeed(String strSpeed) {
        double value;
        String lowerCaseStr = strSpeed.toLowerCase();

        int index = lowerCaseStr.indexOf("kb/s");
        if (index != -1) {
            value = Double.valueOf(lowerCaseStr.substring(0, index)) * 1024;
        } else {
            index = lowerCaseStr.indexOf("mb/s");
            if (index != -1) {
                value = Double.valueOf(lowerCaseStr.substring(0, index)) * 1024 * 1024;
            } else {
                index = lowerCaseStr.indexOf("gb/s");
                if (index != -1) {
                    value = Double.valueOf(lowerCaseStr.substring(0, index)) * 1024 * 1024 * 1024;
                } else {
                    index = lowerCaseStr.indexOf("b/s");
                    value = index != -1 ? Double.valueOf(lowerCaseStr.substring(0, index)) : 0.0;
                }
            }
        }
        return Math.round(value);
    }

    private LoginDialog getLoginDialog(){
        return this.loginDialog;
    }

    private LoginDialog setLoginDialog(LoginDialog dialog){
        return this.loginDialog = dialog;
    }

    private Handler getLoginHandler(){
        return this.loginHandler;
    }

    private Handler getCheckHandler(){
        return this.checkHandler;
    }

    /**
     * Skips posting only when the fragment is inactive and a pull-to-refresh is in progress; in
     * every other case the check runs 2 seconds later.
     */
    private void postStatusCheck() {
        if (!computeInactive() || !getRefreshScrollView().isRefreshing()) {
            getCheckHandler().postDelayed(statusCheckRunnable, 2000L);
        }
    }

    /**
     * When no list request is pending, requests the filtered list if FilterAccessDev is 1 and the
     * full list otherwise, records the kind, and retries the ability query. It then asks for WAN
     * state. If getWanState returns false, it reschedules itself; if it returns true, MyCallBack
     * schedules the next check.
     */
    private final Runnable statusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isCheckEnabled()) {
                    if (getFilterAccessDev2() == 1 ) {
                        setAccessListType(1);
                        boolean bret = getCpeAccessDevice().listFiterAccessDevices(getAccessDeviceListener());
                        setCheckEnabled(!bret);

                    } else {
                        setAccessListType(0);
                        boolean bret = getCpeAccessDevice().listAccessDevices(getAccessDeviceListener());
                        setCheckEnabled(!bret);
                    }
                    requestRouterAbility();
                }

                if (mainActivity.get() != null && !wanManage.getWanState(mainActivity.get().getMyHandler(myCallBack),
                        "Device.Connect.1")) {
                    postStatusCheck();
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isAbilityReady(){
        return this.abilityReady;
    }
    /**
     * True when the current device already holds an ability set, when the app is in experience
     * mode, or when abilityReady was set.
     */
    public boolean isHasGetAbility() {
            CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
            if (cpe != null) {
                if (cpe.getRouterAbility() != null) {
                    return true;
                }
            }
        if (AppApplication.isExperience){
            return true;
        }

        return isAbilityReady();
    }

    private Handler getUiHandler(){
        return this.uiHandler;
    }
    /**
     * Dispatches on arg2. 1 means an update is available with the version in obj, 0 means none, 3
     * means a device list arrived, and 4 means the list changed locally.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity().isFinishing()){
                    return;
                }
                switch (msg.arg2) {
                    case 1:
                        updateLayout.setVisibility(View.VISIBLE);
                        // Starts the rotating and arrow animations on the update banner when a
                        // newer firmware is reported.
                        rotateImg.startAnimation(rotateAnimation);
                        arrowAnimation.start();
                        final String oid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
                        String oldVersion = MyPreferenceManager.getInstance().getRouterVersion(oid);
                        String newVersion = (String) msg.obj;
                        if (oldVersion == null || oldVersion.isEmpty() || !oldVersion.equals(newVersion)) {//版本变化时弹框，记录版本避免反复弹
                            dialogManager.add(new RouterUpdateOperator(getActivity()));
                            MyPreferenceManager.getInstance().setRouterVersion(oid, newVersion);
                        }
                        break;
                    case 0:
                        updateLayout.setVisibility(View.GONE);
                        break;
                    // showingLoading and checkEnabled are set before the early returns, so polling
                    // resumes even when the reply is dropped. A reply is dropped while the ability
                    // set is unknown, when its kind does not match, or when the router is not in
                    // state 1 or 2.
                    case 3://获取了设备列表
                        setShowingLoading(true);
                        setCheckEnabled(true);
                        if (!isAbilityReady()) {
                            return;
                        }

                        if (getAccessListType() != getFilterAccessDev2()) {
                            return;
                        }
                        if (router_status != CONNECT_OK_ADD_PING_FAIL && router_status != CONNECT_OK) {
                            return;
                        }
                        // A single empty reply keeps a list that was loaded before and only clears
                        // the flag. A second empty reply in a row replaces it with the empty copy.
                        // Example: a list is loaded, then an empty reply keeps it, then another
                        // empty reply empties the screen.
                        if (getCpeAccessDevice().getAccessDeviceData().isEmpty()) {
                            if (!getAccessListLoaded()) {
                                setAccessDeviceData(new ArrayList<>(getCpeAccessDevice().getAccessDeviceData()));
                            }
                            setAccessListLoaded(false);
                        } else {
                            setAccessListLoaded(true);
                            setAccessDeviceData(new ArrayList<>(getCpeAccessDevice().getAccessDeviceData()));
                        }
                        if (accessDeviceData.isEmpty()) {
                            emptyDataLayout.setVisibility(View.VISIBLE);
                            recycleLayout.setVisibility(View.GONE);
                        } else {
                            if (router_status == CONNECT_OK_ADD_PING_FAIL || router_status == CONNECT_OK) {
                                emptyDataLayout.setVisibility(View.GONE);
                                recycleLayout.setVisibility(View.VISIBLE);
                                // Recomputes the header total from the new per-device speeds
                                // before redrawing the rows.
                                refreshTotalSpeed();
                                accessDeviceAdapter.notifyDataSetChanged();
                            } else {
                                emptyDataLayout.setVisibility(View.VISIBLE);
                                recycleLayout.setVisibility(View.GONE);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        break;
                    case 4:
                        accessDeviceAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * arg2 0 follows a successful login. It dismisses the dialog, copies the LAN device cookie
     * into the router connector's acckey and starts the refresh state again. arg2 2 shows the
     * login dialog for the LAN device, creating it once and re-initialising it afterwards.
     */
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity().isFinishing()){
                    return;
                }
                switch (msg.arg2) {
                    case 0:
                        if (getLoginDialog() != null) {
                            getLoginDialog().dismiss();
                        }
                        RouterHost routerHost = (RouterHost) AppApplication.devHostPresenter.getDevHost(getRouter().getOid());
                        if (routerHost != null) {
                            Router router = (Router) routerHost.getResideUserData();
                            if (router != null) {
                                router.getConnector().setAcckey(CPEManage.getInstance().getCurrentCPEDeivce().getCookie());
                            }
                        }
                        getRefreshScrollView().setRefreshing();//重新尝试刷新状态
                        break;
                    case 2:
                        if (getLoginDialog() == null) {
                            setLoginDialog(new LoginDialog(getActivity(), getLoginHandler(), null, CPEManage
                                    .getInstance().getLANCPEDevice()));
                        } else {
                            getLoginDialog().init(CPEManage.getInstance().getLANCPEDevice());
                        }
                        getLoginDialog().show();
                        break;
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Binds one row per map in accessDeviceData by position, and opens the device detail screen on
     * click.
     */
    public class AccessDeviceAdapter extends RecyclerView.Adapter<AccessDeviceAdapter.AccessDeviceViewHolder> {
        @Override
        public void onBindViewHolder(AccessDeviceAdapter.AccessDeviceViewHolder holder, final int position) {
            String currentMacAddress = MapHelper.getListMapValue(accessDeviceData, position, "detailMacAddrValue", "");
            int iflType = MapHelper.getListMapValue(accessDeviceData, position, "ifType", Integer.valueOf(0));
            String deviceName = MapHelper.getListMapValue(accessDeviceData, position, "accessDeviceName", "");
            // An unnamed device with ifType 1 is labelled with the PC string instead of a blank
            // name.
            if (TextUtils.isEmpty(deviceName) && iflType == 1) {
                holder.nameView.setText(getString(R.string.connect_dev_detail_PC));
            } else {
                holder.nameView.setText(deviceName);
            }
            // Marks the row whose MAC matches this phone's own MAC (case-insensitive) with an icon
            // on the right, and clears the icon on recycled rows.
            if (currentMacAddress != null && currentMacAddress.equalsIgnoreCase(ZUtil.getMyMacAddr(getActivity()))) {
                Drawable drawable = getResources().getDrawable(R.drawable.my);
                drawable.setBounds(10, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            holder.upSpeedView.setText(MapHelper.getListMapValue(accessDeviceData, position, "accessDeviceUpSpeed", ""));
            holder.downSpeedView.setText(MapHelper.getListMapValue(accessDeviceData, position, "accessDeviceDownSpeed", ""));
            holder.logoView.setImageResource(MapHelper.getListMapValue(accessDeviceData, position, "accessDeviceLogo", Integer.valueOf(0)));
            String sDetailOnlineTimeValue = MapHelper.getListMapValue(accessDeviceData, position, "detailOnlineTimeValue", "");
            if (TextUtils.isEmpty(sDetailOnlineTimeValue)) {
                holder.accessTimeView.setText(getResources().getString(R.string.zsdk_router_access_unknow));
            } else {
                holder.accessTimeView.setText(sDetailOnlineTimeValue);
            }

            // ifType 1 selects the wired label and 2 the wireless label.
            if ((Integer) accessDeviceData.get(position).get("ifType") == 1) {
                holder.accessTypeView.setText(getResources().getText(R.string.router_main_access_type_wired));
            } else if ((Integer) accessDeviceData.get(position).get("ifType") == 2) {
                holder.accessTypeView.setText(getResources().getText(R.string.router_main_access_type_wireless));
            }

            // Copies every map field into extras for ConnectDeviceDetailActivity, plus the row
            // position as "index", and starts it with request code 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouterEventReporter.setRouterEvent("RTUserDetail");

                    Intent intent = new Intent(getActivity(), ConnectDeviceDetailActivity.class);
                    intent.putExtra("detailOnlineTimeValue",
                            (String) accessDeviceData.get(position).get("detailOnlineTimeValue"));
                    intent.putExtra("detailLastLoginTimeValue",
                            (String) accessDeviceData.get(position).get("detailLastLoginTimeValue"));
                    intent.putExtra("detailMacAddrValue",
                            (String) accessDeviceData.get(position).get("detailMacAddrValue"));
                    intent.putExtra("detailTotalFlowValue",
                            (String) accessDeviceData.get(position).get("detailTotalFlowValue"));
                    intent.putExtra("accessDeviceIP", (String) accessDeviceData.get(position).get("accessDeviceIP"));
                    intent.putExtra("accessDeviceName",
                            (String) accessDeviceData.get(position).get("accessDeviceName"));
                    intent.putExtra("instName", (String) accessDeviceData.get(position).get("instName"));
                    intent.putExtra("ifType", (int) accessDeviceData.get(position).get("ifType"));
                    intent.putExtra("ifLogo", (Integer) accessDeviceData.get(position).get("accessDeviceLogo"));
                    intent.putExtra("accessDeviceDownSpeed",
                            (String) accessDeviceData.get(position).get("accessDeviceDownSpeed"));
                    intent.putExtra("accessDeviceUpSpeed",
                            (String) accessDeviceData.get(position).get("accessDeviceUpSpeed"));
                    intent.putExtra("onlineDuration",
                            (int) accessDeviceData.get(position).get("onlineDuration"));
                    intent.putExtra("index", position);
                    startActivityForResult(intent, 0);
                }
            });
        }

        @Override
        public AccessDeviceAdapter.AccessDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AccessDeviceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_access_device,
                    parent, false));
        }

        @Override
        public int getItemCount() {
            return accessDeviceData.size();
        }

        /**
         * Looks up every view of item_access_device once per holder so binding does not search the
         * layout again.
         */
        public class AccessDeviceViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView upSpeedView;
            public final TextView downSpeedView;
            public final ImageView logoView;
            public final TextView accessTypeView;
            public final TextView accessTimeView;
            public final TextView limitSpeedView;
            public final LinearLayout limitLayout;

            public AccessDeviceViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.accessDeviceName);
                upSpeedView = (TextView) view.findViewById(R.id.accessDeviceUpSpeed);
                downSpeedView = (TextView) view.findViewById(R.id.accessDeviceDownSpeed);
                logoView = (ImageView) view.findViewById(R.id.accessDeviceLogo);
                accessTypeView = (TextView) view.findViewById(R.id.access_type);
                accessTimeView = (TextView) view.findViewById(R.id.access_time);
                limitSpeedView = (TextView) view.findViewById(R.id.limite_speed);
                limitLayout = (LinearLayout) view.findViewById(R.id.layout_rate_limite);
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomecareActivity) {
            mainActivity = new WeakReference<>((HomecareActivity) context);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }

        EventBus.getDefault().register(this);
        router = (Router) getUserData();

        resetAndRefresh();
        wanManage = CPEBusinessAdapterAdapter.getWanManage();
        cpeAccessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();

        uiHandler = new UpdateHandler();
        loginHandler = new LoginHandler();
        WiFiManage.getInstance();
    }

    /**
     * Drops any pending WAN callback before rebinding the current device.
     */
    private void resetAndRefresh() {
        recreateCallback();
        refreshCurrentDevice();
    }
    /**
     * Derives per-second speeds from two samples of cumulative counters. A time of -1 means there
     * is no baseline yet.
     */
    public class WanClass {
        public Boolean v4State;
        public long upSpeed, downSpeed;
        public long lastUpstream, lastDownstream;
        public long time;

        public WanClass() {
            clearData();
        }

        public void clearData() {
            upSpeed = 0;
            downSpeed = 0;
            lastUpstream = -1;
            lastDownstream = -1;
            time = -1;
        }

        /**
         * Treats its input as Kb. Exactly 1024 gives 1.0, which is not greater than 1, so it shows
         * "1024Kb/s".
         */
        public String getStringSpeed(long speed) {
            if (speed > 0) {

                // The division is done in floating point, so the fraction is kept to one place.
                // 1536 gives "1.5Mb/s" and 2100 gives "2.1Mb/s".
                double mb = speed / 1024.0;
                if (mb > 1) {
                    return String.format("%.1f", mb) + "Mb/s";
                } else {
                    return speed + "Kb/s";
                }
            } else {
                return "0Kb/s";
            }
        }

        public void setTime() {
            time = System.currentTimeMillis();
        }

        /**
         * The first sample with v4 equal to 1 stores a baseline and reports zero speeds. Later
         * samples divide the counter change by the whole seconds elapsed. Example: 10,000 at the
         * baseline and 15,000 five seconds later gives 5000 / 5 = 1000. A non-positive change,
         * less than one second elapsed, or v4 not equal to 1 clears everything, so the next sample
         * becomes a new baseline.
         */
        public void setWan(int v4, long upStream, long downStream) {
            v4State = v4 == 1;
            if (v4State) {
                if (time < 0) {
                    lastUpstream = upStream > 0 ? upStream : -1;
                    lastDownstream = downStream > 0 ? downStream : -1;
                    time = System.currentTimeMillis();
                    upSpeed = 0;
                    downSpeed = 0;
                    return;
                }
                final long now = System.currentTimeMillis();
                long diff = (now - time) / 1000;
                long nowUpLastValue = upStream - lastUpstream;
                long nowDownLastValue = downStream - lastDownstream;
                //更新保存时间
                lastUpstream = upStream;
                lastDownstream = downStream;
                time = now;
                if (nowDownLastValue > 0 && nowUpLastValue > 0 && diff > 0) {
                    upSpeed = nowUpLastValue / diff;
                    downSpeed = nowDownLastValue / diff;
                    return;
                }
            }
            clearData();
        }
    }
    /**
     * When the router is reachable, sends the WAN query and sets pendingConnect. Otherwise it
     * stores the count, clears pendingConnect only for a fresh start at 0, and reposts the retry
     * runnable one second later. The runnable is removed first so only one is ever queued.
     */
    private void checkNetStatus(int reTryCount) {
        boolean can = isRouterReachable();
        if (can) {
            if (mainActivity.get() != null) {
                wanManage.getWanState(mainActivity.get().getMyHandler(myCallBack), "Device.Connect.1");
            }
            pendingConnect = true;
        } else {
            retryCount = reTryCount;
            if (reTryCount == 0) {
                pendingConnect = false;
            }
            netCheckHandler.removeCallbacks(netCheckRunnable);
            netCheckHandler.postDelayed(netCheckRunnable, 1000);
        }
    }

    /**
     * Reachable means the device is flagged as being on the LAN, or else that its cloud connection
     * (isMqttConnect) is up. With no current device it is false.
     */
    private boolean isRouterReachable() {
        CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cpeDeivce == null) {
            return false;
        }
        boolean can;
        if (cpeDeivce.IsInLAN()) {//局域网可达
            can = true;
        } else {
            can = cpeDeivce.isMqttConnect();//云端可达
        }
        return can;
    }
    /**
     * Reconciles the shared current CPEDevice with this Router. A device for another oid is
     * discarded. A LAN search hit supplies the address and encryption, or the found device itself.
     * Bind info is rebuilt from the Router. A bound device is refreshed with the Router's acckey,
     * and an unbound one with its own cookie. The result becomes current, and the LAN flag is true
     * only after a search hit.
     */
    private void refreshCurrentDevice()
    {
        try{
            if (isToFinish()){
                return;
            }
            boolean bInLAN = false;
            boolean isBindDevice = AppApplication.devHostPresenter.isBindDevice(router.getOid());
            CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();//之前保存的CPEDevice
            if (cpeDeivce != null && !router.getOid().equals(cpeDeivce.getOid())) {
                cpeDeivce = null;
            }
            if (AppApplication.searchRouterList.containsKey(router.getOid())) {
                bInLAN = true;
                CPEDevice searchCpe = AppApplication.searchRouterList.get(router.getOid());

                if (cpeDeivce == null) {
                    cpeDeivce = searchCpe;
                } else {
                    cpeDeivce.setCPEAddress(searchCpe.getCPEAddress());
                    cpeDeivce.setEncryption(searchCpe.getEncryption());
                }
            }
            ZBindDevInfo bindDevInfo = new ZBindDevInfo(router.getOid(), router.getTopic(), router.getHostname(),
                    router.getConnector().getAcckey(), router.getConnector().getUrl());

            if (cpeDeivce == null) {
                cpeDeivce = new CPEDevice(bindDevInfo);  //创建一个新的CPEDevice
                cpeDeivce.setBind(isBindDevice);
            } else {
                cpeDeivce.setBind(isBindDevice);
                cpeDeivce.setM_BindDevInfo(bindDevInfo);
                if (!isBindDevice) {
                    cpeDeivce.upDataFromRouter(cpeDeivce.getCookie(), router.getConnector().getUrl());
                } else {
                    cpeDeivce.upDataFromRouter(router.getConnector().getAcckey(), router.getConnector().getUrl());
                }
            }
            CPEManage.getInstance().setCurrentCPEDevice(cpeDeivce);//刷新当前的CPEDevice

            cpeDeivce.setInLAN(bInLAN);

        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    private boolean isCheckEnabled(){
        return this.checkEnabled;
    }

    private void setShowingLoading(boolean showingLoading) {
        this.showingLoading = showingLoading;
    }

    /**
     * Returns the stored value, so callers can set and test the flag in one expression.
     */
    private boolean setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
        return this.checkEnabled;
    }
    private int getFilterAccessDev2() {
        return this.filterAccessDev;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and wires its views, animations, listeners and header, then returns
        // the view with refresh still disabled.
        view = inflater.inflate(R.layout.activity_router_main_v3, container, false);
        view.setFitsSystemWindows(true);
        refreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
        emptyDataLayout = (LinearLayout)view.findViewById(R.id.empty_data_layout);
        uploadRateView = (TextView)view.findViewById(R.id.uploadRate);
        downloadRateView = (TextView)view.findViewById(R.id.downloadRate);
        downloadRateUnitView = (TextView)view.findViewById(R.id.downloadRateUnit);
        loadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
        loadingImg = (ImageView)view.findViewById(R.id.loading_img);
        loadingTip = (TextView)view.findViewById(R.id.loading_tip);
        updateLayout = (LinearLayout)view.findViewById(R.id.update_layout);

        rotateImg = (ImageView)view.findViewById(R.id.rotate_img);
        arrowImg = (ImageView)view.findViewById(R.id.arrow_img);

        // The loading and arrow images must hold AnimationDrawable resources, or these casts
        // throw.
        loadingAnimation = (AnimationDrawable)loadingImg.getDrawable();
        arrowAnimation = (AnimationDrawable)arrowImg.getDrawable();
        arrowAnimation.setOneShot(false);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_forward);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        recycleLayout = (RelativeLayout)view.findViewById(R.id.recycleRl);
        accessDeviceList = (RecyclerView)view.findViewById(R.id.view_user_list);
        accessDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        accessDeviceAdapter = new AccessDeviceAdapter();
        accessDeviceList.setAdapter(accessDeviceAdapter);
        accessDeviceList.setNestedScrollingEnabled(false);

        pingOkConnectFailLayout = (RelativeLayout)view.findViewById(R.id.pingOk_connectfail_getfail_layout);
        pingFailWanLayout = (RelativeLayout)view.findViewById(R.id.pingFail_wan_getfail_layout);
        pingFailLanLayout = (RelativeLayout)view.findViewById(R.id.pingfail_lan_getfail_layout);

        pingOkConnectFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RouterHelpActivity.class);
                intent.putExtra("showType", "connect_fail");
                getActivity().startActivity(intent);
            }
        });
        pingFailLanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RouterHelpActivity.class);
                intent.putExtra("showType", "wan_fail");
                getActivity().startActivity(intent);
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    RouterHomeEventReporter.setEVENT_RHFirmwareUp(CPEManage.getInstance().getCurrentCPEDeivce().getOid());
                }catch(Exception e){
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(getActivity(), RouterFWUpgradeActivity.class);
                startActivity(intent);
            }
        });

        // Disables toolbox entry, starts the ping loop and resets the views. A router found on the
        // LAN gets a fresh callback and a status check. Otherwise, an offline device after
        // exhausted retries has its record fetched from the server again, and the retry loop
        // restarts from 0. The spinner is completed at once rather than waiting for the replies.
        refreshScrollView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try{
                    routerEntranceFragment.setCanEnterToolBox(false);
                    startCheckNetThread();//网络检查，ping
                    resetViews();

                    if(AppApplication.searchRouterList.containsKey(getRouter().getOid())){
                        recreateCallback();// 1.重建回调
                        scheduleStatusCheck();// 2.检查Device.Connect.1状态
                    }else{
                        CPEDevice currdevice =CPEManage.getInstance().getCurrentCPEDeivce();
                        if(currdevice != null&&!currdevice.isOnline()){//检查是否掉线
                            if(isPendingConnect()) {
                                requestRouterDevice();
                            }
                        }
                        scheduleNetCheck(0);
                    }
                    getRefreshScrollView().onRefreshComplete();
                }catch(Exception e){
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    getRefreshScrollView().onRefreshComplete();
                }
            }
        });
        // On every layout pass, sets the list container's height to the scroll view height minus
        // Utils.dip2px(180), so the list fills the space below the header.
        final ViewTreeObserver treeObserver = downloadRateView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int scrollHeight = getRefreshScrollView().getHeight();//全屏
                        int unitDp = Utils.dip2px(180);
                        ViewGroup.LayoutParams param = getRecycleLayout().getLayoutParams();
                        param.height = scrollHeight-unitDp;
                        getRecycleLayout().setLayoutParams(param);//列表适配全屏

                    }
                }
        );
        isPaused = false;
        CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
        // Stops the auth session when the device already has its bind list, then marks the device
        // offline until the first WAN reply arrives.
        if (cpeDeivce != null && cpeDeivce.isGetBindDevs()) {
            ZTERouterSDK.stopMqttAuthSeesion();
        }
        if (null != cpeDeivce) {
            cpeDeivce.setOnline(false);//为true为已连接路由器
        }

        // In experience mode the header uses the Router's hostname; otherwise it uses the cached
        // host name. No header is set when neither source is available.
        if (AppApplication.isExperience){//体验模式不从设备列表取值
            initHeadView(router.getHostname(),R.menu.menu_camer_setting);
        }else if(cpeDeivce != null){
            ZDevHost routerHost = AppApplication.devHostPresenter.getDevHost(cpeDeivce.getOid());
            if(routerHost != null){
                initHeadView(routerHost.getName(),R.menu.menu_camer_setting);
            }
        }
        BaseFragment.addIgnoredView(myToolBar);
        resetViews();
        // Pull-to-refresh is allowed only one second after the view is created.
        checkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRefreshScrollView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 允许刷新
            }
        },1000);

        return view;

    }

    @Override
    public String getTitle() {
        // Appends the router type to the product string when the type is non-empty.
        String titleString =getString(R.string.zte_smart_router) +
                (TextUtils.isEmpty(router.getType()) ? "" : router.getType());
        return titleString;
    }

    @Override
    public boolean myOnOptionsItemSelected(MenuItem item) {
        // Opens router settings for this oid. The method returns true for any item.
        if (item.getItemId() == R.id.camer_setting) {
            RouterEventReporter.setRouterEvent("RTSet");

            Intent intent = new Intent(getActivity(), RouterSettingsActivity.class);
            intent.putExtra("oid", router.getOid());
            getActivity().startActivity(intent);
        }
        return true;
    }

    /**
     * Marks the old callback destroyed before replacing it, so late replies to the old handler do
     * nothing.
     */
    private void recreateCallback(){
        destroyCallback();
        myCallBack = new MyCallBack();
    }
    /**
     * Receives WAN-state replies for "Device.Connect.1" and turns them into a router_status code,
     * speed text and UI state. It ignores everything once destroyed.
     */
    public class MyCallBack extends ZCallback {

        public boolean isDestroy() {
            return destroyed;
        }

        public void setDestroy(boolean destroyed) {
            this.destroyed = destroyed;
        }

        private boolean destroyed;

        @Override
        public void handleMessage(ZNetResult result) throws ZException {
            try {
                // A parse failure leaves the response null, which sends the reply down the failure
                // branch.
                if (isDestroy()) {
                    return;
                }
                CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
                ZGetParmResponse response = null;
                try {
                    response = ZGetParmResponse.parseResponse(result.response);
                } catch (Exception e) {
                    NewLog.debug(TAG, "ZGetParmResponse.parseResponse error");
                }
                // Each reply schedules the next status check 2 seconds later while active. This is
                // what keeps the polling loop running.
                if (!computeInactive()) {
                    scheduleStatusCheck();
                }
                if (response != null && response.getResult()) {//连接成功
                    Map<String, String> map = response.getInstParmList().get("Device.Connect.1");
                    if (map != null) {
                        // A missing or non-numeric V4Status, Upstream or Downstream throws here,
                        // and the outer catch drops the whole reply.
                        int v4Status = Integer.parseInt(map.get("V4Status"));
                        long upstream = Long.parseLong(map.get("Upstream"));// 路由器累计上传流量
                        long downstream = Long.parseLong(map.get("Downstream"));
                        String sDownRate = map.get("DownRate");
                        String sUpRate = map.get("UpRate");
                        if (sDownRate != null && sUpRate != null) {
                            // The router's own rate strings are shown only while the device list
                            // is empty. Otherwise updateTotalSpeed shows the per-device totals.
                            if (v4Status == 1) {//连接路由器成功
                                router_status = CONNECT_OK;
                                updateRouterState(true);
                                if (getCpeAccessDevice().getAccessDeviceData().isEmpty()) {
                                    updateSpeedText(sUpRate, sDownRate);
                                }
                            } else {
                                router_status = CONNECT_OK_ADD_PING_FAIL;
                                // With V4Status not 1 the state is 2, and the screen shows as
                                // connected only when the LAN search found this router.
                                updateRouterState(AppApplication.searchRouterList.containsKey(getRouter().getOid()));
                                if (getCpeAccessDevice().getAccessDeviceData().isEmpty()) {
                                    updateSpeedText(getWanClass().getStringSpeed(getWanClass().upSpeed),
                                            getWanClass().getStringSpeed(getWanClass().downSpeed));
                                }
                            }

                        } else {
                            // No rate strings, so speed comes from counter deltas. The state is 1
                            // or 2 depending on whether V4Status is 1.
                            getWanClass().setWan(v4Status, upstream, downstream);
                            router_status = getWanClass().v4State ? CONNECT_OK : CONNECT_OK_ADD_PING_FAIL;
                            updateRouterState(getWanClass().v4State);
                            if (getCpeAccessDevice().getAccessDeviceData().isEmpty()) {
                                updateSpeedText(getWanClass().getStringSpeed(getWanClass().upSpeed),
                                        getWanClass().getStringSpeed(getWanClass().downSpeed));
                            }
                        }
                    }

                    synchronized (this) {
                        // Any successful reply restarts the consecutive-failure count.
                        failCount = 0;
                    }
                } else {//连接路由器失败的处理分支

                    if (result.response != null) {//-32009 表示需要重新登录
                        String sErrorCode = getErrorCode(result.response);
                        if ("-32009".equals(sErrorCode)) {
                            // On the LAN without internet, the login dialog is shown, created once
                            // and re-initialised later, and not shown twice. Otherwise the
                            // registered app router listener is asked to refresh the device by
                            // oid.
                            if (CPEManage.getInstance().getCurrentCPEDeivce().IsInLAN() && !netReachable) {
                                if (getLoginDialog() == null) {
                                    setLoginDialog(new LoginDialog(getActivity(),getLoginHandler(), null,
                                            CPEManage.getInstance().getLANCPEDevice()));
                                    getLoginDialog().show();
                                } else if (!getLoginDialog().isShow()) {
                                    getLoginDialog().init(CPEManage.getInstance().getLANCPEDevice());
                                    getLoginDialog().show();
                                }
                            } else {
                                if (ZTERouterSDK.getAppRouterListener() != null) {
                                    ZTERouterSDK.getAppRouterListener().onRefreshDevice(cpe.getOid());
                                }
                            }
                        }
                    }
                    updateSpeedText("0Kb/s", "0Kb/s");

                    synchronized (this) {
                        // With neither LAN nor internet, state 3 is set at once. Otherwise the
                        // state changes only on the third consecutive failure: 6 or 4 when the
                        // internet is reachable, 5 or 3 when it is not. Example: on the LAN
                        // without internet, failures one and two change nothing, and failure three
                        // sets state 5 and resets the count.
                        if (!(cpe.IsInLAN() || netReachable)) {//局域网与互联网均不可达 3
                            router_status = CONNECT_FAIL_ADD_PING_FAIL_WAN;

                            updateRouterState(false);
                            failCount = 0;
                        } else {
                            if (++failCount >= 3) {//连续失败3次后显示失败状态
                                failCount = 0;

                                if (netReachable) {//已经连接到互联网
                                    if (cpe.IsInLAN()) {//局域网可达 6
                                        router_status = CONNECT_FAIL_ADD_PING_OK_LAN;
                                    } else {//局域网不可达 4
                                        router_status = CONNECT_FAIL_ADD_PING_OK_WAN;
                                    }

                                    updateRouterState(false);
                                } else {//连接到互联网失败
                                    if (cpe.IsInLAN()) {//局域网可达 5
                                        router_status = CONNECT_FAIL_ADD_PING_FAIL_LAN;
                                    } else {//局域网不可达 3
                                        router_status = CONNECT_FAIL_ADD_PING_FAIL_WAN;
                                    }
                                    updateRouterState(false);

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * newInstance overwrites this with the most recently created fragment.
     */
    private static MainRouterFragmentV3 instance;
    public static MainRouterFragmentV3 newInstance(){
        instance = new MainRouterFragmentV3();
        return  instance;
    }

    private boolean setNetReachable(boolean netReachable){
        this.netReachable  = netReachable;
        return this.netReachable;
    }

    /**
     * Runs the system ping for one packet with a 2-second deadline to a fixed public host, and
     * logs the output. It returns true only when the process exits with 0. An IOException or
     * interruption returns false. The streams are closed and the process destroyed in every case.
     */
    public static boolean ping() {
        String result = null;
        Process p = null;
        InputStream inputStream = null;
        boolean bRet = false;
        try {
            StringBuilder sbd = new StringBuilder();
            sbd.append("ping -c 1 -w 2 ").append("www.baidu.com");
            p = Runtime.getRuntime().exec(sbd.toString());

            // 读取ping结果
            inputStream = p.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            NewLog.debug("------ping-----", "result content : "
                    + sb);

            // 结果处理
            int status = p.waitFor();
            if (0 == status) {
                result = "success";
                bRet = true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            NewLog.debug("----result---", "result = " + result);
            if (null != p) {
                try {
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
                p.destroy();
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
            }
        }
        return bRet;
    }


    private CPEAccessDevice getCpeAccessDevice(){
        return this.cpeAccessDevice;
    }
    private WanClass getWanClass(){
        return this.wanClass;
    }

    private boolean getAccessListLoaded(){
        return this.accessListLoaded;
    }

    private boolean setAccessListLoaded(boolean accessListLoaded){
        this.accessListLoaded = accessListLoaded;
        return this.accessListLoaded;
    }
    private boolean accessListLoaded;

    /**
     * Returns the screen to its first-entry look: the retry count is reset, pendingConnect is
     * cleared, speeds are zeroed, and the loading animation is shown over everything else. It
     * clears showingLoading so the next connection shows loading again.
     */
    private void resetViews() {
        retryCount = 0;
        netCheckHandlerReset();
        loadingTip.setText(getString(R.string.main_router_first_enter_tip));
        uploadRateView.setText(getString(R.string.upload_rate_pre) + "0Kb/s");
        downloadRateView.setText("0");
        recycleLayout.setVisibility(View.GONE);
        emptyDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        pingOkConnectFailLayout.setVisibility(View.GONE);
        pingFailLanLayout.setVisibility(View.GONE);
        synchronized (this) {
            pingFailWanLayout.setVisibility(View.GONE);
        }
        showingLoading = false;
    }
    private void netCheckHandlerReset(){
        pendingConnect =false;
    }

    private RelativeLayout getRecycleLayout(){
        return this.recycleLayout;
    }

    private void refreshTotalSpeed(){
        updateTotalSpeed();
    }
    /**
     * Rebuilds the callback and asks the server for this router's record under
     * "/api/v2/getrotdev". The reply arrives in onSuccess. An exception here ends the refresh
     * spinner.
     */
    private void requestRouterDevice() {
        try {
            recreateCallback();
            Router router = (Router) getUserData();
            if (router != null) {
                ZDevHost routerHost = AppApplication.devHostPresenter.getDevHost(router.getOid());
                if (routerHost != null) {
                    HttpAdapterManger.getRouterRequest().getRouterDev(
                            AppApplication.devHostPresenter.getDevHost(routerHost.getOid()),
                            new lib.zte.homecare.volley.ZResponse("/api/v2/getrotdev", this));
                }
            }
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            completeRefresh();
        }
    }

    private void requestRouterAbility() {
        // Skips when a request was made and the set is ready, or when the device already holds an
        // ability set. The reply goes to routerAbilityCallback on RouterWorkThread.
        if (!(abilityRequested && abilityReady)) {
            CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
            if (null != cpe && cpe.getRouterAbility() == null) {
                abilityRequested = cpe.callRouterAbility(
                        RouterWorkThread.getInstance().getMyHandler(routerAbilityCallback), 10,
                        true, false);
            }
        }
    }
    /**
     * A good reply is parsed with Gson into RouterAbility and stored on the current device. It
     * sets abilityReady and takes FilterAccessDev, which selects the filtered list.
     * abilityRequested becomes true on every reply. Other failures leave abilityReady false, so
     * the next status check asks again.
     */
    ZCallback routerAbilityCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult mynetResult) {
            abilityRequested = true;
            if (mynetResult != null && ZNetResult.RESULT_TYPE.RESULT_OK == mynetResult.resultTpe) {
                JSONObject response = mynetResult.response;
                if (response != null && ZResponse.parseResponse(response).getResult()) {
                    try {
                        RouterAbility ability = new Gson().fromJson(mynetResult.response.getJSONObject("result").toString(),
                                RouterAbility.class);
                        CPEDevice cpe2 = CPEManage.getInstance().getCurrentCPEDeivce();
                        if (cpe2 != null) {
                            cpe2.setRouterAbility(ability);
                            abilityReady = true;
                            filterAccessDev = ability.getFilterAccessDev();
                        }
                    } catch (JSONException e) {
                        if(LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            }
            // -32601：路由器不支持该接口，视为已获取能力集
            if (mynetResult != null && mynetResult.getZError() != null
                    && "-32601".equals(mynetResult.getZError().getCode())) {
                abilityReady = true;
            }
        }
    };
    @Override
    public void setRequestedOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private PullToRefreshScrollView getRefreshScrollView(){
        return refreshScrollView;
    }

    /**
     * Unlike changeSelect, only records the flag and does not run onResume or onPause.
     */
    public void setSelect(boolean select){
        isSelected = select;    //是否为当前tab
    }

    /**
     * Returns "" when the JSON has no "error" object or no "code" string, since the JSONException
     * is caught.
     */
    private String getErrorCode(JSONObject jsonobject) {
        String retcode = "";
        try {
            JSONObject json = jsonobject.getJSONObject("error");
            if (json != null) {
                retcode = json.getString("code");
            }

        } catch (JSONException e) {

            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return retcode;
    }



    /**
     * Any successful HTTP reply marks the internet reachable. A "/api/host-info" reply updates the
     * cached host and chains a router fetch. A "/api/v2/getrotdev" reply updates the host's
     * router, stores it as user data, rebinds the current device and ends the refresh.
     */
    @Override
    public void onSuccess(String url, Object od) {
        netReachable = true;
        if ("/api/host-info".equals(url)) {
            try{
                DevHost pdev = (DevHost) od;
                DevHost devHost =  AppApplication.devHostPresenter.getDevHost(pdev.getOid());
                if (devHost != null) {
                    devHost.copy(pdev);
                    HttpAdapterManger.getRouterRequest().getRouterDev(
                            AppApplication.devHostPresenter.getDevHost(devHost.getOid()),
                            new lib.zte.homecare.volley.ZResponse("/api/v2/getrotdev", this));
                }
            }catch (Exception e){
                e.getMessage();
                completeRefresh();
            }

        } else if ("/api/v2/getrotdev".equals(url)) {
            try {
                Router router = (Router) od;

                DevHost routerHost = AppApplication.devHostPresenter.getDevHost(router.getOid());
                if (routerHost != null) {
                    routerHost.updata(router, ResideMenuState.RESIDE_MENU_STATE_OK);
                }
                setUserData(router);
                    reflashFragment();

            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
           completeRefresh();
        }
    }
    @Override
    public  void reflashFragment(){
        refreshCurrentDevice();
    }

   private void completeRefresh(){
       refreshScrollView.onRefreshComplete();
   }
    @Override
    public void onError(String url, int errno) {
        if ("/api/keep-alive".equals(url) && errno == -1) {
            netReachable = false;
        }
    }

    public void setRouterEntranceFragment(RouterEntranceFragment fragment){
        this.routerEntranceFragment = fragment;
    }
    /**
     * Called by EventBus through the onEvent naming convention. It refreshes the toolbar title
     * from the Router hostname in experience mode, or from the cached host name otherwise.
     */
    public void onEvent(RefreshDevMessage message) {
        CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
        if (null != cpeDeivce) {
            String nickName=null;
            if (AppApplication.isExperience){//体验模式不从设备列表取值
                nickName = router.getHostname();
                initHeadView(nickName,R.menu.menu_camer_setting);
            }else{
                ZDevHost routerHost = AppApplication.devHostPresenter.getDevHost(cpeDeivce.getOid());
                if (routerHost != null) {
                    nickName = routerHost.getName();
                    initHeadView(nickName,R.menu.menu_camer_setting);
                }
            }

        }
    }

    /**
     * Cancels status checks and retries, and ends the spinner. When the shared current device
     * belongs to this router, it clears both shared device slots and stops that device's cloud
     * business. Finally the callback is destroyed so late replies are ignored.
     */
    private void cleanupOnFinish() {
        try {
            cancelStatusChecks();
            refreshScrollView.onRefreshComplete();
            netCheckHandler.removeCallbacksAndMessages(null);
            final CPEDevice currentCPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            if (currentCPEDevice != null && currentCPEDevice.getOid().equals(router.getOid())) {
                CPEManage.getInstance().setLANCPEDevice(null);//CPEDevice共享对象
                CPEManage.getInstance().setCurrentCPEDevice(null);
                currentCPEDevice.stopMqttBusiness();
            }
            destroyCallback();
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Post-increment, so the caller compares the count from before this attempt.
     */
    private int nextRetryCount() {
        return retryCount++;
    }
    private int getRetryCount(){
        return this. retryCount;
    }

    /**
     * Removes only the first entry whose MAC matches exactly, case-sensitively. The caller posts
     * arg2 4 so the adapter redraws.
     */
    public void deleteBlackMac(String mac) {
        try {
            for (int i = 0; i < accessDeviceData.size(); ++i) {
                String macAddr = (String) accessDeviceData.get(i).get("detailMacAddrValue");
                if (!TextUtils.isEmpty(macAddr) && mac.equals(macAddr)) {
                    accessDeviceData.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (view != null) {
            if (hidden) {
                view.setFitsSystemWindows(false);
            } else {
                view.setFitsSystemWindows(true);
            }
            ViewCompat.requestApplyInsets(view);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        cancelStatusChecks();
        checkHandler.removeCallbacks(keepAliveRunnable);
        synchronized (this) {
            onlineState = false;
            routerManage = null;
        }
    }

    @Override
    public void setToFinish(boolean finished) {
        super.setToFinish(finished);
        try {
            if (isToFinish()) {
                EventBus.getDefault().unregister(this);
                /** 停止所有异步任务 */
                cleanupOnFinish();
                if (dialogManager != null) {
                    dialogManager.destroy();
                }


            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isSelected){
            return;
        }
        isPaused = false;
        if (AppApplication.isExperience){//体验模式视为已获取主设备能力集
            abilityReady = true;
        }
        CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cpeDeivce != null && cpeDeivce.getRouterAbility() == null) {
            requestRouterAbility();
        } else {
            if (cpeDeivce != null) {
                filterAccessDev = cpeDeivce.getRouterAbility().getFilterAccessDev();
            }
            abilityReady = true;
        }

        if (cpeDeivce != null) {
            CPEWLANManage wlanManage = cpeDeivce.getWLANManage();
            if (wlanManage != null) {
                wlanManage.tryGetWLANInfo(null);
            }
        }
        startCheckNetThread();//网络check
        if (pendingConnect) {//网络断开后返回重连
            if (cpeDeivce == null || !cpeDeivce.isOnline()) {
                refreshCurrentDevice();
                updateRouterState(false);//显示离线
            }
            postStatusCheck();
        } else {
            netCheckHandler.removeCallbacksAndMessages(null);
            if (AppApplication.searchRouterList.containsKey(router.getOid())) {
                postStatusCheck();//获取到设备状态
            } else {
                checkNetStatus(retryCount);
            }
        }
        if (!AppApplication.searchRouterList.containsKey(router.getOid())) {
            checkHandler.postDelayed(keepAliveRunnable, 5 * 1000);
        }

       if (AppApplication.isExperience){//体验模式显示返回按钮
            myToolBar.setNavigationIcon(R.drawable.back_white);
            myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
        dialogManager = new DialogManager();
        if (!AppApplication.isExperience) {

            try {
                String url = "", oid;
                oid = getRouter().getOid();
                ZDevHost routerHost = AppApplication.devHostPresenter.getDevHost(oid);
                if (routerHost != null) {
                    url = routerHost.getUrl();
                }
                dialogManager.add(new SystemNoticeOperator(getActivity(),NoticeType.ClientCenter, url));

            } catch (Exception e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * The single background ping loop. A new one starts only when none is alive.
     */
    private Thread checkNetThread;

    public void  startCheckNetThread() {
        // A router found by the LAN search counts as reachable without pinging. Otherwise the
        // thread pings back to back while the fragment is active, each ping bounded by its
        // 2-second deadline.
        if (AppApplication.searchRouterList.containsKey(router.getOid())) {
            netReachable = true;
        } else if (checkNetThread == null || !checkNetThread.isAlive()) {
            checkNetThread = new Thread() {

                @Override
                public void run() {
                    while (!computeInactive()) {
                        setNetReachable(ping());
                    }
                }

            };
            checkNetThread.start();
        }
    }

    private void setAccessListType(int accessListType){
        this.accessListType = accessListType;
    }

    private int getAccessListType(){
        return this.accessListType;
    }

    private CPEAccessDevice.GetAccessDeviceListener getAccessDeviceListener() {
        return accessDeviceListener;
    }

    /**
     * Removes every callback on checkHandler: the status check, the keep-alive and the delayed
     * refresh enable.
     */
    private void cancelStatusChecks() {
        checkHandler.removeCallbacksAndMessages(null);
    }

    private void destroyCallback() {
        if (myCallBack != null) {
            myCallBack.setDestroy(true);
        }
        myCallBack = null;
    }

    private boolean isPendingConnect(){
        return this.pendingConnect;
    }

    /**
     * Ignores an empty MAC. Otherwise it removes the matching row and posts arg2 4 so
     * UpdateHandler redraws the list.
     */
    public void onEvent(DelRouterMessage event) {
        if (TextUtils.isEmpty(event.mac)) {
            return;
        }
        /**相应UI发生变化 */
        deleteBlackMac(event.mac);

        Message msg = uiHandler.obtainMessage();
        msg.arg2 = 4;
        uiHandler.sendMessage(msg);

    }

    /**
     * Same as postStatusCheck, named for the refresh and callback paths.
     */
    private void scheduleStatusCheck(){
        postStatusCheck();
    }

    /**
     * Starts the reachability check with the given count. The refresh path passes 0, which also
     * clears pendingConnect when the router is unreachable.
     */
    private void scheduleNetCheck(int retryCount){
        checkNetStatus(retryCount);
    }
}
