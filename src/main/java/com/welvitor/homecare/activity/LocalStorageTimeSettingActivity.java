/*
 * Chooses between whole-day local storage and a custom schedule of up to two periods, each with an
 * enable flag, a day-part string and a weekdays string. The whole-day row sets that choice
 * directly. The custom row passes the current period values to CustomTimerActivity and takes back
 * its edits in onActivityResult. updateCheckImages is the one place that matches the flags to the
 * check marks, and it derives enable0 from whether either period is enabled. Every exit goes
 * through finish, which returns all seven values with RESULT_OK.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;

public class LocalStorageTimeSettingActivity extends HomecareActivity {

	/**
	 * Request code for the CustomTimerActivity round trip, matched in onActivityResult.
	 */
	public static final int REQUEST_TIME_SETTING = 31;

	/**
	 * Whole-day flag. updateCheckImages recomputes it as the opposite of (enable1 or enable2) each
	 * time it runs.
	 */
	private boolean enable0;
	private boolean enable1;
	private boolean enable2;
	private String daypart1;
	private String daypart2;
	private String weekdays1;
	private String weekdays2;
	private ImageView checkCustomDay;
	private ImageView checkWholeDay;
	private RelativeLayout wholeLayout;
	private RelativeLayout customLayout;
	private Toolbar toolbar;
	private TextView titleView;

	public LocalStorageTimeSettingActivity() {
		super(R.string.null_tilte, LocalStorageTimeSettingActivity.class, 5);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_storage_time_setting);
		toolbar = (Toolbar) getView(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) getView(R.id.myTitle);
		titleView.setText(R.string.time_self_story);
		setSupportActionBar(toolbar);
		checkCustomDay = (ImageView) getView(R.id.checkCustomDay);
		checkWholeDay = (ImageView) getView(R.id.checkWholeDay);
		wholeLayout = (RelativeLayout) getView(R.id.whole);
		// Choosing whole day clears both period flags but keeps their day-part and weekday
		// strings, so the custom screen shows them again when reopened.
		wholeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enable0 = true;
				enable1 = false;
				enable2 = false;
				updateCheckImages();
			}
		});
		customLayout = (RelativeLayout) getView(R.id.custom);
		customLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CAEventReporter.setCameraEvent("CALSSelDef");

				// Sends the current period values so the custom screen can edit them. The result
				// comes back under REQUEST_TIME_SETTING.
				Intent intent = new Intent(LocalStorageTimeSettingActivity.this, CustomTimerActivity.class);
				intent.putExtra("enable1", enable1);
				intent.putExtra("enable2", enable2);
				intent.putExtra("daypart1", daypart1);
				intent.putExtra("daypart2", daypart2);
				intent.putExtra("weekdays1", weekdays1);
				intent.putExtra("weekdays2", weekdays2);
				startActivityForResult(intent, REQUEST_TIME_SETTING);
			}

		});
		// The incoming enable0 never survives, because updateCheckImages below sets it from
		// enable1 and enable2.
		enable0 = getIntent().getBooleanExtra("enable0", false);
		enable1 = getIntent().getBooleanExtra("enable1", false);
		enable2 = getIntent().getBooleanExtra("enable2", false);
		daypart1 = getIntent().getStringExtra("daypart1");
		daypart2 = getIntent().getStringExtra("daypart2");
		weekdays1 = getIntent().getStringExtra("weekdays1");
		weekdays2 = getIntent().getStringExtra("weekdays2");

		updateCheckImages();
	}

	/**
	 * Custom wins whenever at least one period is enabled. For example, enable1=false and
	 * enable2=true give enable0=false and the custom check mark; with both periods off, enable0
	 * becomes true and whole day is marked.
	 */
	private void updateCheckImages() {
		if (enable1 || enable2) {
			enable0 = false;
			checkCustomDay.setImageResource(R.drawable.select);
			checkWholeDay.setImageResource(R.drawable.select_no);
		} else {
			enable0 = true;
			checkCustomDay.setImageResource(R.drawable.select_no);
			checkWholeDay.setImageResource(R.drawable.select);
		}
	}

	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("enable0", enable0);
		intent.putExtra("enable1", enable1);
		intent.putExtra("enable2", enable2);
		intent.putExtra("daypart1", daypart1);
		intent.putExtra("daypart2", daypart2);
		intent.putExtra("weekdays1", weekdays1);
		intent.putExtra("weekdays2", weekdays2);
		setResult(RESULT_OK, intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check marks are refreshed even when the custom screen is cancelled, but only
		// RESULT_OK replaces the period values.
		if (requestCode == REQUEST_TIME_SETTING) {
			if (resultCode == RESULT_OK) {
				enable1 = data.getBooleanExtra("enable1", false);
				enable2 = data.getBooleanExtra("enable2", false);
				daypart1 = data.getStringExtra("daypart1");
				daypart2 = data.getStringExtra("daypart2");
				weekdays1 = data.getStringExtra("weekdays1");
				weekdays2 = data.getStringExtra("weekdays2");
			}
			updateCheckImages();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The result is written just before closing, so every exit path returns the current state.
	 */
	public void finish() {
		saveResult();
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
