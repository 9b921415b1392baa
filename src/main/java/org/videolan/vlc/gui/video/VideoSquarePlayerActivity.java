/*
 * Plays one live stream, from a location given in the intent, through LibVLC on a SurfaceView, and
 * offers sharing through the Umeng social SDK. onCreate gets the LibVLC instance, registers the
 * network and screen receivers and the LibVLC event handler, binds views and normally starts
 * loadMedia. onResume then starts a 500 ms poll of the player state that feeds
 * playingStateMonitorHandler. That handler updates the progress tips, calls play again and opens a
 * retry dialog once opening or buffering lasts too long. Video size reports from LibVLC pass
 * through mHandler to changeSurfaceSize, which fits the surface to the screen and orientation.
 * onPause stops playback, and onDestroy unregisters everything and destroys LibVLC.
 */
package org.videolan.vlc.gui.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;

import java.lang.reflect.Method;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;

/**
 * Implements IVideoPlayer so that LibVLC can report the video size (setSurfaceSize) and
 * hardware-acceleration failures (eventHardwareAccelerationError) back to this screen.
 */
public class VideoSquarePlayerActivity extends HomecareActivity implements IVideoPlayer {

    /**
     * Views bound by ButterKnife.inject in onCreate. They are only usable after that call and are
     * null before it.
     */
    @InjectView(R.id.square_player_surface) SurfaceView mSurface;
    @InjectView(R.id.square_player_surface_frame) FrameLayout playFrame;
    @InjectView(R.id.square_record_time) TextView recordTime;
    @InjectView(R.id.square_progressBar) ProgressBar progressBar;
    @InjectView(R.id.square_tips) TextView tips;
    @InjectView(R.id.square_player_info) TextView playerInfo;
    @InjectView(R.id.square_videoplayer_no_wifi_notify) LinearLayout no_wifi_tips;
    @InjectView(R.id.square_content_part) FrameLayout middleFrame;
    @InjectView(R.id.square_content_part_bottom) FrameLayout bottomFrame;
    @InjectView(R.id.square_toolbar_actionbar_portrait) Toolbar toolbar;
    @InjectView(R.id.camera_name) TextView cameraName;
    @InjectView(R.id.square_middle) LinearLayout square_middle;
    @InjectView(R.id.content_detail) TextView contentDetail;
    /**
     * Same id as middleFrame, so both fields hold the one FrameLayout.
     */
    @InjectView(R.id.square_content_part) FrameLayout mSurfaceFrame;


    public static final String TAG = LogUtils.makeLogTag(VideoSquarePlayerActivity.class);

    /**
     * Intent extra keys. SQUARE_URL carries the title shown in the toolbar and in the share texts,
     * not a link.
     */
    private static final String RTMP_URL = "rtmp_url";
    private static final String SQUARE_URL = "square_name"; //项目名称
    private static final String SHARED_URL = "shared_url";//分享内容链接
    /**
     * Display-size modes that changeSurfaceSize reads through mCurrentSize. Only SURFACE_16_9,
     * SURFACE_4_3 and SURFACE_ORIGINAL have cases there; any other value keeps the screen-fitted
     * size.
     */
    private final static int SURFACE_SIZE = 3;
    private final static int SURFACE_16_9 = 4;
    private final static int SURFACE_4_3 = 5;
    private final static int SURFACE_ORIGINAL = 6;
    /**
     * Receives LibVLC events once onCreate adds it to the EventHandler singleton; onDestroy
     * removes it.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
    private String mLocation="";
    /**
     * Sample aspect ratio, as numerator and denominator, from setSurfaceSize. changeSurfaceSize
     * widens the visible width by their quotient when that quotient is not 1.
     */
    private int mSarNum;
    private int mSarDen;
    /**
     * Set when LibVLC reports the end of the media, so that handleVout then does not finish the
     * activity when the video output goes away.
     */
    private boolean mEndReached;
    private int mScreenOrientation;
    private SurfaceHolder mSurfaceHolder;
    private SharedPreferences mSettings;
    private String squareName="";
    LibVLC mLibVLC;
    /**
     * Acceleration mode LibVLC had before this screen disabled it. onDestroy restores it only when
     * mDisabledHardwareAcceleration is set.
     */
    int mPreviousHardwareAccelerationMode; // VLC.HW_ACCELERATION_*
    int mCurrentSize;
    /**
     * Carries VideoSizeChanged messages from setSurfaceSize to changeSurfaceSize on this handler's
     * thread.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);
    /**
     * With preStateBeginTime, measures how long playingStateMonitorHandler has seen the same
     * state.
     */
    int preState;//存储上一个状态
    GestureDetector gestureDetector;

    /** 视频高和宽,可见视频高和宽 */
    private int mVideoHeight;
    private int mVideoWidth;
	/**
	 * The full sizes can exceed the visible ones. changeSurfaceSize scales the surface by
	 * full/visible so that only the visible part fills the frame.
	 */
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
    
