/*
 * Drives a router settings screen: initViews wires each row to a listener, and the lamp toggle,
 * reboot and unbind actions report back through RebootStatusHandler, which updates the views on
 * the main thread. A reboot runs as a chain: the confirm dialog calls RouterManage.reboot with
 * rebootListener, which posts MSG_REBOOT_START. That starts rebootProgressTask ticking every 1200
 * ms and, at 70 remaining, starts rebootQueryTask polling every 3000 ms until getCurrentVersion is
 * non-empty or the counters run out. Unbinding goes through the HTTP adapter with this activity as
 * ResponseListener, keyed by the "/api/unbind-host" path. handler, tipDialog and routerManage are
 * shared by the callbacks, so onCreate creates the first two before initViews wires any listener,
 * and the restart row sets routerManage before the reboot dialog uses it.
 */
package com.talletia.smartrouter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.activity.RouterCommonActivity;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.EventReporter.RouterSetEventReporter;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;

/**
 * Implements ResponseListener so the unbind request can call back onSuccess and onError, with the
 * request path passed as the api argument.
 */
public class RouterSettingsActivity extends HomecareActivity implements ResponseListener {
    // LOG TAG
    public static final String TAG = RouterSettingsActivity.class.getSimpleName();

    // UI
    public RelativeLayout routerNameLayout;
    public RelativeLayout stateInfoLayout;
    public RelativeLayout networkLayout;
    public RelativeLayout hardwareUpgradeLayout;
    public RelativeLayout recoverLayout;
    public RelativeLayout restartLayout;
    public RelativeLayout unbindLayout;
    public RelativeLayout lampSwitchLayout;
    public RelativeLayout commonLayout;
    /**
     * Reflects the router LED setting; the handler flips it back when a set request fails, times
     * out or cannot connect.
     */
    public ToggleButton lampToggle;
    /**
     * Created by the restart row's click listener before the reboot confirm dialog opens; the
     * reboot tasks and MSG_REBOOT_QUERY read it afterwards.
     */
    public RouterManage routerManage;

