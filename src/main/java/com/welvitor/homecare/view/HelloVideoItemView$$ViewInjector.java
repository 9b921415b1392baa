/*
 * Connects the six view fields of a HelloVideoItemView (a name label, a network preview image, a
 * play icon, an unread tag, a checkbox and a start_playcamera label) to the children with matching
 * layout ids. inject looks up and casts each view through the Finder, and reset sets the same six
 * fields back to null.
 */
package com.welvitor.homecare.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.welvitor.homecare.R;

public class HelloVideoItemView$$ViewInjector {
  /**
   * Each string only names the field in the Finder's error when its id is not found in the source.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.view.HelloVideoItemView target, Object source) {
    target.name = (TextView) finder.findRequiredView(source, R.id.share_video_item_name, "field 'name'");
    target.imageView1 = (NetworkImageView) finder.findRequiredView(source, R.id.shared_video_preview_item, "field 'imageView1'");
    target.shared_video_play = (ImageView) finder.findRequiredView(source, R.id.shared_video_play, "field 'shared_video_play'");
    target.unread_tag = (ImageView) finder.findRequiredView(source, R.id.unread_tag, "field 'unread_tag'");
    target.cb = (CheckBox) finder.findRequiredView(source, R.id.hellovideo_item_checkbox, "field 'cb'");
    target.start_playcamera = (TextView) finder.findRequiredView(source, R.id.start_playcamera, "field 'start_playcamera'");
  }

  /**
   * Clears exactly the six fields inject assigned.
   */
  public static void reset(com.welvitor.homecare.view.HelloVideoItemView target) {
    target.name = null;
    target.imageView1 = null;
    target.shared_video_play = null;
    target.unread_tag = null;
    target.cb = null;
    target.start_playcamera = null;
  }
}
