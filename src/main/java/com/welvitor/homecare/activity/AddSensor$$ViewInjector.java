/*
 * Connects AddSensor's fields to views found in a given source and hooks up its click handlers.
 * inject must run after the layout exists, because each lookup is required. It fills nine fields,
 * sets click listeners on the two clear buttons that call back into the target, and sets a
 * listener on the bind button. reset nulls those same fields again.
 */
package com.welvitor.homecare.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitor.homecare.R;

import unnamed.BindClickListener;
import unnamed.PinClearClickListener;
import unnamed.SnClearClickListener;

public class AddSensor$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AddSensor target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted text names the field or
        // method that needed it, for the error message.
        target.etSerail = (EditText) finder.findRequiredView(source, R.id.input_cid, "field 'etSerail'");
        target.etAlias = (EditText) finder.findRequiredView(source, R.id.input_alias, "field 'etAlias'");
        target.tvTips = (TextView) finder.findRequiredView(source, R.id.tips, "field 'tvTips'");
        target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        // A single lookup both fills the field and receives the click listener, so the view is
        // held in a local before the cast.
        view = finder.findRequiredView(source, R.id.sn_btn_clear, "field 'sn_btn_clear' and method 'snClear'");
        target.sn_btn_clear = (ImageView) view;
        view.setOnClickListener(new SnClearClickListener(target));
        view = finder.findRequiredView(source, R.id.pin_btn_clear, "field 'pin_btn_clear' and method 'pinClear'");
        target.pin_btn_clear = (ImageView) view;
        view.setOnClickListener(new PinClearClickListener(target));
        target.sn_error_layout = (RelativeLayout) finder.findRequiredView(source, R.id.sn_error_layout, "field 'sn_error_layout'");
        target.pin_error_layout = (RelativeLayout) finder.findRequiredView(source, R.id.pin_error_layout, "field 'pin_error_layout'");
        target.sn_error_errmsg = (TextView) finder.findRequiredView(source, R.id.sn_error_errmsg, "field 'sn_error_errmsg'");
        // The bind button is used only for its click listener and is never kept in a field, so
        // reset has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.bind_wifi, "method 'bind'");
        view.setOnClickListener(new BindClickListener(target));
    }

    /**
     * Drops every view reference inject assigned, so the target no longer holds those views once
     * they are gone.
     */
    public static void reset(AddSensor target) {
        target.etSerail = null;
        target.etAlias = null;
        target.tvTips = null;
        target.progressBar = null;
        target.sn_btn_clear = null;
        target.pin_btn_clear = null;
        target.sn_error_layout = null;
        target.pin_error_layout = null;
        target.sn_error_errmsg = null;
    }
}
