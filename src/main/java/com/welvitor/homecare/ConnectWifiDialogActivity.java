/*
 * Shows a dialog-styled screen that brings the phone back onto the device's local Wi-Fi and logs
 * in to the device after it has dropped out of reach, for example during a reboot, an upgrade or a
 * Wi-Fi change. The static status set by startMontioningActivity decides what onCreate does. It
 * either prompts the user to open Wi-Fi settings at once, or it calls reconnectWifi. reconnectWifi
 * waits, scans for the stored wifi2Name or wifi5Name network and joins it. waitForDeviceInLan then
 * checks until the device is on the LAN, and loginToDevice logs in. Each stage is an RxJava chain
 * that switches panels on the main thread and does its blocking work on the io scheduler. SSIDs,
 * passwords and status are static, so they persist across launches until finish resets them.
 */
package com.welvitor.homecare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.WifiOperator;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.LocalDeviceMonitoringSucc;
import com.welvitor.homecare.utils.eventbus.UdpSearchDeviceList;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.zte.homecare.utils.Utils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;

public class ConnectWifiDialogActivity extends AppCompatActivity {
    /**
     * Status codes stored in localCurDeviceStatus; handleDeviceStatus reads them when the screen
     * opens, and the async stages update them as they go.
     */
    public static int LOCAL_OK = 0;//本地连接正常
    public static int LOCAL_WIFI_ERROR = 1;// 内网 WIFI有问题
    public static int LOCAL_BUESS_DICONNECT = 2;//用户已经取消登录了
    public static int LOCAL_RECONFIG_WIFI = 3; //修改WIFI配置
    public static int LOCAL_REBOOT = 4; //设备重启
    public static int LOCAL_UPGRATE = 5; //设备升级
    /**
     * Static, so it outlives each instance; finish puts it back to LOCAL_OK, and only
     * LOCAL_WIFI_ERROR lets a LocalDeviceMonitoringSucc event trigger a login.
     */
    public static int localCurDeviceStatus = LOCAL_OK;

    public WifiManager wifiManager;

    public TextView titleTv;
    public Button cancelBtn;
    public Button settingBtn;
    public TextView resultText;
    public TextView workingTv;
    public EditText usernameEt;
    public EditText pwdEt;
    public LinearLayout workingLayout;
    public LinearLayout resultLayout;
    public LinearLayout loginLayout;
    public LinearLayout buttonLayout;

    public CPEDevice currentDevice;
    //登陆状态反馈
    public Disposable loginDisposable;
    /**
     * Holds whichever of the two search chains (reconnectWifi or waitForDeviceInLan) is live; the
     * scan and connect loops poll it to stop early once it is disposed.
     */
    public Disposable searchDisposable;
    public Handler handler;
    /**
     * Set when the user leaves for Wi-Fi settings; onResume posts it with an 8 s delay, so the
     * prompt comes back if no device event arrives by then.
     */
    public Runnable pendingRunnable;

    /**
     * Static so a caller can preset the networks before launch; onCreate fills them from the
     * device's WLAN config only when both names are empty, and finish clears all four.
     */
    public static String wifi2Name = "";
    public static String wifi2Pass = "";
    public static String wifi5Name = "";
    public static String wifi5Pass = "";

    public String deviceOid;

    public interface doCustomOperationListener {
        void doFailActivityNext();
        void doSuccessActivityNext();
    }

    /**
     * Static and cleared by every startMontioningActivity call, so a caller must register its
     * listener after starting the screen; loginToDevice calls it on a login result.
     */
    public static doCustomOperationListener customOperationListener;

    public static doCustomOperationListener getCustomOperationListener() {
        return customOperationListener;
    }

    public static void setdoCustomOperationListener(doCustomOperationListener l) {
        customOperationListener = l;
    }

