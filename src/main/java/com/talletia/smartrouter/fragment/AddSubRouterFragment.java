/*
 * Adds a sub router to a mesh. It sends the currently selected router a config built from the
 * wifiAPInfo argument, puts the phone back on the Wi-Fi named in wifiInfo, then polls the mesh
 * topology until that router's MAC appears. StateHandler on the UI thread turns codes 0 to 3 into
 * the next step or an error screen, while WifiConnectTask and MeshPollTask run on the shared
 * RouterWorkThread. waiting lets search and Wi-Fi results advance the flow only after the config
 * is accepted, and restored makes StateHandler drop late messages. step tells the retry button
 * which stage to repeat.
 */
package com.talletia.smartrouter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.zxing.client.android.CaptureActivity;
import com.talletia.netshare.model.Device;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.talletia.smartrouter.dialog.SystemSettingWiFiDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lib.zte.homecare.utils.Utils;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the arguments wifiInfo and wifiAPInfo as JSON strings, plus mainOid and title, and a
 * ConfigRouterCommonActivity as host.
 */
public class AddSubRouterFragment extends Fragment {
    /**
     * Static, so every instance shares one poll count. It is reset in onCreateView, by the retry
     * button and before each new polling run, and MeshPollTask increments it from the worker
     * thread.
     */
    private static AtomicInteger sessionCounter;
    /**
     * Request code for the system Wi-Fi screen; onActivityResult ignores every other code.
     */
    private static int wifiSettingsRequestCode = 1001;
    /**
     * MeshPollTask allows maxRetries * 6 = 18 reposts, 10 s apart, before it reports a timeout.
     */
    private int maxRetries = 3;
    private RouterFoundHandler foundRouterHandler;
    private Handler stateHandler;
    /**
     * Compared, ignoring case, with the Oid of each router found by a search.
     */
    private String mainOid;
    Button upButton;
    Button downButton;
    /**
     * Becomes true only after the router accepts the config. While it is false, found-router and
     * Wi-Fi results send nothing to StateHandler.
     */
    private boolean waiting;
    /**
     * Set by restore. While it is true, StateHandler drops every message.
     */
    private boolean restored;
    ImageView loadingImage;
    ImageView errorImage;
    LinearLayout loadingLayout;
    LinearLayout errorLayout;
    TextView errorDesc;
    AnimationDrawable loadingAnimation;
    /**
     * Stage the retry button repeats: 1 is the Wi-Fi connect, 2 the mesh poll and 3 the router
     * config. Any other value, including the initial 0, makes retry leave the flow like the down
     * button does.
     */
    private int step;
    /**
     * Filled in asynchronously by devInfoListener. Until then findMacInDevices cannot match
     * anything.
     */
    private String targetMac;
    // Message codes handled by StateHandler
    private final int msgMainRouterFound;
    private final int msgMainRouterMissing;
    private final int msgSubRouterFound;
    private final int msgTopoTimeout;
    /**
     * Read with the keys ssid, password, ssid5g and password5g; a missing key reads as an empty
     * string.
     */
    private JSONObject wifiInfo;
    /**
     * Passed to setConnectScanWifi when the router config is built.
     */
    private JSONArray wifiApInfo;
    /**
     * Created lazily and reused by WifiConnectTask and StateHandler; onActivityResult dismisses it
     * and sets it back to null.
     */
    SystemSettingWiFiDialog wifiDialog;
    private final RouterManage.GetDevInfoListener devInfoListener;

