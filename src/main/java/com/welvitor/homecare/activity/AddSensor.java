/*
 * Screen for binding a sensor by serial number and alias. onCreate sets the layout, injects the
 * views and attaches text watchers, pre-filling the serial from the launching intent. bind
 * validates both fields, hides the keyboard, shows the progress bar and hands the work to
 * SensorUtils. SensorUtils reports back through the StateListener callbacks, which show a toast
 * and either stop the spinner or finish on success.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welvitor.homecare.R;
import com.ValbeTec.camera.utils.LogUtils;
import com.welvitor.homecare.utils.SensorUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.volley.HomecareRequest;

import unnamed.AliasTextWatcher;
import unnamed.SerialTextWatcher;

public class AddSensor extends HomecareActivity implements SensorUtils.StateListener {

	/**
	 * Intent extra key for the IP string passed straight to SensorUtils; if the extra is missing,
	 * null is passed.
	 */
	public static final String ARG_IP = "ip";

	public static final String TAG = LogUtils.makeLogTag(AddSensor.class);

	@InjectView(R.id.input_cid)
	EditText etSerail;
	@InjectView(R.id.input_alias)
	EditText etAlias;
	@InjectView(R.id.tips)
	public TextView tvTips;
	@InjectView(R.id.progress)
	ProgressBar progressBar;
	@InjectView(R.id.sn_btn_clear)
	public ImageView sn_btn_clear;
	@InjectView(R.id.pin_btn_clear)
	public ImageView pin_btn_clear;
	@InjectView(R.id.sn_error_layout)
	public RelativeLayout sn_error_layout;
	@InjectView(R.id.pin_error_layout)
	public RelativeLayout pin_error_layout;
	@InjectView(R.id.sn_error_errmsg)
	TextView sn_error_errmsg;
	public String serial;
	private Toolbar toolbar;

	public static final String ARG_SERIAL = "serial";

	public AddSensor() {
		super(R.string.null_tilte, AddSensor.class, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sensor);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// May be null when the extra is missing; initListeners handles that with
		// TextUtils.isEmpty.
		serial = getIntent().getStringExtra(ARG_SERIAL);
		// Injection must follow setContentView and precede initListeners, which dereferences the
		// injected fields.
		ButterKnife.inject(this);
		initListeners();
	}

	void initListeners() {
		etAlias.addTextChangedListener(new AliasTextWatcher(this));
		etSerail.addTextChangedListener(new SerialTextWatcher(this));

		// Watchers are added first, so pre-filling the serial here also fires SerialTextWatcher.
		if (!TextUtils.isEmpty(serial)){
			etSerail.setText(serial);
		}
	}

	@OnClick(R.id.sn_btn_clear)
	public void snClear(){
		etSerail.setText("");
	}

	@OnClick(R.id.pin_btn_clear)
	public void pinClear(){
		etAlias.setText("");
	}

	@OnClick(R.id.bind_wifi)
	public void bind() {
		String serial = etSerail.getText().toString();
		// Empty input and a serial rejected by SensorUtils.isSensor show different messages in the
		// same error area, and focus returns to the serial field.
		if (TextUtils.isEmpty(serial)) {
			sn_error_errmsg.setText(R.string.cannot_empty);
			sn_error_layout.setVisibility(View.VISIBLE);
			etSerail.requestFocus();
			return;
		} else if (!SensorUtils.isSensor(serial)) {
			sn_error_errmsg.setText(R.string.add_device_length_error);
			sn_error_layout.setVisibility(View.VISIBLE);
			etSerail.requestFocus();
			return;
		}
		if (!SensorUtils.isSensor(serial)) {
			sn_error_errmsg.setText(R.string.add_sensor_error_sn);
			sn_error_layout.setVisibility(View.VISIBLE);
			etSerail.requestFocus();
			return;
		}
		String alias = etAlias.getText().toString();
		// An empty alias shows its error area with no message set here.
		if (TextUtils.isEmpty(alias) ){
			pin_error_layout.setVisibility(View.VISIBLE);
			etAlias.requestFocus();
			return;
		}
		hideInputMethod();
		setSupportProgressBarIndeterminateVisibility(true);
		// Binding runs inside SensorUtils and reports back through StateListener
		new SensorUtils(alias, serial, getIntent().getStringExtra(ARG_IP), 1, this);
	}

	public void hideInputMethod(){
		// Only when a view has focus
		View view = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
			if (id == android.R.id.home) {
				finish();
				return true;
			}
	        return super.onOptionsItemSelected(item);
	    }

	@Override
	public void onAddSucc() {
		// Reports an intermediate step only, so the progress bar stays visible.
		ToastUtil.makeText(this, R.string.binding, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSucc() {
		ToastUtil.makeText(this, R.string.binding_suc, Toast.LENGTH_SHORT).show();
		setSupportProgressBarIndeterminateVisibility(false);
		// Refreshes the host list before closing, so the new sensor can appear on the screen that
		// follows.
		HomecareRequest.listSecHost();
		finish();
	}

	@Override
	public void onFailure() {
		ToastUtil.makeText(this, R.string.binding_fail, Toast.LENGTH_SHORT).show();
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onExist() {
		ToastUtil.makeText(this, R.string.binding_exist, Toast.LENGTH_SHORT).show();
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean shouldShow) {
		if (shouldShow) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

}