    /**
     * Applies every result on the thread that created it, the main thread since onCreate builds
     * it, so network callbacks and the reboot runnables never touch views directly. Each case that
     * ends a wait dismisses tipDialog first.
     */
    public class RebootStatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages that arrive after finish() are dropped so no dialog or view is touched
                // on a closing activity.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // The LED set call succeeded and the toggle already shows the new state, so
                    // only the wait dialog goes and the row stays visible.
                    case MSG_SET_SUCCESS_INITIAL:
                        tipDialog.dismiss();
                        lampSwitchLayout.setVisibility(View.VISIBLE);
                        break;
                    case MSG_SET_FAILED:
                        tipDialog.dismiss();
                        lampSwitchLayout.setVisibility(View.VISIBLE);
                        // The ToggleButton flips itself before its click listener runs, so a
                        // failed set is undone by inverting it again; msg.obj carries the error
                        // text from the ZError.
                        lampToggle.setChecked(!lampToggle.isChecked());
                        ZNotify.Notify(RouterSettingsActivity.this, msg.obj.toString());
                        break;
                    case MSG_SET_TRUE:
                        tipDialog.dismiss();
                        lampSwitchLayout.setVisibility(View.VISIBLE);
                        // Only the string true, in any letter case, checks the toggle; a null or
                        // any other value leaves it unchecked.
                        if (msg.obj != null && "true".equalsIgnoreCase(msg.obj.toString())) {
                            lampToggle.setChecked(true);
                        } else {
                            lampToggle.setChecked(false);
                        }
                        break;
                    case MSG_HIDE_LAYOUT:
                        tipDialog.dismiss();
                        lampSwitchLayout.setVisibility(View.GONE);
                        break;
                    case MSG_BIND_CHECK: {
                        CPEDevice device = (CPEDevice) msg.obj;
                        tipDialog.dismiss();
                        // A device whose isGetBindDevs is false is treated as released: the device
                        // list is asked to refresh for that oid and the screen closes.
                        if (device != null && !device.isGetBindDevs()) {
                            EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, device.getOid()));
                            finish();
                        } else {
                            ZNotify.Notify(RouterSettingsActivity.this,
                                    RouterSettingsActivity.this.getResources().getString(R.string.bind_error));
                        }
                        break;
                    }
                    case MSG_CONNECT_ERROR:
                        tipDialog.dismiss();
                        // An arg1 of 1 hides the lamp row instead of undoing the toggle; messages
                        // from the lamp toggle callback come from obtainMessage with arg1 left at
                        // 0, so they take the undo branch.
                        if (msg.arg1 != 1) {
                            lampSwitchLayout.setVisibility(View.VISIBLE);
                            lampToggle.setChecked(!lampToggle.isChecked());
                            ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.internet_error));
                        } else {
                            lampSwitchLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_TIMEOUT:
                        tipDialog.dismiss();
                        if (msg.arg1 != 1) {
                            lampSwitchLayout.setVisibility(View.VISIBLE);
                            lampToggle.setChecked(!lampToggle.isChecked());
                            ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.connect_timeout));
                        } else {
                            lampSwitchLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_REBOOT_START:
                        // Progress counts down from 100 remaining; with a tick every 1200 ms the
                        // wake lock is held for 100 * 1200 = 120000 ms so the countdown keeps
                        // running with the screen off.
                        tipDialog.changeTipWhenShowing("0%");
                        progress = 100;
                        handler.postDelayed(rebootProgressTask, progressIntervalMs);
                        acquireWakeLock(progress * progressIntervalMs);
                        break;
                    case MSG_REBOOT_SUCCESS:
                        tipDialog.dismiss();
                        ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.router_reboot_dialog_success));
                        break;
                    case MSG_REBOOT_LOST:
                        tipDialog.dismiss();
                        ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.router_reboot_dialog_lost));
                        break;
                    case MSG_REBOOT_PROGRESS:
                        if (progress > 0) {
                            // The tick sends this message before decrementing progress, and the
                            // handler runs after the tick returns. So the first tick, at 100
                            // remaining, shows 100 - 99 = 1%, and the tick that takes progress to
                            // 0 shows nothing new.
                            tipDialog.changeTipWhenShowing(100 - progress + "%");
                        }
                        break;
                    case MSG_REBOOT_QUERY:
                        // Asks the router for its device info; the reboot tasks treat a non-empty
                        // getCurrentVersion as the router being back.
                        routerManage.getDeviceInfoForReboot();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception while updating views is swallowed and printed only when logging is
                // switched on.
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message codes for RebootStatusHandler; they must stay distinct because handleMessage
     * switches on them.
     */
    public final int MSG_SET_SUCCESS_INITIAL = 0;
    public final int MSG_SET_FAILED = 1;
    public final int MSG_SET_TRUE = 2;
    public final int MSG_HIDE_LAYOUT = 3;
    public final int MSG_CONNECT_ERROR = 4;
    public final int MSG_TIMEOUT = 5;
    public final int MSG_BIND_CHECK = 6;
    public final int MSG_REBOOT_START = 7;
    public final int MSG_REBOOT_SUCCESS = 8;
    public final int MSG_REBOOT_LOST = 9;
    public final int MSG_REBOOT_PROGRESS = 10;
    public final int MSG_REBOOT_QUERY = 11;

    /**
     * Built in onCreate; the reboot runnables and network callbacks post to it, and the back key
     * or home button clears everything queued on it.
     */
    public Handler handler;
    public PowerManager.WakeLock wakeLock;

    public String deviceOid;
    /**
     * Set once an unbind request is sent so repeated confirms do not send another; onError clears
     * it so the user can retry.
     */
    public boolean unbindInProgress;
    public TipDialog tipDialog;

    /**
     * Interval between rebootProgressTask ticks; multiplied by the starting progress of 100, it
     * also gives the wake lock timeout.
     */
    public final int progressIntervalMs = 1200;
    public final int retryDelayMs = 3000;
    /**
     * Remaining rebootQueryTask polls, set to 28 when progress reaches 70, which gives up to 28
     * polls 3000 ms apart, about 84 s.
     */
    public int retryCount;
    public int progress;

    public Toolbar toolbar;
    public TextView titleView;

    public RouterSettingsActivity() {
        super(R.string.null_tilte, RouterSettingsActivity.class, 2);
    }

    /**
     * Timeouts of zero or less are ignored. The lock is created once and is not reference-counted,
     * so a repeated acquire only renews the timeout and one release frees it; the timed acquire
     * also lets it lapse on its own.
     */
    private void acquireWakeLock(int timeoutMs) {
        if (timeoutMs <= 0) {
            return;
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RouterSettingsActivity");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(timeoutMs);
    }

    private void initViews() {
        routerNameLayout = findViewById(R.id.settings_router_name);
        stateInfoLayout = findViewById(R.id.settings_router_state_info);
        networkLayout = findViewById(R.id.settings_router_network);
        hardwareUpgradeLayout = findViewById(R.id.settings_router_hardware_upgrade);
        recoverLayout = findViewById(R.id.settings_router_recover);
        restartLayout = findViewById(R.id.settings_router_restart);
        unbindLayout = findViewById(R.id.settings_router_unbind);
        lampSwitchLayout = findViewById(R.id.settings_router_lamp_switch);
        lampToggle = findViewById(R.id.settings_router_lamp_toggle);
        commonLayout = findViewById(R.id.common_layout);
        // The unbind row's visibility is set only when a current device with a non-empty oid
        // exists; otherwise the layout's own value stands. INVISIBLE keeps the row's space for
        // unbound devices.
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        if (device != null && !TextUtils.isEmpty(device.getOid())) {
            if (device.isBind()) {
                unbindLayout.setVisibility(View.VISIBLE);
            } else {
                unbindLayout.setVisibility(View.INVISIBLE);
            }
        }
        //路由器名称,屏蔽
        routerNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //路由器状态详细信息,屏蔽
        stateInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 网络设置
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                // WAN settings open only when IsInLAN is true; otherwise a notice is shown
                // instead.
                if (device != null && device.IsInLAN()) {
                    Intent intent = new Intent(RouterSettingsActivity.this, SetWANActivity.class);
                    startActivity(intent);
                } else {
                    ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.option_lan_notify));
                }
            }
        });
        //路由器硬件版本升级
        hardwareUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                if (device != null && device.isOnline()) {
                    Intent intent = new Intent(RouterSettingsActivity.this, RouterFWUpgradeActivity.class);
                    startActivity(intent);
                } else {
                    ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.main_router_off_line));
                }
            }
        });
        //路由器恢复出厂，屏蔽
        recoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //路由器重启
        restartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppApplication.isExperience) {//体验中心一系列操作屏蔽
                    Toast.makeText(RouterSettingsActivity.this, getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();
                    return;
                }
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                if (device != null && device.isOnline()) {

                    // routerManage is rebuilt for the current device on each restart click, so the
                    // reboot dialog and the tasks act on that device.
                    routerManage = new RouterManage(CPEManage.getInstance().getCurrentCPEDeivce());
                    showPopDialog(false);
                } else {
                    ZNotify.Notify(RouterSettingsActivity.this, getString(R.string.main_router_off_line));
                }
            }
        });
        //进行解绑操作
        unbindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppApplication.isExperience) {//体验中心一系列操作屏蔽
                    Toast.makeText(RouterSettingsActivity.this, getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();
                    return;
                }
                showPopDialog(true);
            }
        });
        //LED开关
        lampToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the callback's message reaches RebootStatusHandler,
                // which dismisses it in every LED result case.
                tipDialog.show();
                Map<String, Map<String, String>> setParam = new HashMap<>();
                Map<String, String> enableLedCfg = new HashMap<>();
                // isChecked already holds the new state because the toggle changes before this
                // listener runs, so the request asks for the state the user just chose.
                String isChecked = lampToggle.isChecked() ? "true" : "false";
                enableLedCfg.put("EnableLEDCfg", isChecked);
                setParam.put("Device.Led", enableLedCfg);
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                // The result arrives through a ZCallback and is turned into a handler message;
                // timeout and connect error are tested before the response, so they win over a
                // missing response.
                device.callSetParmMethod(setParam, new Handler(new ZCallback() {
                    @Override
                    public void handleMessage(ZNetResult zNetResult) throws ZException {
                        Message msg = handler.obtainMessage();
                        if (zNetResult.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                            msg.what = MSG_TIMEOUT;
                        } else if (zNetResult.resultTpe == ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR) {
                            msg.what = MSG_CONNECT_ERROR;
                        } else if (zNetResult.getZResponse() == null || !zNetResult.getZResponse().getResult()) {
                            msg.what = MSG_SET_FAILED;
                            if (zNetResult.getZError() != null) {
                                msg.obj = zNetResult.getZError().getMessage();
                            }
                        } else {
                            msg.what = MSG_SET_SUCCESS_INITIAL;
                        }
                        handler.sendMessage(msg);
                    }
                }));
            }
        });
        //其他设置中
        commonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterSettingsActivity.this, RouterCommonActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 路由器重启回调
     */
    public final RouterManage.SetRebootListener rebootListener = new RouterManage.SetRebootListener() {
        @Override
        public void onSetReboot() {
            CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
            // 未绑定的设备，进入连接wifi页面
            if (device != null && !device.isBind()) {
                AppApplication.isOperatorRouter = false;
                ConnectWifiDialogActivity.startMontioningActivity(RouterSettingsActivity.this, ConnectWifiDialogActivity.LOCAL_REBOOT);
            } else if (null != handler) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_REBOOT_START;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 弹窗相关
     *
     * @param yesClick true 为解绑，false 为重启
     */
    private void showPopDialog(final boolean yesClick) {
        final AlignBottomDialog dialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView popTitle = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            TextView popTips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button popYes = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button popNo = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            if (yesClick) {
                popTitle.setText(getString(R.string.router_set_isUnbind));
                popTips.setText(getString(R.string.router_set_isUnbind_tip));
                popTips.setVisibility(View.VISIBLE);
                popYes.setText(getString(R.string.router_set_isUnbind_ensure));
            } else {
                popTitle.setText(getString(R.string.router_set_isRestart));
                popTips.setText(getString(R.string.router_set_isRestart_tip));
                popTips.setVisibility(View.VISIBLE);
                popYes.setText(getString(R.string.router_set_isRestart_ensure));
            }
            popNo.setText(R.string.cancel);
            popYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {//体验中心一系列操作屏蔽
                        Toast.makeText(AppApplication.getInstance(), getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                    if (yesClick) {
                        try {
                            if (device != null) {
                                // The unbind request goes out once; later confirms still show the
                                // wait dialog. deviceOid is kept for onSuccess, which refreshes
                                // the list and logs with it.
                                if (!unbindInProgress) {
                                    deviceOid = device.getOid();
                                    HttpAdapterManger.getOssxRequest().unbindHosts(device.getOid(), 5, new ZResponse("/api/unbind-host", RouterSettingsActivity.this));
                                    RouterSetEventReporter.setEVENT_RSDel(device.getOid());
                                    unbindInProgress = true;
                                }
                                tipDialog.changeTipWhenShowing(getString(R.string.do_unbinding));
                                tipDialog.show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(AppApplication.getInstance(), getString(R.string.suc_unbind), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false));
                                finish();
                            }
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The wait dialog appears only when reboot accepts the request; the
                        // confirm dialog closes either way.
                        if (routerManage.reboot(rebootListener)) {
                            if (device != null) {
                                RouterSetEventReporter.setEVENT_RSRestart(device.getOid());
                            }
                            tipDialog.show();
                        }
                        dialog.dismiss();
                    }
                }
            });
            popNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void finish() {
        // Resets isOperatorRouter to true on every exit, undoing the false that rebootListener
        // sets for unbound devices.
        super.finish();
        AppApplication.isOperatorRouter = true;
    }

    /**
     * 路由器重启查询及进度条
     */
    public final Runnable rebootQueryTask = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            if (!routerManage.getCurrentVersion().isEmpty()) {
                retryCount = 0;
            } else if (retryCount > 0) {
                msg.what = MSG_REBOOT_QUERY;
                handler.sendMessage(msg);
                retryCount--;
                handler.postDelayed(rebootQueryTask, retryDelayMs);
            }
        }

    };

    public final Runnable rebootProgressTask = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            // A non-empty version means the router answered after rebooting: success is reported
            // and progress is set to 0, so any queued progress message no longer updates the text.
            if (!routerManage.getCurrentVersion().isEmpty()) {// 重启成功
                msg.what = MSG_REBOOT_SUCCESS;
                handler.sendMessage(msg);
                progress = 0;
                releaseWakeLock();
            } else if (progress <= 0) {// 重启丢失
                msg.what = MSG_REBOOT_LOST;
                handler.sendMessage(msg);
                releaseWakeLock();
            } else {// 重启中
                // Progress reaches 70 on the 31st tick, about 37 s in; from then on
                // rebootQueryTask polls alongside the countdown.
                if (progress == 70) {// 到70%的时候开始轮询
                    retryCount = 28;
                    handler.postDelayed(rebootQueryTask, retryDelayMs);
                }
                msg.what = MSG_REBOOT_PROGRESS;
                handler.sendMessage(msg);
                progress--;
                handler.postDelayed(rebootProgressTask, progressIntervalMs);
            }
        }
    };

    private void releaseWakeLock() {
        // Skips the release when the lock was never created or has already lapsed through its
        // timeout.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_settings);
        toolbar = findViewById(R.id.toolbar_actionbar_portrait);
        // handler and tipDialog must exist before initViews wires listeners that use them.
        handler = new RebootStatusHandler();
        tipDialog = new TipDialog(this);
        titleView = findViewById(R.id.myTitle);
        titleView.setText(R.string.setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back button
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Drops the pending reboot runnables and messages, since they are posted on this
            // handler, and frees the wake lock so nothing keeps polling after leaving.
            handler.removeCallbacksAndMessages(null);
            releaseWakeLock();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same cleanup as the back key, then closes the screen.
            handler.removeCallbacksAndMessages(null);
            releaseWakeLock();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // isOperatorRouter is set false by rebootListener when an unbound device goes to the Wi-Fi
        // connect screen; coming back here reports that reboot as successful and resets the flag.
        if (!AppApplication.isOperatorRouter) {
            AppApplication.isOperatorRouter = true;
            tipDialog.dismiss();
            ToastUtil.makeText(R.string.router_reboot_dialog_success);
        }
    }


    @Override
    public void onStop() {
        // The wait dialog is closed whenever the activity stops, including the Wi-Fi handover
        // after a reboot.
        tipDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onSuccess(String api, Object data) {
        // Only the unbind path is handled. The toast and refresh happen at once, while dismissing
        // the dialog, logging the user and oid, and returning to MainActivity wait 1500 ms on the
        // handler.
        if ("/api/unbind-host".equals(api)) {
            Toast.makeText(AppApplication.getInstance(), getString(R.string.suc_unbind), Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, deviceOid));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null log skips only the log line; an exception is swallowed and
                        // printed only when logging is on.
                        LocalLog log = LocalLog.open();
                        tipDialog.dismiss();
                        if (log != null) {
                            log.info("action---UnBindRouter", "message---username:" + AppApplication.UserName + ";deviceOid:" + deviceOid);
                        }
                        AppApplication.finishToActivity(MainActivity.class);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onError(String api, int code) {
        // Any failed request closes the wait dialog; for the unbind path the in-progress flag is
        // cleared so a new confirm sends the request again.
        tipDialog.dismiss();
        if ("/api/unbind-host".equals(api)) {
            unbindInProgress = false;
        }
    }
}