    /**
     * Does nothing when the screen is already running or the status is LOCAL_BUESS_DICONNECT. The
     * running flag is set before startActivity, so a second call made before onCreate runs is also
     * ignored.
     */
    public static void startMontioningActivity(Activity activity, int deviceStatus) {
        if (activity == null) return;
        if (AppApplication.isConnectWifiDialogActivityRunning) return;
        if (LOCAL_BUESS_DICONNECT == localCurDeviceStatus) return;

        customOperationListener = null;

        localCurDeviceStatus = deviceStatus;

        AppApplication.isConnectWifiDialogActivityRunning = true;
        Intent intent = new Intent(activity, ConnectWifiDialogActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Event coordinates are relative to the window, so a touch outside the window gives negative
     * values or values past the decor size. The touch slop widens the inside area: with a slop of
     * 16 px and a width of 900, x from -16 to 916 still counts as inside.
     */
    private boolean isTouchOutsideWindow(Context context, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* 屏蔽触摸事件*/
        if(isTouchOutsideWindow(this, event)){
            return true;
        }
        return super.onTouchEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 屏蔽后退键*/
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDialogWidth() {
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Uses 90% of the display width, so a 1080 px wide screen gets a 972 px dialog.
        p.width = (int) (d.getWidth() * 0.9);
        getWindow().setAttributes(p);
    }

    /**
     * Exactly one of the working, result and login panels is visible at a time; any status other
     * than WORKING or RESULT falls through to the login panel.
     */
    private void showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS status) {
        if (ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING == status) {
            workingLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            return;
        } else if (ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_RESULT == status) {
            workingLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            return;
        }

        workingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    private void reconnectWifi(Integer delay) {
        // The || chain short-circuits, so removeNetwork runs only when at least one SSID is known,
        // and it runs for wifi2Name when that is set, otherwise for wifi5Name. The Wi-Fi prompt
        // path is taken when no SSID is known, when removal fails, or on Android Q and later when
        // bMoreTargetSDKVersion holds. In that last case removal has already been attempted.
        if ( (TextUtils.isEmpty(wifi2Name) && TextUtils.isEmpty(wifi5Name)) ||
                !WifiOperator.getInstance()
                .removeNetwork(!TextUtils.isEmpty(wifi2Name) ?
                        wifi2Name : wifi5Name) ||
                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && AppApplication.getInstance().bMoreTargetSDKVersion())) {
            // On this path the app does not join the network itself; after the delay it asks the
            // user to connect, naming the network when one is known.
            Observable
                    .timer(delay, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Long aLong) {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    //显示设置wifi提示
                    localCurDeviceStatus = LOCAL_WIFI_ERROR;
                    showResultMessage ( (TextUtils.isEmpty(wifi2Name) && TextUtils.isEmpty(wifi5Name)) ?
                            getString(R.string.router_local_motion_set_wifi) :
                            getString(R.string.router_local_go_set_connect_wifi,
                                    !TextUtils.isEmpty(wifi2Name) ? wifi2Name : wifi5Name) );
                }
            });
            return;
        }

        // delay is in seconds: 20 for a Wi-Fi change, 60 for a reboot and 100 for an upgrade,
        // which gives the device time to come back before scanning starts.
        Observable.just(delay)
                .delay(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer time) throws Exception {

                        workingTv.setText(R.string.router_local_seaching_wifi);
                        return time;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<ConnectWifiInfo>>() {
                    @Override
                    public ObservableSource<ConnectWifiInfo> apply(Integer time) throws Exception {

                            // Tries up to 10 scans 2 s apart, about 20 s in all. It scans only
                            // while the subscription is live and reports error "-1" when no result
                            // matches.
                            for (int i = 0; i < 10; i++) {
                                //断网情况下，线程还在执行
                                if (searchDisposable != null && !searchDisposable.isDisposed()) {
                                    //sync wait wifilist update
                                    WifiOperator.getInstance().startScan();
                                    List<ScanResult> scanResults = wifiManager.getScanResults();
                                    for (ScanResult result : scanResults) {
                                        // The first scan result whose SSID equals either stored
                                        // name wins, and its capabilities string gives the cipher
                                        // type used for joining.
                                        if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(wifi2Name)) {
                                            return Observable.<ConnectWifiInfo>just(
                                                    new ConnectWifiInfo(wifi2Name, wifi2Pass,
                                                            ConnectWifiInfo.getCipherType(result.capabilities)));
                                        } else if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(wifi5Name)) {
                                            return Observable.<ConnectWifiInfo>just(
                                                    new ConnectWifiInfo(wifi5Name, wifi5Pass,
                                                            ConnectWifiInfo.getCipherType(result.capabilities)));
                                        }
                                    }
                                }

                                //wait扫描
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception exception) {
                                    if (LogSwitch.isLogOn) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                            //max wait searchWifi
                            return Observable.error(new Throwable("-1"));

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ConnectWifiInfo, ConnectWifiInfo>() {
                    @Override
                    public ConnectWifiInfo apply(ConnectWifiInfo connectInfo) throws Exception {

                        workingTv.setText(String.format(getString(R.string.router_local_connect_wifi), connectInfo.getName()));
                        return connectInfo;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<ConnectWifiInfo, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ConnectWifiInfo connectInfo) throws Exception {
                        // Up to 3 join attempts, each followed by a 3 s wait before the connection
                        // is checked; when all 3 fail, error "-2" goes to onError.
                        for (int i = 0; i < 3; i++) {
                            if (searchDisposable == null || searchDisposable.isDisposed()) {
                                //断网情况下，线程还在执行
                                break;
                            }
                            //如果是Wifi修改，有时候会自动连接上了！！
                            if (delay >= 30) {
                                if (WifiOperator.isWifiConnected(ConnectWifiDialogActivity.this) &&
                                        checkConnectedToWifi(connectInfo.getName())) {
                                    return Observable.<String>just("");
                                }
                            }

                            WifiOperator.getInstance()
                                    .addNetWorkAndConnect(connectInfo.getName(),
                                            connectInfo.getPass(),
                                            connectInfo.getCipherType());

                            try {
                                Thread.sleep(3000);
                            } catch (Exception exception) {
                                if (LogSwitch.isLogOn) {
                                    exception.printStackTrace();
                                }
                            }
                            if (WifiOperator.isWifiConnected(ConnectWifiDialogActivity.this) &&
                                    checkConnectedToWifi(connectInfo.getName())) {
                                return Observable.<String>just("");
                            }
                        }
                        return Observable.<String>error(new java.lang.Throwable("-2"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        // The old subscription is disposed before waitForDeviceInLan stores its
                        // own disposable in searchDisposable; doing it afterwards would cancel the
                        // new search.
                        disposeSearchSubscription();
                        waitForDeviceInLan();
                        // Setting LOCAL_WIFI_ERROR here lets a LocalDeviceMonitoringSucc event
                        // start the login while the LAN search is still running.
                        localCurDeviceStatus = LOCAL_WIFI_ERROR;
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeSearchSubscription();
                        String err = e.getMessage();
                        // "-1" means the network was not found in the scans and "-2" means joining
                        // failed; each gets its own message, and both mark the status as a Wi-Fi
                        // error.
                        if (err.equals("-1")) {
                            showResultMessage(getString(R.string.router_local_motion_set_wifi));
                            localCurDeviceStatus = LOCAL_WIFI_ERROR;
                        } else if (err.equals("-2")){
                            showResultMessage(getString(R.string.router_local_motion_reconnect_wifi_error));
                            localCurDeviceStatus = LOCAL_WIFI_ERROR;
                        }
                    }

                    @Override
                    public void onComplete() {
                        disposeSearchSubscription();
                    }
                });

    }

    /**
     * Switches to the result panel and makes settingBtn open Wi-Fi settings; it is called both
     * from the async chains and from the pending timeout runnable.
     */
    private void showResultMessage(String message) {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_RESULT);
        resultText.setText(message);
        settingBtn.setText(R.string.zhc_permission_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener removes itself, so one press opens settings only once until
                // showResultMessage sets it again.
                settingBtn.setOnClickListener(null);
                // On Android Q and later with bMoreTargetSDKVersion true, the in-app Wi-Fi panel
                // is shown; otherwise the full Wi-Fi settings screen opens.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q &&
                        AppApplication.getInstance().bMoreTargetSDKVersion()) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    Utils.startActivity(ConnectWifiDialogActivity.this, panelIntent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    Utils.startActivity(ConnectWifiDialogActivity.this, intent);
                }
                //模拟超时
                showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
                workingTv.setText(R.string.router_local_seaching);
                // Not posted here; onResume posts it after the user comes back from settings, and
                // it reshows this prompt unless onEventMainThread cancels it first.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showResultMessage(getString(R.string.router_local_motion_set_wifi));
                    }
                };
            }
        });
    }

    private void showWifiSettingProgress() {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
        workingTv.setText(R.string.router_local_wifi_setting);
        reconnectWifi(20);
    }

    private void showRebootProgress() {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
        workingTv.setText(R.string.router_local_rebooting);
        reconnectWifi(60);
    }
    private void showUpgradeProgress() {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
        workingTv.setText(R.string.router_local_update);
        reconnectWifi(100);
    }

    /**
     * Shows the credential form; pressing OK saves the username and password for deviceOid through
     * the router SDK and then retries loginToDevice.
     */
    private void showLoginForm() {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_LOGIN);

        settingBtn.setText(R.string.ok);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                ZTERouterSDK.setWebPwd(deviceOid, pwd);
                ZTERouterSDK.setWebName(deviceOid, username);
                loginToDevice();
            }
        });
    }

    private void loginToDevice() {
        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
        workingTv.setText(R.string.zhc_router_search_web_login_tip);
        // The current device is read again on each call, since it may have changed since onCreate;
        // without one the screen closes and the app returns to MainActivity.
        currentDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if (currentDevice == null) {
            finish();
            AppApplication.finishToActivity(MainActivity.class);
        }else {
            currentDevice.inLogin(new CPEManage.LanLoginListener() {
                @Override
                public void onLanLoginListener(final int _loginResult) {
                    // The login callback's thread is not known, so the result is moved to the main
                    // thread before any views or listeners are touched.
                    Observable.just(_loginResult)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    loginDisposable = d;
                                }

                                @Override
                                public void onNext(Integer integer) {
                                    disposeLogin();
                                    // A result of 1 is success: the screen closes and the success
                                    // listener, if any, runs. Any other value goes to the failure
                                    // listener or, when there is none, shows a toast and the login
                                    // form again.
                                    if (1 == integer) {
                                            finish();
                                            if (getCustomOperationListener() != null) {
                                                getCustomOperationListener().doSuccessActivityNext();
                                            }
                                    } else {
                                        if (getCustomOperationListener() != null) {
                                            finish();
                                            getCustomOperationListener().doFailActivityNext();
                                        } else {
                                            ToastUtil.makeText(R.string.zhc_permission_route_loginfail);
                                            showLoginForm();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    disposeLogin();
                                    // Unlike a failed result in onNext, this path calls the
                                    // failure listener without closing the screen first.
                                    if (getCustomOperationListener() != null) {
                                        getCustomOperationListener().doFailActivityNext();
                                    } else {
                                        ToastUtil.makeText(R.string.zhc_permission_route_loginfail);
                                        showLoginForm();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                        disposeLogin();
                                }
                            });
                }
            });
        }
    }

    /**
     * Disposes the login subscription only if it is still live, and only then clears the field.
     */
    private void disposeLogin() {
        if (loginDisposable != null && !loginDisposable.isDisposed()) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }
    /**
     * Disposes the search subscription only if it is still live, and only then clears the field;
     * finish and each stage of both search chains call it.
     */
    private void disposeSearchSubscription() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
    }
    /**
     * LOCAL_OK and LOCAL_BUESS_DICONNECT start no action, so the panels stay as the layout defines
     * them.
     */
    private void handleDeviceStatus() {
        if (LOCAL_WIFI_ERROR == localCurDeviceStatus) {
            showResultMessage(getString(R.string.router_local_motion_set_wifi));
        } else if (LOCAL_REBOOT == localCurDeviceStatus) {
            showRebootProgress();
        } else if (LOCAL_RECONFIG_WIFI == localCurDeviceStatus) {
            showWifiSettingProgress();
        } else if (LOCAL_UPGRATE == localCurDeviceStatus) {
            showUpgradeProgress();
        } else {
            //暂无法处理
        }
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        cancelBtn = (Button) findViewById(R.id.cancel);
        settingBtn = (Button) findViewById(R.id.setting);
        resultText = (TextView) findViewById(R.id.resultTv);
        workingTv = (TextView) findViewById(R.id.workingTV);
        usernameEt = (EditText) findViewById(R.id.username);
        pwdEt = (EditText) findViewById(R.id.pwd);

        workingLayout = (LinearLayout) findViewById(R.id.workingLy);
        loginLayout = (LinearLayout) findViewById(R.id.loginLy);
        resultLayout = (LinearLayout) findViewById(R.id.resultLy);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLy);

        // Cancel closes this screen and unwinds the app back to MainActivity.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppApplication.finishToActivity(MainActivity.class);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //在创建是添加
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_local_device_montioning);

        setDialogWidth();
        //初始化操作
        handler = new Handler();

        currentDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        // Every later step needs a current device, so without one the screen closes before any
        // view or state is set up.
        if (currentDevice == null) {
            finish();
            return;
        }

        // Preset SSIDs are kept; only when both are empty are they copied from the WLAN config,
        // and only for an SSID entry that is enabled and has a name.
        if (TextUtils.isEmpty(wifi2Name) && TextUtils.isEmpty(wifi5Name)) {
            CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
            if (device != null) {
                CPEWLANManage wlanManage = device.getWLANManage();
                if (wlanManage != null) {
                    if (wlanManage.m_2GSSID != null && wlanManage.m_2GSSID.Enable && !TextUtils.isEmpty(wlanManage.m_2GSSID.Name)) {
                        wifi2Name = wlanManage.m_2GSSID.Name;
                        wifi2Pass = wlanManage.m_2GSSID.pd;
                    }

                    if (wlanManage.m_5GSSID != null && wlanManage.m_5GSSID.Enable && !TextUtils.isEmpty(wlanManage.m_5GSSID.Name)) {
                        wifi5Name = wlanManage.m_5GSSID.Name;
                        wifi5Pass = wlanManage.m_5GSSID.pd;
                    }
                }
            }
        }

        // Set here as well, for launches that do not go through startMontioningActivity.
        AppApplication.isConnectWifiDialogActivityRunning = true;

        deviceOid = currentDevice.getOid();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Views must exist before handleDeviceStatus, since every path it takes sets panel
        // visibility and text.
        initView();
        handleDeviceStatus();
        // Registered last; finish and onDestroy both unregister.
        EventBus.getDefault().register(this);
    }

    private void waitForDeviceInLan() {
        Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        showStatusView(ENUM_LOCAL_MONTION_VIEW_STATUS.ENUM_LOCAL_MONTION_WORKING);
                        workingTv.setText(R.string.router_local_seaching);
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                        // Each miss asks the UDP search to look for devices again and raises "-1",
                        // so retryWhen with RetryWithTime decides whether to run the check again.
                        if (device != null && device.IsInLAN()) {
                            return Observable.just("");
                        }

                        EventBus.getDefault().post(new UdpSearchDeviceList(true));
                        return Observable.<String>error(new Throwable("-1"));
                    }
                })
                .retryWhen(new RetryWithTime(6, 2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        disposeSearchSubscription();
                        //login after search
                        loginToDevice();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeSearchSubscription();
                        // Reached once the retries stop without the device showing up on the LAN.
                        showResultMessage(getString(R.string.router_local_motion_set_wifi));
                    }

                    @Override
                    public void onComplete() {
                        disposeSearchSubscription();
                    }
                });
    }

    @Override
    public void onNewIntent( Intent intent)
    {
        super.onNewIntent(intent);
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // A runnable is waiting only after the settings button was pressed; it is posted once and
        // then cleared, so later resumes do not post it again.
        if (pendingRunnable != null) {
            handler.postDelayed(pendingRunnable, 8000);
        }

        // Every resume, including the return from Wi-Fi settings, starts a fresh UDP device
        // search.
        EventBus.getDefault().post(new UdpSearchDeviceList(true));
        pendingRunnable = null;
    }
    @Override
    public void finish() {
        super.finish();
        // Clears the running flag and all static state so the next startMontioningActivity call
        // begins fresh, then drops delayed callbacks and the live search so neither can touch a
        // closing screen.
        AppApplication.isConnectWifiDialogActivityRunning = false;
        wifi2Name = "";
        wifi2Pass = "";
        wifi5Name = "";
        wifi5Pass = "";
        localCurDeviceStatus = LOCAL_OK;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        disposeSearchSubscription();
        EventBus.getDefault().unregister(this);
    }

    private boolean checkConnectedToWifi(String connectTargetSSID) {
        String connectSSID = "";
        WifiInfo info = WifiOperator.getInstance().getWifiConnectionInfo();
        if (info != null) {
            // WifiInfo.getSSID wraps UTF-8 names in double quotes, so quotes are stripped from
            // both sides before comparing: "\"Home\"" becomes Home.
            connectSSID = info.getSSID().replace("\"", "");
        } else {
            // With no connection info, the phone is treated as not on the target network.
            return false;
        }

        connectTargetSSID = connectTargetSSID.replace("\"", "");

        return connectSSID.equals(connectTargetSSID);
    }

    /**
     * EventBus delivers this on the main thread. It acts only while the status is
     * LOCAL_WIFI_ERROR, and it cancels the pending settings timeout before logging in.
     */
    public void onEventMainThread(LocalDeviceMonitoringSucc msg) {
        //提示wifi连接有问题
        if (handler != null && LOCAL_WIFI_ERROR == localCurDeviceStatus) {
            handler.removeCallbacksAndMessages(null);
            pendingRunnable = null;
            loginToDevice();
        }
    }
}
