/*
 * Binds and releases the views of a CameraItemV20 through ButterKnife: inject looks up each layout
 * id in the given source and stores the view, cast to its type, in a field of the target, and
 * reset sets those same fields back to null. inject must run once the layout holding all these ids
 * is available in source, and reset once the views are no longer used, so the target stops holding
 * them.
 */
package com.welvitor.homecare.fragment;

import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.view.RippleBackground;

public class CameraItemV20$$ViewInjector {
  /**
   * The finder decides how source is searched, so one method serves any source ButterKnife
   * supports; each assignment writes straight into the target's fields, which therefore cannot be
   * private.
   */
  public static void inject(ButterKnife.Finder finder, final CameraItemV20 target, Object source) {
    // findRequiredView fails with an exception when the id is absent, and the string names the
    // field in that message; a view of another type than the cast throws ClassCastException, so
    // layout and field types must change together.
    target.recordTime = (TextView) finder.findRequiredView(source, R.id.record_time, "field 'recordTime'");
    target.tips = (TextView) finder.findRequiredView(source, R.id.tips, "field 'tips'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // Several fields take ids with unrelated names, as here and for recordVoice (press_speak) and
    // sound_level (voice_rcd_hint_anim), so renaming a layout id means finding the matching line
    // by id, not by field name.
    target.no_wifi_tips = (LinearLayout) finder.findRequiredView(source, R.id.videoplayer_no_wifi_notify, "field 'no_wifi_tips'");
    target.recordVoice = (ImageView) finder.findRequiredView(source, R.id.press_speak, "field 'recordVoice'");
    target.views_content = (LinearLayout) finder.findRequiredView(source, R.id.videoplayer_views_content, "field 'views_content'");
    target.view1 = (ImageView) finder.findRequiredView(source, R.id.videoplayer_views_view1, "field 'view1'");
    target.view2 = (ImageView) finder.findRequiredView(source, R.id.videoplayer_views_view2, "field 'view2'");
    target.view3 = (ImageView) finder.findRequiredView(source, R.id.videoplayer_views_view3, "field 'view3'");
    target.voice_content = (FrameLayout) finder.findRequiredView(source, R.id.voice_content, "field 'voice_content'");
    target.voice_rcd_hint_anim_area = (LinearLayout) finder.findRequiredView(source, R.id.voice_rcd_hint_anim_area, "field 'voice_rcd_hint_anim_area'");
    target.voice_rcd_hint_cancel_area = (RelativeLayout) finder.findRequiredView(source, R.id.voice_rcd_hint_cancel_area, "field 'voice_rcd_hint_cancel_area'");
    target.sound_level = (ImageView) finder.findRequiredView(source, R.id.voice_rcd_hint_anim, "field 'sound_level'");
    // mSurface takes player_surface, while the two frames below cross names: mSurfaceFrame takes
    // content_part and mPlayerFrame takes player_surface_frame.
    target.mSurface = (SurfaceView) finder.findRequiredView(source, R.id.player_surface, "field 'mSurface'");
    target.mSurfaceFrame = (FrameLayout) finder.findRequiredView(source, R.id.content_part, "field 'mSurfaceFrame'");
    target.mPlayerFrame = (FrameLayout) finder.findRequiredView(source, R.id.player_surface_frame, "field 'mPlayerFrame'");
    target.playerInfo = (TextView) finder.findRequiredView(source, R.id.player_info, "field 'playerInfo'");
    target.play = (ImageView) finder.findRequiredView(source, R.id.Play, "field 'play'");
    target.Stop = (ImageView) finder.findRequiredView(source, R.id.Stop, "field 'Stop'");
    target.VoiceSwitch = (ImageView) finder.findRequiredView(source, R.id.VoiceSwitch, "field 'VoiceSwitch'");
    target.Views = (ImageView) finder.findRequiredView(source, R.id.Views, "field 'Views'");
    target.carmeraView = (MyRelativeLayout) finder.findRequiredView(source, R.id.carmeraView, "field 'carmeraView'");
    target.cloud_directionview = (CloudDirectionLayout) finder.findRequiredView(source, R.id.cloud_directionview, "field 'cloud_directionview'");
    target.historyImage = (TextView) finder.findRequiredView(source, R.id.HistoryImage, "field 'historyImage'");
    target.RealTimeImage_Layout = (LinearLayout) finder.findRequiredView(source, R.id.RealTimeImage_Layout, "field 'RealTimeImage_Layout'");
    target.RealTimeImage_ImageView = (ImageView) finder.findRequiredView(source, R.id.RealTimeImage_ImageView, "field 'RealTimeImage_ImageView'");
    target.RealTimeImage_ProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.RealTimeImage_ProgressBar, "field 'RealTimeImage_ProgressBar'");
    target.Offline_LinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.Offline_LinearLayout, "field 'Offline_LinearLayout'");
    target.MoreVideoSetting = (ImageView) finder.findRequiredView(source, R.id.MoreVideoSetting, "field 'MoreVideoSetting'");
    target.NightMode = (ImageView) finder.findRequiredView(source, R.id.NightMode, "field 'NightMode'");
    target.Video_Scale = (ImageView) finder.findRequiredView(source, R.id.Video_Scale, "field 'Video_Scale'");
    // One lookup serves two fields: Video_quality gets the TextView and fullscreen_quality is
    // pointed at the same object, so changing either one's text or visibility changes the single
    // view in the layout.
    target.Video_quality = (TextView) finder.findRequiredView(source, R.id.quality, "field 'Video_quality' and field 'fullscreen_quality'");
    target.fullscreen_quality = target.Video_quality;
    target.Alarm = (ImageView) finder.findRequiredView(source, R.id.Alarm, "field 'Alarm'");
    target.TF = (ImageView) finder.findRequiredView(source, R.id.TF, "field 'TF'");
    target.Update = (ImageView) finder.findRequiredView(source, R.id.Update, "field 'Update'");
    target.HiVideo = (ImageView) finder.findRequiredView(source, R.id.HiVideo, "field 'HiVideo'");
    target.CloudPlay = (ImageView) finder.findRequiredView(source, R.id.CloudPlay, "field 'CloudPlay'");
    target.RealTimeImage_Play = (ImageView) finder.findRequiredView(source, R.id.RealTimeImage_Play, "field 'RealTimeImage_Play'");
    target.full_screen = (ImageView) finder.findRequiredView(source, R.id.full_screen, "field 'full_screen'");
    target.fullscreen_play = (ImageView) finder.findRequiredView(source, R.id.fullscreen_play, "field 'fullscreen_play'");
    target.fullscreen_recordvideo = (ImageView) finder.findRequiredView(source, R.id.fullscreen_recordvideo, "field 'fullscreen_recordvideo'");
    target.fullscreen_snapshot = (ImageView) finder.findRequiredView(source, R.id.fullscreen_snapshot, "field 'fullscreen_snapshot'");
    target.fullscreen_stop = (ImageView) finder.findRequiredView(source, R.id.fullscreen_stop, "field 'fullscreen_stop'");
    target.fullscreen_quality_layout = (FrameLayout) finder.findRequiredView(source, R.id.fullscreen_quality_layout, "field 'fullscreen_quality_layout'");
    target.UpBar = (LinearLayout) finder.findRequiredView(source, R.id.UpBar, "field 'UpBar'");
    target.circle_wave_view = (RippleBackground) finder.findRequiredView(source, R.id.circle_wave_view, "field 'circle_wave_view'");
    // The cast requires the layout to declare pull_refresh_scrollview as the pull-to-refresh
    // library's scroll view class.
    target.myRefreshScroll = (PullToRefreshScrollView) finder.findRequiredView(source, R.id.pull_refresh_scrollview, "field 'myRefreshScroll'");
    // No cast here, so status_bar keeps the plain View the finder returns and the field's declared
    // type must accept a View.
    target.status_bar = finder.findRequiredView(source, R.id.status_bar, "field 'status_bar'");
    target.speek_layout = (LinearLayout) finder.findRequiredView(source, R.id.speek_layout, "field 'speek_layout'");
  }

  /**
   * Clears every field that inject set, in the same order, so the target drops its references to
   * the views; afterwards the fields are null and any use of them before the next inject throws
   * NullPointerException.
   */
  public static void reset(CameraItemV20 target) {
    target.recordTime = null;
    target.tips = null;
    target.progressBar = null;
    target.no_wifi_tips = null;
    target.recordVoice = null;
    target.views_content = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.voice_content = null;
    target.voice_rcd_hint_anim_area = null;
    target.voice_rcd_hint_cancel_area = null;
    target.sound_level = null;
    target.mSurface = null;
    target.mSurfaceFrame = null;
    target.mPlayerFrame = null;
    target.playerInfo = null;
    target.play = null;
    target.Stop = null;
    target.VoiceSwitch = null;
    target.Views = null;
    target.carmeraView = null;
    target.cloud_directionview = null;
    target.historyImage = null;
    target.RealTimeImage_Layout = null;
    target.RealTimeImage_ImageView = null;
    target.RealTimeImage_ProgressBar = null;
    target.Offline_LinearLayout = null;
    target.MoreVideoSetting = null;
    target.NightMode = null;
    target.Video_Scale = null;
    target.Video_quality = null;
    // Cleared on its own because it is a second field pointing at the quality view; nulling
    // Video_quality alone would leave the view reachable through this one.
    target.fullscreen_quality = null;
    target.Alarm = null;
    target.TF = null;
    target.Update = null;
    target.HiVideo = null;
    target.CloudPlay = null;
    target.RealTimeImage_Play = null;
    target.full_screen = null;
    target.fullscreen_play = null;
    target.fullscreen_recordvideo = null;
    target.fullscreen_snapshot = null;
    target.fullscreen_stop = null;
    target.fullscreen_quality_layout = null;
    target.UpBar = null;
    target.circle_wave_view = null;
    target.myRefreshScroll = null;
    target.status_bar = null;
    target.speek_layout = null;
  }
}
