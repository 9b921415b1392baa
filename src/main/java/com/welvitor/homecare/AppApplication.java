/*
 * Process-wide application singleton that, on startup, sets up push, logging, the request URL
 * table, screen size, saved locale, HTTP clients, the homecare and router SDKs, downloads and
 * launcher shortcuts, and then registers activity and Wi-Fi listeners. Much session state lives in
 * static fields (user names, token, server info, camera lists, LAN discovery tables), and the
 * logout, re-login and exit paths each reset a different subset of it. Lifecycle callbacks add
 * each created activity to a weak-reference list, and the finish helpers walk that list from
 * newest to oldest. UPnP scans run on short-lived threads and report found or removed devices back
 * through the scanner listener methods, which fill the LAN maps. Startup ends the process when the
 * build is debuggable or a debugger or tracer is attached, and a background thread keeps checking
 * for this.
 */
package com.welvitor.homecare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.VolleyLog;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.talletia.smartrouter.ui.HomeWatcher;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SplashActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.DevHost.DevHostPresenter;
import com.welvitor.homecare.entity.OfficialNoticeEntry;
import com.welvitor.homecare.entity.VideoEncryptionInfo;
import com.welvitor.homecare.entity.automation.ScenePresenter;
import com.welvitor.homecare.entity.sechost.ShareUrl;
import com.welvitor.homecare.framework.FileIO;
import com.welvitor.homecare.framework.impl.AndroidFileIO;
import com.welvitor.homecare.privacy.PrivacyHelper;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.utils.AdvViewUtils;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.MyServerHost;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;
import com.welvitor.homecare.utils.eventbus.UdpSearchDeviceList;
import com.welvitor.homecare.utils.upnp.NotificationHelper;
import com.welvitor.homecare.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.welvitor.homecare.utils.upnp.UpnpScanner;
import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevData.Camera.CameraState;
import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.DevData.Lock.LockExperienceData;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.DiscoveryEntity;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.ssl.SelfSignedCertsSSLSocketFactory;
import lib.zte.homecare.volley.APPExitListener;
import lib.zte.homecare.volley.CrashHandlerSDK;
import lib.zte.homecare.volley.MyVolley;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.AppRouterListener;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;

public class AppApplication extends MultiDexApplication implements UpnpScanner.UpnpScanResultListener, ResponseListener, ReactApplication {
    /**
     * Used as the log tag and also passed to each UpnpScanner this class creates.
     */
    public static final String TAG = AppApplication.class.getSimpleName();
    /**
     * Assigned as the first step of onCreate and returned by the static accessors; it is null
     * before that point.
     */
    public static AppApplication application;
    public Locale locale;
    /**
     * Real display size in pixels, filled in onCreate; both stay 0 until then.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static final int AppType = 4;

    /**
     * An empty name means no user is signed in; the router keep-alive callback sends nothing while
     * it is empty.
     */
    public static String UserName = "";
    public static String UserNickName = "";
    public static String LastLoginTs = "";
    public static String LastLoginDevice = "";
    public static boolean BackgroundPush;
    public static boolean P2Pable = false;
    /**
     * Parsed from the raw request_url resource by loadRequestUrl, which assigns an empty
     * JSONObject on every failure path, so it is non-null once onCreate has run.
     */
    public static JSONObject requestUrl;
    public static int expires_in;
    public static final Map<String, Integer> camera2quality = new HashMap<>();
    /**
     * Loaded lazily and replaced under the class lock by getServerInfo and setServerInfo; reading
     * the field directly skips the lazy load.
     */
    public static ServerInfo serverInfo;
    public static String UpnpScanByIp = "";
    public static String access_token = "";
    /** The SDK's request queue (set after ZTEHomecareSDK.init), under the name older screens read. */
    public MyVolley myVolley;
    /** Context of the running React Native instance; set by the React package when it creates its modules. */
    private ReactContext reactContext;

    public static final DevHostPresenter devHostPresenter = new DevHostPresenter();

    public static final VideoEncryptionInfo videoEncryptionInfo = new VideoEncryptionInfo();

