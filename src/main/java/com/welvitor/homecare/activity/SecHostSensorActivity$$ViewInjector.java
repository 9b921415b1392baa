/*
 * Binds and clears SecHostSensorActivity's progressBar field for ButterKnife. inject looks up the
 * required view with id progress in the source and casts it to ProgressBar, and reset sets the
 * field back to null.
 */
package com.welvitor.homecare.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

public class SecHostSensorActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.welvitor.homecare.activity.SecHostSensorActivity target, Object source) {
    View view;
    // The description string names the field in the error that findRequiredView raises when the
    // view is absent.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
  }

  public static void reset(com.welvitor.homecare.activity.SecHostSensorActivity target) {
    target.progressBar = null;
  }
}
