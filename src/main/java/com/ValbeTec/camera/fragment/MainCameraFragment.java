package com.ValbeTec.camera.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.CameraSettingsActivity;
import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.activity.OfflineSettingActivity;
import com.ValbeTec.camera.utils.eventbus.CurrentCameraMessage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.Directionkey.MyScaleMgrFrameLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.ShareCarmeraActivity;
import com.welvitor.homecare.activity.SquareActivity;
import com.welvitor.homecare.common.ControlPoint;
import com.welvitor.homecare.common.TalkType;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.GroupCameraHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnActivity;
import com.welvitor.homecare.utils.AudioUtils;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraHomeEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.CancelShareCameraMessage;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;
import com.welvitor.homecare.utils.eventbus.UpdateRomMessage;
import com.welvitor.homecare.utils.sound.AudioSender;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime_halfduplex;
import com.welvitor.homecare.view.AlbumView;
import com.welvitor.homecare.view.DynamicView;
import com.welvitor.homecare.view.VideoPlayArea4To3;
import com.welvitor.homecare.view.guideview.GuideView;

import de.greenrobot.event.EventBus;

import ijk.media.player.IjkMediaPlayer;
import ijk.widget.media.IjkVideoView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraOssx;
import lib.zte.homecare.entity.DevData.Camera.CameraSnap;
import lib.zte.homecare.entity.DevData.Camera.CameraState;
import lib.zte.homecare.entity.DevData.Camera.CameraVideoSquare;
import lib.zte.homecare.entity.DevData.Camera.ViewSetting;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.MyVolley;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;
import org.videolan.libijk.IVideoVout;
import org.videolan.libijk.ReverseAudioInfo;
import org.videolan.video.gui.video.PoliceHelper;
import org.videolan.video.gui.video.VirtualCamera;

/**
 * The Class MainCameraFragment. A fragment which can play a video
 */
