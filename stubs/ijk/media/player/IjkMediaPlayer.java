// Stand-in for the native ijkplayer IjkMediaPlayer: accepts a source, reports prepared/playing/
// stopped through its state and listeners, decodes and draws nothing. Talk-back calls keep their
// state and hand back silence; talk frames are posted to the source's host (/talk, with the
// source's query, e.g. its token), where the camera takes them.
package ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import org.videolan.libijk.ReverseAudioInfo;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;

    private static boolean librariesLoaded;
    private static String profile;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private int state = STATE_IDLE;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;
    private int audioSampleRate = 8000;
    private int realTimeFlag;
    private int realTimeOp;
    private boolean reverseAudioPlaying;
    private ReverseAudioInfo reverseAudioInfo;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    /** The library loader argument is ignored: nothing native is loaded. */
    public static void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    public static boolean isLibrariesLoaded() {
        return librariesLoaded;
    }

    public static void native_profileBegin(String libName) {
        profile = libName;
    }

    public static void native_profileEnd() {
        profile = null;
    }

    public static String getProfile() {
        return profile;
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
        state = STATE_IDLE;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Reports prepared on the main looper once a source was given, an error otherwise. */
    @Override
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null || dataSource.length() == 0) {
                    state = -1;
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                if (state == STATE_IDLE) {
                    state = STATE_PREPARED;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (dataSource != null) {
            state = STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    @Override
    public void stop() {
        state = STATE_STOPPED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void release() {
        state = STATE_IDLE;
        dataSource = null;
        reverseAudioPlaying = false;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
    }

    public float getVolume() {
        return Math.max(volumeLeft, volumeRight);
    }

    public int GetAudioSampleRate() {
        return dataSource == null ? 0 : audioSampleRate;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    /** Fills the buffer with silence (nothing is decoded); returns the byte count. */
    public int GetEfData(int size, byte[] data) {
        int n = Math.min(size, data.length);
        Arrays.fill(data, 0, n, (byte) 0);
        return n;
    }

    public int OpRealTime(int op, int sampleRate) {
        realTimeOp = op;
        return 0;
    }

    public int getRealTimeOp() {
        return realTimeOp;
    }

    public int SetRealTimeTalkFlag(int flag) {
        realTimeFlag = flag;
        return 0;
    }

    public int getRealTimeTalkFlag() {
        return realTimeFlag;
    }

    /** Sends a talk-back frame to the camera at the source's address; returns the length sent, -1 if it failed. */
    public int RealTimeTalkRtp(byte[] data, int length, int flag) {
        String source = dataSource;
        if (source == null) {
            return -1;
        }
        try {
            URI u = new URI(source);
            URL talk = new URI(u.getScheme(), u.getRawAuthority(), "/talk", null, null).toURL();
            HttpURLConnection c = (HttpURLConnection) new URL(talk + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery())).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.getOutputStream().write(data, 0, length);
            c.getOutputStream().close();
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200 ? length : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** No talk-back description comes from a stream that nothing decodes: null unless set. */
    public ReverseAudioInfo ReverseAudioGetDesc() {
        return reverseAudioInfo;
    }

    public void setReverseAudioDesc(ReverseAudioInfo info) {
        reverseAudioInfo = info;
    }

    public int ReverseAudioSetParameter(int type, int sampleRate, int channels, int transport) {
        return 0;
    }

    public int ReverseAudioPlay() {
        reverseAudioPlaying = true;
        return 0;
    }

    public int ReverseAudioStop() {
        reverseAudioPlaying = false;
        return 0;
    }

    public boolean isReverseAudioPlaying() {
        return reverseAudioPlaying;
    }

    /**
     * Echo cancel: input holds the recorded chunk followed by the reference chunk; the recorded
     * chunk is copied out unchanged (no cancellation is done).
     */
    public int audioEchoCancel(byte[] input, int length, byte[] output) {
        int n = Math.min(Math.min(length / 2, output.length), input.length);
        System.arraycopy(input, 0, output, 0, n);
        return n;
    }
}
