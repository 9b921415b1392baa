/*
 * A custom Android frame layout that wraps an Ijk video view with play/pause buttons, a seek bar,
 * a remaining-time label, a speed indicator and a zoomable surface frame. A caller sets a URL with
 * initPlayer and then calls start. That step installs the encryption settings, starts playback and
 * begins a 500 ms state poll. The poll forwards each player state to a second handler, which
 * updates the buttons and progress, notifies the OnChangeListener and restarts after an error.
 * Video layout callbacks, pinch and drag scaling, and fullscreen toggles all end in
 * changeSurfaceSize, which sizes the video view and its frame for the current screen orientation.
 */
package org.videolan.video.gui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Directionkey.MyScaleMgrFrameLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import ijk.media.player.IjkMediaPlayer;
import ijk.widget.media.IjkVideoView;
import ijk.widget.media.MyIjkPlayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.videolan.libijk.IVideoVout;
import org.videolan.libijk.VideoPlayControl;

public class PlayerView extends FrameLayout implements IVideoVout.Callback, IVideoVout.OnNewVideoLayoutListener, MyScaleMgrFrameLayout.OnScaleListener, VideoPlayControl, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public static final String TAG = "PlayerView";


    /**
     * Values for mCurrentSize, which changeSurfaceSize reads to pick how the video rectangle fits
     * the screen.
     */
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FIT_HORIZONTAL = 1;
    public static final int SURFACE_FIT_VERTICAL = 2;
    public static final int SURFACE_FILL = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_ORIGINAL = 6;

    public static final int HW_ERROR = 1000;

    public static int OldEvent;


    // size of the video
    public int mVideoHeight;
    /**
     * Full decoded frame size; changeSurfaceSize divides by it, so a zero in either dimension
     * makes it log and return early.
     */
    public int mVideoWidth;
    /**
     * Visible (cropped) area of the frame; its ratio to the full size is passed to the surface
     * frame as a percentage.
     */
    public int mVideoVisibleHeight;
    public int mVideoVisibleWidth;
    /**
     * Sample aspect ratio numerator and denominator, both set to 1 by every constructor, so square
     * pixels are assumed until onNewVideoLayout supplies real values.
     */
    public int mSarNum;
    public int mSarDen;
    public IjkVideoView mIjkView;


    public TextView timeTx;

    public ImageView videoPlay;

    public ImageView play;

    public ImageView fullScreen;

    public SeekBar seekBar;

    public TextView rateTx;

    public TableLayout myHudView;

    public LinearLayout playerControll;


    public boolean mCanSeek;

    public Context mContext;

    /**
     * Current surface size mode (one of the SURFACE_* values)
     */
    public int mCurrentSize = 0;

    public MyScaleMgrFrameLayout mSurfaceFrame;



    /**
     * Guards startMonitorPlayerState so the polling runnable is posted only once; stop() clears it
     * so a later start polls again.
     */
    public boolean hasStartPlayerStatusMonitor;

    /**
     * Last state value handled by playingStateMonitorHandler, used to detect the transition into
     * state 5 so onEnd fires once rather than every 500 ms poll.
     */
    private int mLastPolledState = 0;
    /**
     * Set after the first playing state so onLoadComplet fires once per start(); start() resets
     * it.
     */
    private boolean mLoadReported;

    public OnChangeListener mOnChangeListener;

    public String videoEncryptMediaKey;
    /**
     * Zero means start() writes an encryption mode of 0 and no session key; a non-zero value is
     * used only when videoEncryptMediaKey is also non-empty.
     */
    public int videoEncryptMethod = 0;


    /**
     * When true the state poll keeps running while the device has no network connection.
     */
    public boolean isLocal = false;


    /**
     * Callbacks raised from the state poll: load completion, buffering, end of playback and loss
     * of network; onNetSlow is not called by anything shown here.
     */
    public interface OnChangeListener {
        void onLoadComplet();

        void onNetSlow();

        void onError();

        void onBufferChanged(float buffer);

        void onEnd();
    }


    public Uri uri;


    /**
     * Only logs the pixel format reported on surfaceChanged, mapping three format codes to names;
     * creation and destruction are ignored.
     */
    public final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (format == 2) {
                NewLog.debug("PlayerView", "Pixel format is RGBX_8888");
            } else if (format == 4) {
                NewLog.debug("PlayerView", "Pixel format is RGB_565");
            } else if (format == 842094169) {
                NewLog.debug("PlayerView", "Pixel format is YV12");
            } else {
                NewLog.debug("PlayerView", "Pixel format is other/unknown");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };


    public PlayerView(Context context) {
        super(context);
        mSarDen = mSarNum = 1;
        mContext = context;
        init();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSarDen = mSarNum = 1;
        mContext = context;
        init();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSarDen = mSarNum = 1;
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSarDen = mSarNum = 1;
        mContext = context;
        init();
    }

    /**
     * Inflates view_player into this layout, then looks up and wires each child view. mHandler is
     * created first because the touch listener and changeSurfaceSize rely on it. The default
     * 960x540 sizes make the first changeSurfaceSize call produce a non-zero layout before any
     * real video size is known.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_player, this);
        // Runs on the UI thread: HIDE_RATE hides the speed label and UPDATE_PROGRESS drives the
        // self-rescheduling progress refresh.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_RATE:
                        rateTx.setVisibility(GONE);
                        break;
                    case UPDATE_PROGRESS:
                        updateProgress();
                        break;
                }
                return true;
            }
        });
        mIjkView = (IjkVideoView) findViewById(R.id.player_video);
        myHudView = (TableLayout) findViewById(R.id.hud_view);

        videoPlay = (ImageView) findViewById(R.id.video_play);
        videoPlay.setOnClickListener(this);

        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);

        fullScreen = (ImageView) findViewById(R.id.video_full);
        fullScreen.setOnClickListener(this);
        timeTx = (TextView) findViewById(R.id.video_time);
        rateTx = (TextView) findViewById(R.id.rate);
        seekBar = (SeekBar) findViewById(R.id.video_video);
        playerControll = (LinearLayout) findViewById(R.id.player_control);
        seekBar.setOnSeekBarChangeListener(this);
        mSurfaceFrame = (MyScaleMgrFrameLayout) findViewById(R.id.player_surface_frame);
        mSurfaceFrame.setScaleListener(this);
        mSurfaceFrame.setVideoPlayControlListener(this);
        mSurfaceFrame.setScalable(true);
        mSurfaceFrame.setDragable(true);
        // A tap on the control bar seeks in proportion to its x position. The 43 dp offset is
        // subtracted and the result is divided by the seek bar width. Example: with width 600 px,
        // max 120000 ms and x minus offset of 150 px, the seek goes to 120000*150/600 = 30000 ms.
        // A tap left of the offset seeks to the fixed 1000 ms default. The listener always returns
        // true, so it consumes every touch.
        playerControll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // seek to the position tapped on the control bar
                if (mIjkView.isPlaying()) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            if (!mIjkView.isPlaying()) {
                                return false;
                            }
                            mHandler.removeMessages(UPDATE_PROGRESS);
                            int max = seekBar.getWidth();
                            float cur = event.getX() - Utils.dip2px(43);
                            float time = 1000;
                            if (cur >= 0) {
                                time = (seekBar.getMax() * cur) / max;
                            } else {
                                cur = 0;
                            }
                            LogUtils.logd("gpr", "event.getX()=" + event.getX() + ";time:" + time + ";cur=" + cur + ";width=" + max);
                            setTime((long) time);
                            updateProgress();
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        mVideoVisibleWidth = 960;// 播放器区域是这么大
        mVideoVisibleHeight = 540;

        mVideoWidth = 960;// 播放的视频大小也是这么大，
        mVideoHeight = 540;// This will be changed

        mIjkView.mRenderView.setVideoSize(mVideoVisibleWidth, mVideoVisibleHeight);
        mIjkView.setOnClickListener(this);

        changeSurfaceSize();
    }


    public IjkMediaPlayer getIjkMediaPlayer() {
        return mIjkView.getIjkMediaPlayer();
    }


    public Handler mHandler;
    public final int HIDE_RATE = 0;
    public final int UPDATE_PROGRESS = 1;

    /**
     * Makes the control bar visible and starts the 500 ms poll loop; repeated calls do nothing
     * until stop() resets the flag.
     */
    private void startMonitorPlayerState() {
        if (!hasStartPlayerStatusMonitor) {
            hasStartPlayerStatusMonitor = true;
            playerControll.setVisibility(VISIBLE);
            mHandler.postDelayed(playingStateMonitorRunnable, 500);
        }
    }

    /**
     * Each run either reports onError and stops rescheduling, when offline and not local, or
     * reposts itself after 500 ms and sends the current player state as a message's what value.
     * The loop therefore ends on its own only when the network is lost; otherwise stop() removes
     * it from mHandler.
     */
    public final Runnable playingStateMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Connectivity.isConnected(AppApplication.getInstance()) && !isLocal) {
                if (mOnChangeListener != null) {
                    mOnChangeListener.onError();
                }
                NewLog.debug("PlayerView", "network not available");
            } else {
                int state = mIjkView.getPlayerState();
                mHandler.postDelayed(this, 500);
                Message msg = new Message();
                msg.what = state;
                playingStateMonitorHandler.sendMessage(msg);
            }
        }
    };


    /**
     * Initialises the shared player singleton, binds the URI and renderer to this view, attaches
     * the HUD table, then starts; uri must be set first, which start() checks.
     */
    private void startPlay() {
        MyIjkPlayer.getInstance().init(false);
        MyIjkPlayer.getInstance().setVideoURI(mIjkView, uri);
        MyIjkPlayer.getInstance().setRender(mIjkView);
        mIjkView.setHudView(myHudView);
        mIjkView.start();
    }

    /**
     * Sets the seek bar max to the duration so progress is in milliseconds, and shows the
     * remaining time. It then reschedules itself every 50 ms; removing pending UPDATE_PROGRESS
     * first keeps at most one queued, and stop() clearing mHandler ends the loop.
     */
    private void updateProgress() {
        int current = mIjkView.getCurrentPosition();
        int duration = mIjkView.getDuration();
        seekBar.setMax(duration);
        seekBar.setProgress(current);
        timeTx.setText(millisToString(duration - current));
        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 50);
    }

    /**
     * Receives polled states every 500 ms and reacts to each, so every branch must be cheap and
     * tolerate repeats; only the end branch uses the changed flag to act once.
     */
    public final Handler playingStateMonitorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mIjkView == null)
                return;
            boolean changed = msg.what != mLastPolledState;
            mLastPolledState = msg.what;
            switch (msg.what) {
                case 1:
                    // buffering
                    play.setVisibility(GONE);
                    if (mOnChangeListener != null) {
                        mOnChangeListener.onBufferChanged(0);
                    }
                    break;
                // Refreshes progress without changing buttons or notifying the listener.
                case 2:
                    updateProgress();
                    break;
                case 3:
                    // playing
                    NewLog.info("PlayerView", "MediaPlayer.Event.Playing");
                    changeVideoPlayButton(false);
                    updateProgress();
                    if (!mLoadReported && mOnChangeListener != null) {
                        mLoadReported = true;
                        mOnChangeListener.onLoadComplet();
                    }
                    break;
                // Shows the play icon and the centre play button so the user can resume.
                case 4:
                    // paused
                    NewLog.debug("PlayerView", "Media.State.Paused");
                    changeVideoPlayButton(true);
                    break;
                // On the first poll in this state it tells the listener, hides the controls and
                // leaves fullscreen. It then resets the seek bar and time label.
                case 5:
                    // playback ended
                    if (!changed) break;
                    if (mOnChangeListener != null) {
                        mOnChangeListener.onEnd();
                    }
                    playerControll.setVisibility(GONE);
                    changeVideoPlayButton(true);
                    changeFullscreen(false);
                    resetViews();
                    break;
                // Stops the view through the singleton and calls startPlay again with the same
                // uri. The play button is hidden again, and the poll continues, so a persistent
                // error repeats this every 500 ms.
                case -1:
                    // error: restart playback
                    NewLog.debug("CameraInstance", "IjkVideoView.STATE_ERROR");
                    NewLog.debug("PlayerView", "Media.State.Error");
                    MyIjkPlayer.getInstance().onlyStop(mIjkView);
                    changeVideoPlayButton(false);
                    startPlay();
                    break;
                default:
                    NewLog.debug("PlayerView", "Media.State.default");
            }
        }

    };

    /**
     * 重置UI控件
     */
    private void resetViews() {
        // Progress 1 rather than 0, and the time label shows the full length because
        // millisToString prints the value it is given.
        seekBar.setProgress(1);
        timeTx.setText(millisToString(getLength()));
    }

    /**
     * true shows the play icon plus the centre play button; false shows the pause icon and hides
     * the centre button.
     */
    private void changeVideoPlayButton(boolean start) {
        if (start) {
            videoPlay.setImageResource(R.drawable.ic_play);
        } else {
            videoPlay.setImageResource(R.drawable.ic_pause);
        }
        play.setVisibility(start ? VISIBLE : GONE);
    }

    /**
     * Formats the absolute value as remaining time with a leading minus sign. Example: 3725000 ms
     * becomes 3725 s, giving sec 5, min 62 mod 60 = 2 and hours 1, so "- 1:02:05". Under one hour
     * the minutes are not zero-padded, for example "- 2:05". Locale.US keeps the padded digits
     * ASCII.
     */
    private String millisToString(long millis) {
        millis = Math.abs(millis);
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time;
        if (hours > 0)
            time = "- " + hours + ":" + format.format(min) + ":"
                    + format.format(sec);
        else
            time = "- " + min + ":" + format.format(sec);
        return time;
    }

    /**
     * Leaves landscape fullscreen, or enters it from portrait when full is true.
     */
    private void changeFullscreen(boolean full) {
        // Only an Activity context can change window flags and orientation; any other context
        // leaves the layout untouched.
        if (mContext instanceof Activity) {
            // In landscape the view always returns to portrait whatever full is. From portrait it
            // goes landscape only when full is true, so changeFullscreen(false) in portrait just
            // recomputes the surface size.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setTranslucentStatus(false);
                ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(0);
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) mContext).getWindow().setAttributes(lp);
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (full) {
                    setTranslucentStatus(true);

                    // The immersive sticky flags hide the status and navigation bars while letting
                    // content lay out beneath them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }

                    WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // From Android P on, content may extend into the display cutout on short
                    // edges.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    ((Activity) mContext).getWindow().setAttributes(lp);
                    ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            // Runs after the requested rotation has had time to apply, so the size computation
            // reads the new orientation.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeSurfaceSize();
                }
            }, 300);
        }
    }

    /**
     * Toggles only the translucent status flag and keeps other window flags; it casts mContext to
     * Activity, so callers must check the type first.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = ((Activity) mContext).getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public void onClick(View v) {

        // Both the centre button and the control bar button share this path. The icon is set from
        // the current playing state before acting, so a pause shows the play icon immediately.
        switch (v.getId()) {
            case R.id.play:
            case R.id.video_play:
                changeVideoPlayButton(isPlaying());
                if (isPlaying()) {
                    pause();
                } else {
                    // playback finished or not yet started: start over
                    if (mIjkView.getPlayerState() == 5 || mIjkView.getPlayerState() == 0) {
                        startMonitorPlayerState();
                        startPlay();
                        changeVideoPlayButton(false);
                    } else {
                        play();
                    }
                }
                break;
            case R.id.video_full:
                changeFullscreen(true);
                break;
        }
    }

    /**
     * Starts or resumes playback and keeps the screen on; resume behaves the same way.
     */
    public void play() {
        mIjkView.start();
        mIjkView.setKeepScreenOn(true);
    }

    public void pause() {
        mIjkView.pause();
        mIjkView.setKeepScreenOn(false);
    }

    public void resume() {
        mIjkView.start();
        mIjkView.setKeepScreenOn(true);
    }



    public long getTime() {
        return (long) mIjkView.getCurrentPosition();
    }

    /**
     * The value must fit in an int, since parseInt throws NumberFormatException for anything
     * outside that range.
     */
    public void setTime(long time) {

        mIjkView.seekTo(Integer.parseInt(String.valueOf(time)));
    }

    public long getLength() {
        return mIjkView.getDuration();
    }

    public int getPlayerState() {
        return mIjkView.getPlayerState();
    }

    /**
     * The same value is used for both stereo channels; nothing happens when no media player exists
     * yet.
     */
    public void setVolume(int volume) {

        IjkMediaPlayer mp = getIjkMediaPlayer();

        if (mp != null)
            mp.setVolume(volume, volume);

    }

    /**
     * Returns 0 when there is no media player and truncates the player's float volume otherwise.
     */
    public int getVolume() {

        IjkMediaPlayer mp = getIjkMediaPlayer();
        if (mp != null) {
            return (int) mp.getVolume();
        }
        return 0;

    }

    public boolean isPlaying() {

        IjkMediaPlayer mp = getIjkMediaPlayer();
        if (mp != null)

            return mp.isPlaying();

        return false;

    }

    /**
     * Clearing every callback and message on mHandler ends both the poll loop and the progress
     * refresh. Resetting the monitor flag and last polled state lets the next start() report
     * transitions afresh. Exceptions are printed only when logging is switched on.
     */
    public void stop() {
        try {
            if (mIjkView != null) {
                mHandler.removeCallbacksAndMessages(null);
                mIjkView.setKeepScreenOn(false);
                resetViews();
                hasStartPlayerStatusMonitor = false;
                mLastPolledState = 0;
                MyIjkPlayer.getInstance().stop(mIjkView);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Seeking is offered only when the player allows both forward and backward seeks.
     */
    public boolean isSeekable() {
        return mIjkView.canSeekForward() && mIjkView.canSeekBackward();
    }


    @Override
    public void onNewVideoLayout(IVideoVout vout, int width, int height,
                                 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height is ignored, so the previous size stays and changeSurfaceSize
        // never divides by zero.
        if (width * height == 0)
            return;
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        changeSurfaceSize();
    }

    public boolean canSeekable() {
        return mIjkView.canSeekForward() && mIjkView.canSeekBackward();
    }

    /**
     * Doubles the current speed when seeking is possible; setRate rejects the change if the result
     * would exceed 2.
     */
    @Override
    public void quickSpeed() {
        if (canSeekable()) {
            setRate(2);
            showRate();
        }
    }

    /**
     * Halves the current speed; from 0.5 the result 0.25 is below the floor and the speed is left
     * unchanged.
     */
    @Override
    public void slowSpeed() {
        if (canSeekable()) {
            setRate(0.5f);
            showRate();
        }
    }

    /**
     * Shows the new multiplier, such as "x2.0", for half a second.
     */
    private void showRate() {
        rateTx.setVisibility(VISIBLE);
        rateTx.setText("x" + getRate());
        mHandler.sendEmptyMessageDelayed(HIDE_RATE, 500);
    }

    /**
     * Relative seek by d milliseconds, clamped at 0 from below. Example: at 3000 ms with d = -5000
     * it seeks to 0. It does nothing if the duration is unknown (not above 0) or seeking is
     * unavailable.
     */
    public void seek(int d) {
        long t = 0;
        if (mIjkView.getDuration() > 0 && isSeekable()) {
            t = mIjkView.getCurrentPosition() + d;
            if (t < 0)
                t = 0;
            mIjkView.seekTo((int) t);
        }
    }

    public float getRate() {
        return mIjkView.getSpeed();
    }

    /**
     * f multiplies the current speed rather than replacing it, and the product must stay within
     * 0.5 to 2. Example: at 1.0, f = 2 gives 2.0; at 2.0 the same call gives 4.0 and is ignored.
     */
    public void setRate(float f) {
        if (getRate() * f > 2)
            return;
        if (getRate() * f < 0.5) return;
        mIjkView.setSpeed(getRate() * f);

    }

    /**
     * Pinch and drag events resize the view only while playing; when paused the current layout
     * stays as it is.
     */
    @Override
    public void onScaleChange(float maxScale, float scale, float distanceX, float distanceY) {
        if (mIjkView.isPlaying()) {
            changeSurfaceSize(maxScale, scale, distanceX, distanceY);
        }
    }

    @Override
    public void onSurfacesCreated(IVideoVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVideoVout vout) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The seek bar's progress is already in milliseconds because updateProgress sets its max to
     * the duration. The pending refresh is cancelled so it cannot overwrite the new position
     * before the seek is applied.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mIjkView.isPlaying() && canSeekable()) {
            mHandler.removeMessages(UPDATE_PROGRESS);
            setTime(seekBar.getProgress());
            updateProgress();
        }
    }


    /**
     * Only records the mode; the new mode takes effect on the next changeSurfaceSize call.
     */
    public void setSurfaceViewer16To9() {
        mCurrentSize = SURFACE_16_9;
    }

    /**
     * Resets any zoom, tells the frame what fraction of the full frame is visible, and lays out at
     * scale 1 with no pan offset.
     */
    public void changeSurfaceSize() {
        mSurfaceFrame.resetScale();
        mSurfaceFrame.setVisibleWPct((float) mVideoVisibleWidth / (float) mVideoWidth);
        mSurfaceFrame.setVisibleHPct((float) mVideoVisibleHeight / (float) mVideoHeight);
        changeSurfaceSize(1, 1, 0, 0);
    }


    /**
     * Works out the target display rectangle for the current size mode and the video's aspect
     * ratio. It then sets the video view to that size times scale, with margins that keep a zoomed
     * view inside its frame, and sizes the frame to the unscaled rectangle with its height capped.
     */
    public void changeSurfaceSize(float maxScale, float scale, float distanceX, float distanceY) {
        // get screen size
        double dw = AppApplication.screenWidth;
        double dh = AppApplication.screenHeight;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The stored screen dimensions are swapped when their long side does not match the current
        // orientation, so dw is always the width as currently held.
        if ((dw > dh && portrait) || (dw < dh && !portrait)) {
            // 对调
            double t = dw;
            dw = dh;
            dh = t;
        }
        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            NewLog.debug(TAG, "Invalid surface size");
            return;
        }
        // compute the aspect ratio
        double ar, vw;
        // A non-square sample aspect ratio stretches the visible width. Example: 720 visible
        // pixels with SAR 4:3 gives vw 960, and with 540 visible rows ar = 960/540 ≈ 1.78.
        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (mCurrentSize) {
            // Fit inside the screen: the side that would overflow is shrunk. Example: portrait
            // 1080x1920 with ar 16/9 gives dar 0.5625 < ar, so dh = 1080/1.778 ≈ 607.5.
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        FrameLayout frameLayout = mSurfaceFrame;

        double scaleW = mVideoWidth;
        double scaleVw = mVideoVisibleWidth;
        mIjkView.mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
        // The full frame is scaled by the same factor as its visible part, so any cropped border
        // falls outside the view's area. With 960x540 fully visible and a 1920x1080 target this
        // gives exactly 1920x1080.
        double scaledW = Math.ceil(scaleW * dw / scaleVw);
        double scaledH = Math.ceil((double) mVideoHeight * dh / (double) mVideoVisibleHeight);


        MarginLayoutParams lp = (MarginLayoutParams) mIjkView.getLayoutParams();
        lp.width = (int) (scaledW * scale);
        lp.height = (int) (scaledH * scale);

        // The frame height is capped at three quarters of the stored screen height in portrait and
        // at the stored screen width otherwise. Example: with a screen height of 1920 in portrait
        // the cap is 1440, so a 607.5 px rectangle gives a frame height of 607.
        int scaleMargin = AppApplication.screenHeight;
        if (portrait) {
            scaleMargin = scaleMargin * 3 / 4;
        } else {
            scaleMargin = AppApplication.screenWidth;
        }
        int frameWidth = (int) Math.floor(dw);
        int frameHeight = (int) Math.min(Math.floor(dh * scale), scaleMargin);

        // margins of the video view while zoomed
        if (Utils.floatIsEqual(scale, 1.0f)) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            // The pivot offset grows with the remaining zoom headroom. The left margin is kept
            // between dw*(1-scale) and 0, and the top between its anchored bound, frameHeight
            // minus the view height, and 0. When scale exceeds 1, this keeps the enlarged view
            // covering the frame instead of leaving a gap.
            float scaleDelta = maxScale - scale;
            // what's the pivot location within the view scope
            int scleX = (int) Math.ceil(distanceX * scaleDelta);
            int scleY = (int) Math.ceil(distanceY * scaleDelta);
            int marginLeftOffset = mIjkView.getLeft() + scleX;
            int marginTopOffset = mIjkView.getTop() + scleY;
            float nonScaleScale = 1 - scale;
            int topAnchor = 0;
            // The top bound uses the frame height only when that height was capped; otherwise the
            // top anchor is 0.
            if (frameHeight == scaleMargin) topAnchor = frameHeight;

            int calcMarginLeftOffset = (int) (dw * nonScaleScale);
            int calcMarginTopOffset = (int) (topAnchor * nonScaleScale);

            lp.setMargins(
                    Math.max(calcMarginLeftOffset, Math.min(marginLeftOffset, 0)),
                    Math.max(Math.max(calcMarginTopOffset, Math.min(marginTopOffset, 0)),
                            (frameHeight - lp.height))
                    , 0, 0);
        }
        mIjkView.setLayoutParams(lp);

        // The frame may have no layout params before it is attached; then only the video view is
        // resized.
        lp = (MarginLayoutParams) frameLayout.getLayoutParams();
        if (lp != null) {
            lp.width = frameWidth;
            lp.height = frameHeight;
            frameLayout.setLayoutParams(lp);
        }
        mIjkView.invalidate();
        frameLayout.invalidate();
    }

    /**
     * An empty or null url leaves both uri and isLocal unchanged.
     */
    public void initPlayer(String url, boolean isLocal) {
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
            this.isLocal = isLocal;
        }
    }

    /**
     * Does nothing until initPlayer has set a uri. Resetting mLoadReported lets onLoadComplet fire
     * again for this session.
     */
    public void start() {
        if (uri == null) {
            return;
        }
        mIjkView.setKeepScreenOn(true);
        mLoadReported = false;
        startMonitorPlayerState();
        int[] encryptmode = new int[1];
        // The encryption mode and key are written into an application-wide object before the
        // player starts; without a key, mode 0 is written and the earlier session key is not
        // cleared.
        if (videoEncryptMethod != 0 && !TextUtils.isEmpty(videoEncryptMediaKey)) {
            encryptmode[0] = videoEncryptMethod;
            AppApplication.videoEncryptionInfo.setEncryptmode(encryptmode);
            AppApplication.videoEncryptionInfo.setSessionkey(videoEncryptMediaKey);
        } else {
            encryptmode[0] = 0;
            AppApplication.videoEncryptionInfo.setEncryptmode(encryptmode);
        }
        // The native libraries are loaded once before profiling begins and before startPlay
        // creates the player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        startPlay();
        changeVideoPlayButton(false);
    }

    /**
     * Stops playback and ends native profiling only when a media player exists; unlike stop(), it
     * leaves the handlers and UI untouched.
     */
    public void destroy() {
        IjkMediaPlayer mp = getIjkMediaPlayer();
        if (mp != null) {
            MyIjkPlayer.getInstance().stop(mIjkView);
            IjkMediaPlayer.native_profileEnd();
        }
    }


    /**
     * A single listener is held; setting another replaces it, and null disables all callbacks
     * because every call site checks for null.
     */
    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

}
