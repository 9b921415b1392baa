/*
 * Binds the player screen's views into the activity's package-visible fields and clears them
 * again. inject looks up each id through the given Finder and casts it to the field's type, so a
 * missing id or a view of the wrong type fails at bind time. reset nulls the same fields.
 */
package org.videolan.vlc.gui.video;

import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class HelloVideoPlayerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HelloVideoPlayerActivity target, Object source) {
    target.square_middle = (LinearLayout) finder.findRequiredView(source, R.id.square_middle, "field 'square_middle'");
    // The square_content_part view is looked up once and assigned to both middleFrame and
    // mSurfaceFrame, so the two fields always refer to the same FrameLayout.
    View view = finder.findRequiredView(source, R.id.square_content_part, "field 'middleFrame' and field 'mSurfaceFrame'");
    target.middleFrame = (FrameLayout) view;
    target.mSurfaceFrame = (FrameLayout) view;
    target.playFrame = (FrameLayout) finder.findRequiredView(source, R.id.square_player_surface_frame, "field 'playFrame'");
    target.mSurface = (SurfaceView) finder.findRequiredView(source, R.id.square_player_surface, "field 'mSurface'");
    target.recordTime = (TextView) finder.findRequiredView(source, R.id.square_record_time, "field 'recordTime'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.square_progressBar, "field 'progressBar'");
    target.tips = (TextView) finder.findRequiredView(source, R.id.square_tips, "field 'tips'");
    target.playerInfo = (TextView) finder.findRequiredView(source, R.id.square_player_info, "field 'playerInfo'");
    target.no_wifi_tips = (LinearLayout) finder.findRequiredView(source, R.id.square_videoplayer_no_wifi_notify, "field 'no_wifi_tips'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar_actionbar_portrait, "field 'toolbar'");
  }

  /**
   * Undoes inject by nulling each field it set, both aliases of the shared frame included, so the
   * activity no longer holds the views.
   */
  public static void reset(HelloVideoPlayerActivity target) {
    target.square_middle = null;
    target.middleFrame = null;
    target.mSurfaceFrame = null;
    target.playFrame = null;
    target.mSurface = null;
    target.recordTime = null;
    target.progressBar = null;
    target.tips = null;
    target.playerInfo = null;
    target.no_wifi_tips = null;
    target.toolbar = null;
  }
}
