/*
 * Drives one video playback session on a PlayerView and its control overlay. getVideoPlayView must
 * run first, since it inflates the views and creates uiHandler, which play and the overlay methods
 * use. play reads an options object and then either starts the player at once or asks for a stream
 * token. onSuccess then builds the stream URL and starts the player directly, or through a local
 * HttpRelay whose readiness a background thread polls before it posts playerStarter. Once started,
 * audioStarter attaches audio, statePoller feeds player states to networkHandler every 500 ms, and
 * uiHandler refreshes progress and hides the overlay; removeUIMessage cancels all of these and
 * sets isOff so pending starters quit.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PlayMethod;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.sound.AudioSender;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;

import ijk.media.player.IjkMediaPlayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraToken;
import lib.zte.homecare.entity.DevData.Camera.CameraTokenStream;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.httprelay.HttpRelay;
import org.json.JSONObject;
import org.videolan.libijk.ReverseAudioInfo;
import org.videolan.video.gui.video.PlayerView;

/**
 * One instance acts as the PlayerView listener, the click and seek-bar listener, the Handler
 * callback for uiHandler and pollHandler, and the response listener for the stream-token request,
 * so all of those callbacks share the fields below.
 */
public class VideoPlay implements PlayerView.OnChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, Handler.Callback, ResponseListener
{


    public Context context;
    public PlayerView playerView;
    public String url;
    /**
     * Passed to every initPlayer call along with url.
     */
    public boolean localPlayback;
    /**
     * -1 (the default when the options lack PlayMethod) or PlayMethod.LAN makes play start the
     * player without a token; any other value is sent in the token request.
     */
    public int playMethod;
    public String devOid;
    /**
     * 0 or 1 as returned by detectStreamType; stays 0 when no camera is given.
     */
    public int streamType;
    public AudioSender audioSender;
    public int sampleRate;
    public ReverseAudioInfo reverseAudioInfo;
    public AudioSender_RealTime realTimeAudioSender;
    public VideoPlayState state;
    /**
     * Time of the last network toast in milliseconds, which networkHandler uses to keep toasts at
     * least 6000 ms apart.
     */
    public long lastToastTime;
    /**
     * When true, showControl does nothing, so touches never bring up the overlay.
     */
    public boolean hideControl;
    public Camera camera;
    /**
     * Path segment (tf or nas) placed after /web/ in HTTP stream URLs.
     */
    public String storageType = "tf";
    public Boolean wideScreen16To9 = false;
    public View overlayView;


    public ImageButton lockButton;

    public ImageButton backwardButton;

    public ImageButton playButton;

    public ImageButton forwardButton;



    public TextView rateText;

    /**
     * While true, hideOverlay leaves the overlay visible.
     */
    public boolean locked;
    public View loadingView;
    public TextView bufferText;
    public SeekBar seekBar;
    public TextView timeText;
    public TextView lengthText;


    /**
     * Drops the sender after stopping it, so the next audioStarter run builds a new one.
     */
    public void stopAudio()
    {
        if (this.realTimeAudioSender != null) {
            this.realTimeAudioSender.stopPlayVlcAudio();
            this.realTimeAudioSender = null;
        }
    }

