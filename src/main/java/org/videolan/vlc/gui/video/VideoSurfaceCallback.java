/*
 * Connects the SurfaceHolder lifecycle to the player's LibVLC. Every surfaceChanged logs the
 * surface's pixel format and attaches the surface, passing the player as the video callback
 * target; surfaceDestroyed detaches it. Both paths check mLibVLC for null, since obtaining the
 * instance can fail in onCreate.
 */
package org.videolan.vlc.gui.video;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.welvitor.homecare.utils.LogUtils;

class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final VlcPlayer player;

    VideoSurfaceCallback(VlcPlayer player) {
        this.player = player;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
                               int k) {
        // The format argument is compared against the three formats initSurfaceView can request.
        if(i == PixelFormat.RGBX_8888)
            LogUtils.LOGD(VlcPlayer.TAG, "Pixel format is RGBX_8888");
        else if (i == PixelFormat.RGB_565)
            LogUtils.LOGD(VlcPlayer.TAG, "Pixel format is RGB_565");
        else if (i == ImageFormat.YV12)
            LogUtils.LOGD(VlcPlayer.TAG, "Pixel format is YV12");
        else
            LogUtils.LOGD(VlcPlayer.TAG, "Pixel format is other/unknown");
        // Attaching happens on every change rather than on creation, so a resized or re-created
        // surface is always rebound.
        if(player.mLibVLC != null)
            player.mLibVLC.attachSurface(surfaceholder.getSurface(), player);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if(player.mLibVLC != null)
            player.mLibVLC.detachSurface();
    }

}