    String contentUrl="";//分享内容链接
    String picUrl="";//分享图片链接
    private UMSocialService mController;
    String profile = "";

    /**
     * Forwards every touch to gestureDetector and consumes it, so the detector sees the whole
     * down/up sequence it needs to recognise a double tap.
     */
    private View.OnTouchListener onSurfaceTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Tracks screen on/off in isScreenOn. While the screen is off, the poll keeps running but
     * stops sending states to playingStateMonitorHandler.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
				LogUtils.LOGD(TAG, "ACTION_SCREEN_OFF");
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
				LogUtils.LOGD(TAG, "ACTION_SCREEN_ON");
			}
		}
	};
    
	/**
	 * 轮询vlc状态的runnable
	 */
	Runnable playingStateMonitorRunnable = new Runnable() {

		@Override
		public void run() {
			// With no network it only posts itself again, so polling carries on after reconnection.
			if (!Connectivity.isConnected(VideoSquarePlayerActivity.this)) {
				LogUtils.LOGD(TAG, "network not available");
				hHandler.postDelayed(this, 500);
				return;
			}

			// -1 is folded into 0, so it takes the case 0 branch of playingStateMonitorHandler,
			// which shows the progress tips.
			int state = mLibVLC.getPlayerState();
			if (state == -1) {
				state = 0;
			}
			LogUtils.LOGV(TAG, "now vlc state:" + state);
			// State 3 hides the tips here as well, so they go away even while the screen is off
			// and no message is sent.
			if (state == 3) {
				hideProgressAndTips();
			}

			// Reposting before the message is sent keeps the 500 ms cycle going whatever the
			// handler does. showCannotPlayDialog and onDestroy end the cycle with removeCallbacks.
			hHandler.postDelayed(this, 500);
			if (isScreenOn) {
				Message msg = new Message();
				msg.what = state;
				playingStateMonitorHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Plain handler on the thread that creates the activity. It runs the poll, so the poll and
	 * playingStateMonitorHandler share that thread.
	 */
	Handler hHandler = new Handler();
	boolean isScreenOn = true;
	/**
	 * Set on the first startMonitorPlayerState call so later calls don't post a second poll loop.
	 * The retry button in showCannotPlayDialog reposts the runnable directly instead.
	 */
	private boolean hasStartPlayerStatusMonitor = false;

	Boolean networkAvailable = true;// 记录当前网络状态
	/**
	 * Lets mConnectionReceiver skip the first connected broadcast. Because CONNECTIVITY_ACTION is
	 * sticky, that broadcast arrives right after registration, while onCreate is already loading
	 * the media.
	 */
	Boolean firstNetworkBroadcast = true;

	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// On a connection over mobile data with the no-wifi notice enabled, it shows the
			// notice and returns before touching networkAvailable or firstNetworkBroadcast, so
			// nothing plays until the notice's play button is tapped. Otherwise, a later reconnect
			// calls play while the screen is resumed, and a disconnect stops LibVLC.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtils.LOGD(TAG, networkAvailable + "");
				if (Connectivity.isConnected(VideoSquarePlayerActivity.this)) {
					LogUtils.LOGD(TAG, "网络状态连接改变");
					if (Connectivity
							.isConnectedMobile(VideoSquarePlayerActivity.this)) {
						ToastUtil.makeText(
								context,
								R.string.network_change_to_mobile,
								Toast.LENGTH_SHORT).show();
						if (MyPreferenceManager.getInstance().getNoWifiNotify()) {
							no_wifi_tips.setVisibility(View.VISIBLE);
							return;
						} else {
							no_wifi_tips.setVisibility(View.GONE);
						}
					}
					networkAvailable = true;
					if (firstNetworkBroadcast) {
						firstNetworkBroadcast = false;
						// 第一次且已经连接上网络,没必要
					} else {
						if (isResumed) {
							mLibVLC.play();
						}
					}
				} else {
					LogUtils.LOGD(TAG, "网络状态连接不可用");
					ToastUtil.makeText(
							VideoSquarePlayerActivity.this,
							R.string.error_network, Toast.LENGTH_SHORT).show();
					mLibVLC.stop();
					networkAvailable = false;
				}
			}
		}
	};

    /** 监听Holder 状态 */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                int width, int height) {
            // Only logs which pixel format the holder ended up with; it changes no behaviour.
            switch(format) {
                case PixelFormat.RGBX_8888:
                    LogUtils.LOGD(TAG, "Pixel format is RGBX_8888");
                    break;
                case PixelFormat.RGB_565:
                    LogUtils.LOGD(TAG, "Pixel format is RGB_565");
                    break;
                case ImageFormat.YV12:
                    LogUtils.LOGD(TAG, "Pixel format is YV12");
                    break;
                default:
                    LogUtils.LOGD(TAG, "Pixel format is other/unknown");
            }
            // The surface is attached on every change, including the first one after creation, so
            // LibVLC always draws on the current Surface. surfaceCreated needs no code of its own.
            if(mLibVLC != null)
                mLibVLC.attachSurface(surfaceholder.getSurface(), VideoSquarePlayerActivity.this);
        }

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaching when the surface goes away keeps LibVLC from drawing to a released
            // Surface.
            if(mLibVLC != null)
                mLibVLC.detachSurface();
        }

    };

    public VideoSquarePlayerActivity() {

		super(R.string.app_name, VideoSquarePlayerActivity.class,
				1);
	}

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a LibVLC instance nothing else can work, so the activity finishes before
        // registering any receiver. onDestroy relies on that by returning early when mLibVLC is
        // null.
        try {
            mLibVLC = LibVlcUtil.getLibVlcInstance();
        } catch (LibVlcException e) {
            LogUtils.LOGD(TAG, "LibVLC initialisation failed");
            finish();
            return;
        }

        mScreenOrientation = 4;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionReceiver, intentFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, screenFilter);

        // Registering eventHandler before loadMedia lets events from the first play, such as
        // HardwareAccelerationError or the vout report, reach this screen.
        EventHandler em = EventHandler.getInstance();
        em.addHandler(eventHandler);
        // getScreenOrientation is consulted only when the value is 100. With the 4 set above, that
        // value goes to setRequestedOrientation as it is.
        setRequestedOrientation(mScreenOrientation != 100 ? mScreenOrientation : getScreenOrientation());

        // 4 matches SURFACE_16_9, so changeSurfaceSize fits the picture into a 16:9 box by
        // default.
        mCurrentSize = 4;


        // A missing extra gives null. squareName and profile are replaced by empty strings below
        // because they go straight into TextViews and share titles, while mLocation is passed on
        // unchanged.
        mLocation = getIntent().getStringExtra(RTMP_URL);
        squareName = getIntent().getStringExtra(SQUARE_URL);
        contentUrl = getIntent().getStringExtra(SHARED_URL);
        picUrl = getIntent().getStringExtra("picture_url");
        profile = getIntent().getStringExtra("profile");

        if(squareName==null)
            squareName="";


        if(profile ==null)
            profile ="";

        mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");



        // ButterKnife.inject must follow setContentView because it looks the fields up in the
        // inflated layout, and every init method below uses those fields.
        setContentView(R.layout.activity_video_square_player);

        ButterKnife.inject(this);

        mEndReached = false;

        // setTitle comes after initToolBar, once the toolbar is the support action bar.
        initToolBar();
        initView();
        initSurfaceView();
        setTitle(squareName);
        // Starts playback here unless the no-wifi notice applies. onResume only starts polling.
        if (!Connectivity.isConnectedMobile(this)
                || !MyPreferenceManager.getInstance().getNoWifiNotify()) {
            loadMedia();
        }

    }



    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_vedio_square_player, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus && !isPortrait) {
        }
    }

    /**
     * Rebuilt on every share tap from the current picUrl, contentUrl and squareName. The Sina
     * content puts the link into its text. The custom copy-link platform posts nothing; it puts
     * contentUrl on the clipboard and shows a toast.
     */
    private void configSso() {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        UMImage shareImage = new UMImage(VideoSquarePlayerActivity.this, picUrl);
        SinaShareContent sinaContent = new SinaShareContent(contentUrl);
        sinaContent.setShareImage(shareImage);
        sinaContent.setShareContent("我正在看一个超有趣的视频直播，感觉棒棒哒，你还不来围观！" + contentUrl);
        mController.setShareMedia(sinaContent);

        // 添加自定义平台
        CustomPlatform customPlatform = new CustomPlatform("copy_link", "复制链接", R.drawable.share_link);
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity socialize,
                                SocializeListeners.SnsPostListener listener) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("simple text", contentUrl);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VideoSquarePlayerActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
            }

        };
        mController.getConfig().addCustomPlatform(customPlatform);
        addWXPlatform();
        setPlatformOrder();

    }

    /**
     * Registers two WeChat handlers with the same app id, one plain and one with setToCircle(true)
     * for moments. Each gets its own share content with the same image, title suffix and target
     * link.
     */
    private void addWXPlatform() {
        String appId = "WX_APP_ID";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(VideoSquarePlayerActivity.this, appId);
        wxHandler.addToSocialSDK();


        UMImage shareImage = new UMImage(VideoSquarePlayerActivity.this,picUrl);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent("我正在看一个超有趣的视频直播，感觉棒棒哒，你还不来围观！");
        weixinContent.setTitle(squareName+"--小兴看看智能摄像头");
        weixinContent.setTargetUrl(contentUrl);
        weixinContent.setShareImage(shareImage);
        mController.setShareMedia(weixinContent);
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(VideoSquarePlayerActivity.this, appId);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(squareName+ "--小兴看看智能摄像头");
        circleMedia.setShareImage(shareImage);
        circleMedia.setTargetUrl(contentUrl);
        circleMedia.setShareContent("我正在看一个超有趣的视频直播，感觉棒棒哒，你还不来围观！");
        mController.setShareMedia(circleMedia);
    }
    
    /**
     * Removes Douban, Renren and Tencent from the share panel, turns SMS off and puts Sina, WeChat
     * and WeChat moments first.
     */
    private void setPlatformOrder(){
    	mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,  SHARE_MEDIA.RENREN,  SHARE_MEDIA.TENCENT);
    	mController.getConfig().setShareSms(false);
    	mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
            item.getItemId();

            // Share rebuilds the Umeng config before opening the panel. The home arrow enabled in
            // initToolBar finishes the activity. Both cases still fall through to the superclass.
            if(item.getItemId()==R.id.video_square_share){
                configSso();
                mController.openShare(VideoSquarePlayerActivity.this, false);
            }
            else if((item.getItemId()==android.R.id.home)){//点击返回图标事件
                finish();
            }

            return super.onOptionsItemSelected(item);

    }

    /**
     * Playback is not started here. showSurfaceViewAndPlay only starts the poll, and the poll's
     * case 4/5 branch is what calls play, and only while isResumed is true. That is why the flag
     * is set first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        mSurface.setKeepScreenOn(true);
        showSurfaceViewAndPlay();

    }
    
    /**
     * Stops LibVLC and clears isResumed, so neither the connectivity receiver nor the poll calls
     * play while paused. The poll itself keeps running.
     */
    @Override
	protected void onPause() {
		super.onPause();
		mLibVLC.stop();
		isResumed = false;
        mSurface.setKeepScreenOn(false);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }



    /**
     * Maps the current rotation to a fixed ActivityInfo orientation, taking into account whether
     * the device's natural orientation is landscape. Before Froyo, the reverse orientations fall
     * back to plain portrait or landscape.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getScreenOrientation() {
        Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rot = getScreenRotation();
        // 根据当前旋转角度和屏幕宽高判断是否处于横屏
        final boolean naturalLandscape = (dis.getWidth() > dis.getHeight());
        // At 90 or 270 degrees the device is turned, so flipping the current width>height test
        // tells whether the natural orientation is landscape. Example: a portrait-natural phone at
        // ROTATION_90 has width > height, so landscape is false, and the else branch's default
        // returns SCREEN_ORIENTATION_LANDSCAPE.
        final boolean landscape = (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) ?
                !naturalLandscape : naturalLandscape;
        if (landscape) {
            switch (rot) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                case Surface.ROTATION_180:
                    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                case Surface.ROTATION_270:
                    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rot) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                case Surface.ROTATION_180:
                    return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                case Surface.ROTATION_270:
                    return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }


    /**
     * Provides the current rotation of the screen. getRotation() is only
     * available in 2.2, so a different solution is needed for older versions.
     *
     * @return int current rotation
     */
    @SuppressWarnings("deprecation")
    private int getScreenRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            try {
                // Looked up by reflection so the class still loads where getRotation doesn't
                // exist. Any failure reports 0, which is Surface.ROTATION_0.
                Method m = display.getClass().getDeclaredMethod("getRotation");
                return (Integer) m.invoke(display);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return display.getOrientation();
        }
    }


    /**
     * Order matters here. The poll stops and eventHandler is removed before LibVLC is destroyed,
     * so no callback reaches a destroyed player. The saved acceleration mode is also written back
     * before destroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // Null only when onCreate finished early, before the receivers were registered.
        // Unregistering them in that case would throw IllegalArgumentException.
        if (mLibVLC == null)
            return;

        hHandler.removeCallbacks(playingStateMonitorRunnable);// 停止轮询

        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
        mLibVLC.eventVideoPlayerActivityCreated(false);

        if (mDisabledHardwareAcceleration)
            mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);

        mLibVLC.destroy();

        unregisterReceiver(mConnectionReceiver);
        unregisterReceiver(mScreenReceiver);
    }

    /**
     * setSupportActionBar must come first so that the up arrow is set on this toolbar. Its taps
     * arrive in onOptionsItemSelected as android.R.id.home.
     */
    void initToolBar(){
        toolbar.setTitle(squareName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Starts from the content view's current flags, clears LOW_PROFILE and adds fullscreen, hidden
     * navigation and sticky immersive. Flags set elsewhere therefore survive.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideNavBarAndFullScreen() {

        View decorView = getWindow().getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);

        int visibility = contentView.getSystemUiVisibility();

            visibility &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        contentView.setSystemUiVisibility(visibility);
    }



    /**
     * Landscape gives the whole screen to the video: the bottom panel, the system bars and the
     * action bar are all hidden. Portrait undoes all three. The options menu is rebuilt
     * afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

            // hide bottom layout
            bottomFrame.setVisibility(View.GONE);
            hideNavBarAndFullScreen();
            getSupportActionBar().hide();
        }
        else {
            showNavBar();
            // show bottom layout
            bottomFrame.setVisibility(View.VISIBLE);
            getSupportActionBar().show();

        }

        // Reusing setSurfaceSize posts VideoSizeChanged, so the layout is recomputed on a later
        // message, after the new configuration has been applied. While LibVLC has not yet reported
        // a size, the stored values are 0 and the call does nothing.
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
          supportInvalidateOptionsMenu();
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag that
     * hideNavBarAndFullScreen set, then drops the window fullscreen flag.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showNavBar() {
        getWindow().getDecorView().findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Starts with the spinner and the "trying to play" tip showing. The profile text scrolls
     * inside its TextView via ScrollingMovementMethod.
     */
    void initView(){
        recordTime.setVisibility(View.INVISIBLE);
        tips.setText(R.string.trying_hard_to_play_and_wait);
       progressBar.setIndeterminate(true);

        cameraName.setText(squareName);
        contentDetail.setText(profile);
        contentDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Starts playback, unless it already runs, and the poll that showSurfaceViewAndPlay held
        // back while the no-wifi notice was showing.
        findViewById(R.id.square_videoplayer_no_wifi_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLibVLC.isPlaying())
                    loadMedia();
                startMonitorPlayerState();
                showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));
                no_wifi_tips.setVisibility(View.GONE);
            }
        });
    }

    void initSurfaceView(){

        mSurface.setVisibility(View.VISIBLE);

        mSurfaceHolder = mSurface.getHolder();
        // The chroma_format preference picks the surface pixel format. YV12 needs Gingerbread or
        // later, RV16 gives RGB_565, and anything else, including the empty default, gives
        // RGBX_8888.
        String chroma = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "chroma_format", "");
        if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
            mSurfaceHolder.setFormat(ImageFormat.YV12);
        } else if (chroma.equals("RV16")) {
            mSurfaceHolder.setFormat(PixelFormat.RGB_565);
        } else {
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        }

        mSurfaceHolder.addCallback(mSurfaceCallback);
        // A double tap moves videoScale from 1 or 2 to 4 and from 4 back to 1, applying it through
        // scaleVideoView. Any other value is left unchanged.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // 长按不做任何处理
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (videoScale == 1 || videoScale == 2) {
                    videoScale = 4;
                    scaleVideoView();
                } else if (videoScale == 4) {
                    videoScale = 1;
                    scaleVideoView();
                }
                return super.onDoubleTap(e);
            }

        });
    }
	
	/**
	 * Called by LibVLC through IVideoPlayer. It only stores the values and posts VideoSizeChanged,
	 * so the layout work runs on mHandler's thread whichever thread calls it.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0) {// 当其值为0时不处理,等待
			return;
		}
		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;


		mSarNum = sar_num;
		mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(VideoSizeChanged);
		mHandler.sendMessage(msg);

	}

    /**
     * Turns each polled state into UI updates and retry decisions. For opening (1) and buffering
     * (2), each 6 s or 4 s spent in the same state shows a toast and adds one to nTryPlayTimes;
     * reaching iTryPlayTimes (4) opens the cannot-play dialog. Example: staying in state 2 from
     * t=0 gives counts 1 to 4 at about 4, 8, 12 and 16 s, each rounded up to the next 500 ms poll,
     * so the dialog appears near 16 s.
     */
    @SuppressLint("HandlerLeak")
    Handler playingStateMonitorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Besides hiding the tips, this only does bookkeeping. Because preState becomes 3,
                // a later 1 or 2 counts as a new state and restarts its count from 0.
                case 3: { // 正常
                    hideProgressAndTips();
                    hasReportPlayData = true;
                    if (preState == 3) {
                        if (System.currentTimeMillis()
                                - preStateBeginTime >= 8 * 1000) {
                            preStateBeginTime = System.currentTimeMillis();
                        }
                    } else {
                        preState = 3;
                        preStateBeginTime = System
                                .currentTimeMillis();
                    }
                    break;
                }

                case 2: { // 缓冲
                    tips.setText(getString(R.string.playing_video_and_wait));
                    if (preState == 2) {
                        if (System.currentTimeMillis()
                                - preStateBeginTime >= 4 * 1000) {
                            preStateBeginTime = System.currentTimeMillis();
                            ToastUtil.makeText(
                                    VideoSquarePlayerActivity.this,
                                    R.string.videoplayer_network_buffer_tips,
                                    Toast.LENGTH_SHORT).show();
                            nTryPlayTimes++;
                        }
                    } else {
                        nTryPlayTimes = 0;
                        preState = 2;
                        preStateBeginTime = System.currentTimeMillis();
                    }
                    // The count returns to 0 once the dialog is requested while preState stays 2,
                    // so if polling is retried the count starts again from zero.
                    if (nTryPlayTimes >= iTryPlayTimes) {
                        onCannotPlay();
                        nTryPlayTimes = 0;
                    }
                    break;

                }
                case 1: { // 准备开始播放
                    tips.setText(getString(R.string.opening_video_and_wait));
                    if (preState == 1) {
                        if (System.currentTimeMillis()
                                - preStateBeginTime >= 6 * 1000) {
                            preStateBeginTime = System.currentTimeMillis();
                            ToastUtil.makeText(
                                    VideoSquarePlayerActivity.this,
                                    R.string.videoplayer_network_open_tips,
                                    Toast.LENGTH_SHORT).show();
                            nTryPlayTimes++;
                        }
                    } else {
                        nTryPlayTimes = 0;
                        preState = 1;
                        preStateBeginTime = System.currentTimeMillis();
                    }
                    if (nTryPlayTimes >= iTryPlayTimes) {
                        onCannotPlay();
                        nTryPlayTimes = 0;
                    }
                    break;
                }
                case 0: {
                    showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));
                    preState = 0;
                    break;
                }
                // Calls play only while isResumed, so a paused screen never restarts itself from
                // the poll.
                case 4:
                case 5: { // 重新开始播放
                    preState = 4;
                    if (isResumed)
                        mLibVLC.play();
                    break;

                }
                // 6 and 7 both record preState as 6 and open the cannot-play dialog at once,
                // without the timed retries used for 1 and 2.
                case 6: {
                    preState = 6;
                    showProgressAndTips(getString(R.string.loading_and_wait));
                    onCannotPlay();
                    break;
                }

                case 7: {
                    preState = 6;
                    showProgressAndTips(getString(R.string.loading_and_wait));
                    onCannotPlay();
                    break;
                }
                default: {
                    showProgressAndTips(getString(R.string.loading_and_wait));
                }

            }
        }
    };


    /**
     * Retry counter and its limit for playingStateMonitorHandler. The counter resets whenever a
     * new run of state 1 or 2 begins.
     */
    int nTryPlayTimes=0;
    private final int iTryPlayTimes=4;
    long preStateBeginTime = 0;
    boolean hasReportPlayData = false;
    /**
     * True from onResume until onPause, onStop or onDestroy. Every play() call in the code shown
     * checks it.
     */
    boolean isResumed = false;

    /**
     * The first poll runs 500 ms later on hHandler; after that the runnable reposts itself.
     */
    final void startMonitorPlayerState() {
        if (!hasStartPlayerStatusMonitor) {
            hasStartPlayerStatusMonitor = true;
            hHandler.postDelayed(playingStateMonitorRunnable, 500);
        }
    }

    /** 显示SurfaceView,并开始播放 */
    private void showSurfaceViewAndPlay() {


        // If LibVLC is already playing, the poll is not started from here. Either way the progress
        // tip is shown, and the poll hides it again on state 3.
        if (!mLibVLC.isPlaying()) {// 没有播放才
            // 手机网络且设置了非wifi提示时,不开始轮询
            if (!Connectivity.isConnectedMobile(this)
                    || !MyPreferenceManager.getInstance().getNoWifiNotify()) {
                startMonitorPlayerState();
            }
        }

        showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));

    }

    /** 隐藏Loading 小图标 */
    final void hideProgress() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this and the other
        // progress helpers can be called from the poll or from dialog callbacks alike.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Stops the poll and the player before asking, and the dialog can't be cancelled, so the user
     * has to choose. Retry only reposts the poll, which calls play again only through its case 4/5
     * branch. Cancel hides the spinner and finishes the activity.
     */
    public void showCannotPlayDialog() {
        hHandler.removeCallbacks(playingStateMonitorRunnable);// 停止轮询状态

        if (mLibVLC != null)
            mLibVLC.stop();
        // No dialog is shown for a finishing activity, whose window may already be going away.
        if(!isFinishing()) {
            new AlertDialog.Builder(VideoSquarePlayerActivity.this)
                    .setCancelable(false)
                    .setTitle(R.string.cannot_play_video)
                    .setPositiveButton(R.string.retry,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    hHandler.postDelayed(playingStateMonitorRunnable, 500);// 重新轮询状态
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    hideProgress();
                                    VideoSquarePlayerActivity.this
                                            .finish();
                                }
                            }).create().show();
        }
    }

    /**
     * Wraps showCannotPlayDialog in runOnUiThread because the dialog has to be built and shown on
     * the UI thread.
     */
    public void onCannotPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showCannotPlayDialog();
            }
        });

    }
    
	/**
	 * s is final because the Runnable captures it. Unlike hideProgress, this shows both the
	 * spinner and the tip and replaces the tip text.
	 */
	final void showProgressAndTips(final String s) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				tips.setVisibility(View.VISIBLE);
				tips.setText(s);

			}
		});

	}

	final void hideProgressAndTips() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				tips.setVisibility(View.GONE);
			}
		});

	}

    /**
     * Builds a one-item media list from mLocation and plays it, so index is always 0 (size 1 minus
     * 1). For transport-stream extensions on KitKat or later, the current acceleration mode is
     * saved once; the guard on mDisabledHardwareAcceleration keeps a second call from saving the
     * already disabled value.
     */
    final void loadMedia() {
        // Keeps the screen awake from the first load, even before onResume sets the same flag.
        mSurface.setKeepScreenOn(true);
        if (mLibVLC != null) {
            if (mLocation != null) {
                if (LibVlcUtil.isKitKatOrLater()) {
                    String _location = mLocation.toLowerCase(Locale.ENGLISH);
                    if (_location.endsWith(".ts") || _location.endsWith(".tts")|| _location.endsWith(".m2t")|| _location.endsWith(".mts")|| _location.endsWith(".m2ts")) {
                        if (!mDisabledHardwareAcceleration)
                            mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
                        mDisabledHardwareAcceleration = true;
                        mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
                    }
                }
            }
            // Acceleration is disabled for every load, whatever the extension check above decided.
            // That check only decides whether the previous mode is saved for onDestroy to restore.
            mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);

            mLibVLC.setMediaList();
            mLibVLC.getMediaList().clear();
            mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
            int index = mLibVLC.getMediaList().size() -1;
            mLibVLC.playIndex(index);
        }
    }

	/**
	 * The what code for mHandler messages; VideoPlayerHandler acts on no other.
	 */
	final static int VideoSizeChanged = 3;
	/**
	 * Crop mode passed to LibVLC's setCrop; a double tap moves it between 1 and 4. When it is not
	 * 1, changeSurfaceSize centres the surface in its frame.
	 */
	int videoScale=1;
    /**
     * Also set by loadMedia's transport-stream branch and by the hardware-error dialog. When it is
     * true, onDestroy restores mPreviousHardwareAccelerationMode.
     */
    boolean mDisabledHardwareAcceleration = false;// 硬件解码错误重试标记

    /**
     * Does nothing unless LibVLC is playing, so a double tap before playback changes videoScale
     * without applying it.
     */
    final void scaleVideoView() {
        if(mLibVLC != null && mLibVLC.isPlaying()) {
            mLibVLC.setCrop(videoScale, mVideoHeight, mVideoWidth);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sizes the surface and its frame from the content view size, the video's full and visible
     * sizes, the sample aspect ratio and mCurrentSize. Example in portrait with the default 16:9
     * mode: content 1080x1920 gives dar 0.5625, so dh becomes 607. A 1920x1088 video with
     * 1920x1080 visible then gives a 1080x611 surface in a 1080x607 frame.
     */
    @SuppressWarnings("deprecation")
    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().findViewById(android.R.id.content).getWidth();
        int dh = getWindow().getDecorView().findViewById(android.R.id.content).getHeight();

        // The configuration can report the new orientation before the content view is laid out
        // again, so sizes that disagree with it are swapped.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // 宽高与当前方向不一致时交换
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }

        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0 || mVideoVisibleHeight * mVideoVisibleWidth == 0) {
			// A zero anywhere means the layout or the video size isn't known yet. The method
			// returns and waits for the next VideoSizeChanged or configuration change.
			LogUtils.LOGE(TAG, "Invalid surface size");
			return;
		}
        
        // compute the aspect ratio
        double ar, vw;
        // With SAR 4:3 and 720 visible pixels, for example, vw becomes 960. Of the switch cases
        // below, only SURFACE_ORIGINAL reads vw.
        double density = (double) mSarNum / (double) mSarDen;
        if (density == 1.0) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth /
            		(double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * density;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = (double) dw / (double) dh;

        // Any other mCurrentSize value, such as SURFACE_SIZE, keeps the full screen-fitted dw and
        // dh.
        switch (mCurrentSize) {
             case SURFACE_4_3:
                 if (dar < 4.0 / 3.0) {
                     dh = (int) (dw / (4.0 / 3.0));
                 } else {
                     dw = (int) (4.0 / 3.0 * dh);
                 }
                 break;
             case SURFACE_16_9:
                 if(dar < 16.0 / 9.0)
                     dh = (int) (dw / (16.0 / 9.0));
                 else
                     dw = (int) (16.0 / 9.0 * dh);
                 break;
             case SURFACE_ORIGINAL:

                 dh = mVideoVisibleHeight;
                 dw = (int) vw;
                 break;
        }

        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);//保持video以原点尺寸拉伸
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
        // The surface is enlarged by the full/visible ratio so that its visible part spans dw by
        // dh.
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        // Centred for any crop mode other than 1. Mode 1 uses gravity 0, which FrameLayout places
        // at the top-left.
        if(videoScale!=1) {
            lp.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        }else {
            lp.gravity=0;
        }
        mSurface.setLayoutParams(lp);

        int surfaceWidth = lp.width;
        int surfaceHeight = lp.height;

        // The frame gets exactly dw by dh, so any surface rows beyond the visible part fall
        // outside it.
        lp = (FrameLayout.LayoutParams) playFrame.getLayoutParams();

        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        playFrame.setLayoutParams(lp);

        mSurface.invalidate();
    }

	/**
	 * Static, so it holds no implicit reference to the activity. It reaches the activity only
	 * through getOwner and drops the event when that returns null or the activity is finishing.
	 * The event id is read from the message bundle under "event".
	 */
	static class VideoPlayerEventHandler extends WeakHandler<VideoSquarePlayerActivity>
	{
		public VideoPlayerEventHandler(VideoSquarePlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
            VideoSquarePlayerActivity activity = getOwner();
            if(activity == null) {
                return;
            }
            if(activity.isFinishing()) {
                return;
            }

			switch (msg.getData().getInt("event"))
			{
				case EventHandler.MediaParsedChanged:
					LogUtils.LOGI(TAG, "MediaParsedChanged");
					break;
				case EventHandler.MediaPlayerPlaying:
					LogUtils.LOGI(TAG, "MediaPlayerPlaying");
					break;
				case EventHandler.MediaPlayerPaused:
					LogUtils.LOGI(TAG, "MediaPlayerPaused");
					break;
				case EventHandler.MediaPlayerStopped:
					LogUtils.LOGI(TAG, "MediaPlayerStopped");
					break;
				case EventHandler.MediaPlayerEndReached:
					LogUtils.LOGI(TAG, "MediaPlayerEndReached");
					activity.mEndReached = true;
					break;
				case EventHandler.MediaPlayerEncounteredError:
					LogUtils.LOGI(TAG, "MediaPlayerEncounteredError");
					break;
				case EventHandler.MediaPlayerTimeChanged:
					break;
				case EventHandler.MediaPlayerPositionChanged:
					break;
				case EventHandler.HardwareAccelerationError:
					LogUtils.LOGI(TAG, "HardwareAccelerationError");
					activity.handleHardwareAccelerationError();
					break;
				case EventHandler.MediaPlayerVout:
					activity.handleVout(msg);
					break;
				default:
					LogUtils.LOGE(TAG, String.format("Event not handled (0x%x)",
                            msg.getData().getInt("event")));
					break;
			}
		}
	};

    /**
     * IVideoPlayer callback. It reposts the error through the EventHandler singleton with an empty
     * bundle, so the error is handled in eventHandler's handleMessage like any other LibVLC event.
     */
    public void eventHardwareAccelerationError() {
        EventHandler em = EventHandler.getInstance();
        Bundle b = new Bundle();
        em.callback(EventHandler.HardwareAccelerationError, b);
    }

    /**
     * Stops playback and asks the user. OK marks acceleration as disabled, saves the mode in use
     * for onDestroy to restore, disables it and reloads through loadMedia; Cancel finishes the
     * activity. The dialog is always built but shown only if the activity isn't finishing.
     */
    private void handleHardwareAccelerationError() {
        mLibVLC.stop();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mDisabledHardwareAcceleration = true;
                                mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();// 还原
                                mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
                                loadMedia();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //exit
                                finish();
                            }
                        })
                .setTitle(R.string.hardware_acceleration_error_title)
                .setMessage(R.string.hardware_acceleration_error_message)
                .create();
        if(!isFinishing()) {
            dialog.show();
        }
    }

    private void handleVout(Message msg) {
        // Unless the end was reached, losing the video output finishes the activity.
        if (msg.getData().getInt("data") == 0 && !mEndReached) {
            LogUtils.LOGI(TAG, "Video track lost, switching to audio");
            finish();
        }
    }

	/**
	 * Static like VideoPlayerEventHandler. It handles only VideoSizeChanged, running
	 * changeSurfaceSize while getOwner still returns the activity.
	 */
	static class VideoPlayerHandler extends WeakHandler<VideoSquarePlayerActivity>
	{
		public VideoPlayerHandler(VideoSquarePlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
            VideoSquarePlayerActivity activity = getOwner();
            if(activity == null) {
                return;
            }

			switch (msg.what)
			{
				case VideoSizeChanged:
					activity.changeSurfaceSize();
					break;
			}
		}
	}
}