    public HomeWatcher mHomeWatcher;
    /**
     * Volatile because the Home-key callback writes it and the router SDK reads it through
     * isRunBack; nothing in this class sets it back to false.
     */
    public static volatile boolean isRunBack;
    public static String proxyId = "";
    public static String deviceId = "";

    public static final ScenePresenter scenePresenter = new ScenePresenter();
    public static final List<AdvViewUtils.AdvInfo> advInfoList = new ArrayList<>();
    public static boolean isAdvDataGet;
    public static boolean isInShareCameraFragmnet;

    public static boolean isSendUpdateInfo;

    /**
     * 智能门锁报电量低
     */
    public static final HashMap<String, Boolean> lockLowPower = new HashMap<>();
    /**
     * 智能门锁报网络弱
     */
    public static final HashMap<String, Boolean> lockWeakSignal = new HashMap<>();

    public static List<DiscoveryEntity> discoveryInfos = new ArrayList<>();
    public static List<DiscoveryEntity> discoveryInfosAd = new ArrayList<>();
    public static boolean isToVideoSquare;
    public static List<OfficialNoticeEntry> systemNotice = new ArrayList<>();

    public static String needRefreshCameraOid = "";

    /**
     * Returned by getUploadShareUrl and emptied by exitApp.
     */
    public final HashMap<String, ShareUrl> shareUrlMap = new HashMap<>();

    /**
     * Recreated empty on every onCreate; soft references let the garbage collector drop bitmaps
     * under memory pressure.
     */
    public static Map<String, SoftReference<Bitmap>> bitmapCache;
    public static Camera ChosedCamera;
    /** The account's cameras as the old camera list (fragment.CameraList) last listed them. */
    public static final List<Camera> cameraList = new ArrayList<>();
    public static Camera experience_camera;
    public static CameraState experienceCameraState;
    public static CameraModel experienceCameraModel;
    public static FileIO fileIO;
    public static String forgetUID;
    public static SigninInfo signinfo;

    public static boolean isCameraOfflineOrAnylock;

    public static boolean isExperience;
    public static LockCommonSet lockCommonSet;
    public static LockCommonSet hostCommonSet;
    public static LockExperienceData lockExperienceData;

    public static boolean isOperatorRouter = false;

    /**
     * Replaced by each scan thread; null when no scan has been started or after exitApp stops it.
     */
    public UpnpScanner upnpScanner;
    public NetworkChangeReceiver networkReceiver;
    public ShortcutManager shortcutManager;


    public static boolean RefreshByNetworkConfig;
    public static String appRmtAddr;

    /**
     * Keyed by router oid; the keep-alive callback skips any oid found here.
     */
    public static HashMap<String, CPEDevice> searchRouterList = new HashMap<>();

    public static IWXAPI sApi = null;
    /**
     * Set by exit(); once true, goToLoginAndClear returns without doing anything.
     */
    public static Boolean isExit = false;

    // 控制弹框弹出
    public static boolean isConnectWifiDialogActivityRunning = false;
    public MainActivity mainActivity;

