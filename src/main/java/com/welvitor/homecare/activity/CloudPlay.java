/*
 * Plays a camera's cloud-stored video for one chosen day through LibVLC and shows that day as a
 * horizontally scrolled 24-hour timeline. On start, loadTsGroups requests the day's video groups.
 * onSuccess drops groups under ten seconds, and buildTimeline maps each minute of the day to a
 * group index and each group to a scroll position, then scrolls to the last group. A
 * SecondFillView selection calls changeToPosition, which builds a stream URL and hands it to
 * startPlayback. Player events arrive through PlayerEventHandler and size changes through
 * SurfaceSizeHandler. onCreate must obtain LibVLC and inject the views before it sets up the
 * timeline, the surface and the date.
 */
package com.welvitor.homecare.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import com.welvitor.homecare.entity.TsGroup;
import com.welvitor.homecare.utils.AudioUtils;
import com.welvitor.homecare.utils.DeviceUtils;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.CurrentCameraMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.MyRecyclerView;
import com.welvitor.homecare.view.SecondFillView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.vlc.gui.video.WeakHandler;

import unnamed.CloudPlayAudioFocusListener;
import unnamed.CloudPlayEnableNowListener;
import unnamed.CloudPlayHwErrorCancelListener;
import unnamed.CloudPlayHwErrorOkListener;
import unnamed.CloudPlayScrollListener;
import unnamed.CloudPlayShowNextTimeListener;
import unnamed.CloudPlaySurfaceCallback;
import unnamed.CloudPlaySystemUiListener;
import unnamed.CloudPlayTsGroupListType;

/**
 * 云播放界面
 * 
 */
