/*
 * Binds VlcPlayer's view fields to layout ids. inject looks up the surface, its frame, the toolbar
 * and the progress bar in the source, and findRequiredView fails if any id is absent. reset nulls
 * the same four fields.
 */
package org.videolan.vlc.gui.video;

import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class VlcPlayer$$ViewInjector {
    /**
     * Must run after the content view is set, because VlcPlayer.onCreate reads toolbar and
     * mSurface straight after it.
     */
    public static void inject(ButterKnife.Finder finder, VlcPlayer target, Object source) {
        target.mSurface = (SurfaceView) finder.findRequiredView(source, R.id.player_surface, "field 'mSurface'");
        target.mSurfaceFrame = (FrameLayout) finder.findRequiredView(source, R.id.content_part, "field 'mSurfaceFrame'");
        target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar_actionbar_portrait, "field 'toolbar'");
        target.video_process = (ProgressBar) finder.findRequiredView(source, R.id.video_process, "field 'video_process'");
    }

    public static void reset(VlcPlayer target) {
        target.mSurface = null;
        target.mSurfaceFrame = null;
        target.toolbar = null;
        target.video_process = null;
    }
}
