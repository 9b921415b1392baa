/*
 * Binds `whatIs` on CloudBuyTipsActivity and attaches click listeners to it and to the buy button;
 * reset clears only the field binding.
 */
package com.welvitor.homecare.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

import unnamed.SeeWhatIsClickListener;
import unnamed.BuyClickListener;

public class CloudBuyTipsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CloudBuyTipsActivity target, Object source) {
    View view;
    // The description names both the field and the method, and is used if the view is missing.
    view = finder.findRequiredView(source, R.id.cloud_buy_what_is, "field 'whatIs' and method 'seeWhatIs'");
    target.whatIs = (TextView) view;
    view.setOnClickListener(
      new SeeWhatIsClickListener(target));
    // Only a listener is attached here; no field holds this button.
    view = finder.findRequiredView(source, R.id.cloud_buy_now, "method 'buy'");
    view.setOnClickListener(
      new BuyClickListener(target));
  }

  public static void reset(CloudBuyTipsActivity target) {
    target.whatIs = null;
  }
}
