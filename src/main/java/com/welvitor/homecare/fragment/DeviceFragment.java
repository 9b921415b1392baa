/*
 * Drives the device home screen: a signed-out prompt with an image banner or found-router list, a
 * loading or failure panel, or a pull-to-refresh list whose position 0 is a header (billboard,
 * empty view, network warning, scene grid) and whose other rows come from devHostPresenter's
 * device list. refreshListAndStatus fires a host-list request answered through onSuccess/onError
 * and a scene query answered through sceneCallback, while EventBus events and a connectivity
 * receiver feed further changes; most paths end in refreshDeviceList, which re-runs refreshView
 * and rebinds the adapter. DeviceHandler runs a LAN router search loop that rebuilds the
 * found-router and search lists and reschedules itself while the screen is visible. The flags
 * loading, connected, resumed and pendingRefresh, plus statics in AppApplication, decide which
 * panel shows and when searches start.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.talletia.smartlock.GlideRoundRectTransform;
import com.talletia.smartlock.MessageData;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.PrizeDrawActivity;
import com.welvitor.homecare.common.GlideLocalImageLoader;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.dialogManager.dialogType.RouterFindDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.ScoreDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.SystemNoticeOperator;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.DevHostsNew;
import com.welvitor.homecare.entity.DevHost.HomeHost;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.entity.automation.RefreshSceneListView;
import com.welvitor.homecare.entity.automation.SceneListAdapter;
import com.welvitor.homecare.privacy.PrivacyCallback;
import com.welvitor.homecare.privacy.PrivacyDialog;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.LoginUtils.LoginUtil;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.utils.PushSetting;
import com.welvitor.homecare.utils.ShortCutsUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.ChangeFragmentMessage;
import com.welvitor.homecare.utils.eventbus.FoundRouterMessage;
import com.welvitor.homecare.utils.eventbus.LocalDeviceMonitoringSucc;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceRecycleViewMessage;
import com.welvitor.homecare.utils.eventbus.UdpSearchDeviceList;
import com.welvitor.homecare.view.AdvLayout;
import com.welvitor.homecare.view.VideoPlayArea16To9;
import com.welvitor.homecare.view.guideview.GuideView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterConnector;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.entity.scene.SceneSet;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.CloudRpcCallback;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for its own HTTP requests (onSuccess, onFailed, onError keyed by
 * the method path) and as the PrivacyCallback whose onSucess receives privacy check results.
 */
public class DeviceFragment extends Fragment implements ResponseListener, PrivacyCallback {

    public static final String TAG = "DeviceFragment";

    /**
     * View types for DeviceAdapter: getItemViewType returns the header type only for position 0,
     * so there is exactly one header followed by one device row per entry of getAllDeviceList.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_DEVICE = 1;
    /** Scene cells per row of the header's scene list. */
    public static final int SCENE_COLUMNS = 4;

    /**
     * Created in onCreate on the main thread and set to null in onDestroy; scheduleRouterSearch,
     * onStart, onStop and setUserVisibleHint all check for null before using it.
     */
    public DeviceHandler handler;

    public View rootView;

    public PullToRefreshRecyclerView refreshLayout;
    public RecyclerView recyclerView;
    public DeviceAdapter adapter;

    /**
     * Oid of a device whose home screen should open the next time openReflashDevice runs (onResume
     * or becoming visible); openReflashDevice clears it, so each stored oid is acted on once.
     */
    public String reflashOid;

    public ScoreDialogOperator scoreDialogOperator;
    public RouterFindDialogOperator routerFindDialogOperator;
    public SystemNoticeOperator noticeOperator;

    /**
     * Starts true so the set-userenv request in onSuccess is sent after the first successful host
     * list only; it is cleared right after the request is issued.
     */
    public boolean needSetUserEnv = true;

    /**
     * Counts RefreshDeviceRecycleViewMessage events for hosts whose odm is "1" while the activity
     * intent still carries a "param" extra; reaching foundDevCount triggers the delayed jump and
     * resets it to 0.
     */
    public int reportedCount = 0;

    /**
     * Default signed-out banner images; onCreate replaces them with the not_login_advs array when
     * that array has at least one entry.
     */
    public Integer[] bannerImages = {R.drawable.logon_img1, R.drawable.logon_img2, R.drawable.logon_img3};
    /**
     * Starts true so the first refreshView can show the loading panel or restore the cached list;
     * hideLoading and onSuccess clear it, showLoading and showLoadingFail set it again, and
     * onSuccess only sets push options while it is still true.
     */
    public boolean loading = true;
    /**
     * True from onResume until onStop, and also mirrors setUserVisibleHint; it decides whether the
     * router search reschedules itself, whether getCurrentUnbindRouter returns anything and
     * whether the current CPE device is told to log in.
     */
    public boolean resumed;

    public LinearLayout notLoginLayout;
    public TextView loginText;
    public Banner banner;
    public RecyclerView foundRouterRecyclerView;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public ImageView loadingImg;
    public TextView loadingTv;
    public TextView loadingRefresh;

