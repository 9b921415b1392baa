// Stand-in for the ijkplayer widget helper MyIjkPlayer: one shared helper that hands a source and
// render to an IjkVideoView and stops it.
package ijk.widget.media;

import android.net.Uri;

import ijk.media.player.IjkMediaPlayer;

public class MyIjkPlayer {

    private static MyIjkPlayer instance;

    private boolean useHardwareDecoding;
    private boolean initialised;

    public static synchronized MyIjkPlayer getInstance() {
        if (instance == null) {
            instance = new MyIjkPlayer();
        }
        return instance;
    }

    public void init(boolean useHardwareDecoding) {
        this.useHardwareDecoding = useHardwareDecoding;
        IjkMediaPlayer.loadLibrariesOnce(null);
        initialised = true;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isUseHardwareDecoding() {
        return useHardwareDecoding;
    }

    public void setVideoURI(IjkVideoView view, Uri uri) {
        view.setVideoURI(uri);
    }

    public void setRender(IjkVideoView view) {
        view.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
    }

    /** Stops playback and releases the player. */
    public void stop(IjkVideoView view) {
        view.stopPlayback();
        view.release(true);
    }

    /** Stops playback but leaves the view's target state alone. */
    public void onlyStop(IjkVideoView view) {
        view.stopPlayback();
    }
}