public class CloudPlay extends HomecareActivity implements
		ResponseHandler.ResponseListener, SecondFillView.SelectionListener,
		IVideoPlayer {

	/**
	 * Intent extra key under which start passes the camera id and buyCloud forwards mOid.
	 */
	public static final String ARG_OID = "oid";

	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Message code for SurfaceSizeHandler. It is separate from the SURFACE_* size modes above,
	 * which only select a case in changeSurfaceSize.
	 */
	private static final int SURFACE_LAYOUT = 11;
	public static final String TAG = LogUtils.makeLogTag(CloudPlay.class);

	// 设备view
	@InjectView(R.id.player_surface)
	SurfaceView mSurface;
	@InjectView(R.id.content_part)
	FrameLayout mSurfaceFrame;
	@InjectView(R.id.ctrl_part)
	LinearLayout ctrl_part;
	@InjectView(R.id.cloud_operation)
	LinearLayout cloud_operation;
	@InjectView(R.id.surface_frame)
	FrameLayout surface_frame;
	@InjectView(R.id.right_big)
	LinearLayout rightPart;
	@InjectView(R.id.left_big)
	LinearLayout leftPart;
	@InjectView(R.id.left_big_handle)
	TextView tvTime;
	@InjectView(R.id.info_day)
	TextView tvInfoDay;
	@InjectView(R.id.info_part)
	public TextView tvInfoPart;
	@InjectView(R.id.info_last)
	public TextView tvInfoLast;
	@InjectView(R.id.preview)
	public NetworkImageView preview;
	@InjectView(R.id.progress_preview)
	ProgressBar progressBar;
	@InjectView(R.id.previewLayout)
	LinearLayout previewLayout;
	@InjectView(R.id.progress)
	LinearLayout progress;
	@InjectView(R.id.play)
	public ImageView ivPlay;
	@InjectView(R.id.cloud_buy_tips)
	RelativeLayout cloudBuyTip;
	@InjectView(R.id.cloud_tips)
	TextView tvCloudTip;
	@InjectView(R.id.cloud_buy_now)
	TextView tvCloudBuy;
	@InjectView(R.id.hour_list)
	public MyRecyclerView myRecyclerView;
	@InjectView(R.id.date_picker)
	DatePicker datePicker;

	private LinearLayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;

	// 每分钟对应的视频组序号，-1 表示无视频
	private int[] mMinuteIndex = new int[1440];
	/**
	 * Scroll offset in pixels of each group's midpoint on the timeline, keyed by index into
	 * mTsGroups. buildTimeline fills it and changeVideoToIndex reads it.
	 */
	private Map<Integer, Long> mGroupPositions = new HashMap<>();
	/**
	 * Groups of the current day, sorted by buildTimeline. Their indices are the values stored in
	 * mMinuteIndex.
	 */
	private List<TsGroup> mTsGroups = new ArrayList<>();

	private long mHourWidth; // 列表一小时宽度
	private long mScreenWidth;// 屏幕宽度
	/**
	 * Counts days before today: 0 is today and 2 is two days ago, as computed in toggleDatePicker
	 * and sent to loadTsGroups.
	 */
	private long mDayOffset = 0; // 哪一天,默认为0；
	private long mToday = 0; // 那一天具体时间
	private int mCurrentIndex = 0; // 播放第几个文件
	private long mHalfScreenWidth;// 屏幕宽度一半
	private int mScrollPosition;
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");
	private String mTimeText = "";

	/**
	 * Size mode read by changeSurfaceSize. No shown code changes it, so the 16:9 branch is the one
	 * taken.
	 */
	private int mCurrentSize = SURFACE_16_9;

	public Camera camera;

	/**
	 * Both handlers look up the activity through getOwner on each message and do nothing when it
	 * returns null.
	 */
	private final Handler mEventHandler = new PlayerEventHandler(this);
	private final Handler mSurfaceHandler = new SurfaceSizeHandler(this);

	/** VLC部分变量 */
	private SurfaceHolder mSurfaceHolder;
	private LibVLC mLibVLC;
	private int mVideoWidth; // 播放器surface的宽
	private int mVideoHeight; // 播放器surface的高
	private final SurfaceHolder.Callback mSurfaceCallback = new CloudPlaySurfaceCallback(this);
	private int mVideoVisibleHeight; // 媒体的可视高、宽
	private int mVideoVisibleWidth;
	private int mSarNum; // 显示纵横比，SAR * Media width / SAR * Media Height
	private int mSarDen;
	private boolean mActive = false;
	private boolean mBrightnessShown = false;
	private String mLocation; // 当前播放的文件路径
	private int mPlayOffset = -1;
	private int mScreenOrientation; // 屏幕方向
	private boolean mSwitchedToAudio = false;
	private SharedPreferences mSettings;
	private boolean mDisabledHardwareAcceleration = false; // 是否临时关闭了硬件加速
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
	/**
	 * Mode that onDestroy restores when mDisabledHardwareAcceleration is set. startPlayback or
	 * replayWithoutHardwareAcceleration saves it before changing the mode.
	 */
	private int mPreviousHardwareAccelerationMode;
	private boolean mPlaybackStarted;

	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String mOid;

	/**
	 * Keeps onResume from showing the enable-cloud-storage dialog again. It changes only through
	 * setEnableDialogHandled.
	 */
	private boolean mEnableDialogHandled = false;

	public CloudPlay() {
		super(R.string.camera_list_cloudplay, CloudPlay.class);

	}

	@OnClick(R.id.close_tip)
	public void closeTip() {
		cloudBuyTip.setVisibility(View.GONE);
	}

	@OnClick(R.id.cloud_buy_now)
	public void buyCloud() {
		// Hands mOid to the purchase screen under ARG_OID and hides the tip banner at once,
		// whatever happens on that screen.
		Intent intent = new Intent(this, CloudBuyActivity.class);
		intent.putExtra(ARG_OID, mOid);
		startActivity(intent);
		cloudBuyTip.setVisibility(View.GONE);
	}

	/**
	 * Stores today's local midnight in mToday: clearing the calendar before setting year, month
	 * and day zeroes the time fields. mToday is the reference for day offsets in toggleDatePicker
	 * and for the expiry check in updateCloudTip, so this must run before updateCloudTip.
	 */
	void initDate() {
		datePicker.setCalendarViewShown(false);

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.clear();

		calendar.set(year, month, day);
		mToday = calendar.getTimeInMillis();

		Long ts = calendar.getTimeInMillis();
		String d = mDateFormat.format(new Date(ts));
		tvInfoDay.setText(d);

	}

	@OnClick(R.id.left_big_handle)
	public void toggleDatePicker() {

		// The handle works as a two-step toggle. A tap while the picker is hidden shows it and
		// relabels the handle OK. A tap while it is visible hides it and applies the picked date.
		if (datePicker.getVisibility() == View.VISIBLE) {
			datePicker.setVisibility(View.GONE);
			// update view
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth());
			// date in calendar
			long ts = calendar.getTimeInMillis();

			// Whole days between the picked date and today. Picking two days before today gives
			// 172800000 / 86400000 = 2; a span crossing a clock shift, an hour short or long,
			// still rounds to 2.
			long newDayNo = Math.round((mToday - ts) / 86400000.0);
			// Only a change of day reloads data; confirming the same day just hides the picker.
			// hidePreview runs before the reload so no preview from the old day stays on screen.
			if (newDayNo != mDayOffset) {
				// update position
				mDayOffset = newDayNo;
				hidePreview();
				loadTsGroups(mDayOffset);
			}

			tvInfoDay.setText(mDateFormat.format(new Date(ts)));
			tvTime.setText(R.string.date);
		} else if (datePicker.getVisibility() == View.GONE) {
			datePicker.setVisibility(View.VISIBLE);
			tvTime.setText(R.string.ok);
		}

	}

	@OnClick(R.id.play_small)
	public void playMedia() {
		// Starts whatever mLocation holds. The progress view shown here stays until
		// PlayerEventHandler gets the playing event and calls hideProgress.
		if (mLibVLC != null) {
			hidePreview();
			hideOverlay();
			ivPlay.setImageLevel(PLAY);
			showProgress();
			startPlayback();
		}
	}

	@OnClick(R.id.play)
	public void playControl() {
		// Needs a player and a location. Player state 4 is resumed with play, any other state is
		// paused, and the icon level follows the choice.
		if (mLibVLC == null || mLocation == null)
			return;

		if (mLibVLC.getPlayerState() == 4) {
			play();
			ivPlay.setImageLevel(PLAY);
		}
		else {
			pause();
			ivPlay.setImageLevel(STOP);
		}
		hideOverlay();
	}

	@OnClick(R.id.surface_frame)
	public void onClickSurface() {

		// Tapping the video toggles the control bar, though showOverlay and hideOverlay leave it
		// unchanged for some player states.
		if (ctrl_part.getVisibility() == View.VISIBLE)
			hideOverlay();
		else
			showOverlay();

	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	@OnClick(R.id.prev)
	public void playPrev() {

		// Prev and next only scroll the timeline to the neighbouring group. changeVideoToIndex
		// ignores indices outside mTsGroups, and mCurrentIndex changes only through
		// setCurrentIndex.
		changeVideoToIndex(mCurrentIndex - 1);

	}

	@OnClick(R.id.next)
	public void playNext() {

		changeVideoToIndex(this.mCurrentIndex + 1);
	}

	/**
	 * Requests the groups for day, given as days before today. The minute map is reset to -1 and
	 * the adapter refreshed first, so the timeline shows no video until onSuccess rebuilds it.
	 * mTsGroups and mGroupPositions keep their old contents until then.
	 */
	private void loadTsGroups(long day) {
		setSupportProgressBarIndeterminateVisibility(true);

		Arrays.fill(this.mMinuteIndex, -1);
		mAdapter.notifyDataSetChanged();
		this.mLocation = "";
		// The path passed to ResponseHandler is the same string onSuccess switches on to parse
		// this reply.
		HomecareRequest.getTsGroups(mOid, day, new ResponseHandler(
				"/api/cloud/get-camera-tsgroups/v2", this, this));

	}

	/**
	 * Opens the screen with the camera id oid as an extra. onCreate takes the camera from the
	 * sticky CurrentCameraMessage, not from this extra.
	 */
	public static void start(Context context, String oid) {
		Intent i = new Intent(context, CloudPlay.class);
		i.putExtra(ARG_OID, oid);
		context.startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	void initHourList() {
		mScreenWidth = DeviceUtils.getScreenWidth(this);
		mHalfScreenWidth = mScreenWidth / 2;
		// Integer division runs left to right and rounds down at each step. For a 1080-pixel
		// screen: 1080/80=13, *80=1040, /60=17, *60=1020, /80=12, *60=720. One hour item is then
		// 720 px wide, and the result is always a multiple of 60 (here 12 px per minute).
		mHourWidth = mScreenWidth / 80 * 80/60 * 60/80 * 60;

		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLayoutManager.setSmoothScrollbarEnabled(true);

		myRecyclerView.setLayoutManager(mLayoutManager);
		// The adapter's view holders read mHourWidth, so it must be set above before any item is
		// created.
		mAdapter = new HourAdapter();
		myRecyclerView.setAdapter(mAdapter);
		myRecyclerView.setOnScrollListener(new CloudPlayScrollListener(this));

	}

	void initSurface() {
		mSurface.setVisibility(View.VISIBLE);
		mSurfaceHolder = mSurface.getHolder();
		// The chroma preference picks the surface pixel format. YV12 is used only on Gingerbread
		// or later, RV16 maps to RGB_565, and any other value gives RGBX_8888.
		String chroma = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("chroma_format", "");
		if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12"))
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		else if (chroma.equals("RV16"))
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		else
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		// Reports the video view to LibVLC as created; onDestroy reports it gone with false.
		mLibVLC.eventVideoPlayerActivityCreated(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-applies the last reported video size to the new window dimensions. Before any video
		// has been reported, the zero size makes setSurfaceSize return at once.
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;

		// The dialog appears on every resume while cloud storage is disabled, until
		// setEnableDialogHandled is called with true.
		if (camera.getCloudStorageSetting().isEnabled() == false && mEnableDialogHandled == false) {

			new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.AlertDialogCustom))
					.setMessage(R.string.cloudplay_not_enable)
					.setPositiveButton(R.string.enable_now,
							new CloudPlayEnableNowListener(this))
					.setNegativeButton(R.string.show_next_time,
							new CloudPlayShowNextTimeListener(this)).show();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Back is always consumed. It first closes the brightness layout if that is shown;
		// otherwise it posts a device-list refresh and finishes. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBrightnessShown) {
				findViewById(R.id.brightness_layout).setVisibility(View.GONE);
				mBrightnessShown = false;
			} else {
				EventBus.getDefault().post(
						new RefreshDeviceListMessage(false, false, false));
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Fits the video into the window, minus 40 dp of height, with the longer side treated as
	 * width. The frame is sized to the fitted box, and the surface is made larger by the ratio of
	 * full to visible video size, so rows outside the visible area fall outside the frame.
	 */
	private void changeSurfaceSize() {
		int videowidth = this.getWindow().getDecorView().getWidth();
		int videoheight = this.getWindow().getDecorView().getHeight()
				- DeviceUtils.convertDpToPx(40);
		double screenwidth, screenheight;
		// Swapping makes screenwidth the longer side even when the window is in portrait.
		if (videowidth < videoheight) {
			screenwidth = videoheight;
			screenheight = videowidth;
		} else {
			screenwidth = videowidth;
			screenheight = videoheight;
		}
		// A zero size would make the ratios below divide by zero, so the layout is left unchanged.
		if (screenwidth * screenheight == 0 || mVideoWidth * mVideoHeight == 0) {
			LogUtils.LOGE(TAG, "Invalid surface size");
			return;
		}
		double displaywidth, dar;
		// With a sample aspect ratio other than 1:1, the visible width is stretched by
		// SarNum/SarDen before the display aspect ratio is taken.
		if (mSarDen == mSarNum) {
			displaywidth = mVideoVisibleWidth;
			dar = (double) mVideoVisibleWidth / mVideoVisibleHeight;
		} else {
			displaywidth = (double) mVideoVisibleWidth * mSarNum / mSarDen;
			dar = displaywidth / mVideoVisibleHeight;
		}

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (screenwidth / screenheight < dar) {
				screenheight = screenwidth / dar;
			} else {
				screenwidth = screenheight * dar;
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			screenheight = screenwidth / dar;
			break;
		case SURFACE_FIT_VERTICAL:
			screenwidth = screenheight * dar;
			break;
		case SURFACE_FILL:
			break;
		// Worked example for this default mode: a 1920x1040 box has ratio 1.846, wider than
		// 16/9=1.778. Width therefore becomes 1040*1.778=1849, floored to 1848 for the frame, and
		// height stays 1040.
		case SURFACE_16_9:
			dar = 16.0 / 9.0;
			if (screenwidth / screenheight < dar) {
				screenheight = screenwidth / dar;
			} else {
				screenwidth = screenheight * dar;
			}
			break;
		case SURFACE_4_3:
			dar = 4.0 / 3.0;
			if (screenwidth / screenheight < dar) {
				screenheight = screenwidth / dar;
			} else {
				screenwidth = screenheight * dar;
			}
			break;
		case SURFACE_ORIGINAL:
			screenheight = mVideoVisibleHeight;
			screenwidth = displaywidth;
			break;
		}

		SurfaceView surface = mSurface;
		SurfaceHolder surfaceHolder = mSurfaceHolder;
		FrameLayout surfaceFrame = surface_frame;
		// The holder buffer keeps the full decoded size; only the layout sizes below scale it.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surface.getLayoutParams();
		// Example: a 1920x1088 buffer with 1080 visible rows in a 1040-high box gives
		// ceil(1088*1040/1080)=1048, so the extra rows reach past the frame's 1040.
		lp.width = (int) Math.ceil(mVideoWidth * screenwidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(mVideoHeight * screenheight / mVideoVisibleHeight);
		surface.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams) surfaceFrame.getLayoutParams();
		lp.width = (int) Math.floor(screenwidth);
		lp.height = (int) Math.floor(screenheight);
		lp.gravity = Gravity.CENTER;
		surfaceFrame.setLayoutParams(lp);
		surface.invalidate();
	}

	/**
	 * Runs changeSurfaceSize when setSurfaceSize posts SURFACE_LAYOUT and ignores any other
	 * message code.
	 */
	static class SurfaceSizeHandler extends
			WeakHandler<CloudPlay> {
		public SurfaceSizeHandler(CloudPlay owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CloudPlay activity = getOwner();
			if (activity == null)
				return;

			switch (msg.what) {
			case SURFACE_LAYOUT:
				activity.changeSurfaceSize();
				break;
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle savedInstanceState) {

		// The window flag and the no-title feature are set before super.onCreate and
		// setContentView, because Android requires window features to be requested before content
		// is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// With FEATURE_NO_TITLE AppCompat makes no action bar, so there is none to hide.
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		if (LibVlcUtil.isICSOrLater())
			getWindow().getDecorView().findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new CloudPlaySystemUiListener(this));

		mScreenOrientation = Integer.valueOf(mSettings.getString("screen_orientation_value", "4"));

		try {
			// LibVLC has to be in place before initSurface, and every player call in this class
			// goes through it.
			mLibVLC = LibVlcUtil.getLibVlcInstance();
		} catch (LibVlcException e) {
			LogUtils.LOGD(TAG, "LibVLC initialisation failed");
			// Returning here skips setContentView and view injection, so the screen is closed.
			finish();
			return;
		}

		mSwitchedToAudio = false;

		LogUtils.LOGD(TAG,
				"Hardware acceleration mode: "
						+ Integer.toString(mLibVLC.getHardwareAcceleration()));

		// Registers for player events; onDestroy removes the same handler.
		EventHandler.getInstance().addHandler(mEventHandler);

		// Reads camera and mOid before the views are set up, because updateCloudTip and onResume
		// read camera.
		loadCamera();

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.cloud_play);

		// Injection fills the @InjectView fields, which the three init methods and updateCloudTip
		// below all use.
		ButterKnife.inject(this);

		initHourList();

		initSurface();

		initDate();
		
		updateCloudTip();

	}

	/**
	 * Chooses the cloud tip from the camera's expiry time. An expiry of -1 means never bought, and
	 * an expiry before today's midnight means expired. One to six whole days left shows the count
	 * in red. Any other case, including 0 days left or 7 or more, hides the banner.
	 */
	private void updateCloudTip() {
		long expire = camera.getCloudStorageSetting().getExpire();

		if (expire == -1) {
			tvCloudTip.setText(R.string.cloud_play_havent_buy);
		} else {
			if (mToday > expire) {
				tvCloudTip.setText(R.string.cloud_play_expired);
			} else {
				
				// 距离到期的天数
				long delta = (expire - mToday)/ (1000 * 60 * 60 * 24);
				
				// delta is rounded down to whole days. For example, an expiry 3.5 days after
				// today's midnight gives 3, which is shown between the two parts of the message.
				if (delta < 7 && delta > 0) {
					// text red color

					String pre = getString(R.string.cloud_buy_tips_will_expire_1,
							mDateFormat.format(new Date(expire)));
					String s = delta + "";
					String post = getString(R.string.cloud_buy_tips_will_expire_2);
					SpannableString msp = new SpannableString(pre + s + post);
					// The red span covers only the day count, from the end of pre to the end of s.
					msp.setSpan(new ForegroundColorSpan(Color.RED), pre.length(),
							pre.length() + s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					tvCloudTip.setText(msp);
					
				}else{
					
					cloudBuyTip.setVisibility(View.GONE);
					
				}

			}
		}
	}

	private void loadCamera() {
		// The sticky message supplies the current camera; mOid stays unset if that camera is null.
		camera = EventBus.getDefault().getStickyEvent(CurrentCameraMessage.class).camera;
		if (camera != null) {
			mOid = camera.getCid();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the screen leaves the foreground. It restarts only through
		// playMedia or a new selection.
		mLibVLC.stop();
		mActive = false;
		mSurface.setKeepScreenOn(false);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onStop() {
		super.onStop();

		mActive = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start reloads the current day's groups, so returning to the screen rebuilds the
		// timeline and scrolls to the last group.
		loadTsGroups(mDayOffset);

		hideOverlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.mActive = false;
		// Unregisters first so no player events reach the handler during teardown.
		EventHandler.getInstance().removeHandler(this.mEventHandler);

		if (mLibVLC != null) {
			mLibVLC.eventVideoPlayerActivityCreated(false);

			// Restores the mode saved before hardware decoding was switched off for this screen.
			if (mDisabledHardwareAcceleration)
				mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);
			mLibVLC.destroy();
		}
		AudioUtils.setStreamMute(this, false);

		EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));

	}
	
	private void encounteredError() {
		// 播放出错时不做处理
	}
	/**
	 * Posts the error through EventHandler with the HardwareAccelerationError code, which
	 * PlayerEventHandler dispatches to handleHardwareAccelerationError.
	 */
	public void eventHardwareAccelerationError() {
		EventHandler.getInstance().callback(EventHandler.HardwareAccelerationError, new Bundle());
	}
	private void handleHardwareAccelerationError() {
		mLibVLC.stop();

		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.AlertDialogCustom))
				.setPositiveButton(R.string.ok, new CloudPlayHwErrorOkListener(this))
				.setNegativeButton(R.string.cancel, new CloudPlayHwErrorCancelListener(this))
				.setTitle(R.string.hardware_acceleration_error_title)
				.setMessage(R.string.hardware_acceleration_error_message)
				.create();
		// The dialog is shown only while the activity is not finishing, so no window is opened for
		// a screen that is going away.
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * The IVideoPlayer callback, also used by onConfigurationChanged and refitSurface. A zero
	 * width or height is ignored and leaves the stored size unchanged. Otherwise the values are
	 * stored and the layout is posted to mSurfaceHandler rather than done inside this call.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;

		// store video size
		mVideoWidth = width;
		mVideoHeight = height;

		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mSurfaceHandler
				.obtainMessage(SURFACE_LAYOUT);
		mSurfaceHandler.sendMessage(msg);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private int changeAudioFocus(boolean acquireFocus) {
		// Before Froyo there is no audio focus API, so the request is reported as granted without
		// asking.
		if (!LibVlcUtil.isFroyoOrLater()) {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED; // NOP
		}

		// The listener is created once and reused, because abandonAudioFocus must receive the same
		// object that requestAudioFocus got.
		if (mAudioFocusListener == null) {
			mAudioFocusListener = new CloudPlayAudioFocusListener(this);
		}

		int result = 1;

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (acquireFocus) {
			result = am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			am.setParameters("bgm_state=true");
		} else if (am != null) {
			result = am.abandonAudioFocus(mAudioFocusListener);
			am.setParameters("bgm_state=false");
		} else {
			// Without an AudioManager, a release reports 0.
			result = 0;
		}
		return result;
	}

	private void play() {
		mLibVLC.play();
		mSurface.setKeepScreenOn(true);
	}

	private void pause() {
		mLibVLC.pause();
		mSurface.setKeepScreenOn(false);

	}

	/**
	 * Plays mLocation as the only item of a fresh media list; after clear and add, size - 1 is
	 * index 0.
	 */
	private void startPlayback() {

		mSurface.setKeepScreenOn(true);

		if (mLibVLC != null) {
			if (mLocation != null) {
				// We're dealing with a single file to play
				if (LibVlcUtil.isKitKatOrLater()) {
					// On KitKat or later, transport-stream names (.ts, .tts, .m2t, .mts, .m2ts,
					// matched in lower case) switch hardware decoding off. The current mode is
					// saved first so onDestroy can restore it.
					String mrl = mLocation.toLowerCase(Locale.ENGLISH);
					if (mrl.endsWith(".ts") || mrl.endsWith(".tts")
							|| mrl.endsWith(".m2t") || mrl.endsWith(".mts")
							|| mrl.endsWith(".m2ts")) {
						mDisabledHardwareAcceleration = true;
						mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
						mLibVLC.setHardwareAcceleration(0);
					}
				}
			}

			mLibVLC.setMediaList();
			mLibVLC.getMediaList().clear();
			Media m = new Media(mLibVLC, mLocation);
			mLibVLC.getMediaList().add(m);
			int index = mLibVLC.getMediaList().size() - 1;
			mLibVLC.playIndex(index);
		}
	}

	/**
	 * Dispatches LibVLC events, read from the "event" key of each message's data, to the activity,
	 * and does nothing once the activity is gone or finishing. Playing takes audio focus and hides
	 * the loading view. Stopped or end reached releases focus. Unknown codes are logged in hex.
	 */
	static class PlayerEventHandler extends WeakHandler<CloudPlay> {
		public PlayerEventHandler(CloudPlay owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CloudPlay activity = getOwner();
			if (activity == null || activity.isFinishing())
				return;

			Bundle b = msg.getData();
			switch (b.getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				LogUtils.LOGI(TAG, "MediaPlayerPlaying");

				activity.changeAudioFocus(true);
				activity.hideProgress();
				break;
			case EventHandler.MediaPlayerPaused:
				LogUtils.LOGI(TAG, "MediaPlayerPaused");
				activity.showOverlay();
				break;
			case EventHandler.MediaPlayerStopped:
				LogUtils.LOGI(TAG, "MediaPlayerStopped");
				activity.changeAudioFocus(false);
				break;
			case EventHandler.MediaPlayerEndReached:
				LogUtils.LOGI(TAG, "MediaPlayerEndReached");
				activity.changeAudioFocus(false);
				break;

			case EventHandler.MediaPlayerPositionChanged:
				// Marks playback as started on the first position change; later events change
				// nothing.
				if (!activity.mPlaybackStarted)
					activity.mPlaybackStarted = true;
				break;
			case EventHandler.MediaParsedChanged:
				LogUtils.LOGI(TAG, "MediaParsedChanged");
				break;
			case EventHandler.MediaPlayerEncounteredError:
				LogUtils.LOGI(TAG, "MediaPlayerEncounteredError");
				activity.encounteredError();
				break;
			case EventHandler.HardwareAccelerationError:
				LogUtils.LOGI(TAG, "HardwareAccelerationError");
				activity.handleHardwareAccelerationError();
				break;
			case EventHandler.MediaPlayerTimeChanged:

				break;
			case EventHandler.MediaPlayerVout:
				activity.handleVout(msg);
				break;
			default:
				LogUtils.LOGE(TAG,
						String.format("Event not handled (0x%x)",
								b.getInt("event")));
				break;
			}

		}
	};

	/**
	 * A Vout event whose data is 0 brings the control bar back unless mSwitchedToAudio is set, and
	 * onCreate sets it to false.
	 */
	private void handleVout(Message msg) {
		Bundle data = msg.getData();
		if (data.getInt("data") == 0
				&& !mSwitchedToAudio) {
			LogUtils.LOGI(TAG, "Video track lost, switching to audio");
			showOverlay();
		}
	}

	// 去掉时长不足 10 秒的视频组
	private void removeShortGroups(List<TsGroup> sq2) {

		// Removes the first group lasting under 10 seconds (start and end are epoch seconds, since
		// buildTimeline multiplies them by 1000), then starts over on the shorter list until a
		// pass finds none. For example, durations [5, 30, 8] lose 5, then 8, leaving [30]. Each
		// removal adds one level of recursion.
		for (int i = 0; i < sq2.size(); i++) {
			if (sq2.get(i).getStreamte() - sq2.get(i).getStreamts() < 10) {
				sq2.remove(i);
				if (sq2.size() > 0)
					removeShortGroups(sq2);
				break;
			}
		}

	}

	/**
	 * Adapter for the 26 timeline items. Items 0 and 25 are blank padding, and item p from 1 to 24
	 * shows hour p-1 with its 60 minutes from mMinuteIndex. All items are mHourWidth wide, which
	 * is why buildTimeline adds 60 minutes before each position.
	 */
	public class HourAdapter extends RecyclerView.Adapter {

		private HourAdapter() {
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder vh = (ViewHolder) holder;
			bindHolder(vh, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createHolder(parent, viewType);
		}

		public ViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_hour_list, parent, false);
			return new ViewHolder(view);
		}

		public void bindHolder(ViewHolder holder, int position) {

			// Item 0 is handled first, so the (position - 1) * 60 slices below never start below
			// 0.
			if (position == 0) {
				holder.fillView.setFills(null);
				holder.hourText.setText("");
				holder.halfHourText.setText("");
			} else if (position >= 11 && position < 25) {
				holder.hourText.setText((position - 1) + ":00");
				holder.halfHourText.setText((position - 1) + ":30");
				int[] fills = Arrays.copyOfRange(mMinuteIndex, (position - 1) * 60,
						position * 60);
				holder.fillView.setFills(fills);
			} else if (position < 11 && position >= 0) {
				holder.hourText.setText("0" + (position - 1) + ":00");
				holder.halfHourText.setText("0" + (position - 1) + ":30");
				int[] fills = Arrays.copyOfRange(mMinuteIndex, (position - 1) * 60,
						position * 60);
				holder.fillView.setFills(fills);
			} else if (position == 25) {
				holder.hourText.setText("");
				holder.halfHourText.setText("");
				holder.fillView.setFills(null);
			}

		}

		@Override
		public int getItemCount() {
			return 26; // 0 - 25
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView hourText;
			private TextView halfHourText;

			private SecondFillView fillView;

			public ViewHolder(View itemView) {
				super(itemView);
				hourText = (TextView) itemView.findViewById(R.id.hour_text);
				halfHourText = (TextView) itemView
						.findViewById(R.id.half_hour_text);
				fillView = (SecondFillView) itemView.findViewById(R.id.minutes);

				// Every item gets the same width, so scroll offsets convert to time at
				// mHourWidth/60 pixels per minute.
				ViewGroup.LayoutParams lp = itemView.getLayoutParams();
				lp.width = (int) mHourWidth;
				itemView.setLayoutParams(lp);
			}
		}

	}

	/**
	 * Handles the two request paths by their path string and ignores any other path.
	 */
	@Override
	public void onSuccess(String urlStr, JSONObject response) {
		switch (urlStr) {
		case "/api/set-cloud-storage-setting":
			ToastUtil.makeText(this, R.string.suc_enable, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
			break;
		case "/api/cloud/get-camera-tsgroups/v2":
			try {
				JSONArray jsonArray = response.getJSONObject("result")
						.getJSONArray("tsgroups");
				Gson gson = new Gson();
				Type listType = new CloudPlayTsGroupListType(this)
						.getType();
				// mTsGroups is cleared before parsing, so a parse failure caught below leaves the
				// day empty.
				mTsGroups.clear();
				List<TsGroup> sq2 = gson.fromJson(jsonArray.toString(),
						listType);

				// The no-video toast checks the list before short groups are removed. A day whose
				// groups are all under 10 seconds therefore shows no toast and an empty timeline.
				if (sq2.size() == 0) {
					ToastUtil.makeText(this, R.string.no_cloud_video, Toast.LENGTH_SHORT).show();
				}

				removeShortGroups(sq2);

				mTsGroups.addAll(sq2);
				buildTimeline();
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.handleError(this, e);
			}
			break;
		}
	}

	/**
	 * Rebuilds the minute map and scroll positions from mTsGroups after sorting it, then scrolls
	 * to the last group. Each group marks its minutes, from start through end inclusive in the
	 * default time zone, with its index. Later groups overwrite shared minutes, and a group whose
	 * end time of day is before its start marks none.
	 */
	private void buildTimeline() {
		Calendar c = Calendar.getInstance();

		Arrays.fill(mMinuteIndex, -1);
		mGroupPositions.clear();
		if (mTsGroups != null) {
			Collections.sort(mTsGroups);
			for (int i = 0; i < mTsGroups.size(); i++) {
				TsGroup s = mTsGroups.get(i);
				Long date = s.getStreamte() * 1000L;
				c.setTime(new Date(date));
				int end_hour = c.get(Calendar.HOUR_OF_DAY);
				int end_min = c.get(Calendar.MINUTE);
				Long date1 = s.getStreamts() * 1000L;
				c.setTime(new Date(date1));
				int start_hour = c.get(Calendar.HOUR_OF_DAY);
				int start_min = c.get(Calendar.MINUTE);
				for (int j = start_hour * 60 + start_min; j <= end_hour * 60
						+ end_min; j++)
					mMinuteIndex[j] = i;

				// Takes the group's midpoint in minutes, adds 60 for the blank first item and
				// converts to pixels. For 10:00 to 10:20 with mHourWidth 720:
				// (600+620+120)*720/120 = 8040, which is minute 670 at 12 px per minute.
				long position = (end_hour * 60 + start_hour * 60 + 120
						+ start_min + end_min) * mHourWidth / 120;
				mGroupPositions.put(i, position);
			}

			// An empty list gives -1, which changeVideoToIndex ignores.
			changeVideoToIndex(this.mTsGroups.size() - 1);
		}

	}

	/**
	 * Scrolls the timeline so the midpoint of group index sits at the screen centre; it does not
	 * start playback. For example, position 8040, offset 0 and half width 540 scroll by 7500.
	 * Indices outside mTsGroups return without scrolling.
	 */
	public void changeVideoToIndex(int index) {

		if (index < 0 || index > mTsGroups.size() - 1) {
			return;
		}

		long position = mGroupPositions.get(index).longValue();

		int distance = (int) (position - myRecyclerView.computeHorizontalScrollOffset()
				- mHalfScreenWidth);

		myRecyclerView.smoothScrollBy(distance, 0);
	}

	@Override
	public void onError(String msg) {

	}

	/**
	 * Builds the playlist address for one stream. The base comes from the
	 * homecare.cloudplay.m3u8url system property or its default, and the query carries the access
	 * token, mOid and the stream name.
	 */
	private String buildStreamUrl(String s) {
		Map<String, String> params = new HashMap<>();
		params.put("sid", AppApplication.access_token);
		params.put("oid", mOid);
		params.put("stream", s);
		return System.getProperty("homecare.cloudplay.m3u8url", "https://m3u8.homecare.example") + "/api/cloud/get-camera-tsinfos?"
				+ HomecareRequest.getQuery(params);
	}

	/**
	 * Selection callback from SecondFillView; position is used as an index into mTsGroups to pick
	 * the stream.
	 */
	@Override
	public void changeToPosition(int position) {
		String inputLine = mTsGroups.get(position).getStream();

		mLocation = buildStreamUrl(inputLine);

		startPlayback();

	}

	/**
	 * Image levels for ivPlay: PLAY while playing, STOP while paused.
	 */
	private static final int PLAY = 0;

	private static final int STOP = 1;

	/**
	 * The bar is shown only for player states other than -1, 0, 1 and 2; in those states the call
	 * changes nothing. hideOverlay applies the same test.
	 */
	private void showOverlay() {
		if (mLibVLC != null) {
			int state = mLibVLC.getPlayerState();
			if (state != -1
					&& state != 1
					&& state != 0
					&& state != 2) {
				ctrl_part.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideOverlay() {
		if (mLibVLC != null) {
			int state = mLibVLC.getPlayerState();
			if (state != -1
					&& state != 1
					&& state != 0
					&& state != 2) {
				ctrl_part.setVisibility(View.GONE);
			}
		}
	}

	private void showPreview() {
		hideOverlay();
		previewLayout.setVisibility(View.VISIBLE);
	}

	private void hidePreview() {
		previewLayout.setVisibility(View.GONE);
	}

	/** Static accessors for the screen's listener classes (timeline scroll, surface, dialogs). */
	public static int[] getMinuteIndex(CloudPlay obj) {
		return obj.mMinuteIndex;
	}

	public static long getHourWidth(CloudPlay obj) {
		return obj.mHourWidth;
	}

	public static long getHalfScreenWidth(CloudPlay obj) {
		return obj.mHalfScreenWidth;
	}

	public static void setCurrentIndex(CloudPlay obj, int index) {
		obj.mCurrentIndex = index;
	}

	public static void setEnableDialogHandled(CloudPlay obj, boolean handled) {
		obj.mEnableDialogHandled = handled;
	}

	/** Refits the surface to the last reported video size (after a system-UI change). */
	public static void refitSurface(CloudPlay obj) {
		obj.setSurfaceSize(obj.mVideoWidth, obj.mVideoHeight, obj.mVideoVisibleWidth, obj.mVideoVisibleHeight, obj.mSarNum, obj.mSarDen);
	}

	/** Turns hardware decoding off (onDestroy restores the previous mode) and plays the current video again. */
	public static void replayWithoutHardwareAcceleration(CloudPlay obj) {
		// Saves the mode only on the first switch, so onDestroy restores the mode that was in use
		// before any change.
		if (!obj.mDisabledHardwareAcceleration) {
			obj.mDisabledHardwareAcceleration = true;
			obj.mPreviousHardwareAccelerationMode = obj.mLibVLC.getHardwareAcceleration();
		}
		obj.mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
		obj.startPlayback();
	}
}
