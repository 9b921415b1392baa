/*
 * Attaches the holder's surface to the shared LibVLC instance on each surfaceChanged and detaches
 * it in surfaceDestroyed. surfaceCreated does nothing, so attaching waits for surfaceChanged,
 * which follows creation and any resize.
 */
package unnamed;

import android.view.SurfaceHolder;

import com.welvitor.homecare.activity.CloudPlay;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;

/** Hands the cloud playback's surface to LibVLC when it is ready, and takes it back before it goes. */
public class CloudPlaySurfaceCallback implements SurfaceHolder.Callback {
    private final CloudPlay target;

    public CloudPlaySurfaceCallback(CloudPlay target) {
        this.target = target;
    }

    private static LibVLC libVlc() {
        try {
            return LibVlcUtil.getLibVlcInstance();
        } catch (LibVlcException e) {
            // A failed lookup yields null, and both callbacks then skip the surface work instead
            // of throwing.
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LibVLC vlc = libVlc();
        if (vlc != null) {
            vlc.attachSurface(holder.getSurface(), target);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LibVLC vlc = libVlc();
        if (vlc != null) {
            // Detaching happens here while the surface still exists; once this callback returns,
            // the surface must not be drawn on.
            vlc.detachSurface();
        }
    }
}
