/*
 * Runs a camera's live view inside the device home page: a stream token is requested, its answer
 * selects the camera's LAN url or a local HTTP relay to the token's server, and the result plays
 * in the IJK view. The stopped flag links the steps: startPlay clears it, stopPlay and token
 * errors set it, and the token callback, the relay-wait thread and its main-thread post all check
 * it, so a stop at any point prevents later playback. The fragment is registered as
 * VirtualCamera's static command sink, whose methods send pan/tilt, view and media commands as
 * cloud requests.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.Directionkey.MyScaleMgrFrameLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.OfflineSettingActivity;
import com.welvitor.homecare.activity.ShareCarmeraActivity;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.GroupCameraHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnActivity;
import com.welvitor.homecare.utils.EventReporter.CameraHomeEventReporter;
import com.welvitor.homecare.utils.sound.AudioSender_RealTime;

import ijk.widget.media.IjkVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraToken;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.HomecareRequest.BaseRequest;
import lib.zte.homecare.volley.HomecareRequest.CameraRequest;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.httprelay.HttpRelay;
import org.videolan.libijk.ReverseAudioInfo;
import org.videolan.video.gui.video.VirtualCamera;

/**
 * The camera's home page in DeviceHomeActivity (CameraHost.baseFragment); its user data is the
 * camera, and the list row's play button ("cameraPlayClick") opens it playing. Live view:
 * get-stream-token, then the camera's LAN address (reqtype 0) or the local HTTP relay to the
 * token's reqserver, played by the IJK player; pan/tilt pad (ptz-ctrl), pinch zoom,
 * press-to-talk, snapshot and recording to the phone, and the way to album, settings (offline
 * settings while the camera is offline) and sharing.
 */
