/*
 * Plays one network stream, taken from the launching intent, through LibVLC onto a SurfaceView
 * with a progress and tips overlay. onCreate gets the LibVLC instance, registers connectivity and
 * screen receivers and a LibVLC event handler, then binds and sets up the views. onResume loads
 * the media when a network is up, unless it is mobile data with the no-Wi-Fi notice enabled; in
 * that case the notice's button starts it. Playback runs alongside a 500 ms poll of the player
 * state, which drives the overlay and, after repeated stalls, a retry dialog, and a 100 ms poll
 * that starts real-time audio output. Video sizes reported through setSurfaceSize are posted to a
 * handler that lays out the surface and its frame, and onDestroy removes both polls, the event
 * handler and the receivers around destroying LibVLC.
 */
package org.videolan.vlc.gui.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.sound.AudioSender;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;

import java.lang.reflect.Method;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;

/*
 * 广场视频播放
 */
public class HelloVideoPlayerActivity extends HomecareActivity implements
		IVideoPlayer {

	public final static String TAG = LogUtils
			.makeLogTag(HelloVideoPlayerActivity.class);

	/**
	 * Added to the shared LibVLC EventHandler in onCreate and removed in onDestroy. Its
	 * handleMessage drops messages once getOwner returns null or the activity is finishing.
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	@InjectView(R.id.square_middle)
	LinearLayout square_middle;
	/**
	 * middleFrame and mSurfaceFrame are injected from the same id, so they are two names for one
	 * FrameLayout.
	 */
	@InjectView(R.id.square_content_part)
	FrameLayout middleFrame;

	@InjectView(R.id.square_content_part)
	FrameLayout mSurfaceFrame;
	@InjectView(R.id.square_player_surface_frame)
	FrameLayout playFrame;
	@InjectView(R.id.square_player_surface)
	SurfaceView mSurface;
	@InjectView(R.id.square_record_time)
	TextView recordTime;
	@InjectView(R.id.square_progressBar)
	ProgressBar progressBar;
	@InjectView(R.id.square_tips)
	TextView tips;
	@InjectView(R.id.square_player_info)
	TextView playerInfo;
	@InjectView(R.id.square_videoplayer_no_wifi_notify)
	LinearLayout no_wifi_tips;

	@InjectView(R.id.toolbar_actionbar_portrait)
	Toolbar toolbar;

	private static final String SQUARE_URL = "square_name";
	private static final String SHARED_URL = "shared_url";
	private static final String RTMP_URL = "rtmp_url";

	/**
	 * Filled from the intent's video_url extra and can be null if the extra is missing. loadMedia
	 * wraps it in a Media on every load, and its extension check skips a null value.
	 */
	private String mLocation = "";
	private String squareName = "";
	/**
	 * Set only by the event handler when the end-reached event arrives. handleVout closes the
	 * activity on a lost video track only while this is still false.
	 */
	private boolean mEndReached;
	/**
	 * Set in initSurfaceView. changeSurfaceSize later gives it the decoded video size through
	 * setFixedSize.
	 */
	private SurfaceHolder mSurfaceHolder;

	LibVLC mLibVLC;
	private final Handler mHandler = new VideoPlayerHandler(this);
	String contentUrl = "";
	String picUrl = "";
	String profile = "";
	// size of the video
	private int mVideoHeight;
	/**
	 * Written only by setSurfaceSize and read by changeSurfaceSize, by scaleVideoView and by
	 * onConfigurationChanged, which feeds them back into setSurfaceSize. mSarNum/mSarDen is the
	 * sample aspect ratio used to stretch the visible width.
	 */
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	// ALL AudioStream stuff
	int AudioSampleRate;
	/**
	 * Carries only PlayVlcAudioRunnable. Callers remove the pending run here before reposting, and
	 * onDestroy removes it here.
	 */
	Handler hPlayVlcAudioHandler = new Handler();
	private AudioSender audioSender = null;
	AudioSender_RealTime audioSender_Realtime = null;

	/**
	 * Polls every 100 ms until the player reports state 3 with a nonzero sample rate, then starts
	 * audio output and stops rescheduling. The first success creates the AudioSender_RealTime.
	 * Later postings from onResume, the no-Wi-Fi button or a reconnect reuse that sender, only
	 * refreshing its LibVLC reference, unmuting it and starting it again.
	 */
	Runnable PlayVlcAudioRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("send_usetime", "PlayVlcAudioRunnable");

			// The rate is read again on each pass. While it is 0, output is not started and the
			// poll continues.
			AudioSampleRate = mLibVLC.GetAudioSampleRate();
			Log.d("AudioSampleRate", "AudioSampleRate:" + AudioSampleRate);

			// start audio output once the player is playing and the sample rate is known
			if ((mLibVLC.getPlayerState() == 3)
					&& (!(AudioSampleRate == 0))) {
				if (audioSender_Realtime == null) {
					try {
						Log.d("send_usetime", "audioSender_RealTime");
						audioSender_Realtime = new AudioSender_RealTime(
								HelloVideoPlayerActivity.this, "don't need",
								AudioSampleRate);
						audioSender_Realtime.mLibVLC = mLibVLC;
						audioSender_Realtime.IsMute = false;
						audioSender_Realtime.startPlayVlcAudio();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed construction or start drops the sender, so the next posting of
						// this runnable builds a new one. This pass still returns without
						// rescheduling.
						audioSender_Realtime = null;
					}
				} else {
					Log.d("send_usetime", "audioSender_RealTime2");
					audioSender_Realtime.mLibVLC = mLibVLC;
					audioSender_Realtime.IsMute = false;
					audioSender_Realtime.startPlayVlcAudio();
				}
				// Returning without posting ends the poll. It runs again only when some caller
				// posts it anew.
				return;
			} else {
				hPlayVlcAudioHandler.postDelayed(this, 100);
			}
		}
	};

	public HelloVideoPlayerActivity() {
		super(R.string.null_tilte, HelloVideoPlayerActivity.class, 2);
	}

	/**
	 * The LibVLC instance is obtained first. If that fails, the activity finishes before any
	 * receiver or handler is registered, and onDestroy's null check on mLibVLC then skips the
	 * unregistering.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mLibVLC = LibVlcUtil.getLibVlcInstance();
		} catch (LibVlcException e) {
			LogUtils.LOGD(TAG, "LibVLC initialisation failed");
			finish();
			return;
		}
		// follow the sensor orientation
		mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mConnectionReceiver, filter2);

		IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter3.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, filter3);

		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);
		// mScreenOrientation was set to SENSOR just above, so the sensor orientation is requested
		// here.
		setRequestedOrientation((mScreenOrientation != 100) ? mScreenOrientation
				: getScreenOrientation());

		// SURFACE_16_9 is the layout mode changeSurfaceSize uses.
		mCurrentSize = SURFACE_16_9;
		mLocation = getIntent().getStringExtra("video_url");
		squareName = getIntent().getStringExtra("video_name");
		contentUrl = getIntent().getStringExtra("shared_url");
		picUrl = getIntent().getStringExtra("image_url");
		profile = getIntent().getStringExtra("profile");
		// Only squareName gets an empty default. The other extras stay null when absent.
		if (squareName == null) {
			squareName = "";
		}

		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		setContentView(R.layout.hello_video_player);
		// Injection must follow setContentView, because the views are found in the inflated
		// layout. initToolBar, initView and initSurfaceView read the injected fields, so they come
		// after it.
		ButterKnife.inject(this);
		mEndReached = false;
		initToolBar();
		initView();
		initSurfaceView();
	}

	/**
	 * Turns the current display rotation into an ActivityInfo orientation, allowing for devices
	 * whose natural orientation is landscape. At 90 or 270 degrees the width/height test is
	 * inverted to recover the natural shape. Example: a portrait-natural phone at ROTATION_270
	 * reports width greater than height, the flag flips to false, and the second switch returns
	 * REVERSE_LANDSCAPE. Rotations with no case return 0, which is SCREEN_ORIENTATION_LANDSCAPE.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getScreenOrientation() {
		Display getOrient = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		int screenRotation = getScreenRotation();
		int orientation;
		boolean isDeviceNaturalLandscape;
		int iOrientation = 0;
		isDeviceNaturalLandscape = getOrient.getWidth() > getOrient.getHeight();
		if (screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270) {
			isDeviceNaturalLandscape = !isDeviceNaturalLandscape;
		}
		if (isDeviceNaturalLandscape) {
			switch (screenRotation) {
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				orientation = iOrientation;
				break;
			}
		} else {
			switch (screenRotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			default:
				orientation = iOrientation;
				break;
			}
		}
		return orientation;
	}

	/**
	 * On FROYO and later, Display.getRotation is invoked reflectively, and any failure leaves 0
	 * (ROTATION_0). Older releases use getOrientation.
	 */
	private int getScreenRotation() {
		Display getOrient = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		int iRotation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			iRotation = 0;
			try {
				Method method = getOrient.getClass().getDeclaredMethod(
						"getRotation");
				iRotation = (Integer) method.invoke(getOrient);
			} catch (Exception e) {
			}
		} else {
			iRotation = getOrient.getOrientation();
		}
		return iRotation;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus && !portrait)
			;
	}

	/**
	 * The toolbar's home item finishes the activity. Every item, home included, still goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		@SuppressWarnings("unused")
		int itemId = item.getItemId();
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops whichever audio senders exist and skips null ones. onDestroy calls it before removing
	 * the audio poll.
	 */
	void TurnOffPlayAudio() {
		if (audioSender_Realtime != null)
			audioSender_Realtime.stopPlayVlcAudio();
		if (audioSender != null)
			audioSender.stopPlayVlcAudio();
	}

	/**
	 * isResumed is set before loading so that the monitor's state 4/5 branch may call play. When
	 * offline, nothing loads here, and the connectivity receiver loads once a non-mobile network
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		if (Connectivity.isConnected(this)) {
			LogUtils.LOGD(TAG, "网络状态连接改变");
			if (!Connectivity.isConnectedMobile(this)
					|| !MyPreferenceManager.getInstance().getNoWifiNotify()) {
				loadMedia();
				showSurfaceViewAndPlay();
				// Playback starts here unless the no-Wi-Fi notice applies. On mobile data with the
				// notice enabled the user starts it from the notice.
				hPlayVlcAudioHandler.postDelayed(PlayVlcAudioRunnable, 500);
			}
		}
	}

	/**
	 * Stops playback and lets the screen sleep. The next onResume rebuilds the media list through
	 * loadMedia.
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
	 * Tears down in order: audio output, both polls, the LibVLC event handler, the saved hardware
	 * decoding mode, then LibVLC itself, so the removed runnables and events cannot reach the
	 * destroyed instance. A null mLibVLC means onCreate bailed out before registering the
	 * receivers, so the early return skips unregistering them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isResumed = false;
		if (mLibVLC == null)
			return;
		TurnOffPlayAudio();
		hPlayVlcAudioHandler.removeCallbacks(PlayVlcAudioRunnable);

		hHandler.removeCallbacks(playingStateMonitorRunnable);

		EventHandler em = EventHandler.getInstance();
		em.removeHandler(eventHandler);
		mLibVLC.eventVideoPlayerActivityCreated(false);
		// The saved mode comes from loadMedia or from the hardware-error dialog, whichever
		// disabled decoding.
		if (mDisabledHardwareAcceleration)
			mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);
		mLibVLC.destroy();
		this.unregisterReceiver(mConnectionReceiver);
		unregisterReceiver(mScreenReceiver);
	}

	/**
	 * Needs the injected toolbar. Its home indicator is what onOptionsItemSelected handles as
	 * android.R.id.home.
	 */
	void initToolBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The & binds before the |, so the current flags lose only LOW_PROFILE and then gain
	 * fullscreen, hidden navigation and both immersive flags. IMMERSIVE_STICKY makes the bars hide
	 * again after a swipe reveals them.
	 */
	public void hideNavBarAndFullScreen() {
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.setSystemUiVisibility(rootView.getSystemUiVisibility()
				& ~View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Landscape goes fullscreen without the toolbar, and portrait restores both. The stored video
	 * size is then fed back through setSurfaceSize so changeSurfaceSize lays out for the new
	 * shape. Before the first size arrives, width times height is 0 and that call does nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideNavBarAndFullScreen();
			getSupportActionBar().hide();
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			showNavBar();
			getSupportActionBar().show();
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth,
				mVideoVisibleHeight, mSarNum, mSarDen);
		supportInvalidateOptionsMenu();
	}

	/**
	 * The notice's play button is the only start path when mobile data and the no-Wi-Fi notice
	 * hold back onResume. It starts the monitor, loads, queues the audio poll and hides the
	 * notice.
	 */
	void initView() {
		recordTime.setVisibility(View.INVISIBLE);
		tips.setText(R.string.trying_hard_to_play_and_wait);
		progressBar.setIndeterminate(true);

		findViewById(R.id.square_videoplayer_no_wifi_play).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startMonitorPlayerState();
						loadMedia();
						hPlayVlcAudioHandler.postDelayed(PlayVlcAudioRunnable,
								500);
						showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));
						no_wifi_tips.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * The chroma_format preference picks the surface format: YV12 only on Gingerbread or later,
	 * RV16 gives RGB_565, and anything else, including the empty default, gives RGBX_8888.
	 * mSurfaceCallback then attaches the surface to LibVLC.
	 */
	void initSurfaceView() {
		mSurface.setVisibility(View.VISIBLE);
		mSurfaceHolder = mSurface.getHolder();

		String chromaFormat = PreferenceManager
				.getDefaultSharedPreferences(this).getString("chroma_format", "");
		if (LibVlcUtil.isGingerbreadOrLater() && chromaFormat.equals("YV12")) {
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		} else if (chromaFormat.equals("RV16")) {
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		} else {
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		}
		mSurfaceHolder.addCallback(mSurfaceCallback);
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// toggle the crop mode between 1/2 and 4
						if (videoScale == 1 || videoScale == 2) {
							// Example: 1 and 2 both become 4, and 4 returns to 1, never to 2.
							// Other values are left unchanged.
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
	 * show the nav bar.
	 */
	public void showNavBar() {
		// Resetting to SYSTEM_UI_FLAG_VISIBLE drops every flag hideNavBarAndFullScreen added, and
		// the window fullscreen flag is cleared as well.
		Window window = getWindow();
		View rootView = window.getDecorView().findViewById(android.R.id.content);
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	GestureDetector gestureDetector;
	/**
	 * Layout modes read by changeSurfaceSize. onCreate sets mCurrentSize to SURFACE_16_9.
	 */
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	int mCurrentSize;
	/**
	 * The what value mHandler's VideoPlayerHandler recognises. It is a message code, not a layout
	 * mode.
	 */
	private static final int SURFACE_SIZE = 3;
	private UMSocialService mController;
	@SuppressWarnings("unused")
	private SharedPreferences mSettings;

	/**
	 * Requested screen orientation
	 */
	private int mScreenOrientation;
	/**
	 * mPreviousHardwareAccelerationMode keeps the mode in force before decoding was disabled, and
	 * mDisabledHardwareAcceleration tells onDestroy to restore it.
	 */
	int mPreviousHardwareAccelerationMode;
	boolean mDisabledHardwareAcceleration;

	/**
	 * Handle libvlc asynchronous events
	 */
	static class VideoPlayerEventHandler extends
			WeakHandler<HelloVideoPlayerActivity> {
		public VideoPlayerEventHandler(HelloVideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			HelloVideoPlayerActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// Do not handle events if we are leaving the activity
			if (activity.isFinishing())
				return;

			// The event code sits in the message bundle under "event". Only end-reached, vout
			// (handleVout) and the hardware error do anything; the rest log or are ignored, and
			// unknown codes are logged in hex.
			switch (msg.getData().getInt("event")) {
			case 3:
				LogUtils.LOGI(TAG, "MediaParsedChanged");
				break;
			case 260:
				LogUtils.LOGI(TAG, "MediaPlayerPlaying");
				break;
			case 261:
				LogUtils.LOGI(TAG, "MediaPlayerPaused");
				break;
			case 262:
				LogUtils.LOGI(TAG, "MediaPlayerStopped");
				break;
			case 265:
				LogUtils.LOGI(TAG, "MediaPlayerEndReached");
				activity.mEndReached = true;
				break;
			case 274:
				activity.handleVout(msg);
				break;
			case 267:
			case 268:
				break;
			case 266:
				LogUtils.LOGI(TAG, "MediaPlayerEncounteredError");
				break;
			case 12288:
				LogUtils.LOGI(TAG, "HardwareAccelerationError");
				activity.handleHardwareAccelerationError();
				break;
			default:
				LogUtils.LOGE(TAG, String.format("Event not handled (0x%x)",
						msg.getData().getInt("event")));
				break;
			}
		}
	}

	/**
	 * Routes the error through the shared EventHandler with an empty bundle, so it comes back
	 * through VideoPlayerEventHandler's 12288 case instead of being handled in the caller.
	 */
	public void eventHardwareAccelerationError() {
		Bundle b = new Bundle();
		// 12288: hardware acceleration error event
		EventHandler.getInstance().callback(12288, b);
	}

	/**
	 * Stops playback and asks the user. OK saves the current hardware mode, disables hardware
	 * decoding and reloads. Cancel finishes the activity. The dialog is not shown if the activity
	 * is already finishing.
	 */
	private void handleHardwareAccelerationError() {
		mLibVLC.stop();
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.AlertDialogCustom))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDisabledHardwareAcceleration = true;
								mPreviousHardwareAccelerationMode = mLibVLC
										.getHardwareAcceleration();
								mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
								loadMedia();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setTitle(R.string.hardware_acceleration_error_title)
				.setMessage(R.string.hardware_acceleration_error_message)
				.create();
		if (!HelloVideoPlayerActivity.this.isFinishing())
			dialog.show();
	}

	/**
	 * A zero "data" value before the end of media finishes the activity. A zero after end-reached
	 * is ignored.
	 */
	private void handleVout(Message msg) {
		if (msg.getData().getInt("data") == 0 && !mEndReached) {
			/* Video track lost, close the player */
			LogUtils.LOGI(TAG, "Video track lost, switching to audio");
			finish();
		}
	}

	/**
	 * attach and disattach surface to the lib
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		// Each surfaceChanged attaches the current surface to LibVLC with this activity as its
		// IVideoPlayer. surfaceDestroyed detaches it, and both skip a null mLibVLC.
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {
			if (format == PixelFormat.RGBX_8888)
				LogUtils.LOGD(TAG, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				LogUtils.LOGD(TAG, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				LogUtils.LOGD(TAG, "Pixel format is YV12");
			else
				LogUtils.LOGD(TAG, "Pixel format is other/unknown");
			if (mLibVLC != null)
				mLibVLC.attachSurface(surfaceholder.getSurface(),
						HelloVideoPlayerActivity.this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			if (mLibVLC != null)
				mLibVLC.detachSurface();
		}
	};

	/**
	 * Handle resize of the surface
	 */
	static class VideoPlayerHandler extends
			WeakHandler<HelloVideoPlayerActivity> {
		public VideoPlayerHandler(HelloVideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			HelloVideoPlayerActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// Only SURFACE_SIZE is handled. Unlike VideoPlayerEventHandler there is no isFinishing
			// check, so a queued resize still runs while finishing.
			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}

	/**
	 * Each run reads the player state, maps -1 to 0, hides the overlay at state 3 and reschedules
	 * itself. It forwards the state to playingStateMonitorHandler only while the screen is on, so
	 * stall counting and replays pause while the screen is off.
	 */
	Runnable playingStateMonitorRunnable = new Runnable() {

		public void run() {
			// Polls every 500 ms. With no network it only posts itself again, so polling carries
			// on after reconnection.
			if ((!Connectivity.isConnected(HelloVideoPlayerActivity.this))) {
				LogUtils.LOGD(TAG, "network not available");
				hHandler.postDelayed(this, 500);
			} else {
				int iState = mLibVLC.getPlayerState();
				if (iState == -1) {
					iState = 0;
				}
				LogUtils.LOGV(TAG, "now vlc state:" + iState);
				if (iState == 3) {
					hideProgressAndTips();
				}
				// Rescheduling comes before the message, so the poll keeps going even when the
				// handler opens the cannot-play dialog. showCannotPlayDialog removes that pending
				// run itself.
				hHandler.postDelayed(this, 500);
				if (isScreenOn) {
					Message msg = new Message();
					msg.what = iState;
					playingStateMonitorHandler.sendMessage(msg);
				}
			}

		}
	};
	/**
	 * Queue for playingStateMonitorRunnable only. startMonitorPlayerState and the retry button
	 * post to it, and showCannotPlayDialog and onDestroy remove from it.
	 */
	Handler hHandler = new Handler();
	boolean isScreenOn = true;

	// reacts to the player state polled by playingStateMonitorRunnable
	Handler playingStateMonitorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// preState and preStateBeginTime record the last state and when it began, so time
			// spent in state 1 or 2 can be measured across polls.
			switch (msg.what) {
			case 0:
				showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));
				preState = 0;
				break;
			// While state 1 persists, each 6 s span shows a toast, restarts the clock and counts
			// one try. Entering state 1 from another state resets the count. Example: entering at
			// t=0, tries reach 4 at 24 s, onCannotPlay runs and the count returns to 0.
			case 1:
				tips.setText(getString(R.string.opening_video_and_wait));
				if (preState == 1) {
					long timeSpan = System.currentTimeMillis()
							- preStateBeginTime;

					if (timeSpan >= 6000) {
						preStateBeginTime = System.currentTimeMillis();

						ToastUtil.makeText(HelloVideoPlayerActivity.this,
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
			// Same scheme with a 4 s span, so about 16 s in state 2 reaches iTryPlayTimes.
			// Alternating between 1 and 2 resets the count on each switch.
			case 2:
				tips.setText(getString(R.string.playing_video_and_wait));
				if (preState == 2) {
					long timeSpan = System.currentTimeMillis()
							- preStateBeginTime;

					if (timeSpan >= 4000) {
						preStateBeginTime = System.currentTimeMillis();

						ToastUtil.makeText(HelloVideoPlayerActivity.this,
								R.string.videoplayer_network_buffer_tips,
								Toast.LENGTH_SHORT).show();
						nTryPlayTimes++;
					}
				} else {
					nTryPlayTimes = 0;
					preState = 2;
					preStateBeginTime = System.currentTimeMillis();
				}
				if (nTryPlayTimes >= iTryPlayTimes) {
					onCannotPlay();
					nTryPlayTimes = 0;
				}
				break;
			// Hides the overlay and sets hasReportPlayData once. nTryPlayTimes is left as it is,
			// and staying in state 3 only restarts the 8 s clock.
			case 3:
				hideProgressAndTips();
				if (!hasReportPlayData) {
					hasReportPlayData = true;
				}
				if (preState == 3) {
					long timeSpan = System.currentTimeMillis()
							- preStateBeginTime;
					if (timeSpan >= 8000) {
						preStateBeginTime = System.currentTimeMillis();
					}
				} else {
					preState = 3;
					preStateBeginTime = System.currentTimeMillis();
				}
				break;
			// States 4 and 5 are handled alike. While resumed, play is called on every poll that
			// reports them.
			case 4:
			case 5:
				preState = 4;

				if (isResumed) {
					mLibVLC.play();
				}

				break;
			case 6:
				preState = 6;
				showProgressAndTips(getString(R.string.loading_and_wait));

				break;
			// State 7 shows the loading tip and opens the cannot-play dialog at once, recording
			// preState as 6 just like case 6.
			case 7:
				preState = 6;
				showProgressAndTips(getString(R.string.loading_and_wait));
				onCannotPlay();

				break;
			// Any other state shows the loading tip without touching preState.
			default:
				showProgressAndTips(getString(R.string.loading_and_wait));
				break;
			}
		}
	};
	/**
	 * Number of counted stall spans in state 1 or 2 before onCannotPlay. nTryPlayTimes is the
	 * running count.
	 */
	private final int iTryPlayTimes = 4;
	int nTryPlayTimes = 0;
	int preState;
	long preStateBeginTime = 0;
	boolean hasReportPlayData = false;
	/**
	 * True between onResume and onPause. It gates the connectivity receiver's reload and the
	 * replay in states 4 and 5.
	 */
	boolean isResumed = false;
	private boolean hasStartPlayerStatusMonitor = false;
	private Boolean firstNetworkBroadcast = true;

	/**
	 * hasStartPlayerStatusMonitor is never reset, so the poll is posted here at most once per
	 * activity. After showCannotPlayDialog removes it, only the retry button posts it again.
	 */
	final void startMonitorPlayerState() {
		if (!hasStartPlayerStatusMonitor) {
			hasStartPlayerStatusMonitor = true;
			hHandler.postDelayed(playingStateMonitorRunnable, 500);
		}
	}

	/**
	 * Starts the monitor only when not already playing and not held back by mobile data with the
	 * no-Wi-Fi notice enabled. The waiting tip is shown in every case.
	 */
	final void showSurfaceViewAndPlay() {
		if (!mLibVLC.isPlaying()) {
			if ((!Connectivity.isConnectedMobile(this))
					|| (!MyPreferenceManager.getInstance().getNoWifiNotify())) {
				startMonitorPlayerState();
			}
		}
		showProgressAndTips(getString(R.string.trying_hard_to_play_and_wait));
	}

	/**
	 * Posted to the UI thread. It hides only the spinner and leaves the tips text as it is.
	 */
	final void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Removes the pending poll and stops LibVLC before asking, and the dialog cannot be cancelled
	 * by back or an outside touch. Retry reposts only the state poll, without calling loadMedia.
	 * Cancel hides the spinner and finishes.
	 */
	public void showCannotPlayDialog() {
		hHandler.removeCallbacks(playingStateMonitorRunnable);
		if (mLibVLC != null) {
			mLibVLC.stop();
		}

		if (!HelloVideoPlayerActivity.this.isFinishing()) {
			new AlertDialog.Builder(new ContextThemeWrapper(
					HelloVideoPlayerActivity.this, R.style.AlertDialogCustom))
					.setCancelable(false)
					.setTitle(R.string.cannot_play_video)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									hHandler.postDelayed(
											playingStateMonitorRunnable, 500);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									hideProgress();
									finish();
								}
							}).create().show();
		}

	}

	/**
	 * Goes through runOnUiThread so the dialog is built on the UI thread whichever thread calls
	 * this.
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
	 * Posted through runOnUiThread, so any thread may call it. It makes both views visible again
	 * after hideProgressAndTips.
	 */
	final void showProgressAndTips(final String tip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				tips.setVisibility(View.VISIBLE);
				tips.setText(tip);
			}
		});
	}

	final void hideProgressAndTips() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				tips.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Keeps the screen on, replaces LibVLC's media list with one Media for mLocation and plays it.
	 * After the clear and single add, the index is size minus 1, which is 0. On KitKat and later,
	 * locations ending in .ts, .tts, .m2t, .mts or .m2ts, compared in lower case, save the
	 * previous hardware mode (only if not already disabled) and mark decoding as disabled.
	 */
	final void loadMedia() {
		/* Start playback */

		mSurface.setKeepScreenOn(true);
		if (mLibVLC != null) {
			if (mLocation != null && LibVlcUtil.isKitKatOrLater()) {
				String locationLowerCase = mLocation
						.toLowerCase(Locale.ENGLISH);
				if (locationLowerCase.endsWith(".ts")
						|| locationLowerCase.endsWith(".tts")
						|| locationLowerCase.endsWith(".m2t")
						|| locationLowerCase.endsWith(".mts")
						|| locationLowerCase.endsWith(".m2ts")) {
					if (!mDisabledHardwareAcceleration)
						mPreviousHardwareAccelerationMode = mLibVLC
								.getHardwareAcceleration();
					mDisabledHardwareAcceleration = true;
					mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
				}
			}
			// Hardware acceleration is set to disabled for every location, not only the extensions
			// matched above.
			mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
			/* prepare playlist */
			mLibVLC.setMediaList();
			mLibVLC.getMediaList().clear();
			mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
			int index = mLibVLC.getMediaList().size() - 1;
			mLibVLC.playIndex(index);
		}
	}

	/**
	 * Applies videoScale as the crop only while LibVLC is playing. changeSurfaceSize still reads
	 * videoScale for the surface gravity either way.
	 */
	final void scaleVideoView() {
		if (mLibVLC != null && mLibVLC.isPlaying()) {
			mLibVLC.setCrop(videoScale, mVideoHeight, mVideoWidth);
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Crop mode passed to setCrop. 1 is the default, and any other value centres the surface in
	 * changeSurfaceSize.
	 */
	int videoScale = 1;

	/**
	 * Fits the video to the content area. The area's sides are swapped if they disagree with the
	 * configured orientation, the mode gives the frame size, and the surface is scaled so its
	 * visible part fills that frame. playFrame is then set to exactly that frame size.
	 */
	private void changeSurfaceSize() {
		// get screen size

		Window window = getWindow();
		int dw = window.getDecorView().findViewById(android.R.id.content)
				.getWidth();
		int dh = window.getDecorView().findViewById(android.R.id.content)
				.getHeight();

		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// Returns before touching the layout while any of the area, video or visible sizes is
		// zero, as before the first setSurfaceSize. This also keeps the later divisions by the
		// visible sizes away from zero.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0
				|| mVideoVisibleHeight * mVideoVisibleWidth == 0) {
			LogUtils.LOGE(TAG, "Invalid surface size");
			return;
		}

		// The surface buffer takes the full decoded size, including any invisible margin beyond
		// the visible size.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		// compute the aspect ratio
		double density = (double) mSarNum / mSarDen;
		double aspectRatio, visibleWidth;
		// A sample aspect ratio of 1 keeps the visible width. Otherwise it is scaled, e.g. 720
		// visible pixels at a 4:3 ratio count as 960. That width is used only by SURFACE_ORIGINAL.
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			visibleWidth = mVideoVisibleWidth;
			aspectRatio = (double) mVideoVisibleWidth
					/ (double) mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			visibleWidth = density * mVideoVisibleWidth;
			aspectRatio = visibleWidth / mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dLayoutAspectRatio = dw / (double) dh;

		// set display size
		int finalWidth;
		int finalHeight;
		// Example: a 1920x1080 area has ratio 1.78, which is not below 16/9, so SURFACE_16_9 gives
		// 1920x1080 and SURFACE_4_3 gives 1440x1080. Unknown modes use the whole area.
		switch (mCurrentSize) {
		case SURFACE_16_9:
			if (dLayoutAspectRatio < (16.0 / 9.0)) {
				finalWidth = dw;
				finalHeight = (int) (((double) dw) / (16.0 / 9.0));
			} else {
				finalWidth = (int) (((double) dh) * (16.0 / 9.0));
				finalHeight = dh;
			}
			break;
		case SURFACE_4_3:
			if (dLayoutAspectRatio < (4.0 / 3.0)) {
				finalWidth = dw;
				finalHeight = (int) (((double) dw) / (4.0 / 3.0));
			} else {
				finalWidth = (int) (((double) dh) * (4.0 / 3.0));
				finalHeight = dh;
			}
			break;
		case SURFACE_ORIGINAL:
			finalHeight = mVideoVisibleHeight;
			finalWidth = (int) visibleWidth;
			break;
		default:
			finalWidth = dw;
			finalHeight = dh;
			break;
		}

		// set video size
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface
				.getLayoutParams();
		// Example: in a 1080x1920 portrait area the 16:9 frame is 1080x607. A 1280x736 video with
		// 1280x720 visible then gets a surface of 1280*1080/1280 = 1080 by 736*607/720 = 620
		// (integer division).
		lp.width = (int) Math.ceil(mVideoWidth * finalWidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(mVideoHeight * finalHeight / mVideoVisibleHeight);

		// Any crop mode other than 1 centres the surface in its frame. Mode 1 leaves FrameLayout's
		// default top-left placement.
		if (videoScale != 1) {
			lp.gravity = Gravity.CENTER;
		} else {
			lp.gravity = Gravity.NO_GRAVITY;
		}
		mSurface.setLayoutParams(lp);
		final int surfaceWidth = lp.width;
		final int surfaceHeight = lp.height;

		// set frame size (crop if necessary)
		lp = (FrameLayout.LayoutParams) playFrame.getLayoutParams();
		lp.width = (int) Math.floor(finalWidth);
		lp.height = (int) Math.floor(finalHeight);
		playFrame.setLayoutParams(lp);
		mSurface.invalidate();
	}

	/**
	 * Only toggles isScreenOn. The state poll keeps running, but it stops forwarding states while
	 * the screen is off.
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

	private View.OnTouchListener onSurfaceTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return true;

		}
	};
	/**
	 * On mobile data it shows a toast and shows or hides the no-Wi-Fi notice according to the
	 * preference, without stopping playback. On another connection it hides the notice and may
	 * reload. With no connection it stops LibVLC.
	 */
	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (Connectivity.isConnected(HelloVideoPlayerActivity.this)) {
					LogUtils.LOGD(TAG, "网络状态连接改变");
					if (Connectivity.isConnectedMobile(HelloVideoPlayerActivity.this)) {
						ToastUtil.makeText(context,
								R.string.network_change_to_mobile,
								Toast.LENGTH_SHORT).show();
						if (MyPreferenceManager.getInstance()
								.getNoWifiNotify()) {
							no_wifi_tips.setVisibility(View.VISIBLE);
						} else {
							no_wifi_tips.setVisibility(View.GONE);
						}
					} else {
						no_wifi_tips.setVisibility(View.GONE);
						// Reloads only while resumed, not for the broadcast delivered on
						// registration (onResume has just loaded the media) and not in state 3.
						// Pending audio polling is removed before reposting so only one poll runs.
						if (isResumed && !isInitialStickyBroadcast()
								&& mLibVLC.getPlayerState() != 3) {
							loadMedia();
							showSurfaceViewAndPlay();
							hPlayVlcAudioHandler.removeCallbacks(PlayVlcAudioRunnable);
							hPlayVlcAudioHandler.postDelayed(PlayVlcAudioRunnable, 500);
						}
					}
				} else {
					LogUtils.LOGD(TAG, "网络状态连接不可用");
					ToastUtil.makeText(HelloVideoPlayerActivity.this,
							R.string.error_network, Toast.LENGTH_SHORT).show();
					// Losing the network stops playback; the monitor keeps polling until it
					// returns.
					mLibVLC.stop();
				}
			}
		}

	};

	/**
	 * This is the IVideoPlayer callback for the activity passed to attachSurface. It ignores a
	 * zero decoded size, stores all six values and posts SURFACE_SIZE, so changeSurfaceSize runs
	 * in VideoPlayerHandler instead of in the caller.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}
}
