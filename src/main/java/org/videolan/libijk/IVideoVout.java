package org.videolan.libijk;

/**
 * The video output of a player. Views that show a player's video listen to it through these
 * callbacks: surfaces created or destroyed, and a new video geometry.
 */
public interface IVideoVout {

    interface Callback {
        void onSurfacesCreated(IVideoVout vout);

        void onSurfacesDestroyed(IVideoVout vout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVideoVout vout, int width, int height, int visibleWidth,
                int visibleHeight, int sarNum, int sarDen);
    }
}
