/*
 * Binds the ten view fields of ZandraListItemView to the child views with the matching ids and can
 * clear them again. inject looks each id up in source through the ButterKnife finder and casts the
 * result to the field's type; reset sets the same fields back to null.
 */
package com.welvitor.homecare.view;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class ZandraListItemView$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from source, naming the field in its message; a
   * view of another type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.view.ZandraListItemView target, Object source) {
    target.host_name = ((android.widget.Spinner) finder.findRequiredView(source, R.id.host_name, "field 'host_name'"));
    target.host_setting_param = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_setting_param, "field 'host_setting_param'"));
    target.controlView = ((com.welvitor.homecare.view.ZandraControlView) finder.findRequiredView(source, R.id.control_view, "field 'controlView'"));
    target.host_poison = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_poison, "field 'host_poison'"));
    target.host_fire = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_fire, "field 'host_fire'"));
    target.host_sos = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_sos, "field 'host_sos'"));
    target.host_thief = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_thief, "field 'host_thief'"));
    target.host_host = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_host, "field 'host_host'"));
    target.host_breakdown = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_breakdown, "field 'host_breakdown'"));
    target.host_upgrade = ((android.widget.ImageView) finder.findRequiredView(source, R.id.host_upgrade, "field 'host_upgrade'"));
  }

  /**
   * Leaves the child views themselves untouched and only drops the item view's references to them.
   */
  public static void reset(com.welvitor.homecare.view.ZandraListItemView target) {
    target.host_name = null;
    target.host_setting_param = null;
    target.controlView = null;
    target.host_poison = null;
    target.host_fire = null;
    target.host_sos = null;
    target.host_thief = null;
    target.host_host = null;
    target.host_breakdown = null;
    target.host_upgrade = null;
  }
}
