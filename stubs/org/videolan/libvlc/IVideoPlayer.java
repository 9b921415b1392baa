// Stand-in for the LibVLC 1.x IVideoPlayer callback: the renderer reports video geometry here.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num,
            int sar_den);
}
