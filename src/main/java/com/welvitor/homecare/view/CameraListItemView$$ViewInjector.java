/*
 * Connects the twelve public view fields of a CameraListItemView to the child views with matching
 * layout ids, and clears them again. inject looks up each id through the ButterKnife Finder in the
 * given source and casts the result to the field's type. reset sets those same twelve fields back
 * to null. inject must therefore run before any field is read, and after reset every field is null
 * until inject runs again.
 */
package com.welvitor.homecare.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class CameraListItemView$$ViewInjector {
  /**
   * The string passed with each id only names the field in the Finder's error when a required view
   * is missing; the casts assume item_camera_list declares each id with a matching view class.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.view.CameraListItemView target, Object source) {
    target.name = (TextView) finder.findRequiredView(source, R.id.camera_list_camera_name, "field 'name'");
    target.setting = (AutoResizeTextView) finder.findRequiredView(source, R.id.camera_list_camera_setting, "field 'setting'");
    target.status = (ImageView) finder.findRequiredView(source, R.id.camera_list_camera_online_status, "field 'status'");
    target.caution = (ImageView) finder.findRequiredView(source, R.id.camera_list_camera_caution, "field 'caution'");
    target.tfcard = (ImageView) finder.findRequiredView(source, R.id.camera_list_camera_tf_card, "field 'tfcard'");
    target.update = (ImageView) finder.findRequiredView(source, R.id.camera_list_camera_update, "field 'update'");
    target.hellovideo = (ImageView) finder.findRequiredView(source, R.id.camera_list_hellovideo, "field 'hellovideo'");
    target.lastVisit = (TextView) finder.findRequiredView(source, R.id.camera_list_camera_last_visit, "field 'lastVisit'");
    target.play = (ImageView) finder.findRequiredView(source, R.id.camera_list_play, "field 'play'");
    target.media = (AutoResizeTextView) finder.findRequiredView(source, R.id.camera_list_media, "field 'media'");
    target.instaPic = (AutoResizeTextView) finder.findRequiredView(source, R.id.camera_list_insta_pic, "field 'instaPic'");
    target.cloudPlay = (AutoResizeTextView) finder.findRequiredView(source, R.id.camera_list_camera_cloud_play, "field 'cloudPlay'");
  }

  /**
   * Clears exactly the fields inject assigns, so the target no longer holds its child views.
   */
  public static void reset(com.welvitor.homecare.view.CameraListItemView target) {
    target.name = null;
    target.setting = null;
    target.status = null;
    target.caution = null;
    target.tfcard = null;
    target.update = null;
    target.hellovideo = null;
    target.lastVisit = null;
    target.play = null;
    target.media = null;
    target.instaPic = null;
    target.cloudPlay = null;
  }
}