public class MainCameraFragment extends BaseFragment implements ResponseListener, View.OnClickListener,
        CloudDirectionLayout.OnSteerListener, MyScaleMgrFrameLayout.OnScaleListener, VirtualCamera.CommandSink {

    /**
     * Path appended to the device's host in sendCommand; each pan/tilt direction goes to this api.
     */
    public static final String PtzCtrl = "/api/v3/ptz-ctrl";
    /** PTZ directions sent as "direction" (0 stops, see VirtualCamera.PTZ_STOP). */
    public static final int PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4, PTZ_RESET = 5;

    /**
     * The host entry of this camera from the presenter; it may be null, which every state check
     * treats as offline (0).
     */
    public DevHost devHost;
    public VirtualCamera virtualCamera;
    public IjkVideoView videoView;
    public MyScaleMgrFrameLayout scaleFrame;
    public CloudDirectionLayout directionLayout;
    public ImageView playButton, stopButton, snapshotButton, recordButton, speakButton;
    public TextView tipsView, recordTimeView, albumButton;
    /** The way to the network diagnosis (offline help), for the owner's cameras as in the demo camera home. */
    public TextView offlineHelpView;
    public String streamUrl;
    /**
     * Started for each relay playback in onToken and stopped in stopPlay; one instance serves the
     * fragment's lifetime.
     */
    public final HttpRelay httpRelay = new HttpRelay();
    /**
     * Created on the first talk press of a playback and released in stopPlay, so a new playback
     * gets a sender bound to its own player.
     */
    public AudioSender_RealTime realTimeSender;
    /**
     * volatile because the relay-wait thread reads it; true whenever nothing should be played.
     */
    public volatile boolean stopped = true;
    /**
     * Main-thread handler that the relay-wait thread posts the play call to, since views must be
     * touched on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Camera getCamera() {
        return (Camera) getUserData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cameraType 1 and 2: the group and the shared entry of a camera listed more than once.
        int cameraType = getActivity().getIntent().getIntExtra("cameraType", 0);
        // Picks which host class to look up; for example, cameraType 2 looks for a ShareCameraHost
        // with this oid.
        Class<?> c = cameraType == 1 ? GroupCameraHost.class : cameraType == 2 ? ShareCameraHost.class : CameraHost.class;
        devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid(), c);
        // When there is no entry of the chosen class, it falls back to any host entry with this
        // oid.
        if (devHost == null) {
            devHost = AppApplication.devHostPresenter.getDevHost(getCamera().getOid());
        }
        virtualCamera = new VirtualCamera(getActivity());
        virtualCamera.cid = getCamera().getOid();
        // The sink is static, so the most recently created camera page receives the commands;
        // onDestroy clears it.
        VirtualCamera.setCommandSink(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_camera, container, false);
        // Shared cameras pass -1 instead of the settings menu resource.
        initHeadView(getCamera().getName(), devHost instanceof ShareCameraHost ? -1 : R.menu.menu_camer_setting);
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        scaleFrame = (MyScaleMgrFrameLayout) view.findViewById(R.id.player_surface_frame);
        scaleFrame.setScaleListener(this);
        directionLayout = (CloudDirectionLayout) view.findViewById(R.id.cloud_directionview);
        directionLayout.setListener(this);
        tipsView = (TextView) view.findViewById(R.id.tips);
        recordTimeView = (TextView) view.findViewById(R.id.record_time);
        albumButton = (TextView) view.findViewById(R.id.album);
        playButton = (ImageView) view.findViewById(R.id.RealTimeImage_Play);
        stopButton = (ImageView) view.findViewById(R.id.fullscreen_stop);
        snapshotButton = (ImageView) view.findViewById(R.id.snapshot);
        recordButton = (ImageView) view.findViewById(R.id.take_video);
        speakButton = (ImageView) view.findViewById(R.id.press_speak);
        // The five buttons share onClick, which tells them apart by identity.
        for (View v : new View[]{playButton, stopButton, snapshotButton, recordButton, albumButton}) {
            v.setOnClickListener(this);
        }
        offlineHelpView = (TextView) view.findViewById(R.id.offline_help);
        offlineHelpView.setText(R.string.zhc_goto_net_check);
        offlineHelpView.setVisibility(devHost instanceof ShareCameraHost ? View.GONE : View.VISIBLE);
        offlineHelpView.setOnClickListener(this);
        // full_screen and FunctionBar are the demo camera's (it shares this layout); this home offers no full screen nor view choice
        view.findViewById(R.id.full_screen).setVisibility(View.GONE);
        view.findViewById(R.id.FunctionBar).setVisibility(View.GONE);
        // Returning true consumes the press, so the view keeps receiving the later events; up or
        // cancel always stops talking.
        speakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopTalk();
                }
                return true;
            }
        });
        // Sets title and tip now that view is inflated; earlier calls from the host return at
        // once.
        reflashFragment();
        // The play button of the device list row opens the home page playing.
        if (getActivity().getIntent().getBooleanExtra("cameraPlayClick", false)) {
            startPlay();
        }
        return view;
    }

    /** The host brought new data: title and the offline/upgrading tip follow the camera. */
    @Override
    public void reflashFragment() {
        if (view == null) {
            return;
        }
        setFragmentTitle(getCamera().getName());
        int state = devHost == null ? 0 : devHost.getDevState();
        // 0 shows the offline tip, 2 the upgrading tip, and any other state clears it.
        tipsView.setText(state == 0 ? R.string.device_offline : state == 2 ? R.string.device_updating_not_operate : R.string.null_tilte);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            startPlay();
        } else if (v == stopButton) {
            stopPlay();
        } else if (v == snapshotButton) {
            snapshot();
        } else if (v == recordButton) {
            toggleRecord();
        } else if (v == albumButton) {
            Intent intent = new Intent(getActivity(), Historicalimage.class);
            intent.putExtra("cid", getCamera().getOid());
            // The album gets the camera's TF status, an online flag (status 1) and the LAN address
            // along with the camera itself.
            intent.putExtra("tfcard", getCamera().getCameraState().getSdstatus());
            intent.putExtra("online", getCamera().getCameraState().getStatus() == 1);
            intent.putExtra("ip", getCamera().getCameraState().getLocalip());
            intent.putExtra("camera", getCamera());
            AppApplication.ChosedCamera = getCamera();
            // the album reads its camera from this sticky event, as AlbumView posts it
            de.greenrobot.event.EventBus.getDefault().postSticky(new com.welvitor.homecare.utils.eventbus.CurrentCameraMessage(getCamera()));
            startActivity(intent);
        } else if (v == offlineHelpView) {
            CameraHomeEventReporter.setEVENT_CHLowNetDiagnosis(getCamera().getOid());
            // Reached only for owned cameras, since the link is hidden for shared ones; an event
            // is reported before the diagnosis opens.
            startActivity(new Intent(getActivity(), NetworkDiagnActivity.class).putExtra(NetworkDiagnActivity.INPUT_CAMERA, getCamera()));
        }
    }

    /** Asks for a stream token; offline (0) and upgrading (2) cameras are not played. */
    public void startPlay() {
        int state = devHost == null ? 0 : devHost.getDevState();
        // stopped is not cleared here, so the page stays idle.
        if (state == 0 || state == 2) {
            Toast.makeText(getActivity(), state == 0 ? R.string.device_offline : R.string.device_updating_not_operate, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared before the request so that onSuccess accepts the token; a stopPlay before the
        // answer sets it again, and the token is then ignored.
        stopped = false;
        tipsView.setText(R.string.trying_hard_to_play_and_wait);
        HttpAdapterManger.getCameraRequest().getToken((ZDevHost) devHost, 1, 0, -1,
                new ZResponse(CameraRequest.GetStreamToken, this));
    }

    /**
     * reqtype 0: the camera is on the phone's LAN, its localurl is played with the token; other
     * reqtypes go through the local relay to reqserver ("host:port"), the same path on
     * 127.0.0.1:<relay port>.
     */
    public void onToken(CameraToken token) {
        String local = token.getStreamUrl() == null ? null : token.getStreamUrl().getLocalurl();
        String path = "/live";
        // The LAN url's path and query are kept for the relay; with no LAN url, the relay asks for
        // /live. For example, a localurl with path /ch0 and query x=1 gives path "/ch0?x=1", so
        // tokenQuery becomes "&token=T"; without a query it would be "?token=T".
        if (!TextUtils.isEmpty(local)) {
            Uri u = Uri.parse(local);
            path = (u.getPath() == null ? "" : u.getPath()) + (u.getQuery() == null ? "" : "?" + u.getQuery());
        }
        String tokenQuery = (path.contains("?") ? "&" : "?") + "token=" + token.getToken();
        // A reqtype 0 token with an empty localurl falls through to the relay path.
        if (token.getReqtype() == 0 && !TextUtils.isEmpty(local)) {
            play(local + (local.contains("?") ? "&" : "?") + "token=" + token.getToken());
            return;
        }
        String server = token.getReqserver();
        // reqserver must hold a colon: "h:443" gives the relay host "h" and port "443", split at
        // the first colon. Anything else is handled as a token error.
        if (TextUtils.isEmpty(server) || !server.contains(":")) {
            onError(CameraRequest.GetStreamToken, -1);
            return;
        }
        httpRelay.Start(server.substring(0, server.indexOf(':')), server.substring(server.indexOf(':') + 1));
        final String relayPath = path + tokenQuery;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] status = new int[2];
                // Polls every 200 ms until the relay runs; a stop ends the loop early, and the
                // posted check below then plays nothing.
                while (!stopped && httpRelay.GetStatus(status) != HttpRelay.STATE_RUNNING) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait without posting a play.
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            play("http://127.0.0.1:" + status[1] + relayPath);
                        }
                    }
                });
            }
        }, "relay-wait").start();
    }

    /**
     * Runs on the main thread, reached directly from onToken or through the handler post.
     */
    public void play(String url) {
        streamUrl = url;
        videoView.setKeepScreenOn(true);
        videoView.setVideoPath(url, null);
        videoView.start();
        tipsView.setText(R.string.null_tilte);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        scaleFrame.setScalable(true);
        scaleFrame.setDragable(true);
    }

    public void stopPlay() {
        // Set first, so the relay-wait thread and any token answer still in flight give up.
        stopped = true;
        stopTalk();
        // A running recording is closed through toggleRecord, which also hides the timer, before
        // the player stops.
        if (videoView.isRecording()) {
            toggleRecord();
        }
        videoView.stopPlayback();
        videoView.setKeepScreenOn(false);
        httpRelay.Stop();
        if (realTimeSender != null) {
            realTimeSender.stopPlayVlcAudio();
            realTimeSender = null;
        }
        // The zoom is reset so the next playback starts unscaled.
        scaleFrame.resetScale();
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    /** Press-to-talk while the live view plays: the phone's voice goes to the camera (G726). */
    public void startTalk() {
        // Talking needs a playing stream, because the sender is tied to the player and uses its
        // audio sample rate.
        if (videoView.getPlayerState() != IjkVideoView.STATE_PLAYING) {
            return;
        }
        if (realTimeSender == null) {
            int rate = videoView.getIjkMediaPlayer().GetAudioSampleRate();
            realTimeSender = new AudioSender_RealTime(getActivity(), virtualCamera.cid, new ReverseAudioInfo(), rate);
            realTimeSender.mIjkMediaPlayer = videoView.getIjkMediaPlayer();
            realTimeSender.startPlayVlcAudio();
        }
        // Each press starts recording on the same sender; the release only stops recording and
        // keeps the sender for the next press.
        realTimeSender.startRecord();
    }

    public void stopTalk() {
        if (realTimeSender != null) {
            realTimeSender.stopRecord();
        }
    }

    /** A picture of the live view into the camera's image folder of the phone. */
    public String snapshot() {
        if (videoView.getPlayerState() != IjkVideoView.STATE_PLAYING) {
            Toast.makeText(getActivity(), R.string.videoplayer_not_playing, Toast.LENGTH_SHORT).show();
            return null;
        }
        // The file name is the local time to the second, in the camera's folder from fileIO; the
        // picture is requested at 1280x720.
        String path = AppApplication.fileIO.getImageFileDirectory(getCamera().getOid()) + File.separator + new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date()) + ".jpg";
        boolean ok = videoView.snapshotPicture(path, 1280, 720);
        Toast.makeText(getActivity(), ok ? R.string.have_save_to_photo : R.string.cannot_get_snapshot, Toast.LENGTH_SHORT).show();
        // Returns the saved path, or null when nothing plays or the player could not take the
        // picture.
        return ok ? path : null;
    }

    /** Starts or ends recording the live view into the camera's video folder of the phone. */
    public void toggleRecord() {
        // There are three cases: a recording in progress ends, a playing stream starts one, and
        // anything else only shows a toast.
        if (videoView.isRecording()) {
            videoView.StopRecord();
            recordTimeView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.have_save_to_photo, Toast.LENGTH_SHORT).show();
        } else if (videoView.getPlayerState() == IjkVideoView.STATE_PLAYING) {
            String path = AppApplication.fileIO.getVideoFileDirectory(getCamera().getOid()) + File.separator + new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date()) + ".mp4";
            // The timer only appears when the player accepted the new file.
            if (videoView.startRecord(path)) {
                recordTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), R.string.videoplayer_not_playing, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScaleChange(float oldScale, float newScale, float focusX, float focusY) {
        // The pivot follows the pinch focus so the picture grows around the fingers; oldScale is
        // not used.
        videoView.setPivotX(focusX);
        videoView.setPivotY(focusY);
        videoView.setScaleX(newScale);
        videoView.setScaleY(newScale);
    }

    // ---- pan/tilt pad: each side starts moving, lifting the finger stops ----

    @Override
    public void onTopTouch() {
        virtualCamera.onPtzCtrl(PTZ_UP);
    }

    @Override
    public void onBottomTouch() {
        virtualCamera.onPtzCtrl(PTZ_DOWN);
    }

    @Override
    public void onLeftTouch() {
        virtualCamera.onPtzCtrl(PTZ_LEFT);
    }

    @Override
    public void onRightTouch() {
        virtualCamera.onPtzCtrl(PTZ_RIGHT);
    }

    @Override
    public void onReset() {
        virtualCamera.onPtzCtrl(PTZ_RESET);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page sends PTZ_STOP, so a movement started on the pad does not keep running.
        virtualCamera.onPtzCtrl(VirtualCamera.PTZ_STOP);
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchLeave() {
    }

    // ---- commands of the VirtualCamera, sent to the camera through the cloud ----

    public void sendCommand(String api, Map<String, String> params) {
        // Without a host entry, the command is dropped.
        ZDevHost dev = (ZDevHost) devHost;
        if (dev == null) {
            return;
        }
        // params is changed in place: oid is added before CylaRo builds the query from the api,
        // the device's ak and params.
        params.put("oid", dev.getOid());
        // A device without its own url uses the app's server host name.
        String host = TextUtils.isEmpty(dev.getUrl()) ? lib.zte.homecare.volley.ServerAPI.getHOSTNAME() : dev.getUrl();
        new BaseRequest().sendGetRequest(BaseRequest.getServerURL(host, api)
                + CylaRo.getInstence().getBusinessQuery(api, dev.getAk(), params), new ResponseHandler(new ZResponse(api, this)));
    }

    @Override
    public void onPtzCtrl(VirtualCamera camera, int direction) {
        Map<String, String> params = new HashMap<>();
        // For example, direction 3 (PTZ_LEFT) goes out as direction=3 to PtzCtrl, with the oid
        // added by sendCommand.
        params.put("direction", String.valueOf(direction));
        sendCommand(PtzCtrl, params);
    }

    @Override
    public void setMedia(VirtualCamera camera, Integer brightness, Integer nightmode, Integer flip, Integer mode, Integer volume) {
        // brightness and mode are not forwarded; only nightmode, flip and volume reach the
        // request.
        HttpAdapterManger.getCameraRequest().setMedia((ZDevHost) devHost, null, nightmode, null, flip, volume,
                new ZResponse(CameraRequest.SetMediaSetting, this));
    }

    @Override
    public void onTurnView(VirtualCamera camera, int seq) {
        Map<String, String> params = new HashMap<>();
        params.put("seq", String.valueOf(seq));
        sendCommand("/api/v3/turn-view-setting", params);
    }

    @Override
    public void setAutoTrack(VirtualCamera camera, boolean on) {
    }

    @Override
    public void sendRtmpStatus(VirtualCamera camera) {
    }

    @Override
    public void onSuccess(String api, Object response) {
        // Only token answers are acted on, and only while playback is wanted and the fragment is
        // attached.
        if (CameraRequest.GetStreamToken.equals(api) && !stopped && isAdded()) {
            onToken((CameraToken) response);
        }
    }

    @Override
    public void onError(String api, int errorCode) {
        // Token failures and unusable reqserver values end the attempt and show the play button
        // again; errors of other commands are ignored.
        if (CameraRequest.GetStreamToken.equals(api) && isAdded()) {
            stopped = true;
            tipsView.setText(R.string.videoplayer_cannot_play);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean myOnOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.camer_setting) {
            // A camera whose status is not 1 opens the offline settings instead.
            boolean online = getCamera().getCameraState().getStatus() == 1;
            Intent intent = new Intent(getActivity(), online ? CameraSettingsActivity.class : OfflineSettingActivity.class);
            intent.putExtra("camera", getCamera());
            intent.putExtra("sdstatus", getCamera().getCameraState().getSdstatus());
            intent.putExtra("ip", getCamera().getCameraState().getLocalip());
            startActivity(intent);
        } else if (item.getItemId() == R.id.carmera_share) {
            Intent intent = new Intent(getActivity(), ShareCarmeraActivity.class);
            intent.putExtra("oid", getCamera().getOid());
            intent.putExtra("type", getCamera().getType());
            startActivity(intent);
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops the stream, the relay and any talking.
        if (!stopped) {
            stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static sink set in onCreate.
        VirtualCamera.setCommandSink(null);
    }
}