    /**
     * Must run before play or any overlay method, because it creates uiHandler and looks up every
     * view that the other methods use without null checks. Returns the inflated root for the
     * caller to attach.
     */
    public View getVideoPlayView() {
        View player = View.inflate(this.context, R.layout.video_player, null);
        this.uiHandler = new Handler(this);
        this.timeText = ((TextView)player.findViewById(R.id.tv_time));
        this.lengthText = ((TextView)player.findViewById(R.id.tv_length));

        this.seekBar = ((SeekBar)player.findViewById(R.id.sb_video));
        this.seekBar.setOnSeekBarChangeListener(this);
        this.lockButton = ((ImageButton)player.findViewById(R.id.ib_lock));
        this.lockButton.setOnClickListener(this);
        this.backwardButton = ((ImageButton)player.findViewById(R.id.ib_backward));
        this.backwardButton.setOnClickListener(this);
        this.playButton = ((ImageButton)player.findViewById(R.id.ib_play));
        this.playButton.setOnClickListener(this);
        this.forwardButton = ((ImageButton)player.findViewById(R.id.ib_forward));
        this.forwardButton.setOnClickListener(this);
        this.sizeButton = ((ImageButton)player.findViewById(R.id.ib_size));
        this.sizeButton.setOnClickListener(this);
        this.rateText = ((TextView)player.findViewById(R.id.rate_text));
        this.overlayView = player.findViewById(R.id.ll_overlay);
        this.loadingView = player.findViewById(R.id.rl_loading);
        this.bufferText = ((TextView)player.findViewById(R.id.tv_buffer));
        this.playerView = ((PlayerView) player.findViewById(R.id.pv_video));
        this.playerView.setOnChangeListener(this);
        return player;
    }

    public VideoPlay(Context context, VideoPlayState state)
    {
        this.context = context;
        this.state = state;
    }


    /**
     * Shows labels for the two rates the buttons set. A rate of 2.0 gives the fast label plus 2X;
     * 0.5 gives the slow label plus (int)(1/0.5) = 2X; any rate in between shows 1X.
     */
    private void updateRateText(){
        if (this.playerView != null) {
            float f = this.playerView.getRate();
            if (f >= 2.0F) {
                this.rateText.setText(this.context.getString(R.string.play_fast_rate)
                        + " " + (int)f + "X");
            }
            else if (f <= 0.5D) {
                this.rateText.setText(this.context.getString(R.string.play_slow_rate) + " " + (int)(1.0F / f) + "X");
            }
            else {
                this.rateText.setText("1X");
            }
        }
    }

