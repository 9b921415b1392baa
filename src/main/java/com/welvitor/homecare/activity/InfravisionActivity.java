/*
 * Lets the user pick one of three night modes (0, 1 or 2) for the camera passed in the "camera"
 * intent extra, and sends each change to the device at once. The radio group's listener is the
 * only place a request is sent; row clicks just check a radio button and rely on that listener.
 * savedMode holds the last mode the device accepted and selectedMode the current choice: onSuccess
 * moves savedMode up to selectedMode, and onError rolls selectedMode back. On leaving, finish
 * returns selectedMode to the caller as the "result" extra.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.view.XRadioGroup;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class InfravisionActivity extends HomecareActivity implements ResponseListener, View.OnClickListener {
	/**
	 * Current choice, 0 to 2, starting from the camera's night mode.
	 */
	private int selectedMode;
	/**
	 * Last mode the device confirmed. The listener compares it with selectedMode to decide whether
	 * to send a request, and onError restores from it.
	 */
	private int savedMode;
	private XRadioGroup radioGroup;
	private RelativeLayout group1Layout;
	private RelativeLayout group2Layout;
	private RelativeLayout group3Layout;
	private TipDialog tipDialog;

	private Camera camera;
	private Toolbar toolbar;
	private TextView titleView;

	public InfravisionActivity() {
		super(R.string.null_tilte, InfravisionActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infravision_setting);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(R.string.zhc_camera_infravision);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		radioGroup = (XRadioGroup) findViewById(R.id.who_group);
		group1Layout = (RelativeLayout) findViewById(R.id.GroupRelativeLayout1);
		group2Layout = (RelativeLayout) findViewById(R.id.GroupRelativeLayout2);
		group3Layout = (RelativeLayout) findViewById(R.id.GroupRelativeLayout3);

		camera = (Camera) getIntent().getSerializableExtra("camera");

		tipDialog = new TipDialog(this);

		// Both fields start from the same stored mode, so the initial check in setupListeners
		// sends nothing.
		selectedMode = camera.getVideoSetting().getNightmode();
		savedMode = selectedMode;

		setupListeners();
	}

	private void setupListeners() {
		radioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(XRadioGroup group, int checkedId) {
				if (checkedId == R.id.radioButton) {
					selectedMode = 0;
				} else if (checkedId == R.id.radioButton2) {
					selectedMode = 1;
				} else if (checkedId == R.id.radioButton3) {
					selectedMode = 2;
				}
				// A request is sent only when the choice differs from the confirmed mode, so
				// re-selecting the confirmed mode does nothing. The dialog stays up until
				// onSuccess or onError dismisses it.
				if (savedMode != selectedMode) {
					HttpAdapterManger.getCameraRequest().setMedia(AppApplication.devHostPresenter.getDevHost(camera.getOid()), null, selectedMode, null, null, null, new ZResponse("/api/v3/set-media-setting", InfravisionActivity.this));
					tipDialog.show();
				}
			}
		});
		group1Layout.setOnClickListener(this);
		group2Layout.setOnClickListener(this);
		group3Layout.setOnClickListener(this);
		// This runs after the listener is attached, and selectedMode still equals savedMode here,
		// so the listener sends no request if it fires.
		radioGroup.check(radioIdFor(selectedMode));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every exit goes through here, including the back key and the home arrow, so the caller
	 * always gets RESULT_OK with selectedMode under "result".
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("result", selectedMode);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Tapping a row only checks its radio button, and the group's listener sends the change. For
	 * example, with mode 1 confirmed, tapping the third row sets 2, the listener sees 2 != 1, and
	 * it sends the request.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.GroupRelativeLayout1) {
			selectedMode = 0;
			radioGroup.check(R.id.radioButton);
		} else if (v.getId() == R.id.GroupRelativeLayout2) {
			selectedMode = 1;
			radioGroup.check(R.id.radioButton2);
		} else if (v.getId() == R.id.GroupRelativeLayout3) {
			selectedMode = 2;
			radioGroup.check(R.id.radioButton3);
		}
	}

	/**
	 * Maps a mode to its radio button id. Any value outside 0 to 2 falls back to the third button.
	 */
	private int radioIdFor(int mode) {
		switch (mode) {
		case 0:
			return R.id.radioButton;
		case 1:
			return R.id.radioButton2;
		case 2:
			return R.id.radioButton3;
		default:
			return R.id.radioButton3;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Undoes the pending choice. For example, with saved 1 and selected 2, a failure puts
	 * selectedMode back to 1 and re-checks the second button.
	 */
	public void onError(String tag, int errorType) {
		tipDialog.dismiss();
		selectedMode = savedMode;
		radioGroup.check(radioIdFor(selectedMode));
	}

	public void onSuccess(String tag, Object response) {
		tipDialog.dismiss();
		savedMode = selectedMode;
	}

	/**
	 * On a camera refresh event, replaces the local Camera with the host's resident data. If the
	 * host is not found, the old object is kept.
	 */
	public void onEvent(ReflashCameraMessageOK event) {
		DevHost hostSon = AppApplication.devHostPresenter.getDevHost(camera.getOid());
		if (hostSon != null) {
			camera = (Camera) hostSon.getResideUserData();
		}
	}

}
