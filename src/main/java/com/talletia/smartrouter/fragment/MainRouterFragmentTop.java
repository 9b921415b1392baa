/*
 * Shows the router's network as a tree of nodes and keeps it current while the tab is shown and
 * selected. For a mesh router the tree is the mesh topology; otherwise it is the main router with
 * its connected devices. SDK listeners and callbacks post a Message with arg2 3 (device list) or 4
 * (mesh data) to UiHandler, which rebuilds the tree through EditMapPresenter and schedules the
 * next poll on the shared handler. refreshPending gates the polling runnables, and paused and
 * selected decide whether polling is scheduled at all. A menu item checks the router's mesh role
 * and Wi-Fi, then opens a QR scanner whose result starts adding a sub-router.
 */
package com.talletia.smartrouter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talletia.netshare.base.DensityUtils;
import com.talletia.netshare.model.Device;
import com.talletia.netshare.model.NodeModel;
import com.talletia.netshare.model.TreeModel;
import com.talletia.netshare.ui.EditMapContract;
import com.talletia.netshare.ui.EditMapPresenter;
import com.talletia.netshare.view.ScaleFrameLayout;
import com.talletia.netshare.view.TreeView;
import com.talletia.netshare.view.TreeViewItemClick;
import com.talletia.netshare.view.TreeViewItemLongClick;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.ConnectDeviceDetailActivity;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.SubRouteFrameActivity;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.business.RouterGetJsonApi;
import com.talletia.smartrouter.imagebrowse.utils.WindowUtil;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.ShowRouterFramgent;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.utils.Utils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.MainActivityManger;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZBindDevInfo;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRouterFragmentTop extends BaseFragment implements EditMapContract.View,
        CPEMeshManger.GetMeshDataListener {
    /**
     * Passed as the timeout argument of the mesh-role query sent from myOnOptionsItemSelected.
     */
    private static final int EVENT_TIMEOUT = 10;
    /**
     * Set by newInstance to the most recently created fragment; this class never clears it.
     */
    public static MainRouterFragmentTop currentInstance;
    /**
     * True until initView or onResume runs, and true again after onPause or onDestroy; UiHandler
     * drops every message while it is true.
     */
    public Boolean paused = true;
    /**
     * Receives WAN-state responses. resetCallback replaces it and clearCallback marks it
     * destroyed, so responses for a retired callback are ignored.
     */
    MyCallBack callBack;
    /**
     * Wi-Fi settings of the current device; roleCallback reads its 5G and 2.4G SSIDs and passwords
     * for the scan intent.
     */
    CPEWLANManage wlanManage;
    private Handler messageHandler;
    private PullToRefreshScrollView scrollView;
    /**
     * Whether this tab is selected; onResume returns early when it is false, so no polling starts.
     */
    private Boolean selected = true;
    private ScaleFrameLayout scaleLayout;
    private TreeView treeView;
    private ImageView loadingImage;

    /**
     * Runs every delayed task: both polls, the heartbeat and the pull-mode switch.
     * cancelScheduledTasks clears all of them at once.
     */
    private final Handler handler = new Handler();
    /**
     * Poll delay in milliseconds, used while nothing has been loaded yet.
     */
    private final int REFRESH_TIME_DELAY = 2000;

    private AnimationDrawable loadingAnimation;

    private MainActivityManger wanManage;

    private CPEMeshManger meshManage;

    private CPEAccessDevice accessDevice;

    /**
     * Root of the displayed tree. It is null until the first mesh response or device-list build,
     * and while it is null the mesh poll waits 2000 ms instead of 5000.
     */
    private Device topologyDevice;
    private EditMapContract.Presenter presenter;
    private String routerType;
    private String routerImagePath;
    /**
     * One map per connected device, with keys such as accessDeviceName, detailMacAddrValue,
     * accessDeviceIP, ifType and accessDeviceLogo that are read below.
     */
    private List<Map<String, Object>> accessDeviceList = new ArrayList<>();
    /**
     * When true, the next poll may send a request. A runnable clears it after sending, and a
     * response (UiHandler, onGetMeshList), onPause or onDestroy sets it again, so a new request
     * goes out only after one of these.
     */
    private boolean refreshPending = true;
    /**
     * 0:断开 1：联接
     */
    private int internetStatus;

    /**
     * Image URL, MAC and oid for the main router node; buildTopologyFromRouter fills in the URL
     * and oid before each build.
     */
    private String routerImageUrl = "";
    private String routerMac = "";
    private String routerOid = "";

    /**
     * Set in onAttach only when the host is a HomecareActivity; both refresh runnables take the
     * WAN-query handler from it.
     */
    WeakReference<HomecareActivity> mainActivity;

    /**
     * Called by the SDK when the connected-device list is ready. It hands off to the UI thread
     * with arg2 3 rather than touching views, and drops the result when the activity is gone or
     * finishing.
     */
    private final CPEAccessDevice.GetAccessDeviceListener accessDeviceListener =
            new CPEAccessDevice.GetAccessDeviceListener() {

                @Override
                public void onGetAccessDevice() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.arg2 = 3;
                    messageHandler.sendMessage(msg);
                }

            };
    /**
     * Mesh poll: when refreshPending is set, it requests mesh data (answered in onGetMeshList) and
     * the WAN state, then clears the flag so repeated posts send nothing until a response resets
     * it.
     */
    private final Runnable topologyRefreshTask = new Runnable() {

        @Override
        public void run() {
            if (refreshPending) {
                meshManage.getMeshData(MainRouterFragmentTop.this);
                refreshPending = false;
                if (mainActivity.get() != null) {
                    wanManage.getWanState(mainActivity.get().getMyHandler(callBack), "Device.Connect.1");
                }
            }
        }

    };
    /**
     * Device-list poll for routers without mesh: it queries the WAN state and then the filtered or
     * full connected-device list. Exceptions are caught so a failure here does not escape into the
     * UI thread.
     */
    private final Runnable filterRefreshTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (refreshPending) {
                    if (mainActivity.get() != null) {
                        wanManage.getWanState(mainActivity.get().getMyHandler(callBack), "Device.Connect.1");
                    }
                    CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                    if (device != null) {
                        RouterAbility ability = device.getRouterAbility();
                        // Ability value 1 selects the filtered list; any other value, or no
                        // ability, uses the full list.
                        if (ability != null && ability.getFilterAccessDev() == 1) {
                            accessDevice.listFiterAccessDevices(accessDeviceListener);
                        } else {
                            accessDevice.listAccessDevices(accessDeviceListener);
                        }
                    }
                    // Cleared even when no device is current, so nothing is sent again until
                    // refreshPending is reset.
                    refreshPending = false;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Tip shown while the camera permission and role query run. It is created lazily in
     * myOnOptionsItemSelected and dismissed by the permission result and by roleCallback.
     */
    private TipDialog tipDialog;

    /**
     * Handles the role and Wi-Fi query response. It checks the router's mesh role, collects Wi-Fi
     * credentials and channel entries, and opens the scanner to add a sub-router. A failed or
     * missing response asks instead whether to turn mesh on.
     */
    ZCallback roleCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            if (result != null && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe
                    && result.response != null && ZResponse.parseResponse(result.response).getResult()) {
                try {
                    // The response holds two result objects in either order. The one whose
                    // InstName is Device.MultiAP supplies the role, and the other supplies the
                    // channel parameter list.
                    JSONObject guestObj = result.response.getJSONArray("result").getJSONObject(0);
                    JSONObject meshObj = result.response.getJSONArray("result").getJSONObject(1);
                    int role = -1;
                    JSONArray serverInfo2Channel = null;
                    JSONObject jsonObject = null;
                    if ("Device.MultiAP".equalsIgnoreCase(guestObj.getString("InstName"))) {
                        jsonObject = guestObj.getJSONArray("ParamList").length() > 0 ? guestObj.getJSONArray("ParamList").getJSONObject(0) : null;
                        serverInfo2Channel = meshObj.getJSONArray("ParamList");
                    } else {
                        jsonObject = meshObj.getJSONArray("ParamList").length() > 0 ? meshObj.getJSONArray("ParamList").getJSONObject(0) : null;
                        serverInfo2Channel = guestObj.getJSONArray("ParamList");
                    }
                    // Example: an empty ParamList leaves jsonObject null, so the role is taken
                    // from the cached current device. With no device the role stays -1 and is
                    // rejected below.
                    if (jsonObject != null) {
                        role = jsonObject.getInt("Value");
                    } else {
                        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                        if (device != null) {
                            role = device.getDevRole();
                        }
                    }
                    // Only roles 2 and 3 continue; any other role shows an informational dialog
                    // and stops here.
                    if (2 != role && 3 != role) {
                        DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title),
                                getString(R.string.zhc_router_role_not_controller),
                                new DialogUtil.Button(getString(R.string.I_get_it), new DialogUtil.ButtonClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                }), null);

                        return;
                    }

                    JSONObject wifiInfoObj = new JSONObject();
                    CPEWLANManage.RadioSSID radio5GSSID = wlanManage.m_5GSSID;
                    CPEWLANManage.RadioSSID radio2GSSID = wlanManage.m_2GSSID;
                    // 5G credentials are used first, with the 2.4G ones added when that radio is
                    // enabled too. With neither radio enabled, WLAN info is fetched again and the
                    // mesh dialog is shown; wifiInfoObj stays empty, so no scan starts below.
                    if (radio5GSSID != null && radio5GSSID.Enable) {
                        wifiInfoObj.put("ssid5g", radio5GSSID.Name);
                        wifiInfoObj.put("password5g", radio5GSSID.pd);
                        if (radio2GSSID != null && radio2GSSID.Enable) {
                            wifiInfoObj.put("ssid", radio2GSSID.Name);
                            wifiInfoObj.put("password", radio2GSSID.pd);
                        }
                    } else if (radio2GSSID != null && radio2GSSID.Enable) {
                        wifiInfoObj.put("ssid", radio2GSSID.Name);
                        wifiInfoObj.put("password", radio2GSSID.pd);
                    } else {
                        wlanManage.tryGetWLANInfo(null);
                        showMeshRoleDialog();
                    }


                    int len = serverInfo2Channel.length();
                    JSONArray wifiAPInfo = new JSONArray();
                    // Walks from the last entry to the first and keeps only entries with a
                    // non-empty Value, so the order is reversed. Example: values a, empty, b
                    // become b then a.
                    for (int index = len - 1; index >= 0; index--) {
                        JSONObject jo = serverInfo2Channel.getJSONObject(index);
                        String staies = jo.getString("Value");
                        if (!TextUtils.isEmpty(staies)) {
                            wifiAPInfo.put(jo);
                        }
                    }

                    // The intent is saved in subRouterScan so onActivityResult can pass these
                    // Wi-Fi extras on together with the scanned code.
                    if (wifiInfoObj.length() > 0) {
                        Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
                        scanIntent.putExtra("add", "subrouter");
                        scanIntent.putExtra("wifiInfo", wifiInfoObj.toString());
                        scanIntent.putExtra("wifiAPInfo", wifiAPInfo.toString());
                        subRouterScan = scanIntent;
                        startActivityForResult(scanIntent, SCAN_SUB_ROUTER);
                    }

                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A failed, non-OK or missing response is handled like mesh being off: the user is
                // offered to turn it on.
                showMeshRoleDialog();
            }
        }

    };

    /**
     * Maps an SDK drawable ID to this app's device logo by comparing it against each SDK logo name
     * in turn. Example: an ID equal to getDrawableID("logo_7") returns router_mesh_logo_7 whatever
     * ifType is. For an unmatched ID, ifType 1 gives the PC logo, 2 gives router_mesh_logo_0, and
     * any other value gives the unknown logo.
     */
    private int getMeshLogoRes(int logoId, int ifType) {
        if (logoId == ZTERouterSDK.getDrawableID("logo_1")) {
            return R.drawable.router_mesh_logo_1;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_2")) {
            return R.drawable.router_mesh_logo_2;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_3")) {
            return R.drawable.router_mesh_logo_3;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_4")) {
            return R.drawable.router_mesh_logo_4;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_5")) {
            return R.drawable.router_mesh_logo_5;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_6")) {
            return R.drawable.router_mesh_logo_6;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_7")) {
            return R.drawable.router_mesh_logo_7;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_8")) {
            return R.drawable.router_mesh_logo_8;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_9")) {
            return R.drawable.router_mesh_logo_9;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_10")) {
            return R.drawable.router_mesh_logo_10;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_11")) {
            return R.drawable.router_mesh_logo_11;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_12")) {
            return R.drawable.router_mesh_logo_12;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_13")) {
            return R.drawable.router_mesh_logo_13;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_14")) {
            return R.drawable.router_mesh_logo_14;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_15")) {
            return R.drawable.router_mesh_logo_15;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_16")) {
            return R.drawable.router_mesh_logo_16;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_17")) {
            return R.drawable.router_mesh_logo_17;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_18")) {
            return R.drawable.router_mesh_logo_18;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_19")) {
            return R.drawable.router_mesh_logo_19;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_20")) {
            return R.drawable.router_mesh_logo_20;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_21")) {
            return R.drawable.router_mesh_logo_21;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_22")) {
            return R.drawable.router_mesh_logo_22;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_23")) {
            return R.drawable.router_mesh_logo_23;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_24")) {
            return R.drawable.router_mesh_logo_24;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_25")) {
            return R.drawable.router_mesh_logo_25;
        } else if (logoId == ZTERouterSDK.getDrawableID("logo_29")) {
            return R.drawable.router_mesh_logo_29;
        } else {//未解析出的
            if (ifType == 1) {
                return R.drawable.router_mesh_logo_pc;
            } else if (ifType == 2) {
                return R.drawable.router_mesh_logo_0;
            } else {
                return R.drawable.router_mesh_logo_unknown;
            }
        }
    }

    /**
     * Makes the logged-in router the SDK's current device. It either reuses the existing CPEDevice
     * with new bind info and connector data or creates a new one. Routers whose oid is in
     * searchRouterList are left untouched.
     */
    private void bindCurrentDevice() {
        // 获取路由账号信息
        Router router = (Router) getUserData();
        if (AppApplication.searchRouterList.containsKey(router.getOid())) {
            return;
        }
        try {
            CPEDevice cPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            ZBindDevInfo zbind = new ZBindDevInfo(router.getOid(), router.getTopic(), router
                    .getHostname(), router.getConnector().getAcckey(), router.getConnector().getUrl());
            if (cPEDevice == null) {
                cPEDevice = new CPEDevice(zbind);
            } else {
                cPEDevice.setM_BindDevInfo(zbind);
                cPEDevice.upDataFromRouter(router.getConnector().getAcckey(), router
                        .getConnector().getUrl());
            }

            CPEManage.getInstance().setCurrentCPEDevice(cPEDevice);
            // MQTT is started only when the device reports it is not on the LAN; releaseResources
            // stops it.
            if (!cPEDevice.IsInLAN()) {
                cPEDevice.connectMqttBusiness();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the previous WAN callback destroyed before replacing it, so responses still in flight
     * for the old one are ignored.
     */
    private void resetCallback() {
        clearCallback();
        callBack = new MyCallBack();
    }

    /**
     * Builds the non-mesh tree as JSON: an internet root, one main-router node, and one child for
     * each entry of accessDeviceList. Gson then converts it into a Device, which a fresh presenter
     * displays. The JSON keys must match Device's fields for Gson to fill them. On any exception
     * the error is logged and topologyDevice keeps its previous value.
     */
    private void buildTopologyFromRouter() {
        presenter = new EditMapPresenter(this);
        presenter.start();
        routerType = ((Router) getUserData()).getType();
        routerImageUrl = AppApplication.getServerInfo().getRouter_device_image();
        routerOid = ((Router) getUserData()).getOid();
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("isMaster", true);
            rootObj.put("Mac", "");
            rootObj.put("HostName", getString(R.string.zhc_router_net_name));
            rootObj.put("firstName", getString(R.string.zhc_router_net_name));
            rootObj.put("deviceType", "");
            rootObj.put("IP", "");
            rootObj.put("isFirst", true);
            rootObj.put("canClick", false);
            rootObj.put("isBigPic", true);
            rootObj.put("logo", R.drawable.router_mesh_internet);
            // The internet icon reflects the last WAN status (1 shows success, anything else shows
            // the error icon). MyCallBack later updates only this icon, without rebuilding the
            // tree.
            rootObj.put("interNetLogo", internetStatus == 1 ? R.drawable.zte_share_mip_topo_succ : R.drawable.zte_share_mip_topo_error);

            JSONArray topRouterArray = new JSONArray();
            // 路由一级
            JSONObject topRouterObj = new JSONObject();
            topRouterObj.put("IP", routerImageUrl);
            topRouterObj.put("firstName", routerType);
            topRouterObj.put("Mac", routerMac);
            topRouterObj.put("Oid", routerOid);
            topRouterObj.put("secondName", routerMac);
            topRouterObj.put("HostName", routerType);
            topRouterObj.put("threeName", "");
            topRouterObj.put("deviceType", routerType);
            topRouterObj.put("IsDev", 1);
            topRouterObj.put("isFirst", false);
            topRouterObj.put("canClick", false);
            topRouterObj.put("isBigPic", true);
            topRouterObj.put("logo", R.drawable.router_mesh_router);
            topRouterObj.put("routerImgPath", routerImagePath);
            topRouterObj.put("isSupportMesh", isMeshSupported());
            if (accessDeviceList != null) {
                JSONArray childArray = new JSONArray();
                for (int i = 0; i < accessDeviceList.size(); i++) {
                    JSONObject childObj = new JSONObject();
                    // Unboxing a missing ifType or accessDeviceLogo throws, and the catch below
                    // then abandons the whole build.
                    int ifType = (int) (accessDeviceList.get(i).get("ifType"));
                    childObj.put("HostName", accessDeviceList.get(i).get("accessDeviceName"));
                    childObj.put("Mac", accessDeviceList.get(i).get("detailMacAddrValue"));
                    childObj.put("IP", accessDeviceList.get(i).get("accessDeviceIP"));
                    childObj.put("firstName", accessDeviceList.get(i).get("accessDeviceName"));
                    childObj.put("secondName", accessDeviceList.get(i).get("detailMacAddrValue"));
                    childObj.put("threeName", accessDeviceList.get(i).get("accessDeviceIP"));
                    childObj.put("logo", getMeshLogoRes((int) (accessDeviceList.get(i).get("accessDeviceLogo")), ifType));
                    childObj.put("IsDev", "0");
                    childObj.put("deviceType", "");
                    childObj.put("isFirst", false);
                    childObj.put("canClick", true);
                    childObj.put("isBigPic", false);
                    childObj.put("routerImgPath", routerImagePath);
                    childObj.put("isSupportMesh", isMeshSupported());
                    childArray.put(childObj);
                }
                topRouterObj.put("ChildList", childArray);
            }
            topRouterArray.put(topRouterObj);

            rootObj.put("ChildList", topRouterArray);
            topologyDevice = new Gson().fromJson(rootObj.toString(), Device.class);
            presenter.readFromData(topologyDevice);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the current topologyDevice through a new presenter; UiHandler calls it after
     * onGetMeshList has replaced the root's children.
     */
    private void refreshTopology() {
        try {
            presenter = new EditMapPresenter(this);
            presenter.start();
            presenter.readFromData(topologyDevice);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the frame animation of the loading image; UiHandler stops it once mesh data
     * arrives.
     */
    private void startLoadingAnim() {
        loadingAnimation.start();
    }

    /**
     * Lays the tree out top to bottom using the screen size, with 15 dp margins and 80 dp item
     * spacing converted to pixels, and wires the clicks. A click on a clickable node opens
     * sub-router details when mesh is supported, or connected-device details otherwise.
     */
    private void initTreeView() {
        presenter = new EditMapPresenter(this);
        presenter.start();
        int margins = DensityUtils.dp2px(getContext().getApplicationContext(), 15);
        int itemSpace = DensityUtils.dp2px(getContext().getApplicationContext(), 80);
        treeView.setTreeLayoutType(
                margins,
                itemSpace,
                WindowUtil.getInstance().getScreenWidth(getActivity()),
                WindowUtil.getInstance().getScreenHeight(getActivity()),
                TreeView.LayoutManager.TYPE_UD);
        treeView.setTreeViewItemLongClick(new TreeViewItemLongClick() {
            @Override
            public void onLongClick(View v) {
                // Long presses go to the presenter; showEditNoteDialog in this class has an empty
                // body.
                presenter.editNote();
            }
        });
        treeView.setTreeViewItemClick(new TreeViewItemClick() {
            @Override
            public void onItemClick(View v) {
                try {
                    NodeModel<Device> par = treeView.getCurrentFocusNode();

                    NodeModel<Device> parent = par.getParentNode();
                    if (par.getValue().isCanClick()) {
                        if (isMeshSupported()) {
                            // A node whose parent is the internet root (the main router) posts
                            // ShowRouterFramgent. Every other mesh node opens
                            // SubRouteFrameActivity, passing its own and its parent's details as a
                            // JSON string.
                            if (parent == null || !parent.getValue().isMaster()) {
                                JSONObject detailRouterBean = new JSONObject();
                                detailRouterBean.put("IP", par.getValue().getIP());
                                detailRouterBean.put("name", par.getValue().getDeviceType());
                                detailRouterBean.put("Mac", par.getValue().getMac());
                                detailRouterBean.put("logo", par.getValue().getLogo());
                                detailRouterBean.put("oid", ((Router) getUserData()).getOid());
                                detailRouterBean.put("type", par.getValue().getDeviceType());
                                detailRouterBean.put("parentType", par.getParentNode().getValue().getDeviceType());
                                detailRouterBean.put("parentIP", par.getParentNode().getValue().getIP());
                                detailRouterBean.put("parentMac", par.getParentNode().getValue().getMac());
                                detailRouterBean.put("isMaster", par.getParentNode().getValue().isMaster());
                                detailRouterBean.put("Band", par.getValue().getBand());
                                if (parent != null) {
                                    detailRouterBean.put("isRootParent", parent.getValue().isRootParent());
                                }
                                Intent intent = new Intent(getActivity(), SubRouteFrameActivity.class);
                                intent.putExtra("device", detailRouterBean.toString());
                                startActivity(intent);
                            } else {
                                EventBus.getDefault().post(new ShowRouterFramgent());
                            }
                        } else {
                            // 终端详情
                            int index = -1;
                            // Finds the device entry by a case-insensitive MAC match. The loop
                            // does not stop at a match, so with duplicate MACs the last entry
                            // wins. With no match the click opens nothing.
                            for (int i = 0; i < accessDeviceList.size(); i++) {
                                if (par.getValue().getMac().equalsIgnoreCase((String) accessDeviceList.get(i).get("detailMacAddrValue"))) {
                                    index = i;
                                }
                            }
                            if (index < 0) {
                                return;
                            }

                            RouterEventReporter.setRouterEvent("RTUserDetail");
                            Intent intent = new Intent(getActivity(), ConnectDeviceDetailActivity.class);
                            intent.putExtra("detailOnlineTimeValue",
                                    (String) accessDeviceList.get(index).get("detailOnlineTimeValue"));
                            intent.putExtra("detailLastLoginTimeValue",
                                    (String) accessDeviceList.get(index).get("detailLastLoginTimeValue"));
                            intent.putExtra("detailMacAddrValue",
                                    (String) accessDeviceList.get(index).get("detailMacAddrValue"));
                            intent.putExtra("detailTotalFlowValue",
                                    (String) accessDeviceList.get(index).get("detailTotalFlowValue"));
                            intent.putExtra("accessDeviceIP",
                                    (String) accessDeviceList.get(index).get("accessDeviceIP"));
                            intent.putExtra("accessDeviceName",
                                    (String) accessDeviceList.get(index).get("accessDeviceName"));
                            intent.putExtra("instName",
                                    (String) accessDeviceList.get(index).get("instName"));
                            // ifType and onlineDuration are unboxed, so a missing value throws and
                            // the catch ignores the click.
                            intent.putExtra("ifType", (int) (accessDeviceList.get(index).get("ifType")));
                            intent.putExtra("ifLogo", (Integer) accessDeviceList.get(index).get("accessDeviceLogo"));
                            intent.putExtra("accessDeviceDownSpeed",
                                    (String) accessDeviceList.get(index).get("accessDeviceDownSpeed"));
                            intent.putExtra("accessDeviceUpSpeed",
                                    (String) accessDeviceList.get(index).get("accessDeviceUpSpeed"));
                            intent.putExtra("onlineDuration",
                                    (int) (accessDeviceList.get(index).get("onlineDuration")));
                            intent.putExtra("index", index);
                            // onActivityResult in this class acts only on SCAN_SUB_ROUTER, so the
                            // result for request code 0 is not used here.
                            startActivityForResult(intent, 0);
                        }
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Returns true only outside experience mode and only when the current device's ability reports
     * mesh as 1. No device, or no ability, gives false.
     */
    private boolean isMeshSupported() {
        if (AppApplication.isExperience) {
            return false;
        }
        CPEDevice cPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cPEDevice != null) {
            RouterAbility ability = cPEDevice.getRouterAbility();
            if (ability != null && ability.getMesh() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while paused or while the tab is not selected.
     */
    private boolean shouldSkipRefresh() {
        return paused || !selected;
    }

    private void initRouterSession() {
        try {
            resetCallback();
            bindCurrentDevice();
            if (!AppApplication.searchRouterList.containsKey(((Router) getUserData()).getOid())) {
                CPEManage.getInstance().startWatchWiFiStatus();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    private void showMeshRoleDialog() {
        DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title),
                getString(R.string.zhc_router_mesh_whether_on),
                new DialogUtil.Button(getString(R.string.zhc_router_mesh_on), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {

                        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                        if (cpeDevice != null) {
                            cpeDevice.callGetParmMethod(RouterGetJsonApi.getMeshDeviceRole(RouterGetJsonApi.getHideWlanInfo(null)),
                                    RouterWorkThread.getInstance().getMyHandler(roleCallback));
                        }
                    }
                }),
                new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                }));
    }

    private void scheduleTopologyRefresh() {
        // The post is skipped when refresh should be skipped (paused or tab not selected). In
        // every other case the task is posted, and refreshPending decides whether it sends
        // anything.
        if (!shouldSkipRefresh()) {
            // Example: before any mesh data topologyDevice is null, so the first poll comes after
            // 2000 ms; later polls wait 5000 ms.
            int nextTime = topologyDevice != null ? 5000 : REFRESH_TIME_DELAY;
            handler.postDelayed(topologyRefreshTask, nextTime);
        }
    }

    private void scheduleFilterRefresh() {
        // Unlike the mesh poll, the post is skipped only when refresh should be skipped and the
        // pull view is refreshing at the same time. Otherwise the next poll comes after 10000 ms
        // once devices are known, or after 2000 ms while the list is empty.
        if (!shouldSkipRefresh() || !scrollView.isRefreshing()) {
            int nextTime = accessDeviceList.size() > 0 ? 10000 : REFRESH_TIME_DELAY;
            handler.postDelayed(filterRefreshTask, nextTime);
        }
    }

    private void cancelScheduledTasks() {
        // Passing null removes every pending runnable and message on handler, including the
        // heartbeat and the delayed pull-mode switch.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the mesh tree depth first. Every node below the starting one gets the clickable
     * sub-router look: names from type, MAC and IP, logo 0, the shared router image path and the
     * mesh flag. The starting node itself is only recursed into when isChild is false. A null node
     * or a null child list ends that branch.
     */
    private void applyNodeDefaults(Device device, boolean isChild) {
        if (device == null) {
            return;
        }
        if (isChild) {
            device.setIsDev(1);
            device.setFirst(false);
            device.setCanClick(true);
            device.setBigPic(true);
            device.setFirstName(device.getDeviceType());
            device.setSecondName(device.getMac());
            device.setThreeName(device.getIP());
            device.setLogo(0);
            device.setRouterImgPath(routerImagePath);
            device.setSupportMesh(isMeshSupported());
        }
        List<Device> children = device.getChildList();
        if (children == null) {
            return;
        }
        for (Device childDevice : children) {
            applyNodeDefaults(childDevice, true);
        }
    }

    /**
     * Wires pull-to-refresh, marks the fragment active and builds the toolbar. The add-mesh menu
     * appears only for a mesh-capable router known to devHostPresenter; experience mode uses the
     * camera-settings menu instead.
     */
    private void initView() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    CPEDevice cpeDev = CPEManage.getInstance().getCurrentCPEDeivce();
                    // A pull only restarts the loading animation (when there is no device or the
                    // device is online) and ends the pull at once. The data itself still comes
                    // from the timed polls.
                    if (null == cpeDev || cpeDev.isOnline()) {
                        startLoadingAnim();
                    }
                    scrollView.onRefreshComplete();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    scrollView.onRefreshComplete();
                }
            }
        });
        paused = false;
        CPEDevice cPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (AppApplication.isExperience) {
            initHeadView(getString(R.string.sub_router_meshtop),
                    R.menu.menu_camer_setting);
        } else if (cPEDevice != null) {
            if (AppApplication.devHostPresenter.getDevHost(cPEDevice.getOid()) != null) {
                initHeadView(getString(R.string.sub_router_meshtop),
                        isMeshSupported() ? R.menu.menu_router_add_mesh_deivce : -1);
            }
        }
        addIgnoredView(myToolBar);
    }

    /**
     * Creates the fragment and records it in currentInstance, replacing any earlier one.
     */
    public static MainRouterFragmentTop newInstance() {
        currentInstance = new MainRouterFragmentTop();
        return currentInstance;
    }


    /**
     * Stops all timers and any pull in progress. It also stops the MQTT connection and the Wi-Fi
     * status watching started by bindCurrentDevice and initRouterSession, then retires the WAN
     * callback. onDestroy calls it.
     */
    private void releaseResources() {
        cancelScheduledTasks();
        scrollView.onRefreshComplete();
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (cpeDevice != null) {
            cpeDevice.stopMqttBusiness();
        }
        CPEManage.getInstance().stopWatchWiFiStatus();
        clearCallback();
    }

    /**
     * The destroyed flag lets a callback already handed to the SDK ignore its response; the field
     * itself is then dropped.
     */
    private void clearCallback() {
        if (callBack != null) {
            callBack.setDestroy(true);
        }
        callBack = null;
    }

    /**
     * Calls the lifecycle methods directly, so selecting the tab starts polling and deselecting it
     * stops polling. selected is set first because onResume returns early when it is false.
     */
    public void changeSelect(boolean select) {
        selected = select;
        if (select) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void focusingMid() {
        treeView.focusMidLocation();
    }

    @Override
    public NodeModel<Device> getCurrentFocusNode() {
        return treeView.getCurrentFocusNode();
    }

    /**
     * The default plan name and the title both use the same mesh-topology string.
     */
    @Override
    public String getDefaultPlanStr() {
        return getString(R.string.sub_router_meshtop);
    }

    @Override
    public String getTitle() {
        return getString(R.string.sub_router_meshtop);
    }

    /** The scan for a new sub-router (its extras: the main router's Wi-Fi) and its request code. */
    Intent subRouterScan;
    static final int SCAN_SUB_ROUTER = 2;

    /** The scanner's answer for a new sub-router goes to the router setup way-in, as a sub-router of this one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan must be the sub-router one, must succeed and must carry a non-empty code, and
        // subRouterScan must still hold the Wi-Fi extras saved by roleCallback.
        if (requestCode == SCAN_SUB_ROUTER && resultCode == Activity.RESULT_OK && data != null && subRouterScan != null
                && !TextUtils.isEmpty(data.getStringExtra(CaptureActivity.EXTRA_RESULT))) {
            startActivity(AddProductActivity.routerWayIn(getActivity(), subRouterScan, data.getStringExtra(CaptureActivity.EXTRA_RESULT)));
        }
    }

    @Override
    public boolean myOnOptionsItemSelected(MenuItem item) {
        // With Wi-Fi on and the phone on the router's LAN, this starts the add-sub-router flow: a
        // tip, a camera permission request, then the role query answered by roleCallback.
        // Otherwise it offers the Wi-Fi settings. With no current device it goes straight to the
        // mesh-on dialog. Every item is reported as handled.
        if (item.getItemId() == R.id.camer_setting) {
            AppApplication.isOperatorRouter = false;
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            if (cpeDevice != null) {
                if (!WifiOperator.getInstance().isWifiClosed() && cpeDevice.IsInLAN()) {
                    if (tipDialog == null) {
                        tipDialog = new TipDialog(getActivity(), getString(R.string.dialog_tip));
                    }
                    tipDialog.show();
                    RxPermissionUtil.getPermission(getActivity(), getString(R.string.zhc_permission_camera_tip),
                            getString(R.string.zhc_permission_camera_next),
                            getString(R.string.zhc_permission_camera_message),
                            new RxListener() {
                                @Override
                                public void onResult(PERMISSION_STATE state) {
                                    tipDialog.dismiss();
                                    // The query is sent for PERMISSION_OK and PERMISSION_ERROR
                                    // alike; any other state only dismisses the tip.
                                    if (state == PERMISSION_STATE.PERMISSION_OK || state == PERMISSION_STATE.PERMISSION_ERROR) {
                                        cpeDevice.callGetParmMethod(RouterGetJsonApi.getMeshDeviceRole(RouterGetJsonApi.getHideWlanInfo(null)),
                                                RouterWorkThread.getInstance().getMyHandler(roleCallback),
                                                EVENT_TIMEOUT, true, false);
                                    }
                                }
                            }, "android.permission.CAMERA");
                } else {
                    DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title),
                            getString(R.string.zhc_router_phone_not_connect_wifi),
                            new DialogUtil.Button(getString(R.string.zhc_permission_setting), new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {
                                    // Android 10 and above can open the Wi-Fi settings panel
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppApplication.getInstance().bMoreTargetSDKVersion()) {
                                        Intent intent = new Intent("android.settings.panel.action.WIFI");
                                        Utils.startActivity(getActivity(), intent);
                                    } else {
                                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                        Utils.startActivity(getActivity(), intent);
                                    }
                                }
                            }),
                            new DialogUtil.Button(getString(R.string.I_get_it), new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }));
                }
            } else {
                showMeshRoleDialog();
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity is set only for a HomecareActivity host and is otherwise left as it was.
        if (context instanceof HomecareActivity) {
            mainActivity = new WeakReference<HomecareActivity>((HomecareActivity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the router session before getting the managers, and wlanManage is taken from the
        // device made current by initRouterSession. The EventBus registration here is undone in
        // onDestroy.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        EventBus.getDefault().register(this);
        initRouterSession();
        wanManage = CPEBusinessAdapterAdapter.getWanManage();
        accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        meshManage = CPEBusinessAdapterAdapter.getMeshManage();
        routerImagePath = AppApplication.fileIO.getRouterImagePath();
        // Created during onCreate on the UI thread, so its handleMessage runs there and may touch
        // views.
        messageHandler = new UiHandler();
        wlanManage = CPEManage.getInstance().getCurrentCPEDeivce().getWLANManage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the topology layout and sets up the tree and the toolbar. It starts the loading
        // animation and, after 1000 ms, enables pull-from-start.
        view = inflater.inflate(R.layout.activity_router_main_top, container, false);
        view.setFitsSystemWindows(true);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        treeView = (TreeView) view.findViewById(R.id.edit_map_tree_view);
        loadingImage = (ImageView) view.findViewById(R.id.loading_img);
        scaleLayout = (ScaleFrameLayout) view.findViewById(R.id.scale_layout);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        initTreeView();
        initView();
        startLoadingAnim();
        if (AppApplication.isExperience) {
            myToolBar.setNavigationIcon(R.drawable.back_white);
            myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        // This delayed switch sits on the shared handler, so a pause within the first second
        // cancels it along with the polls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 1000);

        return view;
    }

    @Override
    public void onDestroy() {
        // Marks the fragment paused so queued UiHandler messages are dropped. It then unregisters
        // from EventBus and releases timers, MQTT and Wi-Fi watching.
        super.onDestroy();
        paused = true;
        refreshPending = true;
        EventBus.getDefault().unregister(this);
        releaseResources();
    }

    /**
     * 当用户更新了设备信息
     */
    public void onEvent(RefreshDevMessage event) {
        // Rebuilds the toolbar after device info changes. In experience mode the title becomes the
        // router's hostname; otherwise the add-mesh menu follows the current mesh support.
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        if (device != null) {
            if (AppApplication.isExperience) {
                initHeadView(((Router) getUserData())
                        .getHostname(), R.menu.menu_camer_setting);
            } else if (AppApplication.devHostPresenter.getDevHost(device.getOid()) != null) {
                    initHeadView(getString(R.string.sub_router_meshtop),
                            isMeshSupported() ? R.menu.menu_router_add_mesh_deivce : -1);
            }
        }
    }

    @Override
    public void onGetMeshList(boolean result, Device device) {
        // On success it creates the internet root once and refreshes its internet icon. It formats
        // the returned device as the root router (rootParent set) and its subtree via
        // applyNodeDefaults, makes it the root's only child, and posts arg2 4 to UiHandler. On
        // failure, or if formatting throws, it resets refreshPending and reschedules so polling
        // continues.
        if (result) {
            try {
                // The root node persists across polls; only its child list is replaced.
                if (topologyDevice == null) {
                    topologyDevice = new Device();
                    topologyDevice.setMaster(true);
                    topologyDevice.setMac("");
                    topologyDevice.setFirstName(getString(R.string.zhc_router_net_name));
                    topologyDevice.setDeviceType("");
                    topologyDevice.setIP("");
                    topologyDevice.setFirst(true);
                    topologyDevice.setCanClick(false);
                    topologyDevice.setBigPic(true);
                    topologyDevice.setLogo(R.drawable.router_mesh_internet);
                    topologyDevice.setSupportMesh(isMeshSupported());
                }
                topologyDevice.setInterNetLogo(internetStatus == 1 ? R.drawable.zte_share_mip_topo_succ : R.drawable.zte_share_mip_topo_error);
                device.setIsDev(1);
                device.setFirst(false);
                device.setCanClick(true);
                device.setBigPic(true);
                device.setFirstName(device.getDeviceType());
                device.setSecondName(device.getMac());
                device.setThreeName(device.getIP());
                device.setRootParent(true);
                device.setLogo(0);
                device.setRouterImgPath(routerImagePath);
                device.setSupportMesh(isMeshSupported());
                applyNodeDefaults(device, false);
                List<Device> rArray = new ArrayList<>();
                rArray.add(device);
                topologyDevice.setChildList(rArray);
                Message msg = messageHandler.obtainMessage();
                msg.arg2 = 4;
                messageHandler.sendMessage(msg);
                // Returning skips the reschedule below, because UiHandler's case 4 schedules the
                // next poll instead.
                return;
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        refreshPending = true;
        scheduleTopologyRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fits system windows only while the fragment is shown, and requests insets again so the
        // change takes effect right away.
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
        // refreshPending is set so the first poll after resuming sends a request even if the
        // previous one never answered.
        refreshPending = true;
        paused = true;
        cancelScheduledTasks();
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public void onResume() {
        // Returns without polling when the tab is not selected. Otherwise it refreshes WLAN info,
        // starts the mesh or device-list poll according to router ability, and starts the
        // heartbeat after 5000 ms.
        super.onResume();
        if (!selected) {
            return;
        }
        paused = false;
        if (wlanManage != null) {
            wlanManage.tryGetWLANInfo(null);
        }
        if (isMeshSupported()) {
            scheduleTopologyRefresh();
        } else {
            scheduleFilterRefresh();
        }
        handler.postDelayed(heartbeatTask, 5000);
    }

    @Override
    public void reflashFragment() {
        // Rebinds the current router device; this is skipped for routers listed in
        // searchRouterList.
        bindCurrentDevice();
    }

    /*
     *限制页面只能竖屏显示。
     */
    @Override
    public void setRequestedOrientation() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setSelect(Boolean select) {
        // Unlike changeSelect, this only records the flag and does not start or stop polling.
        selected = select;
    }

    @Override
    public void setTreeViewData(TreeModel<Device> TreeModel) {
        treeView.setTreeModel(TreeModel);
    }

    @Override
    public void setPresenter(EditMapContract.Presenter presenter) {
        // Keeps the first presenter offered. The presenters this class creates are assigned to the
        // field directly, so this fills the field only while it is still null.
        if (this.presenter == null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void showEditNoteDialog() {
    }

    /**
     * Applies SDK results on the UI thread. arg2 3 brings a new device list and rebuilds the
     * non-mesh tree, and arg2 4 shows the updated mesh tree. Each case re-arms refreshPending and
     * schedules the next poll. Messages are dropped while paused or while the activity is
     * finishing, so polling stays stopped until onResume schedules it again.
     */
    public class UiHandler extends Handler {
        /*
         * 收到子线程发送的数据后更新界面
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                // The activity may already be finishing when a delayed result arrives
                if (getActivity().isFinishing()) {
                    return;
                }
                if (paused) {
                    return;
                }
                switch (msg.arg2) {
                    case 3:
                        refreshPending = true;
                        // Copies the SDK's list into a new ArrayList, so later changes inside
                        // accessDevice do not alter what the tree and the click handler read.
                        accessDeviceList = new ArrayList<>(accessDevice.getAccessDeviceData());
                        // The tree replaces the pull-to-refresh view once data exists.
                        scaleLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        buildTopologyFromRouter();
                        scheduleFilterRefresh();
                        break;
                    case 4:
                        refreshPending = true;
                        loadingAnimation.stop();
                        //拿到路由原始数据后才显示topo图
                        scaleLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        refreshTopology();
                        scheduleTopologyRefresh();
                        break;
                    default:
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

    /**
     * Handles the WAN state response and updates the internet status icon of the topology.
     */
    public class MyCallBack extends ZCallback {
        /**
         * Set by clearCallback; once it is true, handleMessage returns immediately.
         */
        boolean destroyed;

        @Override
        public void handleMessage(ZNetResult zNetResult) throws ZException {
            NewLog.debug("tldg", "onGetWanSpeed");
            try {
                if (isDestroy()) {
                    return;
                }

                ZGetParmResponse response = null;
                try {
                    response = ZGetParmResponse.parseResponse(zNetResult.response);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

                // Example: V4Status "1" gives status 1 and the success icon. A missing
                // Device.Connect.1 entry keeps the old status, while a parse error or a failed
                // response sets 0 and the error icon.
                if (response != null && response.getResult()) {
                    try {
                        Map<String, String> wanParms = (Map) response.getInstParmList().get("Device.Connect.1");
                        if (null != wanParms) {
                            internetStatus = Integer.parseInt(wanParms.get("V4Status"));
                        }
                    } catch (Exception e) {
                        internetStatus = 0;
                    }
                } else {
                    internetStatus = 0;
                }
                if (topologyDevice != null) {
                    final int logoRes = internetStatus == 1 ? R.drawable.zte_share_mip_topo_succ : R.drawable.zte_share_mip_topo_error;
                    // The tree is reloaded only when the icon actually changes, so an unchanged
                    // status causes no redraw.
                    if (topologyDevice.getInterNetLogo() != logoRes) {
                        topologyDevice.setInterNetLogo(logoRes);
                        presenter.readFromData(topologyDevice);
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isDestroy() {
            return destroyed;
        }

        public void setDestroy(boolean destroy) {
            destroyed = destroy;
        }
    }

    /**
     * Calls keepLive on the current device, first 5000 ms after onResume and then every 30000 ms.
     * It reposts itself even when there is no device, and stops only when onPause or
     * releaseResources clears the handler. An exception skips the repost, which ends the heartbeat
     * until the next resume.
     */
    private final Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            try {
                CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                if (cpeDevice != null) {
                    cpeDevice.keepLive();
                }
                handler.postDelayed(this, 30000);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

    };
}
