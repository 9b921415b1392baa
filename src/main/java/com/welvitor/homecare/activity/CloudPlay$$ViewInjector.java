/*
 * Binds the CloudPlay screen's views to its package-visible fields and attaches click listeners,
 * and can clear those fields again. inject looks up each view by resource id in source through
 * finder and casts it to the field's type. For clickable views it also wraps target in a listener
 * object and sets it on the view. reset only nulls the fields, so it belongs after the views are
 * no longer used. Views bound only for clicks get no field and play no part in reset.
 */
package com.welvitor.homecare.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.welvitor.homecare.R;
import com.welvitor.homecare.view.MyRecyclerView;

import unnamed.CloudPlayBuyClickListener;
import unnamed.CloudPlayCloseTipClickListener;
import unnamed.CloudPlayControlClickListener;
import unnamed.CloudPlayDateClickListener;
import unnamed.CloudPlayNextClickListener;
import unnamed.CloudPlayPlayMediaClickListener;
import unnamed.CloudPlayPrevClickListener;
import unnamed.CloudPlaySurfaceClickListener;

public class CloudPlay$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids throws here with
   * the quoted description instead of leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.activity.CloudPlay target, Object source) {
    target.mSurface = (SurfaceView) finder.findRequiredView(source, R.id.player_surface, "field 'mSurface'");
    // content_part goes to mSurfaceFrame, while the surface_frame id further down goes to the
    // separate surface_frame field, which is the frame that CloudPlay.changeSurfaceSize resizes.
    target.mSurfaceFrame = (FrameLayout) finder.findRequiredView(source, R.id.content_part, "field 'mSurfaceFrame'");
    target.ctrl_part = (LinearLayout) finder.findRequiredView(source, R.id.ctrl_part, "field 'ctrl_part'");
    target.cloud_operation = (LinearLayout) finder.findRequiredView(source, R.id.cloud_operation, "field 'cloud_operation'");
    View view;
    // One local view variable is reused for each view that needs both a field and a listener. The
    // cast and setOnClickListener must follow their own lookup before the next lookup overwrites
    // it.
    view = finder.findRequiredView(source, R.id.surface_frame, "field 'surface_frame' and method 'onClickSurface'");
    target.surface_frame = (FrameLayout) view;
    view.setOnClickListener(new CloudPlaySurfaceClickListener(target));
    target.rightPart = (LinearLayout) finder.findRequiredView(source, R.id.right_big, "field 'rightPart'");
    target.leftPart = (LinearLayout) finder.findRequiredView(source, R.id.left_big, "field 'leftPart'");
    // The left_big_handle id is bound to tvTime, the text that toggleDatePicker switches between
    // the date label and the OK label.
    view = finder.findRequiredView(source, R.id.left_big_handle, "field 'tvTime' and method 'toggleDatePicker'");
    target.tvTime = (TextView) view;
    view.setOnClickListener(new CloudPlayDateClickListener(target));
    target.tvInfoDay = (TextView) finder.findRequiredView(source, R.id.info_day, "field 'tvInfoDay'");
    target.tvInfoPart = (TextView) finder.findRequiredView(source, R.id.info_part, "field 'tvInfoPart'");
    target.tvInfoLast = (TextView) finder.findRequiredView(source, R.id.info_last, "field 'tvInfoLast'");
    target.preview = (NetworkImageView) finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progress_preview, "field 'progressBar'");
    target.previewLayout = (LinearLayout) finder.findRequiredView(source, R.id.previewLayout, "field 'previewLayout'");
    view = finder.findRequiredView(source, R.id.play, "field 'ivPlay' and method 'playControl'");
    target.ivPlay = (ImageView) view;
    view.setOnClickListener(new CloudPlayControlClickListener(target));
    target.cloudBuyTip = (RelativeLayout) finder.findRequiredView(source, R.id.cloud_buy_tips, "field 'cloudBuyTip'");
    target.tvCloudTip = (TextView) finder.findRequiredView(source, R.id.cloud_tips, "field 'tvCloudTip'");
    view = finder.findRequiredView(source, R.id.cloud_buy_now, "field 'tvCloudBuy' and method 'buyCloud'");
    target.tvCloudBuy = (TextView) view;
    view.setOnClickListener(new CloudPlayBuyClickListener(target));
    target.myRecyclerView = (MyRecyclerView) finder.findRequiredView(source, R.id.hour_list, "field 'myRecyclerView'");
    target.datePicker = (DatePicker) finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
    target.progress = (LinearLayout) finder.findRequiredView(source, R.id.progress, "field 'progress'");
    // These four ids are bound only for clicks: each view is looked up to get its listener and is
    // stored nowhere on target.
    view = finder.findRequiredView(source, R.id.close_tip, "method 'closeTip'");
    view.setOnClickListener(new CloudPlayCloseTipClickListener(target));
    view = finder.findRequiredView(source, R.id.play_small, "method 'playMedia'");
    view.setOnClickListener(new CloudPlayPlayMediaClickListener(target));
    view = finder.findRequiredView(source, R.id.prev, "method 'playPrev'");
    view.setOnClickListener(new CloudPlayPrevClickListener(target));
    view = finder.findRequiredView(source, R.id.next, "method 'playNext'");
    view.setOnClickListener(new CloudPlayNextClickListener(target));
  }

  /**
   * Nulls every field that inject set, so the activity no longer holds its views. Listeners stay
   * attached to the views themselves, and the four click-only views are untouched because they
   * have no field.
   */
  public static void reset(com.welvitor.homecare.activity.CloudPlay target) {
    target.mSurface = null;
    target.mSurfaceFrame = null;
    target.ctrl_part = null;
    target.cloud_operation = null;
    target.surface_frame = null;
    target.rightPart = null;
    target.leftPart = null;
    target.tvTime = null;
    target.tvInfoDay = null;
    target.tvInfoPart = null;
    target.tvInfoLast = null;
    target.preview = null;
    target.progressBar = null;
    target.previewLayout = null;
    target.ivPlay = null;
    target.cloudBuyTip = null;
    target.tvCloudTip = null;
    target.tvCloudBuy = null;
    target.myRecyclerView = null;
    target.datePicker = null;
    target.progress = null;
  }
}