public class MainCameraFragment extends BaseFragment implements IVideoVout.Callback,
        IVideoVout.OnNewVideoLayoutListener,
        PoliceHelper.PoliceControlListener, SeekBar.OnSeekBarChangeListener,
        ResponseListener, SwipeRefreshLayout.OnRefreshListener, MyScaleMgrFrameLayout.OnScaleListener, JudgeBottomDialog.OnCancleListener {

    /**
     * Values of scaleMode. onPlay picks one from the stream's height and width, and
     * applyVideoScale uses it to shape the display box: 1280x720 passes 720*16 == 1280*9 and gets
     * RATIO_16_9, while 640x480 passes 480*4 == 640*3 and gets RATIO_4_3.
     */
    public static final int RATIO_16_9 = 4;
    public static final int RATIO_4_3 = 5;
    public static final int RATIO_FIT = 6;
    /**
     * The constant recordSeconds.
     * 录制时间
     */
    public static int recordSeconds;
    /**
     * Accelerometer samples that arrive less than 400 ms after the last accepted one are dropped
     * by sensorListener, so the tilt speed is measured across gaps of at least this length.
     */
    public static final int SENSOR_INTERVAL_MS = 400; // ms
    public static final int DEFAULT_DELAY_MS = 700; // ms
    /**
     * The constant TAG.
     */
    public static final String TAG = MainCameraFragment.class.getSimpleName();

    /**
     * Each handler owns its own group of callbacks, so removeCallbacks or
     * removeCallbacksAndMessages(null) on one group never cancels another's. For example,
     * sensorListener clears every pending scroll step on scrollHandler without touching the 3 s
     * hide timer on controlsHandler. All of them bind to the looper of the thread that constructs
     * the fragment.
     */
    public final Handler mainHandler = new Handler();
    public final Handler playerHandler = new Handler();
    public final Handler scrollHandler = new Handler();
    public final Handler keepAliveHandler = new Handler();
    public final Handler controlsHandler = new Handler();
    public final Handler toggleHandler = new Handler();
    public final Handler uiHandler = new Handler();
    public final Handler statusHandler = new Handler();
    /**
     * Start of the refresh retry window used by scheduleRefresh. Zero means no window is open, and
     * finishRefresh sets it back to zero.
     */
    public long baseTime = 0L;
    /**
     * Delay after the last touch before hideFullScreenRunnable hides the full-screen overlay.
     * Every touch or button press removes and re-posts it, so the timer restarts from the most
     * recent interaction.
     */
    public final int CONTROL_TIMEOUT_MS = 3000;

    public TextView recordTimeView;
    public LinearLayout updateProgressLayout;
    public boolean supportControlDirection;
    public ProgressBar loadingBar;
    public ProgressBar updateProgressBar;
    /**
     * Time of the last accelerometer sample that sensorListener accepted, used for the 400 ms
     * throttle.
     */
    public long lastSensorTime;
    public LinearLayout noWifiLayout;
    public TextView upgradeInfoView;
    public SensorManager sensorManager;
    public ImageView pressSpeakButton;
    public RelativeLayout realtimeImageLayout;
    public Sensor accelerometer;
    public FrameLayout voiceContentLayout;
    public RelativeLayout realtimeContentLayout;
    /**
     * Last x-axis acceleration seen. Zero stands for "no reference sample yet", so the first
     * sample after stopVideoPlay resets it can record a value but cannot start panning.
     */
    public float lastSensorValue;
    public LinearLayout voiceAnimArea;
    public ImageView realtimeShowImageView;
    public AnimationDrawable soundAnimation;
    public RelativeLayout voiceCancelArea;
    public ImageView realtimeCancelView;
    /**
     * Set by an UpdateRomMessage. While it is true, refreshView on an online camera skips
     * comparing the stored update record, so a just-requested update is not reported as finished;
     * the updating branch of refreshView clears it.
     */
    public boolean romUpdatePending;
    public ImageView voiceAnimView;
    /**
     * Becomes true once the tilt changes sharply and stays true until stopVideoPlay. While it is
     * set, every accepted sample may scroll the zoomed video.
     */
    public boolean isPanning;
    public IjkVideoView videoView;
    /**
     * Sample rate read from the player by playerRunnable. A value of 0 means it is not known yet,
     * and playerRunnable keeps polling.
     */
    public int audioSampleRate;
    /**
     * Launch intent extra that selects which DevHost subclass onCreate looks up: 0 CameraHost, 1
     * GroupCameraHost, 2 ShareCameraHost, any other value the untyped lookup.
     */
    public int cameraType;
    public FrameLayout contentLayout;
    public ReverseAudioInfo reverseAudioInfo;
    public MyScaleMgrFrameLayout scaleFrame;
    public PoliceHelper policeHelper;
    public TextView playerInfoView;
    public VirtualCamera virtualCamera;
    public ImageView voiceSwitchView;
    public AudioSender audioSender;
    public MyRelativeLayout cameraContainer;
    public AudioSender_RealTime realTimeSender;
    public CloudDirectionLayout directionLayout;
    public AudioSender_RealTime_halfduplex halfDuplexSender;
    public LinearLayout realTimeImageLayout;
    public boolean isTalking;
    public ImageView realTimeImageView;
    public ImageView realTimeImage;
    /**
     * videoWidth/videoHeight hold the decoded frame size and rawWidth/rawHeight the visible part
     * of it. Their ratio gives scaleFrame the visible percentages and scales the layout in
     * applyVideoScale. applyResolution and onPlay set both pairs equal; onNewVideoLayout can make
     * them differ.
     */
    public int videoWidth;
    public TextView realTimeTip;
    public int videoHeight;
    public ProgressBar realTimeProgress;
    public Timer recordTimer;
    public LinearLayout offlineLayout;
    /**
     * Set by touchListener after a quick run of two-finger presses.
     */
    public boolean isZoomMode;
    public ImageView playButton;
    public GestureDetector gestureDetector;
    public String latestSnapshotPath;
    public ImageView fullscreenPlayButton;
    /**
     * Shared by two users: touchListener stores the time of each two-finger press for pinch
     * counting, and isPtzBlocked stores the time of each accepted debounced command. A write by
     * either one shifts the other's timing.
     */
    public long lastVerifyTime;
    public ImageView recordButton;
    /**
     * Number of two-finger presses in the current quick run, capped at 4, as counted by
     * touchListener.
     */
    public int pinchCount;
    public ImageView snapshotButton;
    /**
     * mediaPlayMode given to onPlay. getConnectionLabel turns it into a label for the play event,
     * and the value 5 makes stopVideoPlay send the RTMP status.
     */
    public int playSource;
    public ImageView stopButton;
    /**
     * Guards startLoading so statusRunnable is not posted a second time while a loop is already
     * running. stopVideoPlay clears it.
     */
    public boolean isLoading;
    public FrameLayout qualityLayout;
    /**
     * While true, statusRunnable keeps polling but stops passing states to mediaStateHandler.
     */
    public boolean isPendingPlay;
    public TextView qualityView;
    /**
     * Kept current by screenReceiver. While the screen is off, player states are not passed on, so
     * no retries or toasts happen in the background.
     */
    public boolean isScreenOn = true;
    public PullToRefreshScrollView pullRefreshScrollView;
    /**
     * Last player state that mediaStateHandler acted on. Together with lastStateChangeTime it
     * detects staying in Opening, Buffering or Playing for too long. onPlay sets it to -1, so the
     * first reported state always starts a fresh timer. The Stopped case stores 4 and the Error
     * case stores 6, not their own codes.
     */
    public int mediaState;
    public TextView rateView;
    public long lastStateChangeTime;
    public ImageView snapshotView;
    /**
     * Makes reportPlayEvent fire only once per onPlay, on the first Playing state.
     */
    public boolean isFirstFrameShown;
    public LinearLayout downBar;
    /**
     * One-shot flag that the Playing case sets after 8 s of steady play.
     */
    public boolean isNetworkHintShown;
    public ImageView full_screen;
    public RelativeLayout playLayout;
    /**
     * True from startVideoPlay or onResume until stopVideoPlay or onPause. It gates onCannotPlay,
     * the automatic restart on Stopped, and the 5 s update polling.
     */
    public boolean isPageVisible;
    public TextView noWifiTip;
    /**
     * Set when onCannotPlay shows its dialog, and it stops state forwarding until startVideoPlay
     * or onPlay clears it, so the retry logic does not run behind the dialog.
     */
    public boolean hasCannotPlay;
    public VideoPlayArea4To3 videoArea;
    public String streamUrl;
    public FrameLayout realTimeFrame;
    public int rawHeight;
    public LinearLayout viewSelectLayout;
    public int rawWidth;
    /**
     * loadSnapshot and its image callback act only while this is true. Success, giving up after
     * maxRetries, or a snapshot request error clears it.
     */
    public boolean isLoadingSnapshot;
    public TextView ptzButton;
    /**
     * Sample aspect ratio from onNewVideoLayout. The 1/1 default makes realW in applyVideoScale
     * equal rawWidth.
     */
    public int sarNum = 1;
    public int sarDen = 1;
    /**
     * Starts as an empty string because onPlay calls isEmpty on it. A get-pubcam response with
     * enabled == 1 fills it, and onPlay then prefers it over the URL it was given.
     */
    public String publicUrl = "";
    public TextView angleButton;
    public TextView dynamicButton;
    public boolean networkFailShown;
    public long lastRefreshTime;
    public TextView albumButton;
    public PopupWindow popupWindow;
    public TipDialog tipDialog;
    public LinearLayout chooseViewLayout;
    public boolean isWeakNetwork;
    /**
     * Keeps refreshListAndStatus on the full host-info path until that request succeeds, even for
     * calls that only asked for a status refresh.
     */
    public boolean isRefreshing;
    public LinearLayout deleteAngleLayout;
    /**
     * Attempts so far for each snapshot URL. onSuccess stores 1 when a URL arrives, loadSnapshot
     * increments it before each download, and the map is cleared when it gives up.
     */
    public final Map<String, Integer> retryCountMap = new HashMap<>();
    public boolean isSleep;
    public LinearLayout functionBar;
    /**
     * Worked trace: the count starts at 1, so the first load (count 1) downloads and stores 2, the
     * retry (count 2) downloads and stores 3, and the next retry sees 3 and stops. That makes two
     * downloads in all.
     */
    public int maxRetries = 3;
    /**
     * Incremented on each 500 ms statusRunnable tick. The bitrate text is updated only on even
     * ticks, about once a second, and onResume resets it to 0.
     */
    public int tickCount;
    public ImageView takeVideoButton;
    /**
     * Side of the screen of the last finger lift. placeDirectionLayout reads it and then resets it
     * to CP_LEFT, so the pad goes right only when the latest tap was on the right half.
     */
    public ControlPoint controlPoint;
    public OfficialNoticeUtil officialNoticeUtil;
    public ImageView offlineImage;
    public boolean pendingReset;
    public TextView tips;
    /**
     * Camera status copied in refreshView. startVideoPlay refuses to play on 0 (offline) and 2
     * (updating), the two codes refreshView treats that way.
     */
    public int cameraStatus;
    public TextView offlineTip;
    /**
     * Zoom at which the video fills the display box. applyVideoScale recomputes it: a fixed 4/3 in
     * portrait, and in landscape the ratio of the video aspect to the box aspect.
     */
    public float maxZoom;
    /**
     * URL of the most recent snapshot. Image callbacks for any other URL are ignored, so an older
     * download cannot overwrite a newer picture.
     */
    public String snapshotUrl;
    public TextView offlineHelpView;
    /**
     * Set by a tap on the view chooser. The next successful get-host-info still updates the camera
     * but skips panel changes and refreshDataToView, and then clears the flag; an error clears it
     * too.
     */
    public boolean hostInfoPending;
    public String fwVersion;
    public TextView qualityTextView;
    public DevHost devHost;
    public String fwReleaseVersion;
    public RelativeLayout cameraViewLayout;
    /**
     * At most one cancel-share dialog exists. Both places that create it check for null first, and
     * no code in this class sets it back to null after onCreate.
     */
    public JudgeBottomDialog shareCancelDialog;
    public ImageView soundEffectView;
    public boolean isShareCamera;
    public LinearLayout updateLayout;
    public LinearLayout albumLayout;
    public int scaleMode = RATIO_16_9;
    /**
     * Current zoom factor, starting at 1.0. onScaleChange, double taps and the reset branch of
     * applyVideoScale keep it in step with scaleFrame.
     */
    public float scaleFactor = 1.0f;
    /**
     * 1 for the portrait page and 0 for landscape full screen. In this class only the full-screen
     * button changes it, and sensor panning, toggleControlsRunnable and the single-tap stop all
     * check it.
     */
    public int Orientation = 1;
    /**
     * 通话模式设置，默认模式为半双工
     */
    public TalkType talkType = TalkType.HALF_DUPLEX;
    /**
     * Fallback sizes indexed by quality - 1, used by applyResolution when the camera's own
     * resolution list is missing or cannot be parsed.
     */
    public final int[][] resolutionTable = {{416, 234}, {960, 540},
            {1280, 720}, {1920, 1080}};

    /**
     * Hide nav bar and full screen.
     * 全屏，隐藏导航条
     */
    public void hideNavBarAndFullScreen() {
        // Works on the content view rather than the decor view itself. It clears LOW_PROFILE and
        // adds FULLSCREEN with IMMERSIVE_STICKY, so the bars stay hidden and come back only for a
        // moment after an edge swipe.
        View decorView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        int systemUIFlags = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUIFlags);
    }

    /**
     * Show nav bar.
     * 显示导航条
     */
    public void showNavBar() {
        // Clears every system UI flag on the content view and also the window FLAG_FULLSCREEN that
        // the full-screen button adds, undoing both layers of hiding.
        getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setSystemUiVisibility(0);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Is full screen.
     *
     * @param isFullScreen the is full screen
     *                     设置全屏或半屏
     */
    public void isFullScreen(boolean isFullScreen) {
        // The toggle button is a 40dp square pinned top-right. Its top margin is 10dp in full
        // screen and 42dp on the portrait page, where the toolbar also takes space at the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dip2px(40.0f), Utils.dip2px(40.0f));
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.rightMargin = Utils.dip2px(4.0f);
        if (isFullScreen) {
            params.topMargin = Utils.dip2px(10.0f);
            hideNavBarAndFullScreen();
        } else {
            params.topMargin = Utils.dip2px(42.0f);
            showNavBar();
        }
        full_screen.setLayoutParams(params);

        // The bottom bar, function bar and toolbar are shown only on the portrait page, so the
        // full-screen video has nothing over it but the overlay.
        int downBarFunctionBarVisibility = !isFullScreen ? View.VISIBLE : View.GONE;
        downBar.setVisibility(downBarFunctionBarVisibility);
        functionBar.setVisibility(downBarFunctionBarVisibility);
        myToolBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Bind cloud control.
     * 监听转动控件
     */
    public void bindCloudControl() {
        // Direction pad events go to steerListener, which turns them into PTZ commands.
        directionLayout.setListener(steerListener);
    }

    /**
     * Init real time talk _ type.
     * 体验中心不支持对讲
     */
    public void initRealTimeTalk_Type() {

        // Every tap on the talk button only shows the "not supported" toast and never starts
        // sending audio. refreshView calls this again, and each call replaces the listener.
        pressSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Cloud controls.
     * 控制转动，调用接口发送转动指令
     */
    public final CloudDirectionLayout.OnSteerListener steerListener = new CloudDirectionLayout.OnSteerListener() {
        // A release of the pad sends command 0. Every direction callback first calls
        // isPtzBlocked(true, 0), which toasts and refuses when the camera is offline, locked,
        // asleep or not yet playing; passing true skips the debounce, so repeated commands are
        // never throttled. The codes passed are 1 left, 2 right, 3 top, 4 bottom and 0 stop.
        @Override
        public void onStop() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("initcloudDirectionview", "onStop:");
            virtualCamera.onPtzCtrl(0);
        }

        @Override
        public void onTopTouch() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("initcloudDirectionview", "onTopTouch");
            virtualCamera.onPtzCtrl(3);
        }

        @Override
        public void onTouchLeave() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("onTouchLeave", "onTouchLeave");
            // Restarts the 3 s hide timer when the finger leaves the pad, so the overlay
            // disappears 3 s after the last pad contact rather than 3 s after it first appeared.
            controlsHandler.removeCallbacks(hideFullScreenRunnable);
            controlsHandler.postDelayed(hideFullScreenRunnable, CONTROL_TIMEOUT_MS);
        }

        @Override
        public void onReset() {

        }

        @Override
        public void onRightTouch() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("initcloudDirectionview", "onRightTouch");
            virtualCamera.onPtzCtrl(2);
        }

        @Override
        public void onLeftTouch() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("initcloudDirectionview", "onLeftTouch");
            virtualCamera.onPtzCtrl(1);
        }

        @Override
        public void onBottomTouch() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("initcloudDirectionview", "onBottomTouch");
            virtualCamera.onPtzCtrl(4);
        }

        @Override
        public void onTouchDown() {
            if (isPtzBlocked(true, 0)) {
                return;
            }
            NewLog.debug("onTouchLeave", "onTouchLeave");
            // Cancels the pending hide while a finger is on the pad, so the overlay cannot vanish
            // during steering. onTouchLeave posts the timer again.
            controlsHandler.removeCallbacks(hideFullScreenRunnable);
        }
    };

    /**
     * Empty surface callbacks. Surface sizes reach this class through onNewVideoLayout and
     * onConfigurationChanged instead.
     */
    public final SurfaceHolder.Callback fragmentSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    /**
     * Apply resolution based on given quality.
     *
     * @param quality 0 is lowest
     *                跟据不同分辨率改变播放窗口
     */
    private void applyResolution(int quality) {
        // The size is picked in two steps. First quality is clamped to 1..4 and looked up in
        // resolutionTable. Then, for 2, 3 and 4, it is replaced by the camera's own "W*H" entries,
        // with best at index 0, high at 1 and normal at 2. Example: quality 3 with ["1920*1080",
        // "1280*720", "640*360"] gives 1280x720, while quality 1 keeps 416x234. Any exception,
        // such as a missing capability, a short array or a non-numeric part, leaves the table size
        // in place.
        int newWidth;
        int newHeigth;
        if (quality < 1) {
            newWidth = resolutionTable[0][0];
            newHeigth = resolutionTable[0][1];
        } else if (quality > 4) {
            newWidth = resolutionTable[3][0];
            newHeigth = resolutionTable[3][1];
        } else {
            newWidth = resolutionTable[quality - 1][0];
            newHeigth = resolutionTable[quality - 1][1];
        }
        try {
            String[] resolutionStrings = getCamera().getCapAbility()
                    .getFeatures().getResolution();

            switch (quality) {
                case 4:
                    String[] bestStrings = resolutionStrings[0].split("\\*");
                    newWidth = Integer.valueOf(bestStrings[0]);
                    newHeigth = Integer.valueOf(bestStrings[1]);
                    break;
                case 3:
                    String[] highStrings = resolutionStrings[1].split("\\*");
                    newWidth = Integer.valueOf(highStrings[0]);
                    newHeigth = Integer.valueOf(highStrings[1]);
                    break;
                case 2:
                    String[] normalStrings = resolutionStrings[2].split("\\*");
                    newWidth = Integer.valueOf(normalStrings[0]);
                    newHeigth = Integer.valueOf(normalStrings[1]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        if (videoView == null) {
            return;
        }
        // Both the decoded and the visible size are set to the same values, so resetVideoScale
        // sees a 100 % visible frame.
        videoView.mRenderView.setVideoSize(newWidth, newHeigth);
        videoWidth = rawWidth = newWidth;
        videoHeight = rawHeight = newHeigth;
        resetVideoScale();
    }

    /**
     * Puts zoom back to its start. It tells scaleFrame what fraction of the decoded frame is
     * visible, then calls applyVideoScale with all zeros, which takes the reset branch and fits
     * the video at maxZoom.
     */
    private void resetVideoScale() {
        scaleFrame.resetScale();
        scaleFrame.setVisibleWPct((float) rawWidth / videoWidth);
        scaleFrame.setVisibleHPct((float) rawHeight / videoHeight);
        applyVideoScale(0, 0, 0, 0);
    }

    /**
     * Apply video scale.
     * 播放视频大小改变
     */
    private void applyVideoScale(float oldScale, float newScale, float focusX, float focusY) {
        // Builds a display box from the content view, shapes it to scaleMode, sizes the video view
        // to the box times videoWidth/rawWidth times newScale, and offsets its margins so no gap
        // shows at the edges. oldScale, newScale and the focus point come from the pinch listener,
        // a double tap, or zeros for a reset.
        View contentView = getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        int vw = contentView.getWidth(); // 显示区域宽度和高度
        int vh = contentView.getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The content view can still report the old orientation's size right after a rotation. For
        // example, 1080x1920 reported while the configuration is already landscape is swapped to
        // 1920x1080 so the box matches the new orientation.
        if (vw > vh && isPortrait || vw < vh && !isPortrait) { // 方向错误时交换宽高
            int tmp = vw;
            vw = vh;
            vh = tmp;
        }

        // Returns before touching the layout when any size is zero, which happens before the first
        // layout pass or before the stream has reported a size.
        if (vw * vh == 0 || videoWidth * videoHeight == 0
                || (rawHeight * rawWidth == 0)) {
            NewLog.debug(TAG, "Invalid surface size");
            return;
        }

        // Non-square pixels widen the source: with sarNum/sarDen = 4/3 and rawWidth 720, realW is
        // 960. At exactly 1.0 it stays rawWidth. Only the RATIO_FIT case uses it.
        double sar = (double) sarNum / sarDen;
        double realW = Utils.doubleIsEqual(sar, 1.0) ? rawWidth : sar
                * rawWidth;

        double displayW = vw;
        double displayH = vh;
        double vp = displayW / displayH;
        // Fits the largest box of the mode's aspect inside the display. Example: a portrait box of
        // 1080x1920 in RATIO_16_9 has vp 0.5625, below 16/9, so vh becomes 1080 / 1.777 = 607,
        // giving a 1080x607 box.
        switch (scaleMode) {
            case RATIO_16_9:
                if (vp < (16.0 / 9)) {
                    vh = (int) (displayW / (16.0 / 9));
                } else {
                    vw = (int) (displayH * (16.0 / 9));
                }
                break;
            case RATIO_4_3:
                if (vp < (4.0 / 3)) {
                    vh = (int) (displayW / (4.0 / 3));
                } else {
                    vw = (int) (displayH * (4.0 / 3));
                }
                break;
            case RATIO_FIT:
                vh = rawHeight;
                vw = (int) realW;
                break;
            default:
                break;
        }

        videoView.mRenderView.setVideoSize(videoWidth, videoHeight);

        // 向上取整，避免四舍五入产生缝隙
        double newW = Math.ceil(vw * 1.0 * videoWidth / rawWidth);
        double newH = Math.ceil(vh * 1.0 * videoHeight / rawHeight);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoView
                .getLayoutParams();
        Rect playerSurfaceRect = new Rect();
        videoArea.getGlobalVisibleRect(playerSurfaceRect); // 获取显示区域的大小

        // In landscape this is the video aspect over the box aspect. Example: a 1280x800 stream
        // falls back to RATIO_4_3, and a 1440x1080 box gives maxZoom = 1280 * 1080 / 800 / 1440 =
        // 1.2. It is 1 when the stream's aspect matches the box.
        if (isPortrait) {
            maxZoom = 1.3333334f;
        } else {
            maxZoom = videoWidth * 1.0f * vh / videoHeight / vw;
        }

        double newX, newY;
        // Reset branch, taken for the all-zero call from resetVideoScale or a request for exactly
        // maxZoom. The left and top are zeroed first so getLeft() reads 0 in the clamp, and the
        // scale is pushed to scaleFrame and scaleFactor. The overflow is then split around the
        // centre: with centerX 540 and scale 4/3, remain is -1/3 and offsetX is -180, half of the
        // 360 px by which a 1440 px wide video overflows a 1080 px box.
        if ((Utils.floatIsEqual(oldScale, 0) && Utils.floatIsEqual(newScale, 0))
                || Utils.floatIsEqual(newScale, maxZoom)) {
            // 恢复到最大比例显示
            videoView.setLeft(0);
            videoView.setTop(0);
            newScale = maxZoom;
            float centerX = playerSurfaceRect.right / 2;
            scaleFrame.changeSurfaceScale(newScale);
            scaleFactor = newScale;
            float remain = 1.0f - newScale;
            int offsetX = (int) Math.ceil(centerX * remain);
            newX = Math.max((int) (vw * remain), Math.min(videoView.getLeft() + offsetX, 0));
            newY = 0.0;
        } else if (newScale >= 1.0f && newScale < maxZoom) {
            // 缩放比例适应水平方向
            int offsetX = (int) Math.ceil((oldScale - newScale) * focusX);
            newX = Math.max((int) (vw * (1.0f - newScale)),
                    Math.min(videoView.getLeft() + offsetX, 0));
            newY = isPortrait ? (3.0 * newW / 4.0 - newScale * newH) / 2.0
                    : (vh - videoHeight * newScale) / 2.0f;
        } else {
            // 按焦点继续缩放
            float factor = isPortrait ? 0.85f : 0.95f;
            float diff = oldScale - newScale;
            int offsetX = (int) Math.ceil(focusX * diff * factor);
            int offsetY = (int) Math.ceil(diff * focusY * factor);
            int left = videoView.getLeft() + offsetX;
            int top = videoView.getTop() + offsetY;
            float remain = 1.0f - newScale;
            newX = Math.max((int) (vw * remain), Math.min(left, 0));
            newY = Math.max((int) (vh * remain), Math.min(top, 0));
        }

        // The final size is the ceiled box size times the zoom, and the margins computed above
        // place it.
        double scale = newScale;
        lp.width = (int) (newW * scale);
        lp.height = (int) (newH * scale);
        lp.setMargins((int) newX, (int) newY, 0, 0);
        videoView.setLayoutParams(lp);
        videoView.invalidate();
    }

    /**
     * Acts only in player state 3, the state mediaStateHandler treats as Playing. It writes a
     * 1280x720 snapshot into the camera's picture directory and sleeps the calling thread 200 ms
     * before renaming. The resulting realtime_picture.jpg is also what refreshView shows as the
     * offline or idle placeholder.
     */
    private void takeRealtimeSnapshot() {
        if (videoView.getPlayerState() != 3) {
            return;
        }
        videoView.snapshotPicture(
                AppApplication.fileIO.getRealTimePictureDirectory(virtualCamera.cid),
                1280, 720);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        CameraUtils.renameImage(virtualCamera.cid);
        File realTimePic = new File(AppApplication.fileIO.getRealTimePictureDirectory(virtualCamera.cid)
                + "/realtime_picture.jpg");
        if (realTimePic.exists()) {
            Bitmap bm = Utils.getLoacalBitmap(realTimePic.getPath(), false);
            realTimeImageView.setVisibility(View.VISIBLE);
            realTimeImageView.setImageBitmap(bm);
        }
    }

    /**
     * Sorts the names in descending order, ignoring case, and returns the first, so it picks the
     * name that sorts last, not the file with the newest timestamp. The directory must hold at
     * least one file, which its caller ensures by calling it only after a successful snapshot.
     */
    private String getLatestFilePath(String targetDirectory) {
        File[] filelist = new File(targetDirectory).listFiles();
        List<File> fileList = new ArrayList<File>(Arrays.asList(filelist));

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file2.getName().compareToIgnoreCase(file1.getName());
            }
        });
        return fileList.get(0).getAbsolutePath();
    }

    /**
     * Maps playSource to a label for the play event. Codes 0, 1, 3, 4 and 5 have strings; 2 and
     * any other value give an empty string.
     */
    private String getConnectionLabel(int connShowType) {
        String type;
        switch (connShowType) {
            case 0:
                type = getString(R.string.lan);
                break;
            case 1:
                type = getString(R.string.upnp);
                break;
            case 3:
                type = getString(R.string.proxy);
                break;
            case 4:
                type = getString(R.string.p2px);
                break;
            case 5:
                type = getString(R.string.rtmp_relay);
                break;
            default:
                type = "";
        }
        return type;
    }

    /**
     * 360000 ms is six minutes. refreshView reports an update still running after this long as a
     * timeout instead of in progress.
     */
    public final Handler HideUpdate_Handler = new Handler();
    public final long UpdateMaxWaitTime = 360000L;

    /**
     * Runs on HideUpdate_Handler. showUpdate removes any pending copy before posting, so only the
     * latest delay applies.
     */
    public final Runnable hideUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Pans the zoomed video sideways with the phone's tilt, but only on the portrait page while
     * playing.
     */
    public final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any other sensor, a paused player or full screen also cancels scrolls already
            // queued, so panning stops at once on leaving those conditions.
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER
                    || !videoView.isPlaying() || Orientation != 1) {
                scrollHandler.removeCallbacksAndMessages(null);
                return;
            }
            long curTime = System.currentTimeMillis();
            if (curTime - lastSensorTime < SENSOR_INTERVAL_MS) {
                return;
            }
            lastSensorTime = curTime;

            float x = event.values[0];
            float velocity = x - lastSensorValue;
            // Panning starts only when a reference sample exists and the x value jumps by more
            // than 2 between accepted samples. Example: 1.0 followed by 3.5 gives velocity 2.5 and
            // turns panning on.
            if (!isPanning && Math.abs(lastSensorValue) > 0) {
                // 首次识别到明显晃动
                if (Math.abs(velocity) > 2) {
                    isPanning = true;
                }
            }
            lastSensorValue = x;
            if (isPanning) {
                // 关闭所有定时任务
                scrollHandler.removeCallbacksAndMessages(null);
                // Changes of 0.5 or less are ignored. A scroll also needs the zoom to be exactly
                // maxZoom, the fill-the-box level, and no finger drag in progress on scaleFrame.
                if (Math.abs(velocity) > 0.5) {
                    if (Utils.floatIsEqual(scaleFactor, maxZoom)
                            && !scaleFrame.isDragging()) {
                        animateScroll(velocity);
                    }
                }
            }
        }

    };

    /**
     * The listener is registered in onCreate with SENSOR_DELAY_UI and unregistered in onDestroy.
     */
    private void initSensor() { // 初始化传感器
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public int scrollSteps = 4; // 滚动次数

    /**
     * Animates one tilt as 20 steps, 100 ms apart. offset is the leftmost allowed margin,
     * width*(1-scaleFactor), which is negative when zoomed, and each step moves
     * velocity*offset/40. Example: width 1080 and scale 4/3 give an offset of -360, and velocity
     * 2.5 gives -22.5 per step; the total of -450 is clamped at -360.
     */
    private void animateScroll(final float velocity) {
        View contentView = getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        int screenWidth = contentView.getWidth();
        final int maxHeight = screenWidth * 9 / 16; // 限定为16:9
        float width = screenWidth;
        final float offset = width * (1.0f - scaleFactor); // 只根据宽度缩放
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView
                .getLayoutParams();
        final int top = params.topMargin;

        int left;
        // A margin left by a finger drag in scaleFrame takes priority over the layout params.
        // Integer.MAX_VALUE marks "no drag value", and it is put back right after reading so the
        // value is used once.
        if (scaleFrame.getMarginLeft() != Integer.MAX_VALUE) {
            left = scaleFrame.getMarginLeft();
        } else {
            left = params.leftMargin;
        }
        scaleFrame.setMarginLeft(Integer.MAX_VALUE);

        params.leftMargin = left;
        // Stops when the video already sits at the edge it would move toward. With a negative
        // offset, a positive velocity moves left, so at the leftmost margin nothing happens.
        if (Math.abs(left) >= Math.abs(offset) && velocity * offset < 0) {
            return;
        }
        // Resets the size to the screen width and its 16:9 height times the zoom, matching the box
        // the scroll clamps against.
        params.width = (int) (width * scaleFactor);
        params.height = (int) (maxHeight * scaleFactor);
        scrollSteps = 20;
        final float stepOffset = velocity * offset / 2.0f / 20;
        scrollHandler.post(new Runnable() {

            @Override
            public void run() {
                // A drag that starts mid-animation cancels the remaining steps, so the finger wins
                // over the tilt.
                if (scaleFrame.isDragging()) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    return;
                }
                scrollSteps--;
                float newX = params.leftMargin + stepOffset;
                newX = Math.max(offset, Math.min(newX, 0.0f));
                params.setMargins((int) newX, top, 0, 0);
                videoView.setLayoutParams(params);
                videoView.invalidate();
                if (scrollSteps > 0) {
                    scrollHandler.postDelayed(this, 100);
                }
            }
        });

    }

    /**
     * Factory used by callers instead of the constructor.
     */
    public static BaseFragment newInstance() {
        return new MainCameraFragment();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Asks for the public stream only when the camera's publish status is 1. The answer arrives in
     * onSuccess or onError and sets publicUrl, which onPlay then prefers.
     */
    private void requestPublicCamera() {
        try {
            if (getCamera().GetPubStatus() == 1) {
                HttpAdapterManger.getCameraRequest().getSharedCamera(devHost,
                        new ZResponse("/api/v3/vsquare/get-pubcam", this));
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show alert dialog.
     * 多次连接断开，播放停止
     */
    public void showCannotPlayDialog() {

        // The dialog cannot be dismissed by back or an outside tap, so the user has to choose:
        // Retry calls startVideoPlay, Cancel calls stopVideoPlay and clears the loading UI.
        // onCannotPlay reaches it through runOnUiThread.
        if (getActivity().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setCancelable(false)
                .setTitle(R.string.cannot_play_video)
                .setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {
                                startVideoPlay();
                                di.dismiss();
                                hideLoadingBar();
                            }
                        })
                .setNegativeButton(com.alipay.sdk.app.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {
                                stopVideoPlay();
                                di.dismiss();
                                resetLoadingUi();
                                hideLoadingBar();
                            }
                        })
                .create().show();

    }

    /**
     * Posts to the UI thread so player callbacks from other threads can call it, and it does
     * nothing once the activity is gone or finishing.
     */
    private void hideLoadingBar() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Also makes the video view visible again, which the Playing case relies on to reveal the
     * picture once frames arrive.
     */
    private void resetLoadingUi() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadingBar.setVisibility(View.GONE);
                    tips.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The view is set GONE in the same call that starts the fade, and fillAfter keeps it at alpha
     * 0 so it does not flash back.
     */
    private void fadeOutRateView() {
        AlphaAnimation disappearAnim = new AlphaAnimation(1, 0);

        disappearAnim.setDuration(1000);
        disappearAnim.setFillAfter(true);
        rateView.setAnimation(disappearAnim);
        disappearAnim.startNow();
        rateView.setVisibility(View.GONE);
    }

    /**
     * A double tap switches between maxZoom and 4.0. After 300 ms it cancels the controls toggle
     * that each tap's ACTION_UP posted for 500 ms and hides the overlay, so a double tap zooms
     * without also toggling the controls. A confirmed single tap on the portrait page while
     * playing stops the video.
     */
    public void initGesture() {
        videoView.setVisibility(View.VISIBLE);

        gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // 双击在最大比例与4倍之间切换
                        if (!Utils.floatIsEqual(scaleFactor, maxZoom)) {
                            onScaleChange(scaleFactor, maxZoom, e.getX(),
                                    e.getY());
                            scaleFactor = maxZoom;
                        } else {
                            onScaleChange(scaleFactor, 4.0f, e.getX(), e.getY());
                            scaleFactor = 4.0f;
                        }
                        scaleFrame.changeSurfaceScale(scaleFactor);

                        toggleHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toggleHandler
                                        .removeCallbacks(toggleControlsRunnable);
                                toggleHandler.post(hideFullScreenRunnable);
                            }
                        }, 300);

                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {

                        if (videoView.isPlaying() && Orientation == 1) {
                            stopVideoPlay();
                        }

                        return super.onSingleTapConfirmed(e);
                    }

                });
        videoView.setOnTouchListener(touchListener);

        // Starting render size, used until applyResolution or onNewVideoLayout supplies the real
        // one.
        videoView.mRenderView.setVideoSize(1920, 1280);

    }

    /**
     * Returns true for every event after feeding it to gestureDetector, so the video view takes
     * all touches. Each finger lift records the tapped side, schedules the controls toggle after
     * 500 ms and restarts the 3 s hide timer.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int pointCount = event.getPointerCount();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    toggleHandler.removeCallbacks(toggleControlsRunnable);
                    controlsHandler.removeCallbacks(hideFullScreenRunnable);
                    if (event.getRawX() > contentLayout.getWidth() * 1.0 / 2) {
                        controlPoint = ControlPoint.CP_RIGHT;
                    } else {
                        controlPoint = ControlPoint.CP_LEFT;
                    }
                    toggleHandler.postDelayed(toggleControlsRunnable, 500);
                    controlsHandler.postDelayed(hideFullScreenRunnable, CONTROL_TIMEOUT_MS);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Counts quick two-finger presses: presses within 500 ms of each other raise
                    // the count 1, 2, 3, 4, and the next one while at 4 sets isZoomMode. A gap
                    // over 500 ms restarts the count at 1, and a press with any other number of
                    // fingers resets it to 0.
                    if (pointCount == 2) {
                        long curTime = System.currentTimeMillis();
                        if (pinchCount == 0) {
                            pinchCount++;
                        } else if (curTime - lastVerifyTime > 500) {
                            pinchCount = 1;
                        } else if (pinchCount == 4) {
                            isZoomMode = true;
                        } else if (pinchCount < 4) {
                            pinchCount++;
                        }
                        lastVerifyTime = curTime;
                    } else {
                        pinchCount = 0;
                    }
                    break;
                default:
                    break;
            }

            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Place direction layout.
     * 通过判断 controlPoint 的方向决定 directionLayout 在左边还是右边
     */
    private void placeDirectionLayout() {
        // Puts the pad 170dp in from the right edge or 20dp from the left, depending on the last
        // tap. It then resets controlPoint so the next placement defaults to the left.
        int contentWidth = contentLayout.getWidth();
        if (ControlPoint.CP_RIGHT == controlPoint) {
            directionLayout.setX(contentWidth - Utils.dip2px(getActivity(), 170));
        } else {
            directionLayout.setX(Utils.dip2px(getActivity(), 20));
        }
        controlPoint = ControlPoint.CP_LEFT;
    }

    /**
     * The Toogle controls runnable.
     */
    public final Runnable toggleControlsRunnable = new Runnable() {
        // Acts only in full screen. The pad toggles when the camera supports direction control and
        // the player is in state 3, and is hidden otherwise. The full-screen overlay flips
        // visibility on every run, so each single tap shows or hides it.
        public void run() {
            if (Orientation != 0) {
                return;
            }
            if (!Utils.isSupportControlDirection(getCamera().getCapAbility()))// 过滤不支持方向键的
            {
                setControlsVisible(false);
            } else {
                if (videoView.getPlayerState() == 3) {
                    setControlsVisible(null);
                } else {
                    setControlsVisible(false);
                }
            }
            if (view.findViewById(R.id.full_screen_layout).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.full_screen_layout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.full_screen_layout).setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Sets controls visible.
     *
     * @param isVisible true if visible, null to toggle
     *                  控制方向键是否显示
     */
    public void setControlsVisible(Boolean isVisible) {

        // null toggles the pad; true or false set it directly. Every showing reports a
        // cloud-control event and repositions the pad from the last tap side.
        if (isVisible == null) {
            if (directionLayout.getVisibility() == View.VISIBLE) {
                directionLayout.setVisibility(View.GONE);
            } else {
                CameraHomeEventReporter.setEVENT_CHClouldControl(getCamera()
                        .getOid());
                directionLayout.setVisibility(View.VISIBLE);
                placeDirectionLayout();
            }
        } else {
            if (isVisible) {
                CameraHomeEventReporter.setEVENT_CHClouldControl(getCamera()
                        .getOid());
                directionLayout.setVisibility(View.VISIBLE);
                placeDirectionLayout();
            } else {
                directionLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Turns pull-to-refresh off. startVideoPlay removes any pending copy before playback begins.
     */
    public final Runnable disablePullRunnable = new Runnable() {

        @Override
        public void run() {
            pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    };

    /**
     * Refresh list and status.
     * 刷新全部状态，对设备状态做完全的查询
     *
     * @param refreshAll true if refresh all
     *                   false 只刷新状态值
     */
    public void refreshListAndStatus(boolean refreshAll) {
        // Picks one of two paths. A full refresh, or any refresh while isRefreshing is set, asks
        // for host info first; its success copies the new DevHost, clears isRefreshing and then
        // calls refreshStatus. Otherwise refreshStatus runs directly. A missing camera or state
        // does nothing, and any exception ends the pull-to-refresh spinner.
        try {
            isWeakNetwork = false;
            Camera camera = (Camera) getUserData();
            if (camera == null || camera.getCameraState() == null) {
                return;
            }

            if (refreshAll || isRefreshing) {
                isRefreshing = true;
                // The odm value is turned into a string by concatenation with "", and the
                // "/api/host-info" key routes the answer in onSuccess.
                HttpAdapterManger.getOssxRequest().getOssxDevinfo(camera.getOid(), "" + camera.getCameraState().getOdm(),
                        new ZResponse("/api/host-info", 1, this));
            } else {
                refreshStatus();
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            pullRefreshScrollView.onRefreshComplete();
        }

    }

    /**
     * Status-only refresh, posted by scheduleRefresh and removed by finishRefresh.
     */
    public final Runnable reFreshView_Runnable = new Runnable() {

        @Override
        public void run() {
            refreshListAndStatus(false);
        }
    };

    /**
     * The first call opens a 30 s window. Until it has passed, another status query is posted 5 s
     * later; after that finishRefresh closes the window. Example: with the window opened at t0, a
     * call at t0+28s posts one more query and a call at t0+33s finishes. It runs only when
     * RefreshByNetworkConfig is set, on an offline result or a host-info error.
     */
    private void scheduleRefresh() {
        lastRefreshTime = System.currentTimeMillis();
        if (baseTime == 0L) {
            baseTime = lastRefreshTime;
        }

        // 时间过短(<30s)时，再刷新一次
        if ((lastRefreshTime - baseTime) < 30 * 1000) {
            uiHandler.postDelayed(reFreshView_Runnable, 5 * 1000);
        } else {
            finishRefresh(true);
        }
    }

    /**
     * Closes the retry window, clears the app-wide RefreshByNetworkConfig flag and drops any
     * queued query. The spinner is reset only when asked and no guide is on screen.
     */
    private void finishRefresh(boolean animReset) {
        if (animReset && !GuideView.isShowing()) {
            pullRefreshScrollView.setState(PullToRefreshBase.State.RESET);
        }
        AppApplication.RefreshByNetworkConfig = false;
        baseTime = 0L;
        uiHandler.removeCallbacks(reFreshView_Runnable);
    }

    /**
     * Player polling loop, started by startLoading and removed by stopVideoPlay. Returning here
     * without a network also skips the repost below, which ends the 500 ms loop.
     */
    public final Runnable statusRunnable = new Runnable() {

        @Override
        public void run() {
            if (!Connectivity.isConnected(AppApplication.getInstance())) {
                NewLog.debug(TAG, "network not available");
                return;
            }
            //自动视角跟踪
            boolean supportAutoTrack = Utils.isSupportAutoTrack(getCamera().getCapAbility());
            int playerState = 0;
            // Shows and animates the tracking badge only while the camera supports auto-tracking
            // and it is enabled.
            if (supportAutoTrack && virtualCamera.isAutoTrace) {
                view.findViewById(R.id.in_move_trace_LinearLayout).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.move_trace_img);

                AnimationDrawable move_trace_animation = (AnimationDrawable) imageView.getDrawable();

                if (move_trace_animation != null) {
                    move_trace_animation.start();
                }
            } else {
                view.findViewById(R.id.in_move_trace_LinearLayout).setVisibility(View.GONE);
            }
            // Bitrate in K/s from the player: 800.7 shows "800K/s", and 1536 shows "1.5M/s" after
            // dividing by 1024.
            if (tickCount % 2 == 0) {
                float speed = videoView.getBitRate();
                String speedStr;
                if (speed < 1024) {
                    speedStr = (int) speed + "K/s";
                } else {
                    speedStr = String.format("%.1fM/s", speed / 1024);
                }
                rateView.setText(speedStr);

            }
            tickCount++;
            // -1 is ignored and left as state 0, which mediaStateHandler treats as NothingSpecial.
            int state = videoView.getPlayerState();
            if (state != -1) {
                playerState = state;
            }
            NewLog.debug(TAG, "now vlc state:" + playerState);
            if (playerState == 3) {
                resetLoadingUi();
            }
            // The repost comes before the gate below, so polling continues while forwarding is
            // paused.
            statusHandler.postDelayed(this, 500);

            // States are held back while the policy helper is busy, a play is pending, the screen
            // is off, or the cannot-play dialog is up.
            if (policeHelper.isBusy() || isPendingPlay || !isScreenOn || hasCannotPlay) {
                return;
            }
            Message UpdateUIMessage = new Message();
            UpdateUIMessage.what = playerState;
            mediaStateHandler.sendMessage(UpdateUIMessage);
        }
    };

    /**
     * 根据播放器状态刷新界面
     */
    public final Handler mediaStateHandler = new Handler() {
        // Shows the video view before any other check. It returns when the activity is gone,
        // because every case updates views or retries playback.
        @Override
        public void handleMessage(Message msg) {
            videoView.setVisibility(View.VISIBLE);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // NothingSpecial asks policeHelper for a URL and play on every 500 ms tick this
                // state is reported.
                case 0:
                    NewLog.debug(TAG, "Media.State.NothingSpecial");
                    showLoadingTip(getString(R.string.trying_hard_to_play_and_wait));
                    policeHelper.getUrlAndPlay();
                    mediaState = 0;
                    break;
                case 1:
                    NewLog.debug(TAG, "Media.State.Opening");
                    tips.setText(getString(R.string.opening_video_and_wait));
                    // Toasts after six seconds stuck in Opening and then resets the timer.
                    // Example: entered at t, the toast shows at t+6s, t+12s and so on while it
                    // stays in Opening.
                    if (mediaState == 1) {
                        if (System.currentTimeMillis() - lastStateChangeTime >= 6000) {
                            lastStateChangeTime = System.currentTimeMillis();
                            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.videoplayer_network_open_tips), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mediaState = 1;
                        lastStateChangeTime = System.currentTimeMillis();
                    }
                    break;
                case 2:
                    NewLog.debug(TAG, "Media.State.Buffering");
                    tips.setText(getString(R.string.playing_video_and_wait));
                    if (mediaState == 2) {
                        // Four seconds stuck in Buffering triggers a fresh URL and play plus a
                        // toast, then repeats every four seconds while still buffering.
                        if (System.currentTimeMillis() - lastStateChangeTime >= 4000) {
                            policeHelper.getUrlAndPlay();
                            lastStateChangeTime = System.currentTimeMillis();
                            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.videoplayer_network_buffer_tips), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mediaState = 2;
                        lastStateChangeTime = System.currentTimeMillis();
                    }
                    break;
                case 3:
                    NewLog.debug(TAG, "Media.State.Playing");
                    resetLoadingUi();
                    // reportPlayEvent runs only for the first Playing state after each onPlay.
                    if (!isFirstFrameShown) {
                        reportPlayEvent();
                        isFirstFrameShown = true;
                    }
                    if (mediaState == 3) {
                        // After eight seconds of steady play it sets isNetworkHintShown once; this
                        // case shows nothing further.
                        if (System.currentTimeMillis() - lastStateChangeTime >= 8000 && !isNetworkHintShown) {
                            isNetworkHintShown = true;
                            lastStateChangeTime = System.currentTimeMillis();
                        }
                    } else {
                        mediaState = 3;
                        lastStateChangeTime = System.currentTimeMillis();
                    }
                    break;
                case 4:
                    NewLog.debug(TAG, "Media.State.Paused");
                    break;
                case 5:
                    NewLog.debug(TAG, "Media.State.Stopped");
                    // Stopped is recorded as 4, and playback restarts directly while the page is
                    // visible, so a stop seen off-screen stays stopped.
                    mediaState = 4;
                    stopRecording(false);
                    if (isPageVisible) {
                        videoView.start();
                    }
                    break;
                // Ended and Error (7) act the same: talking and recording end, mediaState becomes
                // 6, and policeHelper moves on to its next stream policy.
                case 6:
                    NewLog.debug(TAG, "Media.State.Ended");
                    stopTalk();
                    stopRecording(false);
                    mediaState = 6;
                    showLoadingTip(getString(R.string.loading_and_wait));
                    policeHelper.tryNextPolicy();
                    break;
                case 7:
                    NewLog.debug(TAG, "Media.State.Error");
                    stopTalk();
                    stopRecording(false);
                    mediaState = 6;
                    showLoadingTip(getString(R.string.loading_and_wait));
                    policeHelper.tryNextPolicy();
                    break;
                // Any other code, such as 8 or higher, gets a fresh URL and play like
                // NothingSpecial.
                default:
                    NewLog.debug(TAG, "Media.State.default");
                    policeHelper.getUrlAndPlay();
                    showLoadingTip(getString(R.string.loading_and_wait));
                    break;
            }
        }
    };

    /**
     * Show loading tip.
     *
     * @param tipText 显示的提示信息
     */
    private void showLoadingTip(final String tipText) {
        // Posted through runOnUiThread so player and network callbacks can call it. The spinner
        // and the tip are shown together.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.VISIBLE);
                tips.setVisibility(View.VISIBLE);
                tips.setText(tipText);
            }
        });
    }

    /**
     * Fade in rate view.
     */
    private void fadeInRateView() {
        // The view is made visible before the fade starts, and fillAfter is false so it ends fully
        // opaque.
        rateView.setVisibility(View.VISIBLE);
        AlphaAnimation appearAnim = new AlphaAnimation(0, 1);
        appearAnim.setDuration(1000);
        appearAnim.setFillAfter(false);
        rateView.setAnimation(appearAnim);
        appearAnim.startNow();

    }

    /**
     * Starts the 500 ms status loop only once per play; isLoading blocks a second loop until
     * stopVideoPlay clears it.
     */
    private void startLoading() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        rateView.setVisibility(View.VISIBLE);
        statusHandler.postDelayed(statusRunnable, 500);

    }

    /**
     * 判断当前是否不能控制云台，不能控制时给出提示
     *
     * @param bypassDebounce 为true时不做时间间隔检查
     * @param debounceMs     两次操作的最小间隔
     * @return true if blocked
     */
    private boolean isPtzBlocked(boolean bypassDebounce, int debounceMs) {
        // Returns false only when the camera is online, not locked, not asleep, in player state 3
        // and past the debounce. Each refusal shows its own toast. Status 0 gets the offline
        // toast, and a lock or sleep gets the sleep toast. With bypassDebounce false and
        // debounceMs 1000, a command at t passes and one at t+400 is refused with the "too quick"
        // toast. Only a passing debounced call stores the new time.
        int status = getCamera().getCameraState().getStatus();
        boolean blocked = true;
        if (status == 0) {
            Toast.makeText(AppApplication.getInstance(),
                    AppApplication.getInstance().getString(R.string.device_offline),
                    Toast.LENGTH_SHORT).show();
        } else if (!getCamera().getCameraState().isAnylock() && !isSleep) {
            if (videoView.getPlayerState() != 3) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.video_hasnot_play),
                        Toast.LENGTH_SHORT).show();
            } else if (!bypassDebounce && System.currentTimeMillis() - lastVerifyTime < debounceMs) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.zhc_get_verify_quick_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!bypassDebounce) {
                    lastVerifyTime = System.currentTimeMillis();
                }
                blocked = false;
            }
        } else {
            Toast.makeText(AppApplication.getInstance(),
                    AppApplication.getInstance().getString(R.string.main_sleep_mode_toast_tip),
                    Toast.LENGTH_SHORT).show();
        }
        return blocked;
    }

    /**
     * Share cameras are refused with a toast. toolbarClickListener applies it only to the angle
     * tab.
     */
    private boolean isShareRestricted() {
        if (isShareCamera) {
            Toast.makeText(AppApplication.getInstance(),
                    AppApplication.getInstance().getString(R.string.wo_share_discount_tip),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A pending reset is used once: the spinner goes to OVERSCROLLING and the retry window is left
     * open. Otherwise the window is closed without forcing the spinner back to RESET.
     */
    private void resetPullRefresh() {
        if (pendingReset) {
            pendingReset = false;
            pullRefreshScrollView.setState(PullToRefreshBase.State.OVERSCROLLING);
            return;
        }
        finishRefresh(false);
    }

    /**
     * Every snapshot download, the first one included, waits 2.5 s, which gives the camera time to
     * upload the picture.
     */
    private void scheduleSnapshotLoad(final String snapshotUrl) {
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadSnapshot(snapshotUrl);
            }
        }, 2500);
    }

    /**
     * Reports the first frame with the stream's connection label and the phone's network type:
     * "wifi", then "mobile", else "other".
     */
    private void reportPlayEvent() {
        String connType = Connectivity
                .isConnectedWifi(getActivity()) ? "wifi"
                : Connectivity.isConnectedMobile(getActivity()) ? "mobile"
                : "other";
        CameraHomeEventReporter
                .setEVENT_CHVideoPlay(getCamera().getOid(),
                        getConnectionLabel(playSource), connType);
    }

    /**
     * Proceeds only while a load is active and the URL has a retry count. Giving up at maxRetries
     * shows the network toast at most once, then leaves the play button on a blank picture.
     */
    private void loadSnapshot(final String url) {
        try {
            if (!isLoadingSnapshot) {
                return;
            }
            Integer count = retryCountMap.get(url);
            if (count == null) {
                return;
            }
            // count is an Integer and maxRetries an int, so == unboxes and compares numbers, not
            // objects.
            if (count == maxRetries) {
                isLoadingSnapshot = false;
                retryCountMap.clear();
                if (networkFailShown) {
                    networkFailShown = false;
                    Toast.makeText(
                            AppApplication.getInstance(),
                            AppApplication.getInstance().getString(
                                    R.string.get_network_fail_please_check),
                            Toast.LENGTH_SHORT).show();
                }
                playLayout.setVisibility(View.VISIBLE);
                realTimeFrame.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                realTimeProgress.setVisibility(View.GONE);
                realTimeTip.setVisibility(View.GONE);
                realTimeImageView.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                return;
            }
            // The count is raised before the request, so a response or error that never arrives
            // still uses up one attempt.
            retryCountMap.put(url, count + 1);

            MyVolley.getInstance()
                    .getImageLoader()
                    .get(url,
                            new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    NewLog.debug(TAG, "error response");
                                    scheduleSnapshotLoad(url);
                                }

                                @Override
                                public void onResponse(
                                        ImageLoader.ImageContainer response,
                                        boolean isImmediate) {
                                    // A reply for any URL but the newest is dropped.
                                    if (!snapshotUrl.equals(url)) {
                                        return; // 已有更新的截图请求
                                    }
                                    // Volley's ImageLoader calls onResponse at once with
                                    // isImmediate true and no bitmap when the image is not cached.
                                    // That call is skipped so the real result can arrive later.
                                    if (response.getBitmap() == null
                                            && isImmediate) {
                                        return;
                                    }
                                    if (response.getBitmap() == null) {
                                        NewLog.debug(TAG, "null bitmap");
                                        scheduleSnapshotLoad(url);
                                    } else {
                                        // The load may have been given up or failed since the
                                        // request started, so the flag is checked again before the
                                        // UI changes.
                                        if (!isLoadingSnapshot) {
                                            return;
                                        }
                                        networkFailShown = false;
                                        isLoadingSnapshot = false;
                                        playLayout.setVisibility(View.VISIBLE);
                                        realTimeFrame.setVisibility(View.VISIBLE);
                                        playButton.setVisibility(View.VISIBLE);
                                        noWifiLayout.setVisibility(View.GONE);
                                        realTimeProgress.setVisibility(View.GONE);
                                        realTimeTip.setVisibility(View.GONE);
                                        realTimeImageView.setVisibility(View.VISIBLE);
                                        offlineLayout.setVisibility(View.GONE);
                                        // Saves the picture for the camera, then shows it both as
                                        // the play placeholder and in the overlay.
                                        CameraUtils.saveBitmap(
                                                response.getBitmap(),
                                                virtualCamera.cid);
                                        realTimeImageView.setImageBitmap(response.getBitmap());
                                        // The overlay box is the video area's width at 16:9: 1080
                                        // px wide gives 607 px high.
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoArea.getMeasuredWidth(), videoArea.getMeasuredWidth() * 9 / 16);
                                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        realtimeContentLayout.setLayoutParams(layoutParams);
                                        realtimeImageLayout.setVisibility(View.VISIBLE);
                                        realtimeShowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        realtimeShowImageView.setImageBitmap(response.getBitmap());
                                        // Three seconds later showRealtimeAnimation grows the
                                        // overlay to the area's height and hides it.
                                        uiHandler.postDelayed(showRealtimeRunnable, 3000);

                                    }
                                }
                            });
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listener handed to AudioSender in playerRunnable.
     */
    public final AudioSender.AudioStateListener audioStateListener = new AudioSender.AudioStateListener() {
        @Override
        public void onTimeOverflow(int code) {
            try {
                // A code of zero or less means talk time ran out: the toast shows, the microphone
                // icon and voice layout are reset, and recording stops if the send is not
                // complete. A positive code only warns that time is running out.
                if (code <= 0) {
                    Toast.makeText(
                            AppApplication.getInstance(),
                            AppApplication
                                    .getInstance().getString(
                                    R.string.videoplayer_audio_interupt),
                            Toast.LENGTH_SHORT).show();
                    pressSpeakButton.setImageResource(R.drawable.microphone_state);
                    voiceContentLayout.setVisibility(View.GONE);

                    if (audioSender != null && !audioSender.sendComplete) {
                        audioSender.stopRecord();
                    }
                } else {
                    Toast.makeText(AppApplication.getInstance(),
                            AppApplication.getInstance()
                                    .getString(R.string.videoplayer_audio_time_left),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSucSend() {
            try {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication
                                .getInstance().getString(
                                R.string.videoplayer_audio_send_suc),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSoundLevel(final int level) {
            try {
                // Only levels 0..6 are drawn, and they are posted to the UI thread because the
                // sender reports from its own thread.
                if (level >= 0 && level <= 6) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceAnimView.setImageLevel(level);
                        }
                    });
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailSend() {
            try {
                Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance()
                        .getString(R.string.videoplayer_audio_send_failure), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailCreateAudioRecord() {
            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance()
                    .getString(R.string.zhc_micorophone_init_failed), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stop talk.
     */
    public void stopTalk() {
        // Does nothing unless a talk is active. On duplex-capable cameras the icon follows the
        // stored talk type, a phone for DUPLEX and a microphone otherwise, and talkType is
        // reloaded from preferences on the way.
        if (isTalking) {
            if (Utils.isSupportDuplexVoice(getCamera().getCapAbility())) {
                int realTimeTalkType = MyPreferenceManager.getInstance().getRealTimeTalkType(getCamera().getOid());
                talkType = TalkType.values()[realTimeTalkType];
                if (talkType == TalkType.DUPLEX) {
                    pressSpeakButton.setImageResource(R.drawable.phone_state);
                } else {
                    pressSpeakButton.setImageResource(R.drawable.microphone_state);
                }
            } else {
                pressSpeakButton.setImageResource(R.drawable.microphone_state);
            }
            isTalking = false;
            if (realTimeSender != null) {
                realTimeSender.stopRecord();
            }
        }
    }

    /**
     * applyResolution and the drag-margin reset run first, even when an offline (0) or updating
     * (2) camera then ends the call with a toast. After the checks come playback, the status loop,
     * the loading tip and the UI switch, and playerRunnable starts 500 ms later.
     */
    private void startVideoPlay() {
        applyResolution(virtualCamera.mQuality);
        scaleFrame.setMarginLeft(Integer.MAX_VALUE);
        isWeakNetwork = false;
        if (cameraStatus == 0) {
            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance()
                    .getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (2 == cameraStatus) {
            Toast.makeText(AppApplication.getInstance(),
                    AppApplication.getInstance().getString(R.string.device_updating_not_operate),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        fadeInRateView();
        mainHandler.removeCallbacks(disablePullRunnable);
        uiHandler.removeCallbacks(hideTipRunnable);
        isPageVisible = true;
        hasCannotPlay = false;
        startPlayback();
        startLoading();

        //开始加载信息
        showLoadingTip(getString(R.string.trying_hard_to_play_and_wait));
        noWifiLayout.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        fullscreenPlayButton.setVisibility(View.GONE);
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        realTimeImageLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Pinch and drag are enabled only while playing; stopVideoPlay disables them again.
        scaleFrame.setScalable(true);
        scaleFrame.setDragable(true);
        scaleFrame.setVisibility(View.VISIBLE);
        playerHandler.postDelayed(playerRunnable, 500);

    }

    /**
     * streamUrl is reassigned here on every call from the server info's experience-camera URL, and
     * nothing is played when that is null.
     */
    private void startPlayback() {
        streamUrl = AppApplication.getServerInfo().getExperiencecameraurl();
        if (null != streamUrl) {
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
                // loadLibrariesOnce loads the native player libraries on the first call only;
                // later calls do nothing.
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                videoView.setVideoPath(streamUrl, null);
                videoView.setRender(2);
                videoView.start();
            }
        }

    }

    /**
     * Also drops the keep-screen-on flag that startPlayback set.
     */
    private void stopPlayback() {
        if (videoView == null) {
            return;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView.setKeepScreenOn(false);
    }

    /**
     * Polls every 100 ms until the player is in state 3, the sample rate is known, and either
     * reverse-audio info exists or the camera does not report duplexvoice 1. A null player ends
     * the polling. Duplex-capable cameras then get a real-time sender for DUPLEX or a half-duplex
     * one for HALF_DUPLEX. Other cameras get a single AudioSender, created once and reused with
     * the new player and sample rate on later plays. Each sender copies the camera's mute setting.
     */
    public final Runnable playerRunnable = new Runnable() {
        @Override
        public void run() {
            IjkMediaPlayer mIjkMediaPlayer = videoView.getIjkMediaPlayer();
            if (mIjkMediaPlayer == null) {
                return;
            }
            reverseAudioInfo = mIjkMediaPlayer.ReverseAudioGetDesc();
            audioSampleRate = mIjkMediaPlayer.GetAudioSampleRate();
            int duplexVoice = getCamera().getCapAbility().getFeatures().getDuplexvoice();

            if (videoView.getPlayerState() == 3
                    && (reverseAudioInfo != null || duplexVoice != 1) && audioSampleRate != 0) {
                if (Utils.isSupportDuplexVoice(getCamera().getCapAbility())) {
                    if (talkType == TalkType.DUPLEX) {
                        try {
                            // With no reverse-audio info the duplex path returns without
                            // reposting, so no sender starts for this play.
                            if (reverseAudioInfo == null) {
                                return;
                            }
                            realTimeSender = new AudioSender_RealTime(getActivity(), virtualCamera.cid,
                                    reverseAudioInfo, audioSampleRate);

                            realTimeSender.mIjkMediaPlayer = mIjkMediaPlayer;
                            realTimeSender.IsMute = virtualCamera.isMute;
                            realTimeSender.startPlayVlcAudio();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    } else if (talkType == TalkType.HALF_DUPLEX) {
                        try {
                            if (reverseAudioInfo == null) {
                                return;
                            }
                            halfDuplexSender = new AudioSender_RealTime_halfduplex(getActivity(),
                                    virtualCamera.cid, reverseAudioInfo, audioSampleRate);
                            halfDuplexSender.mIjkMediaPlayer = mIjkMediaPlayer;
                            halfDuplexSender.IsMute = virtualCamera.isMute;
                            halfDuplexSender.startPlayVlcAudio();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (audioSender == null) {
                        NewLog.debug("send_usetime", "audioSender startPlayVlcAudio");
                        try {
                            audioSender = new AudioSender(getActivity(), virtualCamera.cid,
                                    audioStateListener, 2, audioSampleRate);
                            audioSender.mIjkMediaPlayer = mIjkMediaPlayer;
                            audioSender.IsMute = virtualCamera.isMute;
                            audioSender.startPlayVlcAudio();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            // A failed construction leaves audioSender null, so the next play
                            // tries to create it again.
                            audioSender = null;
                        }
                    } else {
                        NewLog.debug("send_usetime", "audioSender startPlayVlcAudio2");
                        audioSender.mIjkMediaPlayer = mIjkMediaPlayer;
                        audioSender.IsMute = virtualCamera.isMute;
                        audioSender.frequency = audioSampleRate;
                        audioSender.startPlayVlcAudio();
                    }
                }
            } else {
                playerHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Hides the loading tip; startVideoPlay removes any pending copy.
     */
    public final Runnable hideTipRunnable = new Runnable() {

        @Override
        public void run() {
            tips.setVisibility(View.GONE);
        }
    };

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent rstCode) {
        super.onActivityResult(reqCode, resCode, rstCode);
        // A result from the settings screen carries the sleep flag, with false as the default.
        // refreshView and isPtzBlocked read it.
        isSleep = rstCode.getBooleanExtra("isSleep", false);
    }

    /**
     * The angle tab is refused on share cameras. Every other tap clears the content area and all
     * tab selections, and only the dynamic tab builds new content, so PTZ and angle taps leave the
     * area empty and deselected.
     */
    public final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.angle && isShareRestricted()) {
                return;
            }

            viewSelectLayout.removeAllViews();
            ptzButton.setSelected(false);
            angleButton.setSelected(false);
            dynamicButton.setSelected(false);
            albumButton.setSelected(false);

            View dynamicView = null;

            if (v.getId() == R.id.dynamic) {
                // 实时动态
                DynamicView dyView = new DynamicView(getActivity(),
                        getCamera().getOid(), isShareCamera);

                dynamicView = dyView.getView();
                dynamicButton.setSelected(true);
                CAEventReporter.setCameraEvent("CAMotionBtn");
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (dynamicView != null) {
                viewSelectLayout.addView(dynamicView, lp);
            }
        }
    };

    /**
     * On event.
     *
     * @param message the message
     *                更新设备清单的回调
     */
    public void onEvent(RefreshDevMessage message) {
        // EventBus calls the onEvent method matching the message type, and this object is
        // registered in onCreate and unregistered in onDestroy. The message decides between the
        // full host-info refresh and a status-only refresh.
        refreshListAndStatus(message.isReflashDevInfo());
    }

    /**
     * On event.
     *
     * @param message the message
     *                升级消息回调
     */
    public void onEvent(UpdateRomMessage message) {
        // Stores the record "show=<fwversion>=<fwrlsver>=<time ms>" for this camera. refreshView
        // later splits it on "=", compares field 1 with the reported version, and measures elapsed
        // time from field 3. Example: "show=1.0=r1=1000" followed by a report of 1.1 counts as
        // success. romUpdatePending keeps that check from running on the immediate refresh.
        romUpdatePending = true;
        fwVersion = getCamera().getCameraState().getFwversion();
        fwReleaseVersion = getCamera().getCameraState().getFwrlsver();
        long showTime = System.currentTimeMillis();
        String showUpdateStr = "show" + "=" + fwVersion + "=" + fwReleaseVersion
                + "=" + String.valueOf(showTime);
        MyPreferenceManager.getInstance().setUpdateInfo(
                getCamera().getOid(), showUpdateStr);
        refreshListAndStatus(false);
    }

    /**
     * On event.
     *
     * @param message the message
     */
    public void onEvent(CautionMessage message) {
        // A caution for this camera refreshes its status. One for another camera is posted on as a
        // RefreshDeviceMessage for that camera, and an empty oid is ignored.
        if (!TextUtils.isEmpty(message.getOid())) {
            if (getCamera().getOid().equals(message.getOid())) {
                refreshListAndStatus(false);
            } else {
                EventBus.getDefault().post(new RefreshDeviceMessage(message.getOid()));
            }
        }
    }

    public void eventHardwareAccelerationError() {
    }

    /**
     * On event.
     *
     * @param message the message
     *                取消分享
     */
    public void onEvent(CancelShareCameraMessage message) {
        // Stops playback always. The cancel dialog is shown only when the oid matches this camera
        // and no dialog exists yet.
        stopVideoByCancelShare(message.getOid());
    }

    /**
     * Losing the network hides the play button and stops playback. On mobile data an online camera
     * shows the no-wifi tip, unless a weak network is reported and the offline panel is showing.
     * On any other connection the tip is hidden.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                if (!Connectivity.isConnected(getActivity())) {
                    playButton.setVisibility(View.GONE);
                    Toast.makeText(AppApplication.getInstance(),
                            AppApplication.getInstance().getString(R.string.error_network),
                            Toast.LENGTH_SHORT).show();
                    stopVideoPlay();
                } else {
                    if (Connectivity.isConnectedMobile(getActivity())) {
                        if (getCamera().getCameraState().getStatus() == 1
                                && (!isWeakNetwork || (view != null && view
                                .findViewById(R.id.Offline_LinearLayout)
                                .getVisibility() != View.VISIBLE))) {
                            noWifiTip.setVisibility(View.VISIBLE);
                            noWifiLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noWifiTip.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    /**
     * 监听屏幕开关广播
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Only keeps isScreenOn current; statusRunnable reads it to pause state handling while the
        // screen is off.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                isScreenOn = false;
                NewLog.debug(TAG, "ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                isScreenOn = true;
                NewLog.debug(TAG, "ACTION_SCREEN_ON");

            }
        }
    };

    /**
     * Does nothing unless the record timer is showing. It grabs a snapshot first to use for the
     * fly-to-album animation. With isProcessVideo true it stops the recording, confirms the save,
     * and on share cameras without direction control opens the album after 500 ms. With false it
     * only shows the "record again" toast if the view still reports recording.
     */
    private void stopRecording(boolean isProcessVideo) {
        if (recordTimeView.getVisibility() != View.VISIBLE) {
            return;
        }
        latestSnapshotPath = takeSnapshotToTemp();
        takeVideoButton.setSelected(false);
        recordButton.setImageDrawable(getResources().getDrawable(
                R.drawable.video_h));
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer.purge();
        }
        recordSeconds = 0;
        NewLog.debug(TAG, "takeVideoRecord stop");
        recordTimeView.setText("00:00");
        recordTimeView.setVisibility(View.GONE);
        if (isProcessVideo) { // 处理视频文件
            if (videoView != null && videoView.isRecording()) {
                videoView.StopRecord();
                if (Orientation == 1 && !TextUtils.isEmpty(latestSnapshotPath)) {// 竖屏模式展示图片
                    Toast.makeText(AppApplication.getInstance(),
                            AppApplication.getInstance().getString(R.string.have_save_to_photo),
                            Toast.LENGTH_SHORT).show();
                    animateSnapshotToButton(latestSnapshotPath, albumButton);
                    lib.zte.homecare.utils.Utils.deleteFile(latestSnapshotPath);
                } else {
                    Toast.makeText(AppApplication.getInstance(),
                            AppApplication.getInstance().getString(R.string.have_save_to_photo),
                            Toast.LENGTH_SHORT).show();
                }
                if (isShareCamera && !supportControlDirection) {
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showAlbum();
                        }
                    }, 500);
                }
            }
        } else {
            if (videoView.isRecording()) {
                Toast.makeText(
                        AppApplication.getInstance(),
                        AppApplication.getInstance().getString(
                                R.string.error_network_please_record_again),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null when there is no video view, an empty string when the snapshot fails, and
     * otherwise the path of the name that sorts last in the temp directory. Callers check it with
     * TextUtils.isEmpty, which covers both null and empty.
     */
    private String takeSnapshotToTemp() {
        File targetDir = new File(
                AppApplication.fileIO.getTempFilePath(virtualCamera.cid));
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        if (videoView == null) {
            return null;
        }
        boolean isSucc = videoView.snapshotPicture(AppApplication.fileIO.getTempFilePath(virtualCamera.cid), 1920, 1080);

        return isSucc ? getLatestFilePath(AppApplication.fileIO
                .getTempFilePath(virtualCamera.cid)) : "";
    }

    /**
     * Animate snapshot to button.
     * 截图飞入目标按钮的动画
     *
     * @param path       路径
     * @param targetView 目标视图
     */
    private void animateSnapshotToButton(String path, View targetView) {
        // Lays a copy of the picture, sized to the video area, over the layout, then moves it
        // toward the target button's on-screen centre while shrinking it to nothing over 800 ms.
        // The copy is removed through a posted runnable rather than inside onAnimationEnd, so the
        // view tree is not changed while the animation is finishing.
        final ImageView image = new ImageView(getActivity());
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        Rect outRect = new Rect();
        videoArea.getGlobalVisibleRect(outRect);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                outRect.right, outRect.bottom
                - outRect.top
        );
        cameraViewLayout.addView(image, lp);
        int[] locs = new int[2];
        targetView.getLocationOnScreen(locs);
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(0, locs[0] + targetView.getWidth() / 2, 0,
                locs[1] + targetView.getHeight() / 2);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.f, 1.0f, 0.f);
        as.addAnimation(sa);
        as.addAnimation(ta);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.setDuration(800);
        as.setFillBefore(true);
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        cameraViewLayout.removeView(image);
                    }
                });
            }
        });
        image.startAnimation(as);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only stores the slider value; it is sent to the camera when the drag ends.
        virtualCamera.progress = progress;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        NewLog.debug("video seekbar", "\ufffd\ufffd\u02bc\ufffd\u03f6\ufffd");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clamps the value to 1..255 before sending and writes the clamped value back, so 0
        // becomes 1 and 300 becomes 255.
        int volume = virtualCamera.progress;
        if (volume > 255) {
            volume = virtualCamera.progress = 255;
        }
        if (volume < 1) {
            volume = virtualCamera.progress = 1;
        }
        virtualCamera.setMedia(volume, null, null, null, null);
    }

    /**
     * setRetainInstance keeps this object across configuration changes, so the registrations made
     * here stay valid until onDestroy undoes them. The cameraType extra picks the DevHost class
     * used by every later request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(false);
        EventBus.getDefault().register(this);
        initSensor();
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (getActivity() instanceof HomecareActivity) {
            ((HomecareActivity) getActivity()).setmTintColor(com.lzy.okserver.R.color.black);
        }
        registerReceivers();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tipDialog = new TipDialog(getActivity(), null);
        shareCancelDialog = null;
        cameraType = getActivity().getIntent().getIntExtra("cameraType", 0);
        switch (cameraType) {
            case 0:
                devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid(), CameraHost.class);
                break;
            case 1:
                devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid(), GroupCameraHost.class);
                break;
            case 2:
                devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid(), ShareCameraHost.class);
                break;
            default:
                devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid());
                break;
        }
    }

    /**
     * The order matters. isShareCamera must be known before initView, whose album logic reads it,
     * and virtualCamera must exist before initView reads its quality. initGesture needs the video
     * view that initView binds. showUpdate(EXIT) hides the update banner 3 s later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        romUpdatePending = false;
        isShareCamera = isShareCameraHost();
        view = inflater.inflate(R.layout.fragment_main_camera, container, false);
        initVirtualCamera();
        initView();
        initGesture();
        showUpdate(UPDATE_STATUS.EXIT);
        return view;
    }

    /**
     * The share flag comes from the DevHost type chosen in onCreate.
     */
    private boolean isShareCameraHost() {
        return devHost instanceof ShareCameraHost;
    }

    /**
     * Any DevHost that is not a CameraHost makes the cast throw, and that is reported as false.
     */
    private boolean isGroupCamera2() {
        try {
            return ((CameraHost) devHost).isGroupCamera();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Builds the player-side camera from the stored data. View URLs are placed by seq into eight
     * slots, so seq 1 goes in slot 0 and missing seqs stay null. Mute and quality come from the
     * phone's preferences, and refreshDataToView rebuilds everything except those two.
     */
    private void initVirtualCamera() {
        virtualCamera = new VirtualCamera(getActivity());
        String[] viewSettings = new String[8];
        if (getCamera().getViewSettings() != null && !getCamera().getViewSettings().isEmpty()) {
            for (ViewSetting item : getCamera().getViewSettings()) {
                viewSettings[item.getSeq() - 1] = item.getViewurl();
            }
        }
        virtualCamera.viewSettingList = viewSettings;
        virtualCamera.streamPolicies = getCamera().getCameraState()
                .getStreampolicies();
        virtualCamera.cid = getCamera().getOid();
        virtualCamera.progress = getCamera().getVideoSetting().getBrightness();
        virtualCamera.nightmode = getCamera().getVideoSetting().getNightmode();
        virtualCamera.gwMac = getCamera().getCameraState().getGwmac();
        virtualCamera.rmtAddr = getCamera().getCameraState().getRemoteaddr();
        // Any non-zero enable value counts as tracking on.
        virtualCamera.isAutoTrace = getCamera().getAutotrackSetting()
                .getEnable() == 0 ? false : true;
        virtualCamera.isMute = MyPreferenceManager.getInstance().getMute(getCamera().getOid());
        virtualCamera.ethMac = getCamera().getCameraState()
                .getEthmac();
        virtualCamera.mQuality = MyPreferenceManager.getInstance().getVideoQuality(getCamera().getOid());
        virtualCamera.state = getCamera().getCameraState()
                .getStatus();

        // This fragment becomes the helper's listener, so onPlay and onCannotPlay come back here.
        policeHelper = new PoliceHelper(getActivity(), virtualCamera, this);
    }

    /**
     * 根据相机类型设置标题栏菜单
     */
    private void initHeadTitle(int shareMenu, int normalMenu, int groupMenu) {
        // Group cameras are checked before share cameras. Every current caller passes the same
        // menu for all three.
        if (isGroupCamera2()) {
            initHeadView(getCamera().getName(), groupMenu);
        } else if (isShareCamera) {
            initHeadView(getCamera().getName(), shareMenu);
        } else {
            initHeadView(getCamera().getName(), normalMenu);
        }
    }

    /**
     * Init view.
     */
    public void initView() {
        // Binds every view and listener. Talk, snapshot, record, quality, voice and the real-time
        // image only show the "not supported" toast. Play, full screen, album, offline help and
        // the direction pad carry real behaviour.
        initHeadTitle(R.menu.menu_camer_setting, R.menu.menu_camer_setting, R.menu.menu_camer_setting);
        pressSpeakButton = (ImageView) view.findViewById(R.id.press_speak);
        voiceContentLayout = (FrameLayout) view.findViewById(R.id.voice_content);
        voiceCancelArea = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_cancel_area);
        voiceAnimArea = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_anim_area);
        voiceAnimView = (ImageView) view.findViewById(R.id.voice_rcd_hint_anim);
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);

        contentLayout = (FrameLayout) view.findViewById(R.id.content_part);

        scaleFrame = (MyScaleMgrFrameLayout) view
                .findViewById(R.id.player_surface_frame);
        scaleFrame.setScaleListener(this);
        playerInfoView = (TextView) view.findViewById(R.id.player_info);

        noWifiLayout = (LinearLayout) view
                .findViewById(R.id.videoplayer_no_wifi_notify);
        recordTimeView = (TextView) view.findViewById(R.id.record_time);
        recordTimeView.setVisibility(View.GONE);
        cameraContainer = (MyRelativeLayout) view.findViewById(R.id.carmeraView);
        directionLayout = (CloudDirectionLayout) view.findViewById(R.id.cloud_directionview);
        tips = (TextView) view.findViewById(R.id.tips);
        realTimeImageLayout = (LinearLayout) view
                .findViewById(R.id.RealTimeImage_Layout);
        realTimeImageView = (ImageView) view.findViewById(R.id.RealTimeImage_ImageView);
        realTimeImage = (ImageView) view.findViewById(R.id.RealTimeImage);
        realTimeTip = (TextView) view.findViewById(R.id.RealTimeImage_tip);
        realTimeProgress = (ProgressBar) view.findViewById(R.id.RealTimeImage_ProgressBar);
        playButton = (ImageView) view.findViewById(R.id.RealTimeImage_Play);
        playLayout = (RelativeLayout) view
                .findViewById(R.id.RealTimeImage_Play_RelativeLayout);

        full_screen = (ImageView) view.findViewById(R.id.full_screen);
        fullscreenPlayButton = (ImageView) view.findViewById(R.id.fullscreen_play);
        recordButton = (ImageView) view.findViewById(R.id.fullscreen_recordvideo);
        snapshotButton = (ImageView) view.findViewById(R.id.fullscreen_snapshot);
        stopButton = (ImageView) view.findViewById(R.id.fullscreen_stop);
        qualityLayout = (FrameLayout) view.findViewById(R.id.fullscreen_quality_layout);
        qualityView = (TextView) view.findViewById(R.id.fullscreen_quality);
        pullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        noWifiTip = (TextView) view.findViewById(R.id.RealTimeImage_No_Wifi_Tip);
        offlineLayout = (LinearLayout) view.findViewById(R.id.Offline_LinearLayout);
        downBar = (LinearLayout) view.findViewById(R.id.DownBar);
        snapshotView = (ImageView) view.findViewById(R.id.snapshot);
        takeVideoButton = (ImageView) view.findViewById(R.id.take_video);
        soundEffectView = (ImageView) view.findViewById(R.id.sound_press_effect);

        rateView = (TextView) view.findViewById(R.id.realtime_rate);

        videoArea = (VideoPlayArea4To3) view.findViewById(R.id.Video_Area_FrameLayout);

        realTimeFrame = (FrameLayout) view.findViewById(R.id.RealTimeImage_FrameLayout);
        viewSelectLayout = (LinearLayout) view.findViewById(R.id.select_view_layout);
        ptzButton = (TextView) view.findViewById(R.id.PTZ);
        ptzButton.setOnClickListener(toolbarClickListener);
        angleButton = (TextView) view.findViewById(R.id.angle);
        angleButton.setOnClickListener(toolbarClickListener);
        dynamicButton = (TextView) view.findViewById(R.id.dynamic);
        dynamicButton.setOnClickListener(toolbarClickListener);
        chooseViewLayout = (LinearLayout) view.findViewById(R.id.choose_view_layout);
        deleteAngleLayout = (LinearLayout) view.findViewById(R.id.delete_angleview_layout);
        functionBar = (LinearLayout) view.findViewById(R.id.FunctionBar);
        updateLayout = (LinearLayout) view.findViewById(R.id.Update_LinearLayout);
        updateProgressLayout = (LinearLayout) view.findViewById(R.id.update_progress_layout);
        updateProgressBar = (ProgressBar) view.findViewById(R.id.Update_ProgressBar);
        upgradeInfoView = (TextView) view.findViewById(R.id.upgrade_info);
        // A pull first decides whether to end or extend the retry window, then asks for status
        // only.
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                resetPullRefresh();
                refreshListAndStatus(false);
            }
        });

        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadingBar.setIndeterminate(true);

        voiceSwitchView = (ImageView) view.findViewById(R.id.VoiceSwitch);
        offlineImage = (ImageView) view.findViewById(R.id.offline_img);
        offlineHelpView = (TextView) view.findViewById(R.id.offline_help);
        offlineTip = (TextView) view.findViewById(R.id.offline_tip);
        qualityTextView = (TextView) view.findViewById(R.id.video_quality);

        cameraViewLayout = (RelativeLayout) view.findViewById(R.id.cameraView);
        albumLayout = (LinearLayout) view.findViewById(R.id.shared_camera_album);

        realtimeImageLayout = (RelativeLayout) view.findViewById(R.id.realtime_image_show_layout);
        realtimeContentLayout = (RelativeLayout) view.findViewById(R.id.realtime_image_show_content_layout);
        realtimeShowImageView = (ImageView) view.findViewById(R.id.realtime_imageview);
        realtimeCancelView = (ImageView) view.findViewById(R.id.realtime_image_cancel);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(15)
            public void onClick(View v) {
                startVideoPlay();
            }
        });

        // Marks the next host-info result as data-only before asking for it.
        chooseViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInfoPending = true;
                refreshStatus();
            }
        });
        voiceSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Plays through policeHelper rather than startVideoPlay, so the offline/updating checks,
        // the resolution and the UI switch in startVideoPlay are skipped.
        view.findViewById(R.id.videoplayer_no_wifi_play).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        policeHelper.getUrlAndPlay();
                        startLoading();
                        showLoadingTip(getString(R.string.trying_hard_to_play_and_wait));
                        noWifiLayout.setVisibility(View.GONE);
                    }
                });

        initRealTimeTalk_Type();

        snapshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });

        takeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });
        albumButton = (TextView) view.findViewById(R.id.album);
        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.ChosedCamera = getCamera();
                CameraState cameraState = getCamera().getCameraState();
                EventBus.getDefault().postSticky(new CurrentCameraMessage(getCamera()));
                Intent intent = new Intent(getActivity(),
                        Historicalimage.class);
                intent.putExtra("cid", getCamera().getOid());
                intent.putExtra("tfcard",
                        cameraState == null ? -1 : cameraState.getSdstatus());
                intent.putExtra("online",
                        cameraState != null && cameraState.getStatus() == 1);
                intent.putExtra("ip", cameraState == null ? null : cameraState.getLocalip());
                intent.putExtra("camera", getCamera());
                getActivity().startActivity(intent);
            }
        });
        realTimeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Quality 1 or 2 shows "low" and is stored as 2. Quality 3 shows "high" on 1080P-capable
        // cameras and "normal" otherwise. Quality 4 shows "best" or "high" the same way. Any other
        // value leaves the labels as laid out.
        int videoQuality = virtualCamera.mQuality;

        if (videoQuality == 1 || videoQuality == 2) {
            qualityTextView.setText(getString(R.string.videoplayer_menu_quality_low));
            qualityView.setText(getString(R.string.videoplayer_menu_quality_low));
            virtualCamera.mQuality = 2;
        } else if (videoQuality == 3) {
            if (Utils.isSupport1080P(getCamera().getCapAbility())) {
                qualityTextView.setText(getString(R.string.videoplayer_menu_quality_high));
                qualityView.setText(getString(R.string.videoplayer_menu_quality_high));
            } else {
                qualityTextView.setText(getString(R.string.videoplayer_menu_quality_normal));
                qualityView.setText(getString(R.string.videoplayer_menu_quality_normal));
            }
        } else if (videoQuality == 4) {
            if (Utils.isSupport1080P(getCamera().getCapAbility())) {
                qualityTextView.setText(getString(R.string.videoplayer_menu_quality_best));
                qualityView.setText(getString(R.string.videoplayer_menu_quality_best));
            } else {
                qualityTextView.setText(getString(R.string.videoplayer_menu_quality_high));
                qualityView.setText(getString(R.string.videoplayer_menu_quality_high));
            }
        }

        qualityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Switches between the portrait page and full screen, first cancelling the overlay
        // animation and restarting the 3 s hide timer. Entering sets Orientation 0, adds the
        // fullscreen flag, turns to landscape, shows the overlay with play or stop depending on
        // state, shows the pad only when supported and playing, and moves the rate badge to a 40dp
        // slot. Leaving reverses this, brings the pad back at translation 0, and refreshes the
        // panel when nothing is playing.
        full_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHandler.removeCallbacks(showRealtimeRunnable);
                realtimeImageLayout.setVisibility(View.GONE);
                controlsHandler.removeCallbacks(hideFullScreenRunnable);
                controlsHandler.postDelayed(hideFullScreenRunnable, CONTROL_TIMEOUT_MS);
                setControlsVisible(false);
                if (Orientation == 1) {
                    if (getActivity() instanceof HomecareActivity) {
                        ((HomecareActivity) getActivity()).setmTintColor(R.color.transparent);
                    }
                    Orientation = 0;
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    isFullScreen(true);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    full_screen.setImageResource(R.drawable.shrink);
                    qualityTextView.setVisibility(View.GONE);
                    view.findViewById(R.id.full_screen_layout).setVisibility(View.VISIBLE);
                    if (!videoView.isPlaying()) {
                        fullscreenPlayButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    } else {
                        fullscreenPlayButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    if (Utils.isSupportControlDirection(getCamera().getCapAbility())) {
                        if (videoView.getPlayerState() == 3) {
                            setControlsVisible(true);
                        } else {
                            setControlsVisible(false);
                        }
                    }
                    FrameLayout.LayoutParams recordLayout = new FrameLayout.LayoutParams(Utils.dip2px(
                            getActivity(), 40), Utils.dip2px(
                            getActivity(), 40));
                    recordLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    recordLayout.bottomMargin = Utils.dip2px(
                            getActivity(), 45);
                    recordLayout.rightMargin = Utils.dip2px(
                            getActivity(), 16);
                    rateView.setLayoutParams(recordLayout);

                } else {
                    if (getActivity() instanceof HomecareActivity) {
                        ((HomecareActivity) getActivity()).setmTintColor(com.lzy.okserver.R.color.black);
                    }
                    Orientation = 1;
                    isFullScreen(false);
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    full_screen.setImageResource(R.drawable.full);
                    view.findViewById(R.id.full_screen_layout).setVisibility(View.GONE);
                    qualityTextView.setVisibility(View.VISIBLE);
                    if (!videoView.isPlaying()) {
                        refreshView();
                    } else {
                        playButton.setVisibility(View.GONE);
                    }
                    // the portrait page keeps its pad, back at its place
                    directionLayout.setTranslationX(0);
                    directionLayout.setVisibility(View.VISIBLE);
                    pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

                    FrameLayout.LayoutParams recordLayout = new FrameLayout.LayoutParams(Utils.dip2px(
                            getActivity(), 35), Utils.dip2px(
                            getActivity(), 35));
                    recordLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    recordLayout.bottomMargin = Utils.dip2px(
                            getActivity(), 10);
                    recordLayout.rightMargin = Utils.dip2px(
                            getActivity(), 4);
                    rateView.setLayoutParams(recordLayout);
                    refreshAlbumVisibility();
                }
                CAEventReporter.setCameraEvent(getCamera().getOid(), "CAFullScreen");

            }
        });
        // The overlay starts hidden; only full screen shows it.
        view.findViewById(R.id.full_screen_layout).setVisibility(View.GONE);

        // Each overlay button press restarts the 3 s hide timer before acting.
        fullscreenPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsHandler.removeCallbacks(hideFullScreenRunnable);
                controlsHandler.postDelayed(hideFullScreenRunnable,
                        CONTROL_TIMEOUT_MS);
                startVideoPlay();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controlsHandler.removeCallbacks(hideFullScreenRunnable);
                controlsHandler.postDelayed(hideFullScreenRunnable,
                        CONTROL_TIMEOUT_MS);
                stopVideoPlay();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });
        snapshotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.experiencing_center_nosupport),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // The action follows the current help text set by refreshView. The weak-network text opens
        // diagnosis. A locked camera is sent set-anylock 0 behind a progress dialog that onSuccess
        // or onError dismisses. Anything else opens the help page, using a built-in URL when the
        // server gives none and adding the camera when it supports connectivity diagnosis.
        offlineHelpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (offlineHelpView.getText().toString()
                        .equalsIgnoreCase(
                                getString(R.string.zhc_goto_net_check))) {
                    CameraHomeEventReporter.setEVENT_CHLowNetDiagnosis(getCamera().getOid());
                    Intent intent = new Intent(getActivity(),
                            NetworkDiagnActivity.class);
                    intent.putExtra("Camera", getCamera());
                    startActivity(intent);
                } else if (getCamera().getCameraState().isAnylock()) {
                    tipDialog.show();
                    HttpAdapterManger.getCameraRequest().setAnyLock(devHost, 0,
                            new ZResponse("/api/v3/set-anylock", MainCameraFragment.this));
                } else {
                    CameraHomeEventReporter
                            .setEVENT_CHOffDiagnosis(getCamera().getOid());
                    Intent intent = new Intent(getActivity(),
                            FAQActivity.class);
                    String offlinehelpurl = AppApplication.getServerInfo().getCamofflinehelpurl();
                    intent.putExtra("url", offlinehelpurl == null ? AppApplication.requestUrl.optString("help.ztehome.com.cn/help-detail") : offlinehelpurl);
                    intent.putExtra("help", true);
                    intent.putExtra("title",
                            getString(R.string.setting_help_center_title));
                    if (getCamera().getCapAbility().getFeatures().getConnectivitydiagnose() == 1) {
                        intent.putExtra("show_extra_info", 0);
                        intent.putExtra("Camera", getCamera());
                    }
                    startActivity(intent);

                }
            }
        });
        realtimeCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeCallbacks(showRealtimeRunnable);
                realtimeImageLayout.setVisibility(View.GONE);
            }
        });
        // An empty listener still makes the overlay consume taps, so they do not reach the views
        // under it.
        realtimeImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bindCloudControl();
        addToolbarIgnore();
        myToolBar.setBackgroundResource(R.drawable.grident_toolbar);
        // The PTZ and angle tabs show only on cameras with direction control, and the first
        // selected tab depends on that.
        boolean isSupportCloudDirection = Utils.isSupportControlDirection(getCamera().getCapAbility());
        ptzButton.setVisibility(isSupportCloudDirection ? View.VISIBLE : View.GONE);
        angleButton.setVisibility(isSupportCloudDirection ? View.VISIBLE : View.GONE);
        if (isSupportCloudDirection) {
            ptzButton.setSelected(true);
        } else {
            dynamicButton.setSelected(true);
        }
        supportControlDirection = Utils.isSupportControlDirection(getCamera().getCapAbility());
        refreshAlbumVisibility();
    }

    /**
     * Adds the toolbar to the base fragment's ignored views.
     */
    private void addToolbarIgnore() {
        BaseFragment.addIgnoredView(myToolBar);
    }

    /**
     * Shows the album in place of the existing content when AlbumView yields a view.
     */
    private void showAlbum() {
        AlbumView albumView = new AlbumView(getActivity(), getCamera(), isShareCamera);
        View v = albumView.getView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (v != null) {
            albumLayout.removeAllViews();
            albumLayout.addView(v, lp);
        }
    }

    /**
     * Share cameras without direction control swap the function bar for an album. All share
     * cameras hide the help link and the angle and dynamic tabs, and only own cameras show the
     * help link.
     */
    private void refreshAlbumVisibility() {
        albumLayout.setVisibility(View.GONE);
        if (isShareCamera) {
            if (supportControlDirection) {
                albumLayout.setVisibility(View.GONE);
                functionBar.setVisibility(View.VISIBLE);
            } else {
                albumLayout.setVisibility(View.VISIBLE);
                functionBar.setVisibility(View.GONE);
                AlbumView albumView = new AlbumView(getActivity(), getCamera(), isShareCamera);
                View v = albumView.getView();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                if (v != null) {
                    albumLayout.removeAllViews();
                    albumLayout.addView(v, lp);
                }
            }
            offlineHelpView.setVisibility(View.GONE);
            angleButton.setVisibility(View.GONE);
            dynamicButton.setVisibility(View.GONE);
        } else {
            offlineHelpView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Posted 3 s after a snapshot appears and cancelled by the cancel or full-screen buttons.
     */
    public final Runnable showRealtimeRunnable = new Runnable() {
        @Override
        public void run() {
            showRealtimeAnimation();
        }
    };

    /**
     * Widens the overlay over 1.5 s until its 16:9 height equals the video area's height: dst =
     * src * areaHeight / contentHeight. Example: src 1080, content 607 and area 810 give about
     * 1441 px wide by 810 px high. ValueAnimator's last frame equals the end value, so the
     * equality check hides the overlay and brings the cancel button back.
     */
    public void showRealtimeAnimation() {
        realtimeCancelView.setVisibility(View.GONE);
        final int srcWidth = realtimeContentLayout.getMeasuredWidth();
        final int dstWidth = (int) (srcWidth * (videoArea.getMeasuredHeight() * 1.0f / realtimeContentLayout.getMeasuredHeight()));
        ValueAnimator animator = ValueAnimator.ofInt(srcWidth, dstWidth);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentWidth = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) realtimeContentLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = currentWidth;
                    layoutParams.height = currentWidth * 9 / 16;
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    realtimeContentLayout.setLayoutParams(layoutParams);
                }
                realtimeShowImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                realtimeContentLayout.postInvalidate();
                if (currentWidth == dstWidth) {
                    realtimeImageLayout.setVisibility(View.GONE);
                    realtimeCancelView.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();

    }

    @Override
    public boolean myOnOptionsItemSelected(MenuItem item) {
        // Settings opens the online or offline screen depending on status 1. Share opens the share
        // screen. Group builds a page URL from the server's base with any trailing "/" removed,
        // the oid, the UTF-8-encoded title and 1 or 0 for online. Every item is reported as
        // handled.
        if (item.getItemId() == R.id.camer_setting) {
            CameraState cameraState = getCamera().getCameraState();
            boolean isOnline = cameraState != null
                    && cameraState.getStatus() == 1;
            if (isOnline) {
                Intent intent = new Intent(getActivity(),
                        CameraSettingsActivity.class);
                intent.putExtra("camera", getCamera());
                intent.putExtra("sdstatus", cameraState.getSdstatus());
                getActivity().startActivity(intent);

            } else {
                Intent intent = new Intent(getActivity(),
                        OfflineSettingActivity.class);
                intent.putExtra("camera", getCamera());
                intent.putExtra("sdstatus",
                        cameraState == null ? 0 : cameraState.getSdstatus());
                intent.putExtra("ip", getCamera().getCameraState().getLocalip());
                getActivity().startActivity(intent);
            }

        } else if (item.getItemId() == R.id.carmera_share) {
            Intent sendIntent = new Intent(
                    getActivity(),
                    ShareCarmeraActivity.class);
            sendIntent.putExtra("oid", getCamera().getOid());
            sendIntent.putExtra("type", getCamera().getType()); // 获取相机类型
            startActivity(sendIntent);
            CAEventReporter.setCameraEvent(
                    getCamera().getOid(), "CAHPShare");

        } else if (item.getItemId() == R.id.carmera_group) {
            try {
                boolean isOnline = devHost != null && getCamera().getCameraState().getStatus() == 1;
                String pubcamrul = AppApplication.getServerInfo().getPubcamappurl();
                if (pubcamrul.endsWith("/")) {
                    pubcamrul = pubcamrul.substring(0, pubcamrul.length() - 1);
                }
                Intent intentActive = new Intent(getActivity(),
                        SquareActivity.class);
                intentActive.putExtra("title", getTitle());
                String encodeTitle = URLEncoder.encode(getTitle(), "UTF-8");
                String camefenceurl = AppApplication.getAppContext().getString(R.string.zhc_group_camera_url, pubcamrul, getCamera().getOid(), encodeTitle, isOnline ? 1 : 0);
                intentActive.putExtra("url", camefenceurl);
                AppApplication.getInstance().mainActivity
                        .startActivity(intentActive);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * On resume, re-clicks the first selected tab so its content is rebuilt.
     */
    private void performSelectedClick() {
        for (int i = 0; i < chooseViewLayout.getChildCount(); i++) {
            if (chooseViewLayout.getChildAt(i).isSelected()) {
                chooseViewLayout.getChildAt(i).performClick();
                break;
            }
        }
    }

    /**
     * Hides the press effect and stops its animation when one exists.
     */
    private void stopAnimation() {
        soundEffectView.setVisibility(View.GONE);
        if (soundAnimation != null) {
            soundAnimation.stop();
        }
    }

    /**
     * Both receivers are unregistered in onDestroy; refreshView also re-registers the connectivity
     * one on each call.
     */
    private void registerReceivers() {
        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, connectivity);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(screenReceiver, filter);
    }

    /**
     * Saves a picture for the placeholder and closes any retry window; the share flag is cleared
     * before onResume can set it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPageVisible = false;
        finishRefresh(true);
        AppApplication.isInShareCameraFragmnet = false;
        takeRealtimeSnapshot();
    }

    /**
     * Skips the snapshot because onPause has just taken one.
     */
    @Override
    public void onStop() {
        stopVideoPlay(false);
        stopAudioSenders();
        stopTalk();
        super.onStop();
    }

    /**
     * Stops the audio playback of whichever senders exist; more than one may exist after talk-type
     * changes.
     */
    public void stopAudioSenders() {
        if (realTimeSender != null) {
            realTimeSender.stopPlayVlcAudio();
        }
        if (halfDuplexSender != null) {
            halfDuplexSender.stopPlayVlcAudio();
        }
        if (audioSender != null) {
            audioSender.stopPlayVlcAudio();
        }
    }

    /**
     * Undoes the sensor, EventBus and receiver registrations made in onCreate and releases the
     * player, after the audio senders and the talk have stopped.
     */
    @Override
    public void onDestroy() {
        stopAudioSenders();
        stopTalk();
        sensorManager.unregisterListener(sensorListener);
        EventBus.getDefault().unregister(this);
        videoView.release(true);

        AudioUtils.setStreamMute(getActivity(), false);
        getActivity().unregisterReceiver(connectivityReceiver);
        getActivity().unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * Resets the per-visit flags, then asks for fresh status without waiting and paints the panel
     * now from the cached camera. The camera's encryption setting and modes are copied to the
     * app-wide video info. An inactive share, meaning any status other than "1", shows the cancel
     * dialog once.
     */
    @Override
    public void onResume() {
        super.onResume();
        initHeadTitle(R.menu.menu_camer_setting, R.menu.menu_camer_setting, R.menu.menu_camer_setting);
        setFragmentTitle(getTitle());

        isPageVisible = true;
        networkFailShown = false;

        tickCount = 0;

        AppApplication.ChosedCamera = getCamera();

        refreshStatus();
        refreshView();

        AppApplication.videoEncryptionInfo.setEncryptenabled(getCamera()
                .getCameraState().isEncryptenabled());

        int[] encryptmodes = getCamera().getCapAbility().getFeatures()
                .getEncryptmode();
        AppApplication.videoEncryptionInfo.setEncryptmode(encryptmodes);
        performSelectedClick();

        if (devHost instanceof ShareCameraHost) {
            AppApplication.isInShareCameraFragmnet = true;
            if (!"1".equals(((ShareCameraHost) devHost).getShareStatus()) && shareCancelDialog == null) {
                shareCancelDialog = new JudgeBottomDialog(getActivity(), this);
                shareCancelDialog.setText(R.string.wo_share_cancel_info);
                shareCancelDialog.show();
            }
        }
        refreshAlbumVisibility();
    }

    /**
     * The reported decoded size, visible size and pixel aspect replace the current ones and the
     * zoom is reset. Zero sizes are ignored so a transient report cannot break the layout.
     */
    @Override
    public void onNewVideoLayout(IVideoVout vout, int width, int height,
                                 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        rawWidth = visibleWidth;
        rawHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        resetVideoScale();
    }

    @Override
    public void onSurfacesCreated(IVideoVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVideoVout vout) {

    }

    /**
     * Ignored while hidden. Otherwise the talk ends and the retry dialog goes up on the UI thread;
     * hasCannotPlay stops state forwarding meanwhile.
     */
    @Override
    public void onCannotPlay() {
        if (!isPageVisible) {
            return;
        }
        hasCannotPlay = true;
        stopTalk();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCannotPlayDialog();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the zoom for the new shape before the base class handles the change.
        // applyVideoScale returns early if the content view has no size yet.
        resetVideoScale();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called back by policeHelper with the stream's mode, URL and size. Example: 640x480 passes
     * 480*4 == 640*3 and gets 4:3, 1920x1080 gets 16:9, and any other shape falls back to 4:3.
     * mediaState -1 and lastStateChangeTime 0 restart the stuck-state timers before the zoom is
     * reset and playback starts.
     */
    @Override
    public void onPlay(int mediaPlayMode, String url, int h, int w) {
        isFirstFrameShown = false;
        playSource = mediaPlayMode;
        videoHeight = h;
        videoWidth = w;
        rawHeight = h;
        rawWidth = w;
        if (h * 4 == w * 3) {
            scaleMode = RATIO_4_3;
        } else if (h * 16 == w * 9) {
            scaleMode = RATIO_16_9;
        } else {
            scaleMode = RATIO_4_3;
        }
        streamUrl = url;
        if (!publicUrl.isEmpty()) {
            streamUrl = publicUrl;
        }
        hasCannotPlay = false;
        mediaState = -1;
        lastStateChangeTime = 0;
        resetVideoScale();
        startPlayback();
    }

    public void stopVideoByCancelShare(String oid) {
        stopVideoPlay();
        if (!TextUtils.isEmpty(oid) && getCamera().getOid().equals(oid) && shareCancelDialog == null) {
            shareCancelDialog = new JudgeBottomDialog(getActivity(), MainCameraFragment.this);
            shareCancelDialog.setText(R.string.wo_share_cancel_info);
            shareCancelDialog.show();
        }
    }

    /**
     * Deletes this user's share invite behind a progress dialog. On success, onSuccess returns to
     * the main activity after 1.5 s.
     */
    @Override
    public void onCancle() {
        tipDialog.show();
        HttpAdapterManger.getOssxRequest().deleteShareCamera(getCamera().getOid(), AppApplication.signinfo.getUser().getUid(), new ZResponse("/api/delete-invite-camera", this));
    }

    /**
     * Default stop saves a placeholder picture first.
     */
    public void stopVideoPlay() {
        stopVideoPlay(true);
    }

    /**
     * Stop video play.
     *
     * @param takeSnapshot 是否在停止前保存实时截图
     */
    public void stopVideoPlay(boolean takeSnapshot) {
        // The snapshot is taken before playback stops because takeRealtimeSnapshot needs player
        // state 3. A recording in progress is finished and saved. Tracking, polling, keep-alive
        // and audio end before the play UI comes back, and zoom and drag are disabled last.
        isPanning = false;
        lastSensorValue = 0.0f;
        fadeOutRateView();
        stopAnimation();
        stopRecording(videoView.isRecording());
        if (takeSnapshot) {
            takeRealtimeSnapshot();
        }
        if (Utils.isSupportAutoTrack(getCamera().getCapAbility())
                && virtualCamera.isAutoTrace) {
            virtualCamera.setAutoTrackOff();
        }
        view.findViewById(R.id.in_move_trace_LinearLayout).setVisibility(View.GONE);
        playerHandler.removeCallbacks(playerRunnable);
        if (Orientation == 0) {
            setControlsVisible(false);
        }
        stopAudioSenders();
        stopTalk();
        videoView.setKeepScreenOn(false);
        isPageVisible = false;
        isLoading = false;
        // Code 5 is the one getConnectionLabel labels as RTMP relay, and the camera is told about
        // it on stop.
        if (playSource == 5) {
            virtualCamera.sendRtmpStatus();
        }
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        statusHandler.removeCallbacks(statusRunnable);
        rateView.setVisibility(View.GONE);
        realTimeImageLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        if (getCamera().getCameraState().getStatus() != 0 && !isWeakNetwork
                && offlineLayout.getVisibility() != View.VISIBLE) {
            playLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        noWifiLayout.setVisibility(View.GONE);
        stopPlayback();
        resetLoadingUi();
        hideLoadingBar();
        stopButton.setVisibility(View.GONE);
        fullscreenPlayButton.setVisibility(View.VISIBLE);
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        scaleFrame.setScalable(false);
        scaleFrame.setDragable(false);
    }

    /**
     * Keeps scaleFactor in step with scaleFrame's pinch before laying out.
     */
    @Override
    public void onScaleChange(float mOldScale, float mCurrentScale, float focusX, float focusY) {
        scaleFactor = mCurrentScale;
        applyVideoScale(mOldScale, mCurrentScale, focusX, focusY);
    }

    /**
     * Asks for the camera's status. The answer arrives in onSuccess or onError under
     * "/api/v3/get-host-info", and a failure to send ends the pull-to-refresh spinner.
     */
    public void refreshStatus() {
        try {
            HttpAdapterManger.getCameraRequest().getCamerHostInfo(devHost, new ZResponse("/api/v3/get-host-info", this));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            pullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Hides the overlay; only full screen also hides the pad.
     */
    public final Runnable hideFullScreenRunnable = new Runnable() {
        @Override
        public void run() {
            view.findViewById(R.id.full_screen_layout).setVisibility(
                    View.GONE);
            if (Orientation == 0) {   // only full screen hides the pad; the portrait page keeps it
                setControlsVisible(false);
            }
        }
    };

    /**
     * Reads the app-wide experience camera, not the value stored by setCamera.
     */
    public Camera getCamera() {
        return AppApplication.experience_camera;
    }

    /**
     * Each run sends a keep-alive and reposts itself every 240 s until stopVideoPlay removes it.
     */
    public final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            HttpAdapterManger.getOssxRequest().OssxKeepAlive(getCamera().getOid(), new ZResponse("/api/keep-alive", MainCameraFragment.this));
            keepAliveHandler.postDelayed(this, 240000);
        }
    };

    /**
     * Routes each answer by the key given to its ZResponse. Host-info is parsed from "result" with
     * Gson, copied into devHost, clears isRefreshing and chains a status query. Get-host-info
     * updates the camera and the panel. The other keys handle the snapshot, the public stream,
     * unlocking, greeting messages and share deletion.
     */
    @Override
    public void onSuccess(String url, Object response) {
        if ("/api/host-info".equals(url)) {
            try {
                JSONObject newjo = ((JSONObject) response).getJSONObject("result");

                Gson gson = new Gson();
                Type type = new TypeToken<DevHost>() {
                }.getType();
                DevHost host = gson.fromJson(newjo.toString(), type);
                if (devHost != null) {
                    devHost.copy(host);
                }
                isRefreshing = false;
                refreshStatus();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                pullRefreshScrollView.onRefreshComplete();
            }

        } else if ("/api/v3/get-host-info".equals(url)) {
            try {

                CameraOssx cameraOssx = (CameraOssx) response;
                // -1 means no local time zone; otherwise the offset is stored as text under the
                // camera's oid.
                if (cameraOssx.getState().getLocaltz() != -1) {
                    lib.zte.homecare.utils.Utils.timezoneOffset.put(cameraOssx.getState()
                            .getOid(), String.valueOf(cameraOssx.getState()
                            .getLocaltz()));
                }

                cameraOssx.getConfig().setCameraState(cameraOssx.getState());
                // The config keeps the name from devHost, so a rename on the phone is not
                // overwritten by the server copy.
                cameraOssx.getConfig().setName(devHost.getName());
                devHost.updata(cameraOssx.getConfig(), ResideMenuState.RESIDE_MENU_STATE_OK);

                setCamera(cameraOssx.getConfig());
                EventBus.getDefault().post(new ReflashCameraMessageOK(true));

                // Status 2 re-queries every 5 s while visible until the update ends. Status 0
                // extends the retry window only during a network-config refresh, and status 1
                // closes it. The panel is then redrawn unless the data-only flag was set.
                if (!hostInfoPending) {
                    if (getCamera().getCameraState().getStatus() == 2) { // 设备升级中，稍后再查询
                        mainHandler.removeCallbacks(FreshUpdateResult_Runnable);
                        if (isPageVisible) {
                            mainHandler.postDelayed(FreshUpdateResult_Runnable, 5000);
                        }
                    } else if (getCamera().getCameraState().getStatus() == 0) {
                        if (AppApplication.RefreshByNetworkConfig) {
                            scheduleRefresh();
                        }
                    } else if (getCamera().getCameraState().getStatus() == 1) {
                        finishRefresh(true);
                    }
                    refreshDataToView();
                    AppApplication.isSendUpdateInfo = false;
                }
                hostInfoPending = false;

            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                pullRefreshScrollView.onRefreshComplete();
            } finally {
                pullRefreshScrollView.onRefreshComplete();
            }
        } else if ("/api/v3/get-camera-snapshot".equals(url)) {
            try {
                CameraSnap cameraSnap = (CameraSnap) response;
                String snapshotUrl = cameraSnap.getUrl();
                // A new URL starts at attempt 1 and becomes the one whose replies count, then it
                // loads after the 2.5 s delay.
                retryCountMap.put(snapshotUrl, 1);
                this.snapshotUrl = snapshotUrl;
                scheduleSnapshotLoad(snapshotUrl);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        } else if ("/api/v3/vsquare/get-pubcam".equals(url)) {
            try {
                CameraVideoSquare camera = (CameraVideoSquare) response;
                // The public stream URL is used only while it is enabled; otherwise it is cleared
                // so onPlay plays the given URL.
                if (camera.getPubcam().getEnabled() == 1) {
                    publicUrl = camera.getPubcam().getRtmpliveurl();
                } else {
                    publicUrl = "";
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

        } else if ("/api/v3/set-anylock".equals(url)) {
            tipDialog.dismiss();
            refreshStatus();
        } else if ("/api/v3/emc/list-emc-detail".equals(url)) {
            // Opens the message list only when there is at least one message; otherwise a toast
            // says there is none.
            List<EventMessage> messageList = ((EventListMessages) response).getMessages();
            if (messageList != null && !messageList.isEmpty()) {
                Intent intent = new Intent(getActivity(), ListHelloVideoActivity.class);
                intent.putExtra("oid", getCamera().getOid());
                AppApplication.ChosedCamera = getCamera();
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.zhc_no_hi),
                        Toast.LENGTH_SHORT).show();
            }
        } else if ("/api/delete-invite-camera".equals(url)) {
            // Tells the device list to drop this camera, then returns to the main activity 1.5 s
            // later.
            EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, getCamera().getOid()));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppApplication.finishToActivity(MainActivity.class);
                        tipDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }

                }
            }, 1500);
        }
    }

    /**
     * Stops the update polling once the access token is empty, since status queries need it.
     */
    public final Runnable FreshUpdateResult_Runnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(AppApplication.access_token)) {
                mainHandler.removeCallbacks(this);
                return;
            }
            refreshStatus();
        }
    };

    /**
     * Redraws from the camera data already held, without a network request.
     */
    @Override
    public void reflashFragment() {
        refreshDataToView();
    }

    /**
     * A snapshot error clears the load and shows the play button on a blank picture. A
     * public-stream error clears publicUrl. Either host-info error extends the retry window during
     * a network-config refresh, or else ends the spinner. The get-host-info error also clears the
     * data-only flag and posts a failure.
     */
    @Override
    public void onError(String url, int error) {
        if ("/api/v3/get-camera-snapshot".equals(url)) {
            isLoadingSnapshot = false;
            playLayout.setVisibility(View.VISIBLE);
            realTimeFrame.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            noWifiLayout.setVisibility(View.GONE);
            realTimeProgress.setVisibility(View.GONE);
            realTimeTip.setVisibility(View.GONE);
            realTimeImageView.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.GONE);
        } else if ("/api/v3/vsquare/get-pubcam".equals(url)) {
            publicUrl = "";
        } else if ("/api/v3/set-anylock".equals(url)) {
            tipDialog.dismiss();
        }
        if ("/api/host-info".equals(url) || "/api/v3/get-host-info".equals(url)) {
            if (AppApplication.RefreshByNetworkConfig) {
                scheduleRefresh();
            } else {
                pullRefreshScrollView.onRefreshComplete();
            }
            if ("/api/v3/get-host-info".equals(url)) {
                hostInfoPending = false;
                EventBus.getDefault().post(new ReflashCameraMessageOK(false));
            }
        }
    }

    /**
     * Same mapping as initVirtualCamera plus the volume, leaving mute and quality as they were. A
     * new PoliceHelper is built on every call so it sees the new stream policies.
     */
    public void refreshDataToView() {

        String[] settingList = new String[8];
        if (getCamera().getViewSettings() != null && !getCamera().getViewSettings().isEmpty()) {
            for (ViewSetting settings : getCamera().getViewSettings()) {
                settingList[settings.getSeq() - 1] = settings.getViewurl();
            }
        }
        virtualCamera.viewSettingList = settingList;
        virtualCamera.streamPolicies = getCamera().getCameraState()
                .getStreampolicies();
        virtualCamera.cid = getCamera().getOid();
        virtualCamera.progress = getCamera().getVideoSetting().getBrightness();
        virtualCamera.nightmode = getCamera().getVideoSetting().getNightmode();
        virtualCamera.gwMac = getCamera().getCameraState().getGwmac();
        virtualCamera.rmtAddr = getCamera().getCameraState().getRemoteaddr();
        virtualCamera.isAutoTrace = getCamera().getAutotrackSetting()
                .getEnable() == 0 ? false : true;
        virtualCamera.volume = getCamera().getAudioSetting().getVolume();
        virtualCamera.ethMac = getCamera().getCameraState().getEthmac();
        virtualCamera.state = getCamera().getCameraState()
                .getStatus();
        policeHelper = new PoliceHelper(getActivity(), virtualCamera, this);
        refreshView();

    }

    /**
     * Refresh view.
     * 根据设备状态刷新界面：离线、休眠、弱网、升级中、在线
     */
    public void refreshView() {
        // Picks the panel by status: 0 offline. Not locked and not asleep gives weak network, 2
        // updating or 1 online. Locked or asleep gives the sleep panel. Any other status while not
        // locked leaves the panels as they were. The talk listener and the connectivity receiver
        // are set up again at the end.
        cameraStatus = getCamera().getCameraState().getStatus();
        full_screen.setVisibility(View.VISIBLE);
        if (cameraStatus == 0) { // 离线
            // An offline camera shows the last saved picture behind the offline notice, when one
            // exists.
            File realTimePic = new File(
                    AppApplication.fileIO.getRealTimePictureDirectory(virtualCamera.cid)
                            + "/realtime_picture.jpg");
            if (realTimePic.exists()) {
                Bitmap bt = Utils.getLoacalBitmap(realTimePic.getPath(), false);
                realTimeImageView.setVisibility(View.VISIBLE);
                realTimeImageView.setImageBitmap(bt);
            }

            realTimeImageLayout.setVisibility(View.VISIBLE);
            realTimeProgress.setVisibility(View.GONE);
            realTimeTip.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            realTimeFrame.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            offlineImage.setImageResource(R.drawable.camera_offline);
            offlineImage.setOnClickListener(null);
            offlineTip.setText(getString(R.string.device_not_online));
            offlineHelpView.setText(getString(R.string.go_help_center));
            qualityTextView.setVisibility(View.GONE);
            noWifiTip.setVisibility(View.GONE);
        } else if (!getCamera().getCameraState().isAnylock() && !isSleep) {
            if (isWeakNetwork) { // 弱网状态
                realTimeImageLayout.setVisibility(View.VISIBLE);
                realTimeFrame.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                playLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.VISIBLE);
                realTimeImageView.setVisibility(View.INVISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                offlineImage.setImageResource(R.drawable.play_white);
                // The play icon on the weak-network panel starts playback directly and shows the
                // quality label only on the portrait page.
                offlineImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qualityTextView
                                .setVisibility(Orientation == 1 ? View.VISIBLE
                                        : View.GONE);
                        startVideoPlay();
                    }
                });
                offlineTip.setText(getString(R.string.zhc_video_net_week));
                offlineHelpView.setText(getString(R.string.zhc_goto_net_check));
                noWifiTip.setVisibility(View.GONE);
                qualityTextView.setVisibility(View.GONE);
                showUpdate(UPDATE_STATUS.EXIT);
            } else {
                if (2 == cameraStatus) { // 设备升级中
                    romUpdatePending = false;

                    String showUpdateInfo = MyPreferenceManager.getInstance().getUpdateInfo(getCamera().getOid());
                    if (!TextUtils.isEmpty(showUpdateInfo)) {
                        String[] strings = showUpdateInfo.split("=");
                        // Example: a record made at t, checked at t+300000 ms, is under 360000 and
                        // shows PROCESSING; checked at t+420000 ms it shows TIMEOUT. With no
                        // record, one is written now and the update counts as just started.
                        if (System.currentTimeMillis() - Long.parseLong(strings[3]) < UpdateMaxWaitTime) {
                            showUpdate(UPDATE_STATUS.PROCESSING);
                        } else {
                            showUpdate(UPDATE_STATUS.TIMEOUT);
                        }
                    } else {
                        fwVersion = getCamera().getCameraState().getFwversion();
                        fwReleaseVersion = getCamera().getCameraState().getFwrlsver();
                        long showTime = System.currentTimeMillis();
                        String showUpdateStr = "show" + "=" + fwVersion + "=" + fwReleaseVersion + "=" + String.valueOf(showTime);
                        MyPreferenceManager.getInstance().setUpdateInfo(getCamera().getOid(), showUpdateStr);
                        showUpdate(UPDATE_STATUS.PROCESSING);
                    }

                    offlineLayout.setVisibility(View.GONE);
                    realTimeImageLayout.setVisibility(View.GONE);
                } else if (1 == cameraStatus) {
                    String upDateInfo = MyPreferenceManager.getInstance().getUpdateInfo(getCamera().getOid());
                    // A record left behind means an update has ended. It is removed, then a
                    // reported version different from the stored one (field 1) counts as success
                    // and the same version as failure. Example: "show=1.0=..." followed by a
                    // report of 1.0 shows the failure banner.
                    if (!romUpdatePending && !TextUtils.isEmpty(upDateInfo)) {
                        String[] strings = upDateInfo.split("=");
                        MyPreferenceManager.getInstance().removeUpdateInfo(getCamera().getOid());
                        if (!strings[1].equals(getCamera().getCameraState().getFwversion())) {
                            showUpdate(UPDATE_STATUS.SUCCESS);
                        } else {
                            showUpdate(UPDATE_STATUS.FAIL);
                        }
                    } else {
                        showUpdate(UPDATE_STATUS.EXIT);
                    }
                    realTimeTip.setVisibility(View.GONE);
                    File realTimePic = new File(
                            AppApplication.fileIO.getRealTimePictureDirectory(virtualCamera.cid)
                                    + "/realtime_picture.jpg");
                    if (realTimePic.exists()) {
                        Bitmap bt = Utils.getLoacalBitmap(realTimePic.getPath(), false);
                        realTimeImageView.setVisibility(View.VISIBLE);
                        realTimeImageView.setImageBitmap(bt);
                    }
                    realTimeImageLayout.setVisibility(View.VISIBLE);
                    realTimeProgress.setVisibility(View.GONE);
                    realTimeTip.setVisibility(View.GONE);
                    playLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    noWifiLayout.setVisibility(View.GONE);

                    qualityTextView.setVisibility(View.VISIBLE);
                    // Each online redraw asks again for the public stream, so publicUrl follows
                    // the current publish state.
                    requestPublicCamera();

                    offlineLayout.setVisibility(View.GONE);

                    if (virtualCamera.isMute) {
                        voiceSwitchView.setImageResource(R.drawable.volume_off_state);
                    } else {
                        voiceSwitchView.setImageResource(R.drawable.volume_on_state);
                    }
                }
            }
        } else { // 休眠模式
            realTimeImageLayout.setVisibility(View.VISIBLE);
            realTimeFrame.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            full_screen.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            realTimeImageView.setVisibility(View.INVISIBLE);
            offlineImage.setImageResource(R.drawable.home_sleep);
            offlineImage.setOnClickListener(null);
            // A sleep caused by covering shows the cover text; any other sleep shows the sleep
            // text.
            if (CameraUtils.isSleepToShade(getCamera())) {
                offlineTip.setText(getString(R.string.device_cover));
            } else {
                offlineTip.setText(getString(R.string.device_sleep));
            }
            offlineHelpView.setText(getString(R.string.right_on));
            qualityTextView.setVisibility(View.GONE);
            noWifiTip.setVisibility(View.GONE);
            showUpdate(UPDATE_STATUS.EXIT);
        }
        initRealTimeTalk_Type();
        // Unregisters and registers the connectivity receiver again, which requires it to have
        // been registered by registerReceivers first.
        getActivity().unregisterReceiver(connectivityReceiver);
        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, connectivity);
    }

    /**
     * Stores the camera as user data, which refreshListAndStatus reads back.
     */
    public void setCamera(Object camera) {
        setUserData(camera);

    }

    /**
     * 显示升级状态
     */
    public void showUpdate(UPDATE_STATUS status) {
        // Each call first cancels a pending hide. Success and failure show text for 8 s, and
        // timeout uses the failure text. PROCESSING shows progress and stays until another call.
        // EXIT only schedules the hide after 3 s.
        HideUpdate_Handler.removeCallbacks(hideUpdateRunnable);
        switch (status) {
            case SUCCESS:
                updateLayout.setVisibility(View.VISIBLE);
                updateProgressLayout.setVisibility(View.GONE);
                upgradeInfoView.setVisibility(View.VISIBLE);
                upgradeInfoView.setText(getString(R.string.zhc_camera_upgrade_success));
                HideUpdate_Handler.postDelayed(hideUpdateRunnable, 8000);
                break;
            case FAIL:
            case TIMEOUT:
                updateLayout.setVisibility(View.VISIBLE);
                updateProgressLayout.setVisibility(View.GONE);
                upgradeInfoView.setVisibility(View.VISIBLE);
                upgradeInfoView.setText(getString(R.string.zhc_camera_upgrade_failture));
                HideUpdate_Handler.postDelayed(hideUpdateRunnable, 8000);
                break;
            case PROCESSING:
                updateLayout.setVisibility(View.VISIBLE);
                updateProgressLayout.setVisibility(View.VISIBLE);
                upgradeInfoView.setVisibility(View.GONE);
                qualityTextView.setVisibility(View.GONE);
                break;
            case EXIT:
                HideUpdate_Handler.postDelayed(hideUpdateRunnable, 3000);
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        // An empty title stands in for a missing devHost, and any exception falls back to the
        // camera's name, or empty.
        try {
            if (devHost == null) {
                return "";
            }
            return devHost.getName();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return getCamera() == null ? "" : getCamera().getName();
        }

    }

    /**
     * Banner states for showUpdate; EXIT means only "hide the banner soon".
     */
    public enum UPDATE_STATUS {
        SUCCESS,
        FAIL,
        PROCESSING,
        TIMEOUT,
        EXIT
    }

}
