/*
 * Binds the player screen's views to VideoSquarePlayerActivity fields and releases them again.
 * inject looks up each view by resource id through a ButterKnife Finder over source and casts it
 * to the field's type. reset sets the same fields back to null, so the two methods must stay in
 * step whenever a field is added.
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

public class VideoSquarePlayerActivity$$ViewInjector {
  /**
   * source is what the finder searches, for example the activity itself. findRequiredView does not
   * return null for a missing id but fails with the given description, and a view of the wrong
   * type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final VideoSquarePlayerActivity target, Object source) {
    target.square_middle = (LinearLayout) finder.findRequiredView(source, R.id.square_middle, "field 'square_middle'");
    View view;
    // One view id backs two fields, so it is looked up once and assigned to both. The description
    // names both fields for the error reported if the view is absent.
    view = finder.findRequiredView(source, R.id.square_content_part, "field 'middleFrame' and field 'mSurfaceFrame'");
    target.middleFrame = (FrameLayout) view;
    target.mSurfaceFrame = (FrameLayout) view;
    target.playFrame = (FrameLayout) finder.findRequiredView(source, R.id.square_player_surface_frame, "field 'playFrame'");
    target.mSurface = (SurfaceView) finder.findRequiredView(source, R.id.square_player_surface, "field 'mSurface'");
    target.recordTime = (TextView) finder.findRequiredView(source, R.id.square_record_time, "field 'recordTime'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.square_progressBar, "field 'progressBar'");
    target.tips = (TextView) finder.findRequiredView(source, R.id.square_tips, "field 'tips'");
    target.playerInfo = (TextView) finder.findRequiredView(source, R.id.square_player_info, "field 'playerInfo'");
    target.no_wifi_tips = (LinearLayout) finder.findRequiredView(source, R.id.square_videoplayer_no_wifi_notify, "field 'no_wifi_tips'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.square_toolbar_actionbar_portrait, "field 'toolbar'");
    target.bottomFrame = (FrameLayout) finder.findRequiredView(source, R.id.square_content_part_bottom, "field 'bottomFrame'");
    target.cameraName = (TextView) finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
    target.contentDetail = (TextView) finder.findRequiredView(source, R.id.content_detail, "field 'contentDetail'");
  }

  /**
   * Clears every field inject set, including both aliases of the shared frame, so the activity no
   * longer holds the views.
   */
  public static void reset(VideoSquarePlayerActivity target) {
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
    target.bottomFrame = null;
    target.cameraName = null;
    target.contentDetail = null;
  }
}
