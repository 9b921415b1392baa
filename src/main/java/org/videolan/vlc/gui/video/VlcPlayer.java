/*
 * Full-screen-capable activity that plays one media location, passed as the "URL" extra, through
 * LibVLC onto a SurfaceView. onCreate obtains LibVLC, registers for player events, applies the
 * preferred orientation, binds views and prepares the surface. onResume either resumes or reloads
 * the media and schedules PlayVlcAudioTask to start audio forwarding. LibVLC reports video
 * geometry through setSurfaceSize, which stores it and posts to mHandler so changeSurfaceSize fits
 * the surface into the window. Player events reach VideoPlayerEventHandler, which hides the
 * progress bar, manages audio focus and reacts to hardware-decoding errors and lost video.
 * onDestroy stops the audio senders, cancels the audio task, unregisters events and destroys
 * LibVLC.
 */
package org.videolan.vlc.gui.video;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.AudioUtils;
import com.welvitor.homecare.utils.LogUtils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.sound.AudioSender;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;

public class VlcPlayer extends HomecareActivity implements IVideoPlayer {
    public final static String TAG = LogUtils.makeLogTag(VlcPlayer.class);
    private String mLocation;
    /** Surface sizes */
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * The default 16:9 mode fits a fixed 16:9 box into the window, whatever the video's own ratio.
     */
    int mCurrentSize = SURFACE_16_9;
    /**
     * Set by the end-reached event so that handleVout does not treat the normal end of playback as
     * a lost video track.
     */
    private boolean mEndReached;
    LibVLC mLibVLC;
    /**
     * Registered with the EventHandler singleton in onCreate and removed in onDestroy.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
    /**
     * Built during construction, so resize messages from setSurfaceSize are handled on the main
     * thread.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    /** Orientation */
    private int mScreenOrientation;

    private SharedPreferences mSettings;

    private final static int SURFACE_SIZE = 3;
    private final SurfaceHolder.Callback mSurfaceCallback = new VideoSurfaceCallback(this);
    private SurfaceHolder mSurfaceHolder;
    @InjectView(R.id.player_surface)
    SurfaceView mSurface;
    @InjectView(R.id.content_part)
    FrameLayout mSurfaceFrame;

    @InjectView(R.id.video_process)
    ProgressBar video_process;

    private boolean isResumed = false;
    private boolean brightnessSettingView = false;

    private boolean isFinishing = false;

    /**
     * Starts at -1 so the first system UI visibility change always triggers a resize.
     */
    int mUiVisibility = -1;
    private boolean isMute = false;

    int mVideoHeight;
    int mVideoWidth;
    int mVideoVisibleHeight;
    int mVideoVisibleWidth;
    int mSarNum;
    int mSarDen;
    @InjectView(R.id.toolbar_actionbar_portrait)
    Toolbar toolbar;

    /**
     * A null url is carried through; loadMedia then returns without playing anything.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VlcPlayer.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    public VlcPlayer() {
        super(R.string.null_tilte, VlcPlayer.class, 2);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records that the activity is closing so that onPause stops LibVLC instead of only pausing
     * it.
     */
    @Override
    public void finish() {
        isFinishing = true;
        super.finish();
    }

