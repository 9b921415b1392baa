// Part of the ijkplayer widget stand-in: a render view that keeps the video size and draws nothing.
package ijk.widget.media;

import android.content.Context;
import android.view.View;

public class BlankRenderView extends View implements IRenderView {

    private int videoWidth;
    private int videoHeight;

    public BlankRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }
}