    /**
     * Registers three dynamic launcher shortcuts, each opening SplashActivity with the "shortcuts"
     * extra set to its id ("add", "qq" or "message") so the splash screen can route.
     * setDynamicShortcuts replaces any dynamic shortcuts published earlier, and only the "qq"
     * intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    @TargetApi(25)
    private void setupShortcuts() {
        shortcutManager = getSystemService(ShortcutManager.class);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN,
                Uri.EMPTY, application, SplashActivity.class);
        shortcutIntent.putExtra("shortcuts", "add");
        ShortcutInfo shortcutInfo_add = new ShortcutInfo.Builder(this,
                "add")
                .setShortLabel(getString(R.string.zhc_short_cut_add))
                .setLongLabel(getString(R.string.zhc_short_cut_add))
                .setIcon(Icon.createWithResource(this, R.drawable.shotcut_add))
                .setIntent(shortcutIntent).build();

        Intent shortcutIntent2 = new Intent(Intent.ACTION_MAIN,
                Uri.EMPTY, application, SplashActivity.class);
        shortcutIntent2.putExtra("shortcuts", "qq").setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutInfo shortcutInfo_qq = new ShortcutInfo.Builder(this, "qq")
                .setShortLabel(getString(R.string.zhc_short_cut_qq))
                .setLongLabel(getString(R.string.zhc_short_cut_qq))
                .setIcon(Icon.createWithResource(this, R.drawable.shotcut_qq))
                .setIntent(shortcutIntent2).build();

        Intent shortcutIntent3 = new Intent(Intent.ACTION_MAIN,
                Uri.EMPTY, application, SplashActivity.class);
        shortcutIntent3.putExtra("shortcuts", "message");
        ShortcutInfo shortcutInfo_message = new ShortcutInfo.Builder(
                this, "message")
                .setShortLabel(getString(R.string.zhc_short_cut_message))
                .setLongLabel(getString(R.string.zhc_short_cut_message))
                .setIcon(Icon
                        .createWithResource(this, R.drawable.shotcut_mes))
                .setIntent(shortcutIntent3).build();
        if (shortcutManager != null)
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo_add, shortcutInfo_message, shortcutInfo_qq));
    }

    /**
     * Builds the push configuration bound to this application and starts the push service;
     * onCreate calls this right after assigning application.
     */
    private void initPush() {
        PushInitConfig.Builder builder = new PushInitConfig.Builder().application(this);
        builder.disableChannelProcess(true);//部分厂商通道不处理推送数据
        builder.disableChannelProcessheartbeat(true);//部分厂商通道不处理心跳
        PushInitConfig config = builder.build();
        PushServiceFactory.init(config);
    }