    /**
     * Message 0 refreshes progress and reposts itself every 50 ms until removed. Message 2 hides
     * the overlay. Message 1 comes from onLoadComplet and reports playback to state. Returning
     * false lets the Handler also run its own handleMessage, which does nothing by default.
     */
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                updateProgress();
                this.uiHandler.sendEmptyMessageDelayed(0, 50L);
                break;
            case HIDE_MESSAGE:
                hideOverlay();
                break;
            case 1:
                this.state.play();
                hideLoading();
                break;
        }
        return false;
    }

    private void showLoading(){

    }

    private void hideLoading(){

    }


    /**
     * Requires playerView, so it cannot be used after onDestory.
     */
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * percent is cut to an int for display, so 42.7 shows as 42% after the buffering label.
     */
    public void onBufferChanged(float percent){
        LogUtils.logd("videoPlay", "onBufferChanged");
        if (percent >= 100.0F) {
            hideLoading();
        }
        else {
            showLoading();
        }
        this.bufferText.setText(this.context.getString(R.string.play_buffing) + (int)percent + "%");
    }

    /**
     * Lock toggles locked, and unlocking also shows the overlay and restarts its hide timer.
     * Forward and backward set a fixed rate of 2.0 or 0.5, so repeated taps do not compound.
     */
    public void onClick(View view)
    {

        switch (view.getId()){
            case R.id.ib_lock:
                if (locked) {
                    this.lockButton.setBackgroundResource(R.drawable.ic_lock);
                    showOverlay();
                }
                else {
                    this.lockButton.setBackgroundResource(R.drawable.ic_locked);
                }

                locked = !locked;
                break;
            case R.id.ib_play:
                // Toggles on the player's own state rather than a field; the button then shows the
                // action the next tap will take.
                if (this.playerView.isPlaying()) {
                    this.playerView.pause();
                    this.playButton.setBackgroundResource(R.drawable.ic_play);
                }
                else {
                    this.playerView.play();
                    this.playButton.setBackgroundResource(R.drawable.ic_pause);
                }

                break;
            case R.id.ib_forward:
                playerView.setRate(2.0F);
                updateRateText();
                break;
            case R.id.ib_backward:
                playerView.setRate(0.5F);
                updateRateText();
                break;
        }


    }

    /**
     * After this, playerView is null, and onPause, start, setEntryKey and play then skip the
     * player.
     */
    public void onDestory(){
        if (this.playerView != null)
        {
            this.playerView.destroy();
        }
        this.playerView = null;
    }

    public void onEnd(){
        LogUtils.logd("videoPlay", "onEnd");
        state.complete();
    }

    /**
     * Reports the slow-network string to state before complete, so the listener sees the error
     * first.
     */
    public void onError(){
        LogUtils.logd("videoPlay", "onError");
        state.error(this.context.getString(R.string.videoActivity_network_slow));
        state.complete();
        Toast.makeText(this.context, R.string.videoActivity_network_slow, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts through uiHandler, so state.play and hideLoading run on that handler's thread via
     * handleMessage case 1.
     */
    public void onLoadComplet(){
        LogUtils.logd("videoPlay", "onLoadComplet");
        this.uiHandler.sendEmptyMessage(1);
    }

    public void onNetSlow(){
        LogUtils.logd("videoPlay", "onNetSlow");
    }

    /**
     * Both null checks let this run before getVideoPlayView or after onDestory.
     */
    public void onPause(){
        if (this.playerView != null)
            this.playerView.pause();
        if (this.playButton != null)
            this.playButton.setBackgroundResource(R.drawable.ic_play);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){

    }

    /**
     * Stops the progress loop and the auto-hide while the user drags, so updateProgress does not
     * overwrite the thumb position.
     */
    public void onStartTrackingTouch(SeekBar seekBar){
        this.uiHandler.removeMessages(0);
        this.uiHandler.removeMessages(HIDE_MESSAGE);
    }

    /**
     * Ends the session by reporting completion, then cancels every handler, the audio and the
     * relay through removeUIMessage.
     */
    public void onStop(){
        state.complete();
        removeUIMessage();
    }

    /**
     * The seek bar max is the player length, so the progress value goes straight to setTime in the
     * same unit. The refresh loop resumes after 200 ms only when seeking is possible, and the
     * overlay hides 5 s after release either way.
     */
    public void onStopTrackingTouch(SeekBar seekBar){
        if (this.playerView.canSeekable()) {
            this.playerView.setTime(seekBar.getProgress());
            updateProgress();
            this.uiHandler.sendEmptyMessageDelayed(0, 200L);
        }
        this.uiHandler.sendEmptyMessageDelayed(HIDE_MESSAGE, 5000L);
    }

    /**
     * Handles only the stream-token reply; any other cmd is ignored. Until buildStreamUrl replaces
     * it, this.url holds the file path given to play.
     */
    public void onSuccess(String cmd, Object response)
    {
        if ("/api/v3/get-stream-token".equals(cmd))
        {
            this.url = buildStreamUrl((CameraToken)response);
            // When play() had a camera, type 0 means playMethod is 9, so this takes the relay
            // branch unless the reply is of the local request type. host and port were set by
            // buildStreamUrl.
            if (detectStreamType(this.camera) == 0) {
                if ((this.playMethod == PlayMethod.LAN) || (((CameraToken)response).getReqtype() == 0)) {
                    this.playerView.initPlayer(this.url, this.localPlayback);
                    this.playerView.start();
                    // Audio is attached 500 ms after start, and audioStarter keeps retrying until
                    // the player is ready.
                    this.audioHandler.postDelayed(this.audioStarter, 500L);
                }
                else {
                    // Does not wait for the relay here; httpRelayStarter polls its status on a new
                    // thread, so this callback returns at once.
                    this.httpRelay.Start(this.host, this.port);

                    new Thread(this.httpRelayStarter).start();
                }
            }
            else {
                this.playerView.initPlayer(this.url, this.localPlayback);
                this.playerView.start();
                this.audioHandler.postDelayed(this.audioStarter, 500L);
            }
        }
    }

    /**
     * Any failed request ends the session through state.complete without an error message.
     */
    public void onError(String cmd, int e){
        this.state.complete();
    }

    public boolean onTouchEvent(MotionEvent event){
        // Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP)
            showControl();
        return false;
    }

    /**
     * Ignored if called before getVideoPlayView or after onDestory, so the key only reaches a
     * player that exists.
     */
    public void setEntryKey(int encryptMethod, String mediaKey){
        if (this.playerView != null)
        {
            this.playerView.videoEncryptMethod = encryptMethod;
            this.playerView.videoEncryptMediaKey = mediaKey;
        }
    }

    /**
     * Clears pending work on all four handlers before it stops audio and the relay. The relay is
     * stopped under the same playMethod and stream-type conditions that let onSuccess start it.
     * isOff is set before the player stops, so a relay-polling thread or a queued playerStarter
     * returns instead of starting playback again.
     */
    public void removeUIMessage()
    {
        hideLoading();
        this.audioHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeCallbacksAndMessages(null);
        this.pollHandler.removeCallbacksAndMessages(null);
        this.networkHandler.removeCallbacksAndMessages(null);
        stopAudio();

        if ((this.playMethod != -1) && (this.playMethod != PlayMethod.LAN) && (detectStreamType(this.camera) == 0))
        {
            this.httpRelay.Stop();
        }

        this.isOff = true;
        if (this.playerView != null)
        {
            this.playerView.stop();
        }
    }


    public ImageButton sizeButton;



    /**
     * Picks one of four URL forms from detectStreamType(camera) and the reply type. Any exception
     * is swallowed, and the method returns whatever streamurl held at that point, which is the
     * empty string if the failure came before its first assignment.
     */
    private String buildStreamUrl(CameraToken token) {

        String streamurl = "";
        try{

            int streamreqtype = token.getReqtype();
            String streamtoken = token.getToken();
            CameraTokenStream streamurlObj = token.getStreamUrl();
            String reqserver = "";
            if (detectStreamType(camera) == 0)
            {
                if (streamreqtype == 0)
                {
                    String localurl = streamurlObj.getLocalurl();
                    String ip = localurl.substring(4, localurl.indexOf(":", 8));
                    streamurl = "http" + ip + ":52869/web/" + this.storageType + "/" + this.url;
                }
                else
                {
                    streamurl = this.url;
                    reqserver = token.getReqserver();

                    int splitIndex = reqserver.indexOf(":", 0);
                    this.host = reqserver.substring(0, splitIndex);
                    this.port = reqserver.substring(splitIndex + 1);
                }
            }
            else
            {
                if (streamreqtype == 0)
                {
                    reqserver = streamurlObj.getLocalurl();
                    int splitIndex = reqserver.indexOf("/", 8);
                    reqserver = reqserver.substring(0, splitIndex);
                    streamurl = reqserver + "/file/" + this.url;
                    streamurl = streamurl + "&token=" + streamtoken;
                }
                else
                {
                    reqserver = token.getReqserver();
                    streamurl = "rtsp://" + reqserver + "/file/" + this.url + "&token=" + streamtoken;
                }

            }


        }catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
        return streamurl;
    }

    /**
     * Resets the per-session fields and clears isOff before it reads the options.
     */
    public void play(JSONObject options){

        this.locked = false;
        this.isOff = false;
        this.streamType = 0;
        this.lastToastTime = 0L;
        this.networkState = 0;

        // optString returns an empty string when URL is absent, and the TextUtils check below
        // turns that into an error.
        this.url = options.optString("URL");
        this.localPlayback = options.optBoolean("isLocal", false);
        this.playMethod = options.optInt("PlayMethod", -1);
        this.devOid = options.optString("oid");
        this.hideControl = options.optBoolean("isHideControl", false);
        // A camera overrides the options. Its stream type decides hideControl and forces an HTTP
        // or TCP relay play method, and a storage type of 0 selects tf while anything else selects
        // nas.
        this.camera = ((Camera)options.opt("camera"));
        wideScreen16To9 = options.optBoolean("WidthHeight16To9", false);

        if (this.camera != null)
        {
            this.streamType = detectStreamType(this.camera);
            this.hideControl = (this.streamType != 0);
            if ("0".equals(this.camera.getStorageSetting().getType())) {
                this.storageType = "tf";
            }
            else {
                this.storageType = "nas";
            }
            if (this.streamType == 0) {
                this.playMethod = PlayMethod.HTTP_RELAY;
            }
            else {
                this.playMethod = PlayMethod.TCP_RELAY;
            }
        }
        if (TextUtils.isEmpty(this.url)) {
            this.state.error("error:no url in intent!");
            this.state.complete();
            Toast.makeText(this.context, "error:no url in intent!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.playerView != null) {
            // The player is prepared with the raw url here; on the token path, onSuccess or
            // playerStarter initializes it again with the built URL.
            this.playerView.initPlayer(this.url, this.localPlayback);
        }
        if(wideScreen16To9){
            if(playerView != null){
                playerView.setSurfaceViewer16To9();
            }
        }
        if(playerView != null)
            playerView.changeSurfaceSize();
        // statePoller reposts itself every 500 ms until removeUIMessage clears pollHandler.
        this.pollHandler.postDelayed(this.statePoller, 500L);
        showLoading();
        hideOverlay();

        // With no play method, or with LAN, the url is played directly. Otherwise the token reply
        // arrives in onSuccess or onError of this object.
        if ((this.playMethod == -1) || (this.playMethod == PlayMethod.LAN)){
            if(this.playerView != null){
                this.playerView.start();
                this.audioHandler.postDelayed(this.audioStarter, 500L);
            }
        }
        else
        {
            // If building or sending the request throws, the session ends with an error instead of
            // waiting for a reply.
            try{
                HttpAdapterManger.getCameraRequest().getToken(
                        AppApplication.devHostPresenter
                                .getDevHost(this.devOid),
                        this.playMethod,
                        3,
                        -1,
                        new ZResponse("/api/v3/get-stream-token", this));

            }catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                this.state.error("error:get stream token failed!");
                this.state.complete();
            }
        }
    }

    /**
     * Times are in milliseconds. For 3725000: 3725 s gives 5 s, 2 min and 1 h, so flag false
     * returns 1:02:05 and flag true returns 1h02min. For 65000, the results are 1:05 and 1min.
     * Negative values get a leading minus on the absolute value.
     */
    private String formatTime(long time, boolean flag){
        boolean negative = false;
        if (time < 0L)
        {
            negative = true;
        }
        time = Math.abs(time) / 1000L;
        long seconds = time % 60L;
        time /= 60L;
        long minutes = time % 60L;
        long hours = time / 60L;
        DecimalFormat minuteFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        minuteFormat.applyPattern("00");
        ((DecimalFormat)NumberFormat.getInstance(Locale.US)).applyPattern("000");
        String strTime;
        if(flag){
            if (hours > 0L)
            {
                strTime = (!negative ? "" : "-") + hours + "h" +
                        minuteFormat.format(minutes) + "min";
            }
            else
            {
                if (minutes > 0L)
                {
                    strTime = (!negative ? "" : "-") + minutes + "min";
                }
                else
                {
                    strTime = (!negative ? "" : "-") + seconds + "s";
                }
            }

        }else{
            if (hours > 0L)
            {
                strTime = (!negative ? "" : "-") + hours + ":" +
                        minuteFormat.format(minutes) + ":" +
                        minuteFormat.format(seconds);
            }
            else
            {
                strTime = (!negative ? "" : "-") + minutes + ":" +
                        minuteFormat.format(seconds);
            }
        }

        return strTime;
    }


    /**
     * Refreshes the seek bar and time labels from the player. It hides the forward, backward and
     * rate controls (8 is View.GONE, 0 is View.VISIBLE) when the stream cannot seek or has no
     * positive length. It uses the overlay views, so getVideoPlayView must have run.
     */
    private int updateProgress(){
        if (this.playerView == null) {
            return 0;
        }
        int time = (int)this.playerView.getTime();
        int length = (int)this.playerView.getLength();
        boolean isSeekable = (this.playerView.canSeekable()) && (length > 0);
        this.forwardButton.setVisibility(isSeekable ? 0 : 8);
        this.backwardButton.setVisibility(isSeekable ? 0 : 8);
        this.rateText.setVisibility(isSeekable ? 0 : 8);
        this.seekBar.setMax(length);
        this.seekBar.setProgress(time);
        if (time >= 0)
        {
            this.timeText.setText(formatTime(time, false));
        }

        if (length >= 0)
        {
            this.lengthText.setText(formatTime(length, false));
        }
        return time;
    }

    /**
     * Callbacks to the owner: play once loading completes, error with a message before complete,
     * and complete when the session ends or fails.
     */
    public interface VideoPlayState{
        void play();
        void complete();
        void error(String err);
    }

    /**
     * handleMessage matches 0 and 1 as literals; they equal DELAY_MESSAGE and STOP_MESSAGE.
     */
    public static final int DELAY_MESSAGE = 0;
    public static final int STOP_MESSAGE = 1;
    public static final int HIDE_MESSAGE = 2;

    /**
     * Created by getVideoPlayView; null until then.
     */
    public Handler uiHandler;

    /**
     * Relay server address parsed by buildStreamUrl and passed to httpRelay.Start.
     */
    public String port;
    /**
     * Volatile because httpRelayStarter reads it on its own thread; removeUIMessage sets it and
     * play clears it.
     */
    public volatile boolean isOff;
    public final HttpRelay httpRelay = new HttpRelay();
    public String host;
    // Waits until the local relay reports it is ready, then plays through it.
    public final Runnable httpRelayStarter = new Runnable()
    {
        // A status[0] of 2 ends the wait, and status[1] then holds the relay's local port. The
        // loop also ends once isOff is set, checking every 500 ms; an interrupt only skips one
        // sleep.
        public void run() {
            int[] status = new int[2];



            while ((status[0] != 2) && (!isOff)) {
                try {
                    Thread.currentThread();
                    Thread.sleep(500L);
                }
                catch (InterruptedException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                NewLog.debug("tltest", "httpRelay.GetStatus");
                httpRelay.GetStatus(status);
            }

            if (!isOff)
            {
                url = ("http://127.0.0.1:" + status[1] + "/web/" + storageType + "/" + url);
                pollHandler.post(playerStarter);
            }
        }
    };



    /**
     * Bound to the thread that constructs VideoPlay; carries the audioStarter retries and is
     * cleared by removeUIMessage.
     */
    public final Handler audioHandler = new Handler();




    public final Runnable audioStarter = new Runnable() {
        // Retries every 100 ms until the player exists, reports state 3 and has a non-zero sample
        // rate, then starts real-time audio. An existing sender is reused with the new player and
        // sample rate. If creating one throws, the field stays null and no retry is scheduled.
        public void run() {
            IjkMediaPlayer  mediaPlayer = playerView.getIjkMediaPlayer();

            if (mediaPlayer != null)
            {
                sampleRate = mediaPlayer.GetAudioSampleRate();



                if (playerView.getPlayerState()  != 3 || sampleRate == 0)
                {
                    audioHandler.postDelayed(this, 100L);
                    return;
                }

                reverseAudioInfo = new ReverseAudioInfo();
                reverseAudioInfo.setiSampleRate(sampleRate);

                if (realTimeAudioSender == null)  {
                    try
                    {
                        NewLog.debug("send_usetime", "audioSender_RealTime");

                        realTimeAudioSender = new AudioSender_RealTime(context, null, reverseAudioInfo, sampleRate);
                        realTimeAudioSender.mIjkMediaPlayer = mediaPlayer;
                        realTimeAudioSender.IsMute = false;
                        realTimeAudioSender.startPlayVlcAudio();
                    }
                    catch (Exception e)
                    {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                        realTimeAudioSender = null;

                    }

                } else {
                    NewLog.debug("send_usetime", "audioSender_RealTime2");
                    realTimeAudioSender.mIjkMediaPlayer = mediaPlayer;
                    realTimeAudioSender.IsMute = false;
                    realTimeAudioSender.frequency_play = sampleRate;
                    realTimeAudioSender.startPlayVlcAudio();
                }
            }
            else
            {
                audioHandler.postDelayed(this, 100L);
            }


        }
    };





    /**
     * Uses this as its callback, but here it only carries posted runnables (statePoller,
     * playerStarter), and those run directly without reaching handleMessage.
     */
    public final Handler pollHandler = new Handler(this);




    public final Runnable statePoller = new Runnable()
    {
        // Reposts itself before sending, so it keeps running every 500 ms until pollHandler is
        // cleared. State -1 is sent as 0, so networkHandler treats it like any other state that is
        // not 1.
        public void run() {
            int i = playerView.getPlayerState();
            if (i == -1) {
                i = 0;
            }
            pollHandler.postDelayed(this, 500L);
            Message msg = new Message();
            msg.what = i;
            networkHandler.sendMessage(msg); }
    };








    /**
     * 0 after play, 1 once state 1 has been reported, and -1 after any other state.
     */
    public int networkState;
    public final Runnable playerStarter = new Runnable()
    {
        // Checks isOff and playerView again because it runs later than it was posted, and the
        // session may have ended in between.
        public void run() {
            NewLog.debug("tltest", "PlayVideoRunnable start");
            if (isOff || playerView == null) {
                return;
            }
            playerView.initPlayer(url, localPlayback);
            playerView.start();
            audioHandler.postDelayed(audioStarter, 500L);
        }
    };

    public final Handler networkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == 1)) {
                if (networkState == 1) {
                    if (System.currentTimeMillis() - lastToastTime >= 6000L) {
                        lastToastTime = System.currentTimeMillis();
                        Toast.makeText(context, R.string.videoplayer_network_open_tips, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    networkState = 1;
                    lastToastTime = System.currentTimeMillis();
                }
            } else {
                networkState = -1;
            }
        }
    };


    /**
     * Sends message 0 to start the 50 ms progress loop, then replaces any pending hide with one
     * due 5 s from now.
     */
    private void showOverlay(){
        LogUtils.logd("videoPlay", "show");
        this.overlayView.setVisibility(View.VISIBLE);
        this.uiHandler.sendEmptyMessage(0);
        this.uiHandler.removeMessages(HIDE_MESSAGE);
        this.uiHandler.sendEmptyMessageDelayed(HIDE_MESSAGE, 5000L);
    }

    /**
     * Also stops the progress loop, since removing message 0 keeps it from reposting. Does nothing
     * while locked.
     */
    private void hideOverlay(){
        LogUtils.logd("videoPlay", "hide");
        if (!this.locked)
        {
            this.overlayView.setVisibility(View.GONE);
            this.uiHandler.removeMessages(0);
        }
    }


    /**
     * Returns 0 when the camera or its history-video list is null, or when the list has http or
     * https, even alongside rtsp. Returns 1 only when rtsp is present without either. Examples:
     * {rtsp, http} gives 0, {rtsp} gives 1, and {} gives 0.
     */
    private int detectStreamType(Camera camera)
    {
        int type = 0;
        if (camera == null)
            return type;
        String[] historyvideo = camera.getCapAbility().getFeatures().getHistoryvideo();
        if (historyvideo == null)
            return type;
        for (int i = 0; i < historyvideo.length; i++) {
            if (("http".equals(historyvideo[i])) || ("https".equals(historyvideo[i]))) {
                return type;
            }
        }

        for (int i = 0; i < historyvideo.length; i++) {

            if ("rtsp".equals(historyvideo[i])) {
                type = 1;
                break;
            }
        }
        return type;
    }

    /**
     * Toggles the overlay on each touch release that onTouchEvent passes in.
     */
    public void showControl(){
        if (!this.hideControl) {
            if (this.overlayView.getVisibility() != View.VISIBLE) {
                showOverlay();
            }
            else {
                hideOverlay();
            }
        }
    }

    /**
     * Resumes the player after onPause; does nothing once onDestory has run.
     */
    public void start(){
        if (this.playerView != null){
            this.playerView.resume();
        }
    }
}
