/*
 * Binds the snapshot container and the pull-to-refresh layout of CameraSnapshot from `source`;
 * findRequiredView fails with the given field description when an id is absent.
 */
package com.welvitor.homecare.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class CameraSnapshot$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CameraSnapshot target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.snapshot_container, "field 'container'");
    target.container = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptrLayout'");
    target.ptrLayout = (SwipeRefreshLayout) view;
  }

  /**
   * Clears both bindings so that the views are no longer held through the activity.
   */
  public static void reset(CameraSnapshot target) {
    target.container = null;
    target.ptrLayout = null;
  }
}