    /**
     * 根据类名找出activity，并减掉
     *
     * @param cls
     */
    public static void finishAtivity(Class cls) {
        for (int index = allActivity.size() - 1; index >= 0; index--) {
            Activity ac = allActivity.get(index).get();
            try {
                if (cls.isAssignableFrom(ac.getClass())) {
                    ac.finish();
                    allActivity.remove(index);
                    return;
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }

    /**
     * Finishes every live tracked activity that is not cls or a subclass. Walking indices downward
     * keeps lower indices valid after each remove, and cleared references are skipped and left in
     * the list.
     */
    public static void finishExcetpActivity(Class cls) {
        for (int index = allActivity.size() - 1; index >= 0; index--) {
            Activity ac = allActivity.get(index).get();
            if (ac == null) {
                continue;
            }
            try {
                if (!(cls.isAssignableFrom(ac.getClass()))) {
                    ac.finish();
                    allActivity.remove(index);
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }

    /**
     * 根据类名找出activity，并finish掉class之前的所有activity
     *
     * @param cls
     */
    public static void finishToActivity(Class cls) {
        for (int index = allActivity.size() - 1; index >= 0; index--) {
            Activity ac = allActivity.get(index).get();
            if (ac == null) {
                continue;
            }
            try {
                if (cls.isAssignableFrom(ac.getClass())) {
                    break;
                } else {
                    ac.finish();
                    allActivity.remove(index);
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }

    /*Activity 链表*/
    public static final ArrayList<WeakReference<Activity>> allActivity = new ArrayList<>();
    /**
     * Count of started minus stopped activities; 0 means no activity of this app is visible.
     */
    public int activityStartCount = 0;

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0) {
                    // The count reaching zero means the last visible activity just stopped, so the
                    // reminder toast appears as the app goes to the background.
                    Toast.makeText(application, getString(R.string.user_remind_msg), Toast.LENGTH_SHORT).show();
                }
            }

            public void onActivityStarted(Activity activity) {
                activityStartCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Every activity is tracked from creation, which is the order the finish helpers
                // and getAliveActivity depend on.
                allActivity.add(new WeakReference<>(activity));
            }
        });
    }

    /**
     * Returns the newest tracked activity that is not finishing. If none qualifies, it returns
     * whatever the oldest entry holds, which may be null or finishing; an empty list gives null.
     */
    public static Activity getAliveActivity() {
        Activity activity = null;
        for (int index = allActivity.size() - 1; index >= 0; index--) {
            activity = allActivity.get(index).get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    break;
                }
            }
        }
        return activity;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Resources getAppResources() {
        return application.getResources();
    }

    /**
     * Kills the current process when no instance has been assigned yet, for example when called
     * before onCreate; otherwise returns the singleton.
     */
    public static AppApplication getInstance() {
        if (application == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return application;
    }

    /**
     * On the first call, restores the ServerInfo saved in preferences and hands it to the SDK. If
     * nothing was saved, it uses a fresh default object, which is neither saved nor pushed to the
     * SDK.
     */
    public static synchronized ServerInfo getServerInfo() {
        if (serverInfo == null) {
            Object e = MyPreferenceManager.getInstance().readClassObject(ServerInfo.class);
            if (e != null) {
                serverInfo = (ServerInfo) e;
                ZTEHomecareSDK.setServerInfo(serverInfo);
            } else {
                serverInfo = new ServerInfo();
            }
        }
        return serverInfo;
    }

    /**
     * Reads the whole raw resource into one buffer sized by available(). A size of zero, a size of
     * 100,000,000 bytes or more, an empty read, an IOException or invalid JSON each give an empty
     * object. The result is stored in the static field as well as returned.
     */
    private JSONObject loadRequestUrl() {
        // Read text from file
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.request_url);
            int size = inputStream.available();
            if (size > 0 && size < 100000000) {
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                if (inputStream.read(buffer) > 0) {
                    String text = EncodingUtils.getString(buffer, "encoding");
                    requestUrl = new JSONObject(text);
                } else {
                    requestUrl = new JSONObject();
                }
            } else {
                requestUrl = new JSONObject();
            }
        } catch (IOException | JSONException e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
            requestUrl = new JSONObject();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn)e.printStackTrace();
                }
            }
        }
        return requestUrl;
    }

    /**
     * 判断当前应用程序是否处于调试状态
     */
    public boolean isDebuggable() {
        // True when the APK manifest marks the app as debuggable.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static boolean isTraced(AppApplication ctx) {
        return ctx.hasTracerPid();
    }

    public static int getActivityStartCount(AppApplication appApplication) {
        return appApplication.activityStartCount;
    }

    /**
     * Uses postfix increment, so it returns the value before the change; with a count of 2 it
     * returns 2 and leaves 3 in the field. The decrement twin below behaves the same way.
     */
    public static int incrementActivityStartCount(AppApplication appApplication) {
        return appApplication.activityStartCount++;
    }

    public static int decrementActivityStartCount(AppApplication appApplication) {
        return appApplication.activityStartCount--;
    }

    /**
     * Scans /proc/<pid>/status for the TracerPid line, splits it on the colon and reports whether
     * the id is nonzero, meaning another process is tracing this one. A missing line, an
     * unexpected format or any read or parse error gives false.
     */
    private boolean hasTracerPid() {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            File statusFile = new File(
                    String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid()));
            fr = new FileReader(statusFile);
            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    String[] fields = line.split(":");
                    if (fields.length != 2)
                        continue;
                    int tpid = Integer.parseInt(fields[1].trim());
                    return tpid != 0;
                }
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                if(LogSwitch.isLogOn)e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Builds the demo camera from three raw JSON files, taking the "result" object from each: the
     * camera itself, then its state and capability model, which are attached to it. Any failure is
     * logged and leaves the fields parsed so far set and the rest unchanged.
     */
    public static void initExperienceCamera() {
        try {
            String experieceStr = Utils.readRawFile(R.raw.experience_camera);
            JSONObject result = new JSONObject(experieceStr).getJSONObject("result");
            Gson gson = new Gson();
            Type type = new TypeToken<lib.zte.homecare.entity.DevData.Camera.Camera>() {
            }.getType();
            experience_camera = gson.fromJson(result.toString(), type);
            String experieceStr_state = Utils.readRawFile(R.raw.experience_camera_state);
            JSONObject result_state = new JSONObject(experieceStr_state).getJSONObject("result");
            Gson gson_state = new Gson();
            Type type_state = new TypeToken<CameraState>() {
            }.getType();
            experienceCameraState = gson_state.fromJson(result_state.toString(), type_state);
            experience_camera.setCameraState(experienceCameraState);
            String experieceStr_ability = Utils.readRawFile(R.raw.experience_camera_ability);
            JSONObject result_ability = new JSONObject(experieceStr_ability).getJSONObject("result");
            Gson gson_ability = new Gson();
            Type type_ability = new TypeToken<CameraModel>() {
            }.getType();
            experienceCameraModel = gson_ability.fromJson(result_ability.toString(), type_ability);
            experience_camera.setCapAbility(experienceCameraModel);
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
        }
    }

    /**
     * Creates the WeChat API handle once; later calls reuse it.
     */
    public static void initWeiXin() {
        if (sApi == null) {
            sApi = WXEntryActivity.initWeiXin(application);
        }
    }

    /**
     * Order matters here: application must be assigned before anything reaches getAppContext or
     * getInstance, ZTEHomecareSDK.init must run before MyVolley.getInstance and changeServerHost,
     * and fileIO must exist before OkDownload reads its download path.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initPush();
        VolleyLog.DEBUG = false;
        NewLog.debugfileopen(this);
        isExit = false;
        this.loadRequestUrl();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics, available from API 17, includes system bar areas; older devices fall
        // back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createNotificationChannel(this);
        }

        PrivacyManager.getInstance().isFirstUse();

        //崩溃处理
        CrashHandlerSDK.getInstance().init(getApplicationContext());
        //设置APP退出回调
        ZTEHomecareSDK.setAppExitListener(new APPExitListener() {
            @Override
            public void onExit() {
                getInstance().exitApp();
                System.exit(1);
            }
        });

        // initialize the locale
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = settings.getString("locale", "");
        // A saved "locale" preference overrides the system language only when it is non-empty and
        // different. Otherwise locale stays null, and onConfigurationChanged leaves the system
        // language alone.
        if (lang.length() != 0 && !config.locale.getLanguage().equals(lang)) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        bitmapCache = new HashMap<>();
        fileIO = new AndroidFileIO(getAssets());

        //set certs for ssl
        AbstractAjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
        //use GZIP in http client
        AbstractAjaxCallback.setGZip(true);
        //set user agent, [APPName]/[Version] (Deviceinfo; Androidversion)
        PackageManager manager = getPackageManager();
        try {
            // Builds a user agent of the form "Homecare/<versionName> (<device model>;Android
            // <release>)"; if package info can't be read, the agent is not set and the error is
            // reported.
            String agent = "Homecare/" + manager.getPackageInfo(getPackageName(), 0).versionName
                    + " (" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ")";
            AbstractAjaxCallback.setAgent(agent);
        } catch (PackageManager.NameNotFoundException e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
            ExceptionHandler.handleError(this, e);
        }
        mHomeWatcher = new HomeWatcher(this);
        // Pressing Home marks the app as running in the background for the router SDK's isRunBack
        // query.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                AppApplication.isRunBack = true;
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();

        initExperienceCamera();

        ZTEHomecareSDK.init(getAppContext(), new AppErrorListener());
        myVolley = MyVolley.getInstance();
        ZTEHomecareSDK.changeServerHost(MyServerHost.HOSTNAME);
        ZTEHomecareSDK.setDebugLog(false);
        CylaRo.setBuildDebug(false);
        // The router SDK reports device refreshes as EventBus messages and asks the app to keep
        // sessions alive. keepAlive acts only for oids absent from searchRouterList and while a
        // user is signed in. An unknown host gets the cloud keep-alive, a known host with a URL
        // gets the router keep-alive, and a known host with an empty URL gets nothing.
        ZTERouterSDK.init(getAppContext(), new AppRouterListener() {

            @Override
            public void onRefreshDevice(String oid) {
                EventBus.getDefault().post(new RefreshDeviceMessage(oid));
            }

            @Override
            public void keepAlive(String currentServerOid) {
                if (!searchRouterList.containsKey(currentServerOid) && !TextUtils.isEmpty(UserName)) {
                    ZDevHost zDevHost = devHostPresenter.getDevHost(currentServerOid);
                    if (zDevHost == null) {
                        HttpAdapterManger.getOssxRequest().OssxKeepAlive("", new ZResponse("/api/keep-alive", null));
                    } else if (!TextUtils.isEmpty(zDevHost.getUrl())) {
                        HttpAdapterManger.getRouterRequest().keepRouterLive(zDevHost, new ZResponse("/api/keeplive", null));
                    }
                }
            }

            @Override
            public boolean isRunBack() {
                return AppApplication.isRunBack;
            }

            @Override
            public boolean onLocalDevice(String oid) {
                EventBus.getDefault().post(new UdpSearchDeviceList(true));
                return false;
            }
        });

        // App shortcuts need API 25, which matches the @TargetApi on setupShortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            setupShortcuts();
        }
        PrivacyHelper.getInstance().init();

        OkGo.getInstance().init(this);

        // 必须调用初始化  apply when you use download function
        OkDownload.getInstance().setFolder(AppApplication.fileIO.getOkGoDownPath()).
                getThreadPool().setCorePoolSize(3);
        OkDownload.getInstance().addOnAllTaskEndListener(new XExecutor.OnAllTaskEndListener() {
            @Override
            public void onAllTaskEnd() {
                LogUtils.logd("okgo", "finish all");
            }
        });
        // Activity tracking starts only here, so any activity created before this point is not in
        // allActivity.
        registerActivityCallbacks();
        registerNetworkReceiver();

        // A debuggable build ends the process right away, before the monitor thread starts.
        if (isDebuggable()) {
            System.exit(0);
        }
        // Polls every 100 ms for the whole life of the process and ends it as soon as a debugger
        // is connected or TracerPid becomes nonzero; an interrupt is only logged and polling
        // continues.
        Thread monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                        // 调试状态检测
                        if (Debug.isDebuggerConnected()) {
                            System.exit(0);
                        }
                        // 进程Tracer检测
                        if (isTraced(AppApplication.this)) {
                            System.exit(0);
                        }
                    } catch (InterruptedException e) {
                        if(LogSwitch.isLogOn)e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread");
        monitorThread.start();
        // One immediate tracer check on the main thread, so startup does not finish before the
        // first poll.
        if (hasTracerPid()) {
            System.exit(0);
        }
    }

    /**
     * 注册网络状态广播
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, filter);
    }

    /**
     * 注销网络状态广播
     */
    private void unregisterNetworkReceiver() {
        // Clearing the field after unregistering makes a second call a no-op; unregistering the
        // same receiver twice would throw IllegalArgumentException.
        if (networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Replaces the in-memory value first, then pushes it to the SDK and saves it. A failure in
     * either later step is only logged and leaves the new value in the static field.
     */
    public static synchronized void setServerInfo(ServerInfo serverInfo) {
        AppApplication.serverInfo = serverInfo;
        try {
            ZTEHomecareSDK.setServerInfo(serverInfo);
            MyPreferenceManager.getInstance().saveClassObject(serverInfo, ServerInfo.class);
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the user's chosen language so a system configuration change such as rotation
        // does not switch the resources back.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        NewLog.warning(TAG, "System is running low on memory");
        // Drops the image loader's bitmap cache to free memory.
        BitmapAjaxCallback.clearCache();
    }

    public HashMap<String, ShareUrl> getUploadShareUrl() {
        return shareUrlMap;
    }

    /**
     * Resets the signed-in session: token, names, push flag, host list, LAN camera set, quality
     * map and camera list. The process keeps running.
     */
    public static void clear() {
        access_token = "";
        UserName = "";
        UserNickName = "";
        BackgroundPush = false;
        devHostPresenter.clear();
        cameraInLan.clear();
        camera2quality.clear();
        cameraList.clear();
        P2Pable = false;
    }

    /**
     * Calls exit() first so the Wi-Fi receiver, home watcher and MQTT session stop and isExit
     * blocks re-login, then finishes activities and clears cached lists. When access_token is
     * already empty, the process is killed; otherwise the token is cleared, scanning and privacy
     * state are reset and all downloads are removed while the process stays alive.
     */
    public void exitApp() {
        shareUrlMap.clear();
        systemNotice.clear();
        exit();
        finishActivity();
        UserName = "";
        UserNickName = "";
        BackgroundPush = false;
        P2Pable = false;
        isAdvDataGet = false;
        discoveryInfosAd.clear();
        discoveryInfos.clear();
        searchRouterList.clear();
        devHostPresenter.getFoundRouterList().clear();
        VideoDownloadManager.getInstance().exit();
        CPEManage.clearInstance();
        // A running DaemonService handles its own shutdown; without one, every notification of the
        // app is cancelled here.
        if (DaemonService._instance != null) {
            DaemonService._instance.onAppExit();
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        AppUpdateManager.getInstance().clear();
        if (access_token.isEmpty()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            access_token = "";
            if (getInstance().upnpScanner != null) {
                getInstance().upnpScanner.stopScan();
                getInstance().upnpScanner = null;
            }
            PrivacyHelper.getInstance().clear();
            OkDownload.getInstance().removeAll(true);
        }
    }

    /**
     * Finishes every live activity that is not already finishing but leaves the list entries in
     * place.
     */
    public void finishActivity() {
        if (!allActivity.isEmpty()) {
            for (WeakReference<Activity> ac : allActivity) {
                Activity activity = ac.get();
                if (activity != null && !activity.isFinishing()) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                        if(LogSwitch.isLogOn)e.printStackTrace();
                    }
                }
            }
        }
    }

    public void goToLoginAndClear() {
        goToLoginAndClear(this);
    }

    /**
     * Created with the instance, so getReactNativeHost always returns this same host.
     */
    private final ReactNativeHost reactNativeHost = new react.bridge.HomecareReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public ReactContext getReactContext() {
        return reactContext;
    }

    public void setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Does nothing after exit() has set isExit. Otherwise it clears the session, the pending
     * download list and the SDK token, then lets LoginController pick the login flow for the given
     * context.
     */
    public void goToLoginAndClear(Context context) {
        if (isExit) {
            return;
        }
        access_token = "";
        devHostPresenter.clear();
        UserName = "";
        UserNickName = "";
        BackgroundPush = false;
        P2Pable = false;
        VideoDownloadManager.getInstance().getList().clear();
        ZTEHomecareSDK.setAccessToken("");
        LoginController.autoController(context);
    }

    /**
     * Clears the session and the SDK token, finishes all tracked activities and restarts from
     * SplashActivity in a fresh task. CLEAR_TASK removes any activity the tracked list missed.
     */
    public void memoryCausedGoPattern() {
        access_token = "";
        finishActivity();
        UserName = "";
        UserNickName = "";
        BackgroundPush = false;
        P2Pable = false;
        devHostPresenter.clear();
        ZTEHomecareSDK.setAccessToken("");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 强制升级时拦截推送消息
     */
    public boolean isInterceptPushMessage() {
        // True only when an update operator exists and it requires a forced update.
        return AppUpdateManager.getInstance().getAppUpdateOperator() != null && AppUpdateManager.getInstance().getAppUpdateOperator().isForceUpdate();
    }

    /**
     * Any result delivered to this listener, error or success, clears the session and kills the
     * process.
     */
    @Override
    public void onError(String name, int value) {
        clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onSuccess(String name, Object value) {
        clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Serial numbers are upper-cased so lookups match regardless of case. A "mediaserver" type
     * goes into mediaServerInLan, and any type containing "camera" goes into both cameraInLan and
     * deviceInLan. A device with missing details throws, which is logged and reported.
     */
    @Override
    public void onAddDevice(Device device) {
        try {
            String serialNumber = device.getDetails().getSerialNumber().toUpperCase();
            String type = device.getType().getType().toLowerCase();
            if ("mediaserver".equals(type)) {
                mediaServerInLan.put(serialNumber, device);
            }
            if (type.contains("camera")) {
                cameraInLan.add(serialNumber);
                deviceInLan.put(serialNumber, device);
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
            ExceptionHandler.handleError(this, e);
        }
    }

    //Add for upnpscan by ip.
    class UpnpScan extends Thread {
        @Override
        public void run() {
            if (getInstance().upnpScanner != null) {
                getInstance().upnpScanner.stopScan();
                cameraInLan.clear();
                deviceInLan.clear();
                mediaServerInLan.clear();
                getInstance().upnpScanner = null;
            }
            getInstance().upnpScanner = new UpnpScanner(getInstance(), TAG, getInstance());
            getInstance().upnpScanner.startScan();
        }
    }

    /**
     * Drops any current scanner reference and empties the LAN tables, then starts a scan aimed
     * only at the given address.
     */
    class UpnpScanByIp extends Thread {
        private String ip = "";

        UpnpScanByIp(String ip_) {
            ip = ip_;
        }

        @Override
        public void run() {
            if (getInstance().upnpScanner != null) {
                cameraInLan.clear();
                deviceInLan.clear();
                mediaServerInLan.clear();
                getInstance().upnpScanner = null;
            }
            getInstance().upnpScanner = new UpnpScanner(getInstance(), TAG, getInstance());
            getInstance().upnpScanner.startScanByIp(ip);
        }
    }
    //end. Add for upnpscan by ip.


    /**
     * 目标SDK版本是否不低于29
     */
    public boolean bMoreTargetSDKVersion() {
        // Q is API level 29.
        return getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    public void startUpnp() {
        // Discovery only makes sense on Wi-Fi, so no scan thread is started on other connections.
        if (!Connectivity.isConnectedWifi(this)) {
            return;
        }
        new UpnpScan().start();
    }

    @Override
    public void onRemoveDevice(Device device) {
        try {
            String serialNumber = device.getDetails().getSerialNumber().toUpperCase();
            cameraInLan.remove(serialNumber);
            deviceInLan.remove(serialNumber);
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
        }
    }

    public void startUpnpByIp(String ip) {
        if (!Connectivity.isConnectedWifi(this)) {
            return;
        }
        new UpnpScanByIp(ip).start();
    }

    /**
     * Reacts only while an operator router is in use and Wi-Fi disconnects. The dialog opens only
     * if it is not already showing and the current CPE exists, is unbound and is in the LAN.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        public NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }

            if (isOperatorRouter) {
                if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    if (!isConnectWifiDialogActivityRunning) {
                        //启动ConnectWifiDialogActivity
                        CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
                        if (cpe != null && !cpe.isBind()) {
                            if (cpe.IsInLAN()) {
                                int len = allActivity.size();
                                if (len <= 0) {
                                    return;
                                }
                                // The dialog needs a live host activity: it uses the newest
                                // tracked entry and falls back to the second newest when the
                                // newest reference is cleared; otherwise nothing is shown.
                                Activity activity = allActivity.get(len -1).get();
                                if (activity == null) {
                                    if (len <= 1) {
                                        return;
                                    }
                                    activity = allActivity.get(len - 2).get();
                                    if (activity == null) {
                                        return;
                                    }
                                }
                                ConnectWifiDialogActivity.startMontioningActivity(activity, ConnectWifiDialogActivity.LOCAL_WIFI_ERROR);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Sets isExit before anything else so goToLoginAndClear stops at once. If one shutdown step
     * throws, the steps after it are skipped and the error is only logged.
     */
    public void exit() {
        isExit = true;
        try {
            unregisterNetworkReceiver();
            mHomeWatcher.stopWatch();
            ZTERouterSDK.stopMqttAuthSeesion();
        } catch (Exception e) {
            if(LogSwitch.isLogOn)e.printStackTrace();
        }
    }

    /**
     * Upper-cased serial numbers of cameras found by the current UPnP scan, emptied when a new
     * scan starts and by clear().
     */
    public static final Set<String> cameraInLan = new HashSet<>();
    public static final Map<String, Device> deviceInLan = new HashMap<>();
    /**
     * Media servers seen by the scan, keyed by upper-cased serial number.
     */
    public static final Map<String, Device> mediaServerInLan = new HashMap<>();
}
