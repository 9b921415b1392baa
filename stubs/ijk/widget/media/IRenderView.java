// Stand-in for the ijkplayer widget IRenderView: the render target the video view sizes.
package ijk.widget.media;

import android.view.View;

public interface IRenderView {

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    int getVideoWidth();

    int getVideoHeight();
}
