// Stand-in for the ijkplayer widget IjkVideoView: holds a source and a stand-in IjkMediaPlayer,
// reports preparing/prepared/playing/paused/completed through getPlayerState(), and draws nothing.
// Recording writes the stream bytes it reads from the source to the file given; a snapshot is a
// plain picture of the size given, written as JPEG to the path given.
package ijk.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import ijk.media.player.IMediaPlayer;
import ijk.media.player.IjkMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Unlike ijkplayer's IjkVideoView, which decodes and draws video through a SurfaceView or
 * TextureView picked by setRender, this stub draws nothing: its render view is always a blank
 * view, and the render mode is only stored.
 */
public class IjkVideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    public IRenderView mRenderView;

    private IjkMediaPlayer mediaPlayer;
    private Uri uri;
    private Map<String, String> headers;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int render = RENDER_NONE;
    private TableLayout hudView;
    private int seekPosition;
    private long playStartedAt;
    private float speed = 1f;
    private volatile boolean recording;
    private Thread recorder;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        BlankRenderView view = new BlankRenderView(context);
        mRenderView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoURI(path == null ? null : Uri.parse(path), headers);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        seekPosition = 0;
        openVideo();
    }

    public Uri getVideoURI() {
        return uri;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                currentState = STATE_PREPARED;
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                return true;
            }
        });
        mediaPlayer.setDataSource(uri.toString());
        mediaPlayer.prepareAsync();
        currentState = STATE_PREPARING;
    }

    public void setRender(int render) {
        this.render = render;
    }

    public int getRender() {
        return render;
    }

    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    public IjkMediaPlayer getIjkMediaPlayer() {
        return mediaPlayer;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            if (currentState != STATE_PLAYING) {
                playStartedAt = System.currentTimeMillis();
            }
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && currentState == STATE_PLAYING) {
            seekPosition = getCurrentPosition();
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        StopRecord();
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getPlayerState() {
        return currentState;
    }

    /** Nothing is decoded, so there is no known length (live streams report 0 too). */
    public int getDuration() {
        return 0;
    }

    /** Position advances with wall time while playing, scaled by the speed. */
    public int getCurrentPosition() {
        if (currentState == STATE_PLAYING) {
            // ijkplayer's view asks the player for its position, while this stub works it out from
            // the clock: resumed at 1000 and then 2000 ms later at speed 1.5, this gives 1000 +
            // 3000 = 4000.
            return seekPosition + (int) ((System.currentTimeMillis() - playStartedAt) * speed);
        }
        return seekPosition;
    }

    public void seekTo(int msec) {
        // ijkplayer's view passes the position to the player, or keeps it until the player is
        // prepared; here the player is never told, the clock just restarts from msec, and a
        // negative msec becomes 0.
        seekPosition = Math.max(0, msec);
        playStartedAt = System.currentTimeMillis();
    }

    public boolean canSeekBackward() {
        return getDuration() > 0;
    }

    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    /** Bytes per second received: nothing is received. */
    public float getBitRate() {
        return 0f;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        seekPosition = getCurrentPosition();
        playStartedAt = System.currentTimeMillis();
        this.speed = speed;
    }

    /** Copies the stream read from the source into path (on a thread of its own) until StopRecord. */
    public boolean startRecord(final String path) {
        recording = isPlaying();
        if (recording) {
            final String source = uri.toString();
            recorder = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[4096];
                    try (InputStream in = new URL(source).openStream(); OutputStream out = new FileOutputStream(path)) {
                        for (int n; recording && (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException e) {
                        recording = false;
                    }
                }
            }, "ijk-record");
            recorder.start();
        }
        return recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public void StopRecord() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recorder = null;
        }
    }

    /** While playing, writes a plain width x height picture to path as JPEG. */
    public boolean snapshotPicture(String path, int width, int height) {
        if (!isPlaying()) {
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            picture.recycle();
        }
    }
}