    /**
     * The "chroma_format" preference picks the surface format: "YV12" on Gingerbread or later,
     * "RV16" gives RGB_565, and anything else, including the empty default, gives RGBX_8888.
     * Requires mLibVLC and mSurface to be set.
     */
    void initSurfaceView() {
        mSurface.setVisibility(View.VISIBLE);
        mSurfaceHolder = mSurface.getHolder();
        int pf = PixelFormat.UNKNOWN;
        String chroma = PreferenceManager.getDefaultSharedPreferences(this).getString("chroma_format", "");
        if(LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12"))
            pf = ImageFormat.YV12;
        else if(chroma.equals("RV16"))
            pf = PixelFormat.RGB_565;
        else
            pf = PixelFormat.RGBX_8888;
        mSurfaceHolder.setFormat(pf);
        // The surface is attached to LibVLC later, in the callback's surfaceChanged, not here.
        mSurfaceHolder.addCallback(mSurfaceCallback);
        // Paired with the false call in onDestroy.
        mLibVLC.eventVideoPlayerActivityCreated(true);
    }

    /**
     * In landscape the action bar is hidden and the window goes full screen; otherwise both are
     * restored. The stored geometry is then replayed so the surface refits. Before any video size
     * is known, width times height is 0 and setSurfaceSize ignores the call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setmTintColor(R.color.transparent);
        }else{
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setmTintColor(R.color.tint_color_blue);
        }
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        if (LibVlcUtil.isICSOrLater()) {
            getWindow().getDecorView().findViewById(android.R.id.content).setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (visibility == mUiVisibility)
                                return;
                            setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
                            mUiVisibility = visibility;
                        }
                    });
        }

        // Parsed with Integer.valueOf, so the preference must hold a decimal integer; the default
        // is "4".
        mScreenOrientation = Integer.valueOf(mSettings.getString("screen_orientation_value", "4"));

        try {
            // On failure the activity finishes before the views are bound or any handler is
            // registered.
            mLibVLC = LibVlcUtil.getLibVlcInstance();
        } catch (LibVlcException e) {
            LogUtils.LOGD(TAG, "LibVLC initialisation failed");
            finish();
            return;
        }

        mEndReached = false;
        LogUtils.LOGD(TAG, "Hardware acceleration mode: " + Integer.toString(mLibVLC.getHardwareAcceleration()));

        EventHandler.getInstance().addHandler(eventHandler);

        // 100 means: keep the current screen orientation
        setRequestedOrientation(mScreenOrientation != 100 ? mScreenOrientation : getScreenOrientation());

        mLocation = getIntent().getStringExtra("URL");
        // Makes the hardware volume keys control the music stream that playback uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_video_player);
        // Must come before setSupportActionBar and initSurfaceView, which both use the injected
        // fields.
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        initSurfaceView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First audio attempt comes 500 ms after resume; PlayVlcAudioTask then retries every 100
        // ms until playback is running. The task is removed in onDestroy.
        hPlayVlcAudioHandler.postDelayed(PlayVlcAudioRunnable,500);
        isResumed = true;
       getVideo_process().setVisibility(View.VISIBLE);

        // For state 4 the current media continues through play(); any other state reloads
        // mLocation from the start.
        if (mLibVLC.getPlayerState() == 4) {
            play();
            Log.e("gpr","time:"+mLibVLC.getLength());
        }else  {  loadMedia(); }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the brightness layout when it is flagged open; otherwise it asks
            // the device list to refresh and closes the player.
            if(brightnessSettingView){
                findViewById(R.id.brightness_layout).setVisibility(View.GONE);
                brightnessSettingView = false;
            }else{
                EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
                finish();
            }
        }
        else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Handles resize requests. getOwner can return null, in which case the message is dropped.
     */
    static class VideoPlayerHandler extends WeakHandler<VlcPlayer> {
        public VideoPlayerHandler(VlcPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VlcPlayer player = getOwner();
            if(player == null) return;

            switch (msg.what) {
                case SURFACE_SIZE:
                    player.changeSurfaceSize();
                    break;
            }
        }
    }

        /**
         * Fits the video into the window. Example: window 1080x1920 portrait, video 1280x720 with
         * SAR 1:1, mode 16:9. dar = 0.5625 is below 16/9, so dh = (int)(1080/1.777) = 607 and dw
         * stays 1080. The surface becomes 1080x607 and the frame 1080x607.
         */
        private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor sizes when they disagree with the configured orientation, e.g. 1920x1080
        // reported while the configuration is portrait becomes 1080x1920.
        if (dw > dh && isPort || dw < dh && !isPort) {
            int d = dw;
            dw = dh;
            dh = d;
        }

        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0 || mVideoVisibleHeight * mVideoVisibleWidth == 0) {
             // Any zero dimension leaves the previous layout in place; it also keeps the integer
             // divisions by the visible sizes below from dividing by zero.
             LogUtils.LOGE(TAG, "Invalid surface size");
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        double density = (double)mSarNum / (double)mSarDen;
        // SAR 1:1 gives exactly 1.0. Any other ratio stretches the visible width, e.g. 720 wide at
        // SAR 4:3 gives vw = 960.
        if (density == 1.0) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * density;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = (double) dw / dh;

        // The fixed-ratio modes keep the full width and shrink the height when the window is
        // narrower than the ratio; otherwise they keep the height and shrink the width. ORIGINAL
        // uses the visible height and the SAR-scaled width in pixels.
        switch (mCurrentSize) {
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = (int) vw;
                break;
        }

        // set display size
        int width = mVideoWidth;
        int height = mVideoHeight;
        // The buffer keeps the full coded size. The view is scaled so the visible part spans dw x
        // dh, e.g. coded height 1088 with visible 1080 and dh 607 gives 1088*607/1080 = 611 in int
        // arithmetic.
        mSurfaceHolder.setFixedSize(width, height);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width  = (int) Math.ceil(mVideoWidth * dw / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(mVideoHeight * dh / mVideoVisibleHeight);
        mSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mSurfaceFrame.getLayoutParams();
        // The frame is the dw x dh box the surface is placed in.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mSurfaceFrame.setLayoutParams(lp);

        mSurface.invalidate();
    }

    /**
     * Dispatches LibVLC player events, keyed by the bundle's "event" int. Every message hides the
     * progress bar first, even while finishing. Event 268 only switches mCanSeek on, 274 goes to
     * handleVout, and unknown events are logged in hex.
     */
    static class VideoPlayerEventHandler extends WeakHandler<VlcPlayer> {
        public VideoPlayerEventHandler(VlcPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VlcPlayer player = getOwner();
            if (player != null)
                player.getVideo_process().setVisibility(View.GONE);

            // Do not handle events if we are leaving the player
            if (player == null || player.isFinishing())
                return;
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    LogUtils.LOGI(TAG, "MediaPlayerPlaying");
                    // Focus is taken when playback starts and released on stop or end.
                    player.changeAudioFocus(true);
                    break;
                case EventHandler.MediaPlayerPaused:
                    LogUtils.LOGI(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    LogUtils.LOGI(TAG, "MediaPlayerStopped");
                    player.changeAudioFocus(false);
                    break;
                case EventHandler.MediaPlayerEndReached:
                    LogUtils.LOGI(TAG, "MediaPlayerEndReached");
                    player.mEndReached = true;
                    player.changeAudioFocus(false);
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    LogUtils.LOGI(TAG, "MediaPlayerEncounteredError");
                    player.encounteredError();
                    break;
                case 267:
                    //don't spam the logs
                    break;
                case EventHandler.HardwareAccelerationError:
                    LogUtils.LOGI(TAG, "HardwareAccelerationError");
                    player.handleHardwareAccelerationError();
                    break;
                case 274:
                    player.handleVout(msg);
                    break;
                case EventHandler.MediaParsedChanged:
                    LogUtils.LOGI(TAG, "MediaParsedChanged");
                    break;
                case 268:
                    // update seek info
                    if(!player.mCanSeek)
                    {
                        player.mCanSeek =true;
                    }
                    break;
                default:
                    LogUtils.LOGE(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
        }
    }

    /**
     * Before Froyo it reports success without doing anything. The listener is created once and
     * reused, because abandonAudioFocus must receive the same listener that requestAudioFocus
     * registered. Gaining focus resumes a non-playing LibVLC, and any loss pauses it. The result
     * is the AudioManager's answer, or FAILED when releasing without an AudioManager.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private int changeAudioFocus(boolean acquire) {
        if(!LibVlcUtil.isFroyoOrLater()) // NOP if not supported
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if(mAudioFocusListener == null) {
            mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            if (mLibVLC != null && !mLibVLC.isPlaying())
                                mLibVLC.play();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (mLibVLC != null && mLibVLC.isPlaying())
                                mLibVLC.pause();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if(acquire){
            int result = am.requestAudioFocus(
                    mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            am.setParameters("bgm_state=true");
            return result;
        } else if (am !=null){
            int result = am.abandonAudioFocus(mAudioFocusListener);
            am.setParameters("bgm_state=false");
            return result;
        }
        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    private void encounteredError() {
    }

    /**
     * Stops whichever senders exist without clearing the fields, so a later PlayVlcAudioTask run
     * restarts the same objects.
     */
    void TurnOffPlayAudio(){
        if(null != audioSender_Realtime){
            audioSender_Realtime.stopPlayVlcAudio();
        }
        if(null != audioSender){
            audioSender.stopPlayVlcAudio();
        }
    }
    /**
     * A player that is only being paused keeps its media, so onResume can continue it with play().
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing)
            mLibVLC.stop();
        else {
            pause();
        }
        isResumed = false;
        mSurface.setKeepScreenOn(false);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Order matters: the senders and the pending audio task are stopped before LibVLC is
        // destroyed, and the hardware-acceleration mode is restored on the instance before
        // destroy.
        super.onDestroy();
        isResumed = false;
        TurnOffPlayAudio();
        hPlayVlcAudioHandler.removeCallbacks(PlayVlcAudioRunnable);
        EventHandler.getInstance().removeHandler(eventHandler);
        if (mLibVLC != null) {
            mLibVLC.eventVideoPlayerActivityCreated(false);
            if(mDisabledHardwareAcceleration)
                mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);
            mLibVLC.destroy();
        }

        AudioUtils.setStreamMute(this,false);
        EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
    }

    /**
     * LibVLC reports its video geometry here. A zero area is ignored, keeping the last geometry.
     * Layout is deferred to mHandler; onConfigurationChanged and the UI-visibility listener call
     * this again with the stored values to force a refit.
     */
    @Override
    public void setSurfaceSize(int width, int height,
                               int visible_width, int visible_height,
                               int sar_num, int sar_den) {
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

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    private boolean mCanSeek = false;

    /**
     * Stops playback and asks the user. OK records the current acceleration mode, disables
     * hardware decoding and reloads the media; cancel closes the player. The dialog is not shown
     * while finishing.
     */
    private void handleHardwareAccelerationError() {
        mLibVLC.stop();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDisabledHardwareAcceleration = true;
                        mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
                        mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
                        loadMedia();
                    }
                })
                .setNegativeButton(com.alipay.sdk.app.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setTitle(R.string.hardware_acceleration_error_title)
                .setMessage(R.string.hardware_acceleration_error_message)
                .create();
        if (!isFinishing())
            dialog.show();
    }
    /**
     * Both are read in onDestroy to put the hardware-acceleration mode back.
     */
    boolean mDisabledHardwareAcceleration = false;
    int mPreviousHardwareAccelerationMode;
    /**
     * Routed through the EventHandler singleton so it is handled on eventHandler like the other
     * player events.
     */
    public void eventHardwareAccelerationError() {
        EventHandler em = EventHandler.getInstance();
        em.callback(EventHandler.HardwareAccelerationError, new Bundle());
    }
    private void handleVout(Message msg) {
        // A data value of 0 before end of playback closes the player; after the end-reached event
        // it is ignored.
        if (msg.getData().getInt("data") == 0 && !mEndReached ) {
             LogUtils.LOGI(TAG, "Video track lost, switching to audio");
            VlcPlayer.this.finish();
        }
    }

    private void play() {
        mLibVLC.play();
        // The screen stays on only while playing; pause() clears it.
        mSurface.setKeepScreenOn(true);
    }

    private void pause() {
        mLibVLC.pause();
        mSurface.setKeepScreenOn(false);
    }

    /**
     * Created and restarted by PlayVlcAudioTask, stopped by TurnOffPlayAudio.
     */
    AudioSender audioSender = null;
    AudioSender_RealTime audioSender_Realtime = null;
    int AudioSampleRate ;

    /**
     * Built during construction, so the audio task runs on the main thread.
     */
    Handler hPlayVlcAudioHandler = new Handler();
    private Runnable PlayVlcAudioRunnable = new PlayVlcAudioTask(this);

    final void loadMedia() {
        // Keep-screen-on is set even when the early return below skips loading.
        mSurface.setKeepScreenOn(true);
        if (mLocation == null || mLibVLC == null)
            return;

        if (mLocation != null && LibVlcUtil.isKitKatOrLater()) {
            /*
             * Disable hardware acceleration if it's a .ts file, and the
             * device is Android 4.4 or later.
             */
            String s = mLocation.toLowerCase(Locale.ENGLISH);
            if (s.endsWith(".ts") || s.endsWith(".tts") || s.endsWith(".m2t") ||
                    s.endsWith(".mts") || s.endsWith(".m2ts")) {
                // The mode before the first disable is the one kept, so a later reload cannot
                // overwrite the value onDestroy restores.
                if (!mDisabledHardwareAcceleration)
                    mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
                mDisabledHardwareAcceleration = true;
                mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
            }
        }
        // The list is rebuilt with only this media. After clear and one add, size - 1 is 0, so the
        // new item is played.
        mLibVLC.setMediaList();
        mLibVLC.getMediaList().clear();
        mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
        int index = mLibVLC.getMediaList().size() - 1;
        mLibVLC.playIndex(index);
    }

    /**
     * From Froyo on, getRotation is called through reflection, with 0 (ROTATION_0) if the call
     * fails; older versions use getOrientation.
     */
    private int getScreenRotation(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            result = 0;
            try {
                Class<?> d = display.getClass();
                Method m = d.getDeclaredMethod("getRotation");
                result = (Integer) m.invoke(display);
            } catch (Exception e) {}
        } else {
            result = display.getOrientation();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getScreenOrientation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int rot = getScreenRotation();
        boolean defaultWide = display.getWidth() > display.getHeight();
        if(rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270)
            defaultWide = !defaultWide;
        if(defaultWide) {
            switch (rot) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_270:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    else
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rot) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    else
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_270:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Read by VideoPlayerEventHandler to hide the progress bar, and by onResume to show it.
     */
    public ProgressBar getVideo_process() {
        return video_process;
    }

    public void setVideo_process(ProgressBar video_process) {
        this.video_process = video_process;
    }
}