    /**
     * Number of account hosts with odm "1" counted in the last successful host list; compared with
     * reportedCount to decide when the launch "param" jump may run.
     */
    public int foundDevCount;

    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }

    /**
     * Last known network state: seeded from Connectivity in onCreateView, updated by the receiver,
     * onSuccess and onError; the header's network warning shows only when this is false and hosts
     * exist.
     */
    public boolean connected = true;

    /**
     * Picks one of three screens. Signed out: the login prompt, with the banner auto-playing when
     * no routers were found, otherwise the found-router RecyclerView given a fresh DeviceAdapter
     * on every call. Signed in while still loading on a slow login with no cached host list: the
     * loading panel. Otherwise the device list, first filling the presenters from the cached host
     * and scene JSON when this is the initial load and a cache exists.
     */
    private void refreshView() {
        if (TextUtils.isEmpty(AppApplication.UserName)) {
            contentLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
            loginText.setText(LoginUtil.getLoginBuilder((MainActivity) getActivity(),
                    getString(R.string.zhc_not_login_mine), getString(R.string.login)));
            loginText.setMovementMethod(LinkMovementMethod.getInstance());
            if (AppApplication.devHostPresenter.getFoundRouterList().isEmpty()) {
                banner.setVisibility(View.VISIBLE);
                foundRouterRecyclerView.setVisibility(View.GONE);
                banner.start();
            } else {
                banner.stopAutoPlay();
                banner.setVisibility(View.GONE);
                foundRouterRecyclerView.setVisibility(View.VISIBLE);
                foundRouterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                foundRouterRecyclerView.setAdapter(new DeviceAdapter(getActivity()));
            }
        } else {
            banner.stopAutoPlay();
            // Both the slow-login flag and the cache check matter: with a cached host list the
            // user sees cached devices immediately instead of the spinner, even if the login is
            // slow.
            if (loading && LoginDataManager.isloginSlow && !FreeLoginHelper.getInstance().hasListHostDate()) {
                showLoading();
            } else {
                // 当以前从缓存，拿到了数据
                if (loading && FreeLoginHelper.getInstance().hasListHostDate()) {
                    String hostJson = FreeLoginHelper.getInstance().getJsonListHost();
                    String sceneJson = FreeLoginHelper.getInstance().getJsonListScene();
                    try {
                        DevHostsNew devicelist = new Gson().fromJson(hostJson,
                                DevHostsNew.class);
                        // The cached host list is fed through the same presenter update that
                        // onSuccess uses for server data, so the rows look the same before the
                        // first network answer arrives.
                        AppApplication.devHostPresenter.updataMenuItemView(devicelist, false);
                        // Scene JSON of two characters or fewer, such as "{}", is not parsed; a
                        // null string throws here and is absorbed by the catch below.
                        if (sceneJson.length() > 2) {
                            SceneSet pSceneSetInfo = new Gson().fromJson(sceneJson, SceneSet.class);
                            AppApplication.scenePresenter.updateItems(pSceneSetInfo);
                        }
                    } catch (Exception ex) {
                        if (LogSwitch.isLogOn) {
                            ex.printStackTrace();
                        }
                    }
                }
                contentLayout.setVisibility(View.VISIBLE);
                notLoginLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                refreshLayout.setVisibility(View.VISIBLE);
                // Rebinds every row, including the header, so its empty view, warning and scene
                // grid reflect the state just restored.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to inflate the add-device menu whose item also anchors
        // the first-run guide.
        setHasOptionsMenu(true);
        // Subscribes the onEvent and onEventMainThread methods below; with this EventBus, onEvent
        // runs on the posting thread and onEventMainThread on the main thread. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        try {
            TypedArray ar = getResources().obtainTypedArray(R.array.not_login_advs);
            final int len = ar.length();
            // An empty resource array keeps the default bannerImages rather than leaving the
            // banner with nothing to show.
            if (len > 0) {
                bannerImages = new Integer[len];
                for (int i = 0; i < len; i++) {
                    bannerImages[i] = ar.getResourceId(i, 0);
                }
            }
            // TypedArray must be recycled after its values are read; any failure during reading is
            // only logged and the defaults stay in place.
            ar.recycle();
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }

        // Create a new Handler handle Refresh Routers.
        handler = new DeviceHandler();
    }

    /**
     * Shows the spinner panel with the retry link hidden and the pull-to-refresh list hidden; the
     * cast below requires device_loading to be an AnimationDrawable, and the animation is started
     * each time.
     */
    private void showLoading() {
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingRefresh.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        notLoginLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingTv.setText(R.string.loading_and_wait);
        loadingImg.setImageResource(R.drawable.device_loading);
        ((AnimationDrawable) loadingImg.getDrawable()).start();
    }

    /**
     * 获取设备列表失败时调用
     */
    private void showLoadingFail() {
        // Sets loading back to true so a later success still runs the first-load steps in
        // onSuccess, and exposes the retry link whose click calls showLoading and
        // refreshListAndStatus.
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingRefresh.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        notLoginLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingTv.setText(R.string.zhc_camera_loading_fail);
        // If the current drawable is not an AnimationDrawable, for example after an earlier
        // failure already swapped in load_failed, the cast throws and is ignored.
        try {
            AnimationDrawable ad = (AnimationDrawable) loadingImg.getDrawable();
            if (ad.isRunning()) {
                ad.stop();
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        loadingImg.setImageResource(R.drawable.load_failed);
    }

    /**
     * Stops the animation only when the slow-login loading panel may be running, then always
     * switches to the list and clears loading.
     */
    private void hideLoading() {
        if (loading && LoginDataManager.isloginSlow) {
            try {
                AnimationDrawable ad = (AnimationDrawable) loadingImg.getDrawable();
                if (ad.isRunning()) {
                    ad.stop();
                }
            } catch (Exception ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
        }
        loading = false;
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        notLoginLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views are looked up once here and kept in fields; refreshView and the show/hide helpers
        // toggle their visibility rather than re-inflating.
        rootView = inflater.inflate(R.layout.fragment_device, container, false);
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.swipe_refresh_layout);

        notLoginLayout = (LinearLayout) rootView.findViewById(R.id.notLoginLayout);
        loginText = (TextView) rootView.findViewById(R.id.login);
        banner = (Banner) rootView.findViewById(R.id.banner);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        loadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        loadingTv = (TextView) rootView.findViewById(R.id.loading_tv);
        loadingRefresh = (TextView) rootView.findViewById(R.id.loading_refresh);
        foundRouterRecyclerView = (RecyclerView) rootView.findViewById(R.id.found_router_recyclerview);

        // The list inside the pull-to-refresh wrapper; change animations are turned off so
        // notifyDataSetChanged and notifyItemChanged(0) rebind rows in place.
        recyclerView = refreshLayout.getRefreshableView();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Built with the activity as context; the header holder uses that context for its grid
        // layout manager and scene adapter.
        adapter = new DeviceAdapter(getActivity());

        // Starting mode; the header's changeEmptyView later flips this between DISABLED (no
        // devices) and PULL_FROM_START.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull reloads both hosts and scenes; onSuccess or onError for the host list
                // ends the pull indicator with onRefreshComplete.
                refreshListAndStatus();
            }
        });

        recyclerView.setAdapter(adapter);

        // The banner receives resource ids, so the image loader must handle ids rather than URLs;
        // GlideLocalImageLoader is used for that.
        banner.setImages(Arrays.asList(bannerImages));
        banner.setImageLoader(new GlideLocalImageLoader());
        loadingRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the failure panel: the spinner is shown again before the requests go
                // out, and loading is true so the next success hides it.
                showLoading();
                refreshListAndStatus();
            }
        });

        try {
            // The current state is read before registering so the receiver's transition checks
            // compare against reality; CONNECTIVITY_ACTION is a sticky broadcast, so the receiver
            // may run right after registration.
            connected = Connectivity.isConnected(AppApplication.getAppContext());
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the activity here and unregistered in onDestroy; any failure in either
            // place is only logged.
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }

        // The system notice dialog is created once per fragment instance and queued through
        // MainActivity's dialog manager.
        if (noticeOperator == null) {
            noticeOperator = new SystemNoticeOperator(getActivity(), NoticeType.OSSX);
            addDialog(noticeOperator);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Waits for the list's first layout so the toolbar exists, removes itself so it fires
        // once, then 200 ms later either opens a pending shortcut (when one is set and a user is
        // signed in) or tries the add-device guide anchored at the toolbar's add_device view.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(ShortCutsUtil.shortCuts) && !TextUtils.isEmpty(AppApplication.UserName)) {
                                    ShortCutsUtil.startLoginShortCutsActivity(getActivity());
                                } else {
                                    try {
                                        showAddDeviceGuide(((MainActivity) getActivity()).toolbar.findViewById(R.id.add_device));
                                    } catch (Exception ex) {
                                        if (LogSwitch.isLogOn) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, 200);
                    }
                }
        );
        // Passes this fragment as the PrivacyCallback, so any result arrives through onSucess.
        PrivacyManager.getInstance().checkUnregisterPrivacy(this);
    }

    /**
     * 判断当前设备是不是 Wifi 连接,如果不是,直接返回false.
     * SSID未改变时,返回false.
     * SSID改变时,返回true
     */
    private boolean isNewWifi() {
        // lastSsid starts empty, so the first Wi-Fi connection counts as new. Example: SSID "Home"
        // returns true and is stored, a second call returns false, then "Office" returns true;
        // while off Wi-Fi nothing is stored, so returning to "Office" returns false.
        if (!Connectivity.isConnectedWifi(AppApplication.getAppContext())) {
            return false;
        }
        WifiManager wifi = (WifiManager) AppApplication.application
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info.getSSID().equals(lastSsid)) {
            return false;
        }
        lastSsid = info.getSSID();
        return true;
    }

    /**
     * Last SSID accepted by isNewWifi; written only when it changes.
     */
    public String lastSsid = "";

    @Override
    public void onDestroy() {
        // Unregisters both the EventBus subscriber and the connectivity receiver; setting handler
        // to null turns later scheduleRouterSearch and onStart calls into no-ops.
        EventBus.getDefault().unregister(this);
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * Acts only on a change, so repeated disconnect reports, such as several onError calls with
     * -1, refresh the list once.
     */
    private void updateConnected(boolean connected) {
        if (DeviceFragment.this.connected != connected) {
            DeviceFragment.this.connected = connected;
            refreshDeviceList();
        }
    }

    /**
     * On connect: a signed-in user who was offline gets a reload, and on Wi-Fi a router search is
     * scheduled after 1 s; connected is set true only after the check so the reload fires on the
     * transition alone. On disconnect: a search is still scheduled (off Wi-Fi the handler then
     * clears found routers), a signed-in user gets the offline warning via updateConnected, and a
     * signed-out user has the host list cleared.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (Connectivity.isConnected(AppApplication.getAppContext())) {
                    if (!TextUtils.isEmpty(AppApplication.access_token)) {
                        if (!connected) {
                            refreshListAndStatus();
                        }
                    }
                    if (Connectivity.isConnectedWifi(AppApplication.getAppContext())) {
                        scheduleRouterSearch(1000);
                    }
                    connected = true;
                } else {

                    scheduleRouterSearch(1000);

                    if (!TextUtils.isEmpty(AppApplication.access_token)) {
                        updateConnected(false);
                    } else {
                        // Without a token there is nothing to reload later, so the host list is
                        // emptied and connected is set directly instead of through
                        // updateConnected.
                        AppApplication.devHostPresenter.getDevHosts().clear();
                        refreshDeviceList();
                        connected = false;
                    }
                }
            }
        }
    };

    // Recyclerview内部
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Common supertype so onCreateViewHolder can return either the header holder or a device
         * row holder.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Recyclerview内部
    public class DeviceListViewHolder extends BaseViewHolder {

        /**
         * Row views filled by each DevHost's updateItemView; the holder only finds them, and the
         * adapter resets a few of them before every bind.
         */
        public final ImageView deviceImg;
        public final TextView deviceName;
        public final TextView deviceState;
        public final TextView deviceNum;
        public final ImageView deviceInfoImg;
        public String localImagePath;
        public final LinearLayout sleepLayout;
        public final TextView sleepEnd;
        public final ImageView sleepImg;
        public final TextView sleepImgText;
        public final LinearLayout offlineLayout;
        public final LinearLayout cameraNewLayout;
        public final VideoPlayArea16To9 cameraPicLayout;
        public final ImageView cameraPlay;
        public final TextView cameraName;
        public final LinearLayout contentLayout;
        public final ImageView shareImg;
        public final ImageView cloudImg;
        public final ImageView motionImg;
        public final View cameraMask;
        public final ImageView cameraPic;

        public DeviceListViewHolder(View view) {
            super(view);
            contentLayout = (LinearLayout) view.findViewById(R.id.item_content_layout);
            deviceImg = (ImageView) view.findViewById(R.id.device_img);
            deviceName = (TextView) view.findViewById(R.id.device_title);
            deviceState = (TextView) view.findViewById(R.id.device_state);
            deviceNum = (TextView) view.findViewById(R.id.device_num);
            deviceInfoImg = (ImageView) view.findViewById(R.id.device_info_img);
            cameraPicLayout = (VideoPlayArea16To9) view.findViewById(R.id.cameraPicLayout);
            cameraPic = (ImageView) view.findViewById(R.id.cameraPic);
            cameraMask = view.findViewById(R.id.cameraMask);
            cameraPlay = (ImageView) view.findViewById(R.id.cameraPlay);
            cameraNewLayout = (LinearLayout) view.findViewById(R.id.cameraNewLayout);
            cameraName = (TextView) view.findViewById(R.id.camera_name);
            shareImg = (ImageView) view.findViewById(R.id.camera_share);
            cloudImg = (ImageView) view.findViewById(R.id.camera_cloud);
            motionImg = (ImageView) view.findViewById(R.id.camera_motion);
            offlineLayout = (LinearLayout) view.findViewById(R.id.offline_layout);
            sleepLayout = (LinearLayout) view.findViewById(R.id.sleep_layout);
            sleepEnd = (TextView) view.findViewById(R.id.sleep_end);
            sleepImg = (ImageView) view.findViewById(R.id.sleep_img);
            sleepImgText = (TextView) view.findViewById(R.id.sleep_img_text);
        }

        /**
         * Switches between the camera card layout and the standard row; exactly one of the two is
         * visible after any call.
         */
        public void setNewLayout(boolean isNewLayout) {
            cameraNewLayout.setVisibility(isNewLayout ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(isNewLayout ? View.GONE : View.VISIBLE);
        }


    }

    // Recyclerview内部
    public class DeviceListHeaderViewHolder extends BaseViewHolder {

        /**
         * The whole header view, kept so changeEmptyView can stretch it to fill the list or shrink
         * it to its content.
         */
        public final View headView;
        public final LinearLayout emptyLayout;
        public final ImageView emptyImage;
        public final LinearLayout netErrorWarnLayout;
        /**
         * Starts true; the close button sets it false, and since onBind passes it to showBillBoard
         * the billboard stays closed for as long as this holder is reused.
         */
        public boolean hasBill = true;
        public final AdvLayout billboard;
        public final ImageView bill_close;
        public final Banner bill_image;
        /**
         * Image URLs taken from discoveryInfosAd in loadBanner, index-aligned with that list so
         * banner click positions map back to the same ad.
         */
        public String[] bannerUrls;
        /** The account's scenes (ScenePresenter's list), refreshed with this header (RefreshSceneListView). */
        public final RecyclerView sceneList;

        /**
         * Sets up a SCENE_COLUMNS-wide grid with the adapter supplied by scenePresenter, wires the
         * empty image to open AddProductActivity, and applies all four header states at once;
         * onBindViewHolder repeats the same four calls.
         */
        public DeviceListHeaderViewHolder(View view, Context context) {
            super(view);
            headView = view;
            emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
            emptyImage = (ImageView) view.findViewById(R.id.empty_image);
            netErrorWarnLayout = (LinearLayout) view.findViewById(R.id.net_error_warn_layout);
            billboard = (AdvLayout) view.findViewById(R.id.billboard);
            bill_close = (ImageView) view.findViewById(R.id.bill_close);
            bill_image = (Banner) view.findViewById(R.id.banner);
            sceneList = (RecyclerView) view.findViewById(R.id.scene_list);
            sceneList.setLayoutManager(new GridLayoutManager(context, SCENE_COLUMNS));
            sceneList.setAdapter(AppApplication.scenePresenter.createSceneListAdapter(context));
            emptyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAddProduct();
                }
            });

            bill_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasBill = false;
                    showBillBoard(hasBill);
                }
            });

            showBillBoard(hasBill);
            changeEmptyView();
            changeNetTip();
            changeSceneView();
        }

        /** Scenes show once the account has any; they can be run or edited while it has a home host. */
        public void changeSceneView() {
            // Any HomeHost enables the scene adapter; with no hosts, or only other host types, it
            // stays false. The |= keeps the value true once one HomeHost has been seen.
            boolean hasHost = false;
            for (DevHost host : AppApplication.devHostPresenter.getDevHosts()) {
                hasHost |= host instanceof HomeHost;
            }
            ((SceneListAdapter) sceneList.getAdapter()).setEnable(hasHost);
            // The height comes from scenePresenter for the same column count as the layout
            // manager, so it must change together with SCENE_COLUMNS.
            sceneList.getLayoutParams().height = AppApplication.scenePresenter.getSceneListHeight(SCENE_COLUMNS);
            sceneList.setVisibility(AppApplication.scenePresenter.getSceneSet().getScenes().isEmpty() ? View.GONE : View.VISIBLE);
            sceneList.getAdapter().notifyDataSetChanged();
        }

        /**
         * Rebuilt on every showBillBoard call that shows the billboard, that is on every header
         * bind, using the Android image field of each ad.
         */
        private void loadBanner() {
            bannerUrls = new String[AppApplication.discoveryInfosAd.size()];
            for (int i = 0; i < AppApplication.discoveryInfosAd.size(); i++) {
                bannerUrls[i] = AppApplication.discoveryInfosAd.get(i).getAndroid_image();
            }

            // 显示方式(圆圈or数字)
            if (bannerUrls.length <= 1) {
                bill_image.setBannerStyle(0);
            } else {
                bill_image.setBannerStyle(1);
            }
            // 设置指示器位置
            bill_image.setIndicatorGravity(6);
            // 设置是否轮播
            if (bannerUrls.length > 1) {
                bill_image.isAutoPlay(true);
            } else {
                bill_image.isAutoPlay(false);
            }

            // Milliseconds between slides during auto-play.
            bill_image.setDelayTime(2000);
            // 取得数据
            List bannerUrlList = Arrays.asList(bannerUrls);
            // 设置图片加载器
            bill_image.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // Loads each URL with a placeholder while it downloads and a rounded-corner
                    // transform applied to the result.
                    Glide.with(context).load(path)
                            .placeholder(R.drawable.app3_banner_default).transform(new GlideRoundRectTransform(context, 20, 20, 20, 20)).into(imageView);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return null;
                }

            });
            bill_image.setImages(bannerUrlList);
            // 设置点击事件
            bill_image.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // position indexes discoveryInfosAd directly, which works only because
                    // bannerUrls was built from that list in the same order.
                    String title = AppApplication.discoveryInfosAd.get(position).getTitle();
                    String url = AppApplication.discoveryInfosAd.get(position).getAndroid_url();
                    int tapType = AppApplication.discoveryInfosAd.get(position).getUrlType();

                    // Type 0 opens the page without login and type 2 the same with login required;
                    // both skip a null url. Type 1 opens the insurance page, routing a signed-out
                    // user through LoginController with the URL and title in a bundle. Type 3
                    // hands the URL to an external VIEW intent; any other value does nothing.
                    switch (tapType) {

                        case 0: // 进入活动页面
                            if (url != null) {
                                Intent activityname = new Intent(getActivity(), PrizeDrawActivity.class);
                                // 该活动进入无需登录授权
                                activityname.putExtra("needLogin", false);
                                activityname.putExtra("url", url);
                                activityname.putExtra("title", title);
                                startActivity(activityname);
                            }
                            break;
                        case 1: // 进入我的保险
                            if (TextUtils.isEmpty(AppApplication.UserName)) {
                                Bundle bundle = new Bundle();
                                // The signed-out URL stops at the uuid prefix; the signed-in
                                // branch below appends the user's uid to the same prefix.
                                bundle.putString("insuranceurl", AppApplication.getServerInfo().getInsuranceurl() + "?uuid=ZTE_INTELIGENT-");
                                bundle.putString("discoveryTitle", title);
                                LoginController.autoController(getActivity(), bundle, false);
                            } else {
                                MyEventReporter.setEVENT_MyInsurancePlan();

                                Intent insurance = new Intent(getActivity(), PrizeDrawActivity.class);
                                String url1 = AppApplication.getServerInfo().getInsuranceurl() + "?uuid=ZTE_INTELIGENT-"
                                        + AppApplication.signinfo.getUser().getUid();
                                insurance.putExtra("url", url1);
                                insurance.putExtra("needLogin", true);
                                insurance.putExtra("title", title);
                                startActivity(insurance);
                            }
                            break;
                        case 2: // 登录并进入活动页面
                            if (url != null) {
                                Intent activityname = new Intent(getActivity(), PrizeDrawActivity.class);
                                // 该活动进入需登录授权
                                activityname.putExtra("needLogin", true);
                                activityname.putExtra("url", url);
                                activityname.putExtra("title", title);
                                startActivity(activityname);
                            }
                            break;
                        case 3:// 站外浏览器Url
                            if (url != null) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                lib.zte.homecare.utils.Utils.startActivity(getActivity(), intent);
                            }
                            break;
                        default:
                            break;
                    }


                }
            });
            //开始轮播
            bill_image.start();
        }

        /**
         * With no devices, pull-to-refresh is disabled and the header is sized -1 by -1
         * (MATCH_PARENT) so its empty layout fills the screen; otherwise it becomes -1 by -2
         * (MATCH_PARENT width, WRAP_CONTENT height) and pulling is enabled again.
         */
        public void changeEmptyView() {
            if (AppApplication.devHostPresenter.getAllDeviceList().isEmpty()) {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                headView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                headView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                emptyLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The warning shows only when the fragment believes it is offline and there is at least
         * one host, so an empty account never shows it.
         */
        public void changeNetTip() {
            boolean isHide = DeviceFragment.this.connected;
            if (AppApplication.devHostPresenter.getDevHosts().isEmpty()) {
                isHide = true;
            }
            netErrorWarnLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }

        /**
         * The billboard shows only when there are hosts, ads and the user has not closed it; each
         * show reloads the banner from discoveryInfosAd.
         */
        public void showBillBoard(Boolean showBill) {
            if (AppApplication.devHostPresenter.getDevHosts().isEmpty()) {
                showBill = false;
            }
            //判断是否有广告保险信息
            if (!AppApplication.discoveryInfosAd.isEmpty()) {
                if (showBill) {
                    billboard.setVisibility(View.VISIBLE);
                    loadBanner();
                } else {
                    billboard.setVisibility(View.GONE);
                }
            } else {
                billboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Milliseconds between automatic router searches while resumed, also the minimum gap between
     * searches triggered by UdpSearchDeviceList.
     */
    public int udpSearchInterval = 6000;

    // Recyclerview内部
    public class DeviceAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        public final Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view;
            BaseViewHolder holder;
            // The header layout is inflated only for view type 0; every other type gets a device
            // row.
            if (viewType == ITEM_TYPE_HEADER) {
                view = LayoutInflater.from(context).inflate(R.layout.item_device_header, parent, false);
                holder = new DeviceListHeaderViewHolder(view, context);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false);
                holder = new DeviceListViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Position 0 re-applies all header states; position n binds device n - 1, so position
            // 3 binds getAllDeviceList().get(2).
            if (position == 0) {
                DeviceListHeaderViewHolder viewHolder = (DeviceListHeaderViewHolder) holder;
                viewHolder.showBillBoard(viewHolder.hasBill);
                viewHolder.changeEmptyView();
                viewHolder.changeNetTip();
                viewHolder.changeSceneView();
            } else {
                DeviceListViewHolder viewHolder = (DeviceListViewHolder) holder;

                try {
                    viewHolder.deviceNum.setOnClickListener(null);
                    viewHolder.deviceState.setMovementMethod(null);
                    viewHolder.contentLayout.setVisibility(View.VISIBLE);
                    // The click listener, the status line's link handling and the row height are reset
                    // before each bind so that a recycled holder does not keep a previous device's state.
                    viewHolder.contentLayout.getLayoutParams().height = Utils.dip2px(70.0F);
                    AppApplication.devHostPresenter.getAllDeviceList().get(position - 1).updateItemView(viewHolder);
                } catch (Exception exception) {
                    if (LogSwitch.isLogOn) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        // 普通列表为 +1 － 因的最上面有一个空布局
        @Override
        public int getItemCount() {
            // With no devices this is 1, so the header alone is shown and changeEmptyView makes it
            // fill the list.
            return AppApplication.devHostPresenter.getAllDeviceList().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_HEADER;
            }
            return ITEM_TYPE_DEVICE;
        }
    }

    // Fragment 内部
    public class DeviceHandler extends Handler {

        /**
         * Message 1 carries a JSONArray of search results to merge; any other message (0 is the
         * one sent in this class) starts a new search on Wi-Fi or clears found routers when off
         * Wi-Fi.
         */
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // Rebuild the found router list from the search result
                UnbindRouterHost routerHost = getCurrentUnbindRouter();
                // Refilled below with one CPEDevice per result, keyed by Oid, and later used to
                // refresh the current CPE device.
                AppApplication.searchRouterList.clear();
                final List<DevHost> hosts = new ArrayList<>();
                JSONArray res = (JSONArray) msg.obj;
                JSONObject obj;
                UnbindRouterHost routerHost2;
                // routerHost is a cursor for the pending current router. If an entry matches it,
                // it is reused and routerHost2 is null, so it is not appended at the end. If an
                // entry matches an earlier found router, or is new, that object is used and the
                // pending router is restored afterwards. Example: current router A, results [B,
                // A]: B gets a new host, A reuses its object and nothing is appended; results [B]
                // alone leave A to be appended after the loop.
                for (int i = 0; i < res.length(); i++) {
                    try {
                        obj = res.getJSONObject(i);

                        RouterConnector connector;
                        Router router;
                        UnbindRouterHost routerHost1 = findFoundRouter(obj.optString("Oid"));
                        if (routerHost != null && obj.optString("Oid").equals(routerHost.getOid())) {
                            router = (Router) routerHost.getResideUserData();
                            connector = router.getConnector();
                            routerHost2 = null;
                        } else if (routerHost1 != null && obj.optString("Oid").equals(routerHost1.getOid())) {
                            router = (Router) routerHost1.getResideUserData();
                            connector = router.getConnector();
                            routerHost2 = routerHost;
                            routerHost = routerHost1;
                        } else {
                            connector = new RouterConnector();
                            routerHost2 = routerHost;
                            routerHost = new UnbindRouterHost();
                            router = new Router();
                        }

                        // The same odm value is stored on the host and its Router, and the host's
                        // display name is its Oid.
                        routerHost.setOid(obj.optString("Oid"));
                        routerHost.setOdm("5");
                        routerHost.setName(obj.optString("Oid"));

                        router.setOid(obj.optString("Oid"));
                        router.setType(obj.optString("ModelName"));
                        router.setFwversion(obj.optString("SoftwareVersion"));
                        router.setHostname(obj.optString("Hostname"));
                        router.setOdm("5");
                        // The access key is replaced only when the result carries a Cookie, so a
                        // reused connector keeps its earlier key otherwise.
                        if (obj.has("Cookie")) {
                            connector.setAcckey(obj.optString("Cookie"));
                        }
                        router.setConnector(connector);
                        routerHost.setResideUserData(router);

                        CPEDevice device = new CPEDevice(obj.optString("Oid"),
                                obj.optString("Hostname"), obj.optString("ModelName"),
                                obj.optString("ipAddress"), obj.optString("Cookie"),
                                obj.optString("SoftwareVersion"),
                                obj.optString("Encryption"), obj.optString("Status"));
                        // Every search result is known to be reachable on the LAN, so it is marked
                        // in-LAN and online; DevRole falls back to -1 when absent.
                        device.setInLAN(true);
                        device.setOnline(true);
                        device.setDevRole(obj.optInt("DevRole", -1));
                        device.setBindStatusFromSearch(obj.optInt("BindStatus"));
                        AppApplication.searchRouterList.put(obj.optString("Oid"), device);
                        lanDeviceListener.onFoundLANCPEDeviceListener(device); // an unbound one prompts once
                        // Only routers not already in the account and whose DevRole is not 1 join
                        // the found-router list.
                        if (AppApplication.devHostPresenter.getDeviceHost(obj.optString("Oid")) == null &&
                                obj.optInt("DevRole", -1) != 1) {
                            hosts.add(routerHost);
                        }
                        routerHost = routerHost2;
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // The found-router list is replaced wholesale, so routers missing from this search
                // drop out, except the pending current router appended below.
                AppApplication.devHostPresenter.getFoundRouterList().clear();
                AppApplication.devHostPresenter.getFoundRouterList().addAll(hosts);
                if (routerHost != null) {
                    AppApplication.devHostPresenter.getFoundRouterList().add(routerHost);
                }

                // If the current CPE device appears in the results, its address and encryption are
                // refreshed from the new entry and LocalDeviceMonitoringSucc is posted; it logs in
                // only while the fragment is not resumed. Otherwise it is marked off the LAN.
                CPEDevice mcDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                if (mcDevice != null) {
                    if (AppApplication.searchRouterList.containsKey(mcDevice.getOid())) {
                        mcDevice.setInLAN(true);
                        mcDevice.setCPEAddress(AppApplication.searchRouterList.get(mcDevice.getOid()).
                                getCPEAddress());
                        mcDevice.setEncryption(AppApplication.searchRouterList.get(mcDevice.getOid()).
                                getEncryption());

                        LocalDeviceMonitoringSucc monitoringSucc = new LocalDeviceMonitoringSucc(mcDevice.getOid());
                        EventBus.getDefault().post(monitoringSucc);
                        if (!resumed) {
                            mcDevice.inLogin();
                        }

                    } else {
                        mcDevice.setInLAN(false);
                    }
                }
                refreshDeviceList();
                // Rescheduling only while resumed makes a loop that repeats every
                // udpSearchInterval; onStop and setUserVisibleHint clear the queue to end it.
                if (DeviceFragment.this.resumed) {
                    scheduleRouterSearch(udpSearchInterval);
                }
            } else {
                if (Connectivity.isConnectedWifi(AppApplication.getAppContext())) {
                    // The task receives this handler together with the try count and type; off
                    // Wi-Fi there is nothing to search, so stale found routers are removed
                    // instead.
                    MessageData messageData = new MessageData();
                    messageData.setHandler(handler);
                    messageData.setTryTimes(3);
                    messageData.setType(1);
                    new RouterSearchTask().execute(messageData);
                } else {
                    AppApplication.devHostPresenter.getFoundRouterList().clear();
                    refreshDeviceList();
                }
            }
        }
    }

    /**
     * Queues the dialog with MainActivity's dialog manager; a host that is not MainActivity, or no
     * activity, is only logged.
     */
    private void addDialog(Operator operator) {
        try {
            ((MainActivity) getActivity()).addDialog(operator);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the main looper and independent of the search handler, so its posts survive
     * handler.removeCallbacksAndMessages; used for the router-found dialog and the delayed launch
     * jump.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void startAddProduct() {
        Intent intent = new Intent(getActivity(), AddProductActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A search starts unless a FoundRouterMessage has set pendingRefresh or one is already
        // queued; the flag is cleared so only the next start is skipped.
        if (!pendingRefresh && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
        pendingRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set first so the refreshes below and the immediate search treat the screen as
        // visible, which lets the search loop reschedule itself.
        resumed = true;
        refreshView(); // the signed-out prompt only while nobody is signed in
        if (!TextUtils.isEmpty(AppApplication.UserName)) {
            refreshListAndStatus();
        }
        refreshDeviceList();
        openReflashDevice();
        scheduleRouterSearch(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_devices, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add button reports an event and opens AddProductActivity; its id is also the toolbar
        // view targeted by the first-run guide.
        if (item.getItemId() == R.id.add_device) {
            HPEventReporter.setHPEvent("HPAddBtn");
            startAddProduct();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    public void onEventMainThread(FoundRouterMessage event) {
        final String oid = event.oid;
        // A null oid is ignored; otherwise the oid waits for openReflashDevice and the next
        // onStart skips its search.
        if (oid != null) {
            pendingRefresh = true;
            setReflashOid(oid);
            refreshDeviceList();
        }
    }

    /**
     * Runs on the posting thread; the host reloads its own data, and an unknown oid is ignored.
     */
    public void onEvent(RefreshDeviceMessage event) {
        NewLog.debug(TAG, "RefreshDeviceMessage reflashOid: " + event.reflashOid);
        if (!TextUtils.isEmpty(event.reflashOid)) {
            final DevHost devHost = AppApplication.devHostPresenter.getDevHost(event.reflashOid);
            if (devHost != null) {
                devHost.dataReflash();
            }
        }
    }

    @Override
    public void onStop() {
        // Clearing the queue stops the search loop; resumed is already false, so a late result
        // will not reschedule either.
        super.onStop();
        resumed = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every visibility change clears the search queue; becoming visible, once the view exists,
        // refreshes the list, opens any pending device and starts a search at once.
        super.setUserVisibleHint(isVisibleToUser);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resumed = isVisibleToUser;
        if (rootView != null) {
            if (isVisibleToUser) {
                refreshDeviceList();
                openReflashDevice();
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    // Shows the one-time guide pointing at the add-device button
    @SuppressWarnings("deprecation")
    private void showAddDeviceGuide(View v) {
        // Key passed to showOnce; it combines a fixed prefix with the localized tip text.
        String value = "deviceFragmentAdd" + getString(R.string.zhc_device_add_device_tip);

        // The per-user flag is set before the guide is built, so it is attempted at most once for
        // each user name even if building fails.
        if (!GuideView.isFirstShowAddDevice(AppApplication.getInstance(), AppApplication.UserName)) {
            return;
        }
        GuideView.setFirstShowAddDevice(AppApplication.getInstance(), AppApplication.UserName);

        // 自定义view
        LinearLayout customView = new LinearLayout(v.getContext());
        customView.setOrientation(LinearLayout.VERTICAL);
        customView.setGravity(Gravity.RIGHT);
        // A 280 dp right-aligned column with the arrow above the text; the same params object
        // sizes the text view.
        LinearLayout.LayoutParams customParams = new LinearLayout.LayoutParams(Utils.dip2px(280.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        customView.setLayoutParams(customParams);
        ImageView iv = new ImageView(v.getContext());
        iv.setImageResource(R.drawable.camera_boot_page_arrow_l);
        customView.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(v.getContext());
        textView.setText(getString(R.string.zhc_device_add_device_tip));
        textView.setGravity(Gravity.RIGHT);
        textView.setSingleLine(false);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        customView.addView(textView, customParams);

        // Highlights the add button, places the custom view to its left and closes on any tap; the
        // click callback does nothing extra.
        GuideView mGuideView = new GuideView.Builder(getActivity())
                .setTargetView(v)
                .setCustomGuideView(customView)
                .setDirction(GuideView.Direction.LEFT)
                .setShape(GuideView.MyShape.DOUBLELLIPSE)
                .setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow))
                .setModel(0)     // 显示模式
                .setOnclickExit(true)    // 点击退出引导
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                    }
                })
                .build();
        mGuideView.showOnce(value);
    }

    // Records the router oid; returns true if it had not been recorded before
    private boolean isNewFoundRouter(String Oid) {
        boolean isNewReq = false;
        List<String> foundRas = new ArrayList<>();
        // The oids are stored as a JSON string list under "data" in the find_router_by_serach
        // preferences. Example: stored ["A"], call with "B" returns true and stores ["A","B"];
        // calling with "A" returns false and writes nothing; empty preferences with "B" return
        // true and store ["B"].
        Gson gson = new Gson();
        SharedPreferences sp = getActivity().getSharedPreferences("find_router_by_serach",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String findRas = sp.getString("data", "");
        if (!TextUtils.isEmpty(findRas)) {
            foundRas = gson.fromJson(findRas, new TypeToken<List<String>>() {
            }.getType());
            if (!foundRas.contains(Oid)) {
                isNewReq = true;
                foundRas.add(Oid);
            }
        } else {
            foundRas.add(Oid);
            isNewReq = true;
        }
        if (TextUtils.isEmpty(findRas) || isNewReq) {
            String data = gson.toJson(foundRas);
            editor.clear();
            editor.putString("data", data);
            // commit writes synchronously, and this runs on the main thread through mainHandler.
            editor.commit();
        }

        return isNewReq;
    }

    // Fragment 内部
    public final CPEManage.FoundLANCPEDeviceListener lanDeviceListener = new CPEManage.FoundLANCPEDeviceListener() {
        @Override
        public void onFoundLANCPEDeviceListener(final CPEDevice device) {
            try {
                // Results that arrive while the activity is finishing are dropped; only results
                // whose search bind status is 0 go further.
                if (getActivity().isFinishing()) {
                    return;
                }
                if (device != null && device.getBindStatusFromSearch() == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isNewFoundRouter runs first, so the oid is recorded even when a
                            // dialog already exists; only the first new unbound router gets a
                            // dialog during this fragment's life.
                            if (isNewFoundRouter(device.getOid())
                                    && routerFindDialogOperator == null) {
                                routerFindDialogOperator = new RouterFindDialogOperator(getActivity(), device);
                                addDialog(routerFindDialogOperator);
                            }
                        }

                    });

                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Time of the last search triggered by UdpSearchDeviceList; starts at 0, so the first event
     * always passes the throttle.
     */
    public long lastUdpSearchTime;

    private void openReflashDevice() {
        // The stored oid is cleared whether or not the host exists, so a device missing from the
        // presenter is not retried later.
        if (!TextUtils.isEmpty(this.reflashOid)) {
            DevHost devHost_ = AppApplication.devHostPresenter.getDevHost(this.reflashOid);
            if (devHost_ != null) {
                DeviceHomeActivity.startCamerHomeActivity(getActivity(), this.reflashOid, devHost_.getBaseFragment());
            }
            setReflashOid(null);
        }
    }

    /**
     * Returns null while resumed; otherwise the found-router entry matching the current unbound
     * CPE device, scanning from the end so the last match wins. A failed cast or other exception
     * yields null.
     */
    private UnbindRouterHost getCurrentUnbindRouter() {
        CPEDevice mcDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        try {
            if (resumed) {
                return null;
            }

            if (mcDevice != null && !mcDevice.isBind()) {
                for (int i = AppApplication.devHostPresenter.getFoundRouterList().size() - 1; i >= 0; i--) {
                    if (mcDevice.getOid().equals(AppApplication.devHostPresenter.getFoundRouterList().get(i).getOid())) {
                        return (UnbindRouterHost) AppApplication.devHostPresenter.getFoundRouterList().get(i);
                    }
                }
            }

        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same backward scan as getCurrentUnbindRouter, but for any oid; null input or a
     * non-UnbindRouterHost entry yields null.
     */
    private UnbindRouterHost findFoundRouter(String oid) {
        if (oid == null) {
            return null;
        }
        try {
            for (int i = AppApplication.devHostPresenter.getFoundRouterList().size() - 1; i >= 0; i--) {
                if (oid.equals(AppApplication.devHostPresenter.getFoundRouterList().get(i).getOid())) {
                    return (UnbindRouterHost) AppApplication.devHostPresenter.getFoundRouterList().get(i);
                }
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        return null;

    }

    /**
     * On success the scene set goes to scenePresenter and the raw JSON is cached for refreshView's
     * next cold start; on failure only the header is rebound so its scene grid reflects what the
     * presenter still holds.
     */
    public final CloudRpcCallback sceneCallback = new CloudRpcCallback() {
        @Override
        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
            NewLog.debug(TAG, "Query scenes onSucc");
            SceneSet pSceneSetInfo;
            pSceneSetInfo = new Gson().fromJson(
                    cloudAnswerAsync.getContent(), SceneSet.class);
            AppApplication.scenePresenter.updateItems(pSceneSetInfo);
            FreeLoginHelper.getInstance().updateScene(cloudAnswerAsync.getContent()
                    .toString());
        }

        @Override
        public void onFail(CloudError error) {
            NewLog.debug(TAG, "Query scenes onFail(" + error.getCode() + "):\n" +
                    error.getMsg());
            adapter.notifyItemChanged(0);
        }
    };

    /**
     * The oid is stored in needRefreshCameraOid; a known host reloads its own data, while an
     * unknown oid triggers a full host and scene reload.
     */
    public void onEvent(RefreshCameraMessage event) {
        if (!TextUtils.isEmpty(event.getOid())) {
            AppApplication.needRefreshCameraOid = event.getOid();
            DevHost devHost = AppApplication.devHostPresenter.getDevHost(event.getOid());
            if (devHost != null) {
                devHost.dataReflash();
            } else {
                refreshListAndStatus();
            }
        }
    }

    /**
     * Set by FoundRouterMessage so the next onStart skips its automatic search; onStart always
     * clears it.
     */
    public boolean pendingRefresh = false;

    /**
     * Only remembers the oid; the device screen opens on the next onResume or visible
     * setUserVisibleHint.
     */
    public void onEventMainThread(ChangeFragmentMessage event) {
        NewLog.debug(TAG, "ChangeFragmentMessage oid: " + event.oid);
        final String oid = event.oid;
        if (oid == null) {
            return;
        }
        setReflashOid(oid);
    }

    public void onEventMainThread(RefreshDeviceRecycleViewMessage event) {
        NewLog.debug(TAG, "RefreshDeviceRecycleViewMessage reflashOid: " + event.reflashOid);

        // While the launch intent has a "param" extra, reports from odm "1" hosts are counted;
        // once the count equals foundDevCount the jump runs after 500 ms and the extra is removed
        // so it happens once. Example: foundDevCount 2 jumps on the second such report; with
        // foundDevCount 0 any report from another host already matches.
        if (getActivity().getIntent().hasExtra("param")) {
            ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(event.reflashOid);
            if (devHost != null) {
                if ("1".equals(devHost.getOdm())) {
                    reportedCount++;
                }
            }
            if (foundDevCount == reportedCount) {
                reportedCount = 0;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = getActivity().getIntent().getBundleExtra("param");
                        if (bundle == null) {
                            return;
                        }
                        Intent toFace = MessageCenterController.getJumpIntentForSplashActivity(getActivity(), bundle);
                        if(toFace != null) {
                            startActivity(toFace);
                        }
                        getActivity().getIntent().removeExtra("param");
                    }
                }, 500);
            }
        }
        // The sort uses each host's current state, so reordering after a report keeps the list in
        // step with the new state.
        sortDevHosts();
        refreshDeviceList();
    }

    /**
     * Hosts with equal state sort by index ascending. With different states, if either is 0 or
     * both share an odm, the higher state comes first; otherwise index decides. Example: state 1
     * index 5 against state 0 index 2 gives 0 - 1 = -1, so the state 1 host goes first.
     */
    private void sortDevHosts() {
        try {
            Collections.sort(AppApplication.devHostPresenter.getDevHosts(),
                    new Comparator<DevHost>() {
                        @Override
                        public int compare(DevHost lhs, DevHost rhs) {
                            int s1 = lhs.getIndex();
                            int s2 = rhs.getIndex();
                            if (lhs.getDevState() == rhs.getDevState()) {
                                return s1 - s2;
                            } else {
                                return lhs.getDevState() == 0 ||
                                        rhs.getDevState() == 0 ||
                                        lhs.getOdm().equals(rhs.getOdm()) ? rhs.getDevState()
                                        - lhs.getDevState() : s1 - s2;
                            }
                        }
                    });
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    public void onEventMainThread(RefreshSceneListView event) {
        NewLog.debug(TAG, "RefreshSceneListView");
        // Rebinding position 0 re-runs changeSceneView with the updated scene set.
        adapter.notifyItemChanged(0);
    }

    public void onEventMainThread(RefreshDeviceList event) {
        refreshDeviceList();
    }

    public void onEventMainThread(RefreshDeviceListMessage event) {
        NewLog.debug(TAG, "RefreshDeviceListMessage: {" + event.forDelete + "," + event.forUpdate +
                "," + event.forCaution + "," + event.reflashOid + "}");

        // An update with an oid queues that device's screen; a delete removes the host and
        // refreshes at once; every case then reloads hosts and scenes from the server.
        if (event.forUpdate && event.reflashOid != null) {
            setReflashOid(event.reflashOid);
        } else if (event.forDelete) {
            AppApplication.devHostPresenter.delDevHost(event.reflashOid);
            refreshDeviceList();
        }
        this.refreshListAndStatus();
    }

    public String getReflashOid() {
        return reflashOid;
    }

    public void setReflashOid(String reflashOid) {
        this.reflashOid = reflashOid;
    }

    // 刷新列表
    public void refreshListAndStatus() {
        // Two independent requests: the host list answers through this fragment's ResponseListener
        // methods with the method "/api/list-hosts", and scenes answer through sceneCallback, so
        // either may arrive first.
        HttpAdapterManger.getOssxRequest().listHosts(new ZResponse("/api/list-hosts",
                1, this));
        CloudRpcBuilder.create().sceneAPI.query().onAsync(sceneCallback);
    }

    @Override
    public void onSuccess(String method, Object response) {
        // Any successful answer counts as being online, which also resets the offline warning
        // state.
        connected = true;
        if ("/api/list-hosts".equals(method)) {
            //SDK登录成功后再向后台请求用户登录之前的协议勾选状态
            PrivacyManager.getInstance().checkPrivacy(AppApplication.UserName, false, this);

            // isNewWifi is always evaluated first and records the SSID; the shared worker thread
            // is started only when the Wi-Fi network changed and the thread is not already
            // running.
            if (isNewWifi() && !RouterWorkThread.getInstance().isAlive()) {
                RouterWorkThread.getInstance().start();
            }

            // loading is still true only for the first success after start or after a retry from
            // the failure panel, so push setup runs at those times only.
            if (loading) {
                PushSetting.getInstance("DeviceFragment").setPush(null);
            }

            hideLoading();
            loading = false;
            refreshLayout.onRefreshComplete();
            try {
                JSONObject noticeRoot = ((JSONObject) response).getJSONObject("result");

                String pSceneSetInfoJson = noticeRoot.toString();

                DevHostsNew devicelist = new Gson().fromJson(pSceneSetInfoJson,
                        DevHostsNew.class);
                AppApplication.devHostPresenter.updataMenuItemView(devicelist);
                // The raw result JSON is cached so refreshView can show this list before the next
                // network answer.
                FreeLoginHelper.getInstance().updateListHost(pSceneSetInfoJson);


                sortDevHosts();

                refreshDeviceList();

                // Recounted from scratch on every successful list so it matches the current hosts
                // used by the launch-jump check.
                foundDevCount = 0;
                if (AppApplication.devHostPresenter.getDevHosts().isEmpty()) {

                    refreshLayout.onRefreshComplete();
                } else {//说明设备列表里面有东西，首先弹框。
                    // The score dialog is queued once per fragment instance and only when the
                    // account has at least one host.
                    if (scoreDialogOperator == null) {
                        scoreDialogOperator = new ScoreDialogOperator(getActivity());
                        addDialog(scoreDialogOperator);
                    }
                    for (DevHost devHost : AppApplication.devHostPresenter.getDevHosts()) {
                        if ("1".equals(devHost.getOdm())) {
                            foundDevCount++;
                        }
                    }
                }

                ((MainActivity) getActivity()).setImageExpand(resumed);

                if (needSetUserEnv) {
                    HttpAdapterManger.getPushRequest().setAllMessageNickName(AppApplication.devHostPresenter.getDevHosts(),
                            new ZResponse("/api/v3/userenv/set-userenv", DeviceFragment.this));
                    needSetUserEnv = false;
                }
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailed(String method) {

    }

    @Override
    public void onError(String method, int errorCode) {
        if ("/api/list-hosts".equals(method)) {
            // 如果是登录慢界面的状态,且还没有返回
            if (loading && !FreeLoginHelper.getInstance().hasListHostDate()) {
                showLoadingFail();
            }
            refreshLayout.onRefreshComplete();
        }
        // errorCode -1 is handled as lost connectivity through updateConnected(false), whatever
        // method produced it.
        if (errorCode == -1) {
            updateConnected(false);
        }
    }

    @Override
    public void onSucess(int code) {
        // Only result code 1 shows the privacy dialog; other codes are ignored.
        if (code == 1) {
            PrivacyDialog.showDialog(getActivity(), 2);
        }
    }

    public void onEventMainThread(UdpSearchDeviceList event) {
        // Throttles search requests to one per udpSearchInterval. Example: the first event passes
        // and stores its time t; an event at t + 3000 ms is ignored; one at t + 7000 ms schedules
        // a search 500 ms later.
        if (System.currentTimeMillis() - lastUdpSearchTime > udpSearchInterval) {
            scheduleRouterSearch(500);
            lastUdpSearchTime = System.currentTimeMillis();
        }
    }

    private void scheduleRouterSearch(int delaty) {
        if (handler == null) {
            return;
        }
        // Removes every queued message and runnable, so at most one search start is pending; a
        // queued search result not yet handled is dropped too.
        handler.removeCallbacksAndMessages(null);
        if (delaty <= 0) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessageDelayed(0, delaty);
        }
    }

    /**
     * Re-evaluates the visible panel, lets the presenter reposition unbound routers, then rebinds
     * all rows; exceptions, for example from views not yet created, are only logged.
     */
    private void refreshDeviceList() {
        try {
            refreshView ();
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and then a 24 dp
        // fallback converted to pixels is used.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = Utils.dip2px(activity, 24);
        }
        return result;
    }

}
