/*
 * Shows one help page for the LED state the user picked before this screen was launched. onCreate
 * reads oid, capability and led_status from the launching intent. showLedStatusFragment then maps
 * led_status to a fragment and a title and passes them to changeFragment, which swaps the fragment
 * into mainLayout. isFinish is set in onDestroy and stops any swap after the activity has been
 * torn down.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.fragment.wificonfig.CameraLedBlueGreenShiningForHS562Fragment;
import com.welvitor.homecare.fragment.wificonfig.CameraLedBlueGreenShiningFragment;
import com.welvitor.homecare.fragment.wificonfig.CameraLedGreenShiningFragment;
import com.welvitor.homecare.fragment.wificonfig.CameraLedRedShiningFragment;
import com.welvitor.homecare.fragment.wificonfig.CameraStatusLedOffFragment;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class CamerStatusLedInNetConfigActivity extends HomecareActivity {
	public FrameLayout mainLayout;
	public String oid;
	public CameraModel capability;
	public int led_status;
	public boolean isFinish;
	public TextView myTitle;

	public CamerStatusLedInNetConfigActivity() {
		super(R.string.null_tilte, CamerStatusLedInNetConfigActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camer_status_led_in_net_config);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		myTitle = (TextView) getView(R.id.myTitle);
		myTitle.setText(R.string.null_tilte);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		oid = getIntent().getStringExtra("oid");
		capability = (CameraModel)getIntent().getSerializableExtra("capability");
		// When the led_status extra is missing, the value falls back to STATUS_LED_OFF, so the
		// LED-off page is the default.
		led_status = getIntent().getIntExtra("led_status", CameraNetLedTipDlg.STATUS_LED_OFF);
		showLedStatusFragment();
	}

	public void showLedStatusFragment() {
		// A value outside the four CameraNetLedTipDlg constants matches no case, so the title
		// stays blank and no fragment is shown.
		switch (led_status) {
		case CameraNetLedTipDlg.STATUS_LED_RED_SHINING:
			changeFragment(new CameraLedRedShiningFragment(),
					getString(R.string.zhc_camera_wifi_red_flashing));
			break;
		case CameraNetLedTipDlg.STATUS_LED_BLUE_GREEN_SHINING:
			// Only types starting with HS562 get the dedicated fragment, and only that fragment
			// receives oid and capability as arguments. A null capability falls through to the
			// generic blue-green page.
			if( capability!=null && capability.getType().startsWith("HS562")) {
				Fragment fragment = new CameraLedBlueGreenShiningForHS562Fragment();
				Bundle bundle = new Bundle();
				bundle.putString("oid", oid);
				bundle.putSerializable("capability", capability);
				fragment.setArguments(bundle);
				changeFragment(fragment, getString(R.string.zhc_camera_wifi_blue_green_flashing));
			}else
				changeFragment(new CameraLedBlueGreenShiningFragment(),
					getString(R.string.zhc_camera_wifi_blue_green_flashing));
			break;
		case CameraNetLedTipDlg.STATUS_LED_GREEN_SHINING:
			changeFragment(new CameraLedGreenShiningFragment(),
					getString(R.string.zhc_camera_wifi_green_flashing));
			break;
		case CameraNetLedTipDlg.STATUS_LED_OFF:
			changeFragment(new CameraStatusLedOffFragment(),
					getString(R.string.zhc_camera_wifi_led_off));
			break;
		default:
			break;
		}
	}

	public void changeFragment(Fragment newFragment, String title) {
		// Once onDestroy has run, neither the title change nor a fragment transaction is
		// attempted.
		if (isFinish) {
			return;
		}
		myTitle.setText(title);
		// Every replace reuses the fixed tag "fragment". commitAllowingStateLoss lets the commit
		// go ahead even after the state has been saved, but such a transaction may not be
		// restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mainLayout, newFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isFinish=true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