    public AddSubRouterFragment() {
        // The handlers send and switch on the literals 0 to 3, not on these fields, so these
        // values must stay equal to those literals.
        this.msgMainRouterFound = 0;
        this.msgMainRouterMissing = 1;
        this.msgSubRouterFound = 2;
        this.msgTopoTimeout = 3;
        this.wifiInfo = new JSONObject();
        this.wifiApInfo = new JSONArray();
        this.wifiDialog = null;
        // Records the MAC reported for the router selected in CPEManage, which is the router later
        // looked for in the mesh tree.
        this.devInfoListener = new RouterManage.GetDevInfoListener() {
            @Override
            public void onGetDevInfo(RouterManage routerManage) {
                String mac = routerManage.MAC;
                AddSubRouterFragment.this.targetMac = mac;
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.foundRouterHandler = new RouterFoundHandler();
        this.stateHandler = new StateHandler();
        try {
            // getArguments must be non-null. If a JSON string is malformed, the later reads are
            // skipped: a bad wifiInfo leaves wifiApInfo as an empty array and mainOid null.
            this.wifiInfo = new JSONObject(getArguments().getString("wifiInfo"));
            this.wifiApInfo = new JSONArray(getArguments().getString("wifiAPInfo"));
            this.mainOid = getArguments().getString("mainOid");
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // The worker thread is a singleton, started here only if it is not already running; tasks
        // are posted to its handler.
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }
        // CPEManage must have a selected device on entry; the reply lands in targetMac.
        CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance().getM_LastDevice()).getDeviceInfo(this.devInfoListener);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sub_router, null);
        // The shared poll counter starts again from zero each time the view is built.
        sessionCounter = new AtomicInteger(0);
        this.loadingImage = (ImageView) view.findViewById(R.id.loading_img);
        this.errorImage = (ImageView) view.findViewById(R.id.load_errr_img);
        this.loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        this.errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        this.errorDesc = (TextView) view.findViewById(R.id.error_desc);
        this.upButton = (Button) view.findViewById(R.id.up_btn);
        this.downButton = (Button) view.findViewById(R.id.down_btn);
        this.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh counter gives MeshPollTask its full 18 reposts again on each retry.
                AddSubRouterFragment.sessionCounter = new AtomicInteger(0);
                AddSubRouterFragment.this.showLoading();
                if (AddSubRouterFragment.this.step == 1) {
                    RouterWorkThread.getInstance().getMyHandler().post(new WifiConnectTask());
                } else if (AddSubRouterFragment.this.step == 2) {
                    RouterWorkThread.getInstance().getMyHandler().post(new MeshPollTask());
                } else if (AddSubRouterFragment.this.step == 3) {
                    AddSubRouterFragment.this.startSubRouterConfig();
                } else {
                    // Gives up instead of retrying: undoes the selection, sets the global flag and
                    // closes the host activity.
                    AddSubRouterFragment.this.restore();
                    AppApplication.isOperatorRouter = true;
                    AddSubRouterFragment.this.getActivity().finish();
                }
            }
        });
        this.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abandons the flow the same way as the retry button's fallback.
                AddSubRouterFragment.this.restore();
                AppApplication.isOperatorRouter = true;
                AddSubRouterFragment.this.getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view, for any reason, clears the selected device and stops StateHandler's
        // pending work.
        restore();
    }

    /**
     * The casts throw unless the host is a ConfigRouterCommonActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configuration starts as soon as the view exists, without any user action.
        startSubRouterConfig();
    }

    /**
     * Created in onCreate, so it handles search results on the UI thread. It sends 0 when the main
     * router is among the results and 1 when it is not, in both cases only while waiting is set.
     */
    private class RouterFoundHandler extends Handler {
        private RouterFoundHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // Only a message with what == 1 carries the JSONArray of found routers in obj.
                if (message.what != 1) {
                    return;
                }
                // Empties the app-wide found-router list on every result.
                AppApplication.devHostPresenter.getFoundRouterList().clear();
                JSONArray foundRouterArray = (JSONArray) message.obj;
                for (int i = 0; i < foundRouterArray.length(); i++) {
                    try {
                        String scanRouterOid = foundRouterArray.getJSONObject(i).optString("Oid");
                        // The first match ends the scan, so "ABC" against a scanned "abc" gives 0
                        // and sends message 0. A null mainOid throws there; the outer catch logs
                        // it and nothing is sent.
                        if (AddSubRouterFragment.this.mainOid.compareToIgnoreCase(scanRouterOid) == 0 && AddSubRouterFragment.this.waiting) {
                            AddSubRouterFragment.this.stateHandler.sendEmptyMessage(0);
                            return;
                        }
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only when no entry matched; message 1 makes StateHandler show the Wi-Fi
                // dialog.
                if (AddSubRouterFragment.this.waiting) {
                    AddSubRouterFragment.this.stateHandler.sendEmptyMessage(1);
                }
            } catch (Exception e2) {
                if (LogSwitch.isLogOn) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * loadingAnimation is assigned only in showLoading, so showLoading must have run before this.
     */
    private void showError(String msg) {
        this.errorImage.setVisibility(View.VISIBLE);
        this.errorLayout.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.loadingImage.setVisibility(View.VISIBLE);
        this.loadingAnimation.stop();
        this.errorDesc.setText(msg);
    }

    private void showLoading() {
        this.loadingImage.setVisibility(View.VISIBLE);
        this.errorImage.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.errorLayout.setVisibility(View.GONE);
        // The image's drawable must be an AnimationDrawable. Looping is turned on so the spinner
        // runs until showError stops it.
        this.loadingAnimation = (AnimationDrawable) this.loadingImage.getDrawable();
        this.loadingAnimation.setOneShot(false);
        this.loadingAnimation.start();
    }

    /**
     * After 2 s, sends the selected router a config built by nested RouterSetJsonApi calls, each
     * wrapping the previous JSON, from wifiApInfo and synchronization "false". On success it
     * checks the phone's Wi-Fi 8 s later.
     */
    private void startSubRouterConfig() {
        showLoading();
        // Posted on stateHandler, so a restore within these 2 s cancels the request before it is
        // sent.
        this.stateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CPEManage.getInstance().getM_LastDevice().getWLANManage().configRouter(RouterSetJsonApi.enableSynchroniz(RouterSetJsonApi.setConnectScanWifi(RouterSetJsonApi.setUpWlanSwichJson(null, 1), AddSubRouterFragment.this.wifiApInfo), "false"), new CPEWLANManage.SetWANWLANListener() {
                    @Override
                    public void onSetWANWLANListener(final ZNetResult netResult) {
                        // The reply can arrive after the fragment is detached. The null-activity
                        // check and isAdded keep a late result from touching views.
                        Activity activity = AddSubRouterFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!AddSubRouterFragment.this.isAdded()) {
                                    return;
                                }
                                // A null result, a non-OK type, a missing response or a parsed
                                // result of false each count as failure. Setting step to 3 lets
                                // retry resend the config.
                                if (netResult == null || ZNetResult.RESULT_TYPE.RESULT_OK != netResult.resultTpe || netResult.response == null || !ZResponse.parseResponse(netResult.response).getResult() || netResult.response == null || !ZResponse.parseResponse(netResult.response).getResult()) {
                                    AddSubRouterFragment.this.waiting = false;
                                    AddSubRouterFragment.this.step = 3;
                                    AddSubRouterFragment.this.showError(AddSubRouterFragment.this.getString(R.string.zhc_router_config_sub_mesh_fail));
                                    return;
                                }
                                // From here on, search and Wi-Fi results may advance the flow. The
                                // 8 s delay is timed on the worker thread.
                                AddSubRouterFragment.this.waiting = true;
                                RouterWorkThread.getInstance().getMyHandler().postDelayed(new WifiConnectTask(), 8000);
                            }
                        });
                    }
                });
            }
        }, 2000);
    }

    /**
     * Walks the mesh tree depth first and sends message 2 for a child whose MAC equals targetMac,
     * ignoring case. For a root with children A and B, where B has child C = targetMac, A's
     * subtree is searched first and then B's, where C matches. An empty targetMac never matches,
     * so the whole tree is walked. The return leaves only the current level.
     */
    private void findMacInDevices(Device dev) {
        if (dev != null) {
            List<Device> children = dev.getChildList();
            if (children != null) {
                for (Device child : children) {
                    if (TextUtils.isEmpty(this.targetMac) || !this.targetMac.equalsIgnoreCase(child.getMac())) {
                        findMacInDevices(child);
                    } else {
                        this.stateHandler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs RouterSearchTask with 3 tries and type 1, handing it foundRouterHandler to receive the
     * found routers.
     */
    private void startRouterSearch() {
        MessageData msg = new MessageData();
        msg.setHandler(this.foundRouterHandler);
        msg.setTryTimes(3);
        msg.setType(1);
        new RouterSearchTask().execute(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the Wi-Fi screen, whatever the result code, closes the dialog and
        // searches for the main router again.
        if (wifiSettingsRequestCode != requestCode) {
            return;
        }
        if (this.wifiDialog != null) {
            this.wifiDialog.dismiss();
            this.wifiDialog = null;
        }
        startRouterSearch();
    }

    /**
     * Runs on RouterWorkThread. Puts the phone on the Wi-Fi from wifiInfo and sends message 0 on
     * success, but only while waiting is set.
     */
    private class WifiConnectTask implements Runnable {
        private WifiConnectTask() {
        }

        @Override
        @SuppressLint({"StringFormatInvalid"})
        public void run() {
            WifiOperator.getInstance().startScan();
            try {
                // The sleep blocks only the worker thread, leaving 2 s between the two scans.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            WifiOperator.getInstance().startScan();
            // Checks in short-circuit order: already on ssid, else join ssid with password, else
            // join ssid5g with password5g. The dialog is shown only when all three fail.
            if (!WifiOperator.getInstance().isConnectAssignSsid(AddSubRouterFragment.this.wifiInfo.optString("ssid", "")) && !WifiOperator.getInstance().addNetWorkAndConnect(AddSubRouterFragment.this.wifiInfo.optString("ssid", ""), AddSubRouterFragment.this.wifiInfo.optString("password", ""), WifiOperator.getInstance().getWifiEncryptionType(AddSubRouterFragment.this.wifiInfo.optString("ssid", ""))) && !WifiOperator.getInstance().addNetWorkAndConnect(AddSubRouterFragment.this.wifiInfo.optString("ssid5g", ""), AddSubRouterFragment.this.wifiInfo.optString("password5g", ""), WifiOperator.getInstance().getWifiEncryptionType(AddSubRouterFragment.this.wifiInfo.optString("ssid5g", "")))) {
                // The fragment may have been detached while the scans ran.
                if (!AddSubRouterFragment.this.isAdded()) {
                    return;
                }
                TipDialog tipDialog = new TipDialog(AddSubRouterFragment.this.getActivity());
                // Built once and kept, so later failures only refresh its text.
                if (AddSubRouterFragment.this.wifiDialog == null) {
                    AddSubRouterFragment.this.wifiDialog = new SystemSettingWiFiDialog(AddSubRouterFragment.this.getActivity(), new SystemSettingWiFiDialog.OnListener() {
                        @Override
                        public void onSet() {
                            Intent intent;
                            // From Q on, the Wi-Fi settings panel opens; older versions open the
                            // full Wi-Fi settings screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                intent = new Intent("android.settings.panel.action.WIFI");
                            } else {
                                intent = new Intent("android.settings.WIFI_SETTINGS");
                            }
                            // Uses wifiSettingsRequestCode, the only code onActivityResult acts
                            // on.
                            Utils.startActivityForResult(AddSubRouterFragment.this.getActivity(), intent, AddSubRouterFragment.wifiSettingsRequestCode);
                        }
                    }, tipDialog);
                }
                AddSubRouterFragment.this.wifiDialog.init(AddSubRouterFragment.this.getString(R.string.zhc_router_connect_wifi_fail, AddSubRouterFragment.this.wifiInfo.optString("ssid", "")));
                AddSubRouterFragment.this.wifiDialog.show();
            } else if (AddSubRouterFragment.this.waiting) {
                AddSubRouterFragment.this.stateHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Polls the mesh topology and reposts itself every 10 s. With maxRetries 3 the counter allows
     * 18 reposts, so 19 polls with 180 s of delays between them run before message 3 reports a
     * timeout.
     */
    private class MeshPollTask implements Runnable {
        private MeshPollTask() {
        }

        @Override
        public void run() {
            CPEBusinessAdapterAdapter.getMeshManage().getMeshData(new CPEMeshManger.GetMeshDataListener() {
                @Override
                public void onGetMeshList(boolean bGetResult, Device dev) {
                    if (bGetResult) {
                        // A failed fetch skips the search but still counts toward the limit.
                        AddSubRouterFragment.this.findMacInDevices(dev);
                    }
                    // Finding the MAC does not stop this loop by itself; StateHandler's case 2
                    // clears the pending worker tasks.
                    if (AddSubRouterFragment.sessionCounter.intValue() < AddSubRouterFragment.this.maxRetries * 6) {
                        AddSubRouterFragment.sessionCounter.getAndAdd(1);
                        RouterWorkThread.getInstance().getMyHandler().postDelayed(MeshPollTask.this, 10000);
                        return;
                    }
                    AddSubRouterFragment.this.stateHandler.sendEmptyMessage(3);
                }
            });
        }
    }

    /**
     * Ends the flow. Blocks StateHandler and drops its pending messages, including a delayed
     * config. Removes the selected router from the app's search list, clears the selection, and
     * queues WifiConnectTask if the phone is not on ssid. A second call finds no selected device,
     * so it only sets the flags and clears the queue.
     */
    public void restore() {
        this.restored = true;
        this.waiting = false;
        this.stateHandler.removeCallbacksAndMessages(null);
        if (CPEManage.getInstance().getM_LastDevice() != null) {
            AppApplication.searchRouterList.remove(CPEManage.getInstance().getM_LastDevice().getOid());
            CPEManage.getInstance().setM_LastDevice(null);
            if (!WifiOperator.getInstance().isConnectAssignSsid(this.wifiInfo.optString("ssid", ""))) {
                RouterWorkThread.getInstance().getMyHandler().post(new WifiConnectTask());
            }
        }
    }

    /**
     * Runs on the UI thread. Code 0 means the main router is reachable, 1 that it was not found, 2
     * that the sub router is in the topology, and 3 that polling timed out.
     */
    private class StateHandler extends Handler {
        private StateHandler() {
        }

        @Override
        @SuppressLint({"StringFormatInvalid"})
        public void handleMessage(Message msg) {
            // After restore, every message is dropped, so late results cannot move the flow.
            if (!AddSubRouterFragment.this.restored) {
                switch (msg.what) {
                    case 0:
                        // On Q and later, when bMoreTargetSDKVersion holds, this runs restore's
                        // steps but does not reconnect to ssid. Otherwise restore may queue
                        // WifiConnectTask.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppApplication.getInstance().bMoreTargetSDKVersion()) {
                            AddSubRouterFragment.this.restored = true;
                            AddSubRouterFragment.this.waiting = false;
                            AddSubRouterFragment.this.stateHandler.removeCallbacksAndMessages(null);
                            if (CPEManage.getInstance().getM_LastDevice() != null) {
                                AppApplication.searchRouterList.remove(CPEManage.getInstance().getM_LastDevice().getOid());
                                CPEManage.getInstance().setM_LastDevice(null);
                            }
                        } else {
                            AddSubRouterFragment.this.restore();
                        }
                        // The restore steps set this flag; clearing it lets StateHandler accept
                        // the later 2 or 3.
                        AddSubRouterFragment.this.restored = false;
                        AddSubRouterFragment.sessionCounter = new AtomicInteger(0);
                        // Starts a polling run with a fresh counter.
                        RouterWorkThread.getInstance().getMyHandler().post(new MeshPollTask());
                        return;
                    case 1:
                        // Retry will run WifiConnectTask again.
                        AddSubRouterFragment.this.step = 1;
                        TipDialog tipDialog = new TipDialog(AddSubRouterFragment.this.getActivity());
                        if (AddSubRouterFragment.this.wifiDialog == null) {
                            AddSubRouterFragment.this.wifiDialog = new SystemSettingWiFiDialog(AddSubRouterFragment.this.getActivity(), new SystemSettingWiFiDialog.OnListener() {
                                @Override
                                public void onSet() {
                                    Intent intent;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        intent = new Intent("android.settings.panel.action.WIFI");
                                    } else {
                                        intent = new Intent("android.settings.WIFI_SETTINGS");
                                    }
                                    Utils.startActivityForResult(AddSubRouterFragment.this.getActivity(), intent, AddSubRouterFragment.wifiSettingsRequestCode);
                                }
                            }, tipDialog);
                        }
                        AddSubRouterFragment.this.wifiDialog.init(AddSubRouterFragment.this.getString(R.string.zhc_router_connect_wifi_fail, AddSubRouterFragment.this.wifiInfo.optString("ssid", "")));
                        AddSubRouterFragment.this.wifiDialog.show();
                        return;
                    case 2:
                        // Drops every task queued on the worker handler, including pending mesh
                        // polls, before closing.
                        RouterWorkThread.getInstance().getMyHandler().removeCallbacksAndMessages(null);
                        AppApplication.isOperatorRouter = true;
                        // Also finishes any open CaptureActivity through the application, then
                        // finishes the host activity.
                        AppApplication.finishAtivity(CaptureActivity.class);
                        AddSubRouterFragment.this.getActivity().finish();
                        return;
                    case 3:
                        // Retry restarts mesh polling.
                        AddSubRouterFragment.this.step = 2;
                        AddSubRouterFragment.this.showError(AddSubRouterFragment.this.getString(R.string.zhc_router_refresh_topo_fail));
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
