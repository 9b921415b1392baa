/*
 * Connects the five view fields of a CautionItemView (a time label, two network images, an unread
 * marker and a checkbox) to the children with matching layout ids. inject casts each view it finds
 * to the field's type, and reset sets the same five fields back to null.
 */
package com.welvitor.homecare.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.welvitor.homecare.R;

public class CautionItemView$$ViewInjector {
  /**
   * Each description string only names the field in the Finder's error when a view id is missing
   * from the source.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.view.CautionItemView target, Object source) {
    target.timeTV = (TextView) finder.findRequiredView(source, R.id.caution_item_time, "field 'timeTV'");
    target.imageView1 = (NetworkImageView) finder.findRequiredView(source, R.id.caution_item_imageview1, "field 'imageView1'");
    target.imageView2 = (NetworkImageView) finder.findRequiredView(source, R.id.caution_item_imageview2, "field 'imageView2'");
    target.unread = (ImageView) finder.findRequiredView(source, R.id.caution_item_ic_unread, "field 'unread'");
    target.cb = (CheckBox) finder.findRequiredView(source, R.id.caution_item_checkbox, "field 'cb'");
  }

  public static void reset(com.welvitor.homecare.view.CautionItemView target) {
    target.timeTV = null;
    target.imageView1 = null;
    target.imageView2 = null;
    target.unread = null;
    target.cb = null;
  }
}
