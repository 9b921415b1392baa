/*
 * Edits a local-storage schedule made of an all-day switch and two custom periods, each with an
 * enable flag, a day-part string and a weekdays string, all received as intent extras. Turning the
 * all-day switch on hides both period rows. Tapping a period row opens TimeSetting for that
 * period, and onActivityResult uses the returned index to decide which period's fields to replace.
 * The visible time and day text is rebuilt from the stored strings by formatWeekdays and the
 * updateDaypart methods. Leaving by the back key or the home arrow runs saveResult, which checks
 * the schedule before finish returns it.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ValbeTec.camera.activity.TimeSetting;
import com.welvitor.homecare.R;

public class LocalTimeSettingActivity extends HomecareActivity {

	public LocalTimeSettingActivity() {
		super(R.string.null_tilte, LocalTimeSettingActivity.class, 5);
	}

	/**
	 * Both period rows share this code, so the returned "index" extra, not the request code, tells
	 * them apart.
	 */
	public static final int REQUEST_TIME_SETTING = 31;

	/**
	 * All-day switch. saveResult reads its checked state, not the incoming enable0.
	 */
	private ToggleButton enableToggle;
	private TextView daypart1View;
	private TextView daypart2View;

	private TextView weekdays1View;

	private TextView weekdays2View;

	private boolean enable0;
	private boolean enable1;
	private boolean enable2;
	private String daypart1;
	private String daypart2;
	private String weekdays1;
	private String weekdays2;

	private Toolbar toolbar;
	private TextView titleView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_time_setting);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleView = (TextView) findViewById(R.id.myTitle);
		// The title extra is optional; without it the title view keeps its existing text.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			titleView.setText(getIntent().getStringExtra("title"));
		}
		initView();
	}

	private void initView() {
		daypart1View = (TextView) findViewById(R.id.daypart1);
		daypart2View = (TextView) findViewById(R.id.daypart2);
		weekdays1View = (TextView) findViewById(R.id.weekdays1);
		weekdays2View = (TextView) findViewById(R.id.weekdays2);
		closeText1 = (TextView) findViewById(R.id.close_text1);
		closeText2 = (TextView) findViewById(R.id.close_text2);
		enableToggle = (ToggleButton) findViewById(R.id.enable0);

		final RelativeLayout trigger1Layout = (RelativeLayout) findViewById(R.id.trigger1);
		trigger1Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sends only period 1's values, with index 1. onActivityResult routes the reply by
				// the returned "index" extra, which defaults to 1 when missing.
				Intent intent = new Intent(LocalTimeSettingActivity.this, TimeSetting.class);
				intent.putExtra("enable", enable1);
				intent.putExtra("index", 1);
				intent.putExtra("daypart", daypart1);
				intent.putExtra("weekdays", weekdays1);
				intent.putExtra("title", getString(R.string.time_self_one));
				startActivityForResult(intent, REQUEST_TIME_SETTING);
			}
		});
		final RelativeLayout trigger2Layout = (RelativeLayout) findViewById(R.id.trigger2);
		trigger2Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(LocalTimeSettingActivity.this, TimeSetting.class);
				intent.putExtra("enable", enable2);
				intent.putExtra("index", 2);
				intent.putExtra("daypart", daypart2);
				intent.putExtra("weekdays", weekdays2);
				intent.putExtra("title", getString(R.string.time_self_two));
				startActivityForResult(intent, REQUEST_TIME_SETTING);
			}

		});
		final RelativeLayout trigger0Layout = (RelativeLayout) findViewById(R.id.trigger0);
		trigger0Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the switch here also fires its checked-change listener, which applies
				// the same visibility rule.
				enableToggle.setChecked(!enableToggle.isChecked());
				if (!enableToggle.isChecked()) {
					trigger1Layout.setVisibility(View.VISIBLE);
					trigger2Layout.setVisibility(View.VISIBLE);
				} else {
					trigger1Layout.setVisibility(View.GONE);
					trigger2Layout.setVisibility(View.GONE);
				}
			}
		});
		// Keeps row visibility in step with the switch however it changes, including the
		// setChecked call during setup below.
		enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!(enableToggle.isChecked())) {
					trigger1Layout.setVisibility(View.VISIBLE);
					trigger2Layout.setVisibility(View.VISIBLE);
				} else {
					trigger1Layout.setVisibility(View.GONE);
					trigger2Layout.setVisibility(View.GONE);
				}
			}
		});
		// The listener is already attached, so setChecked(enable0) may fire it. The explicit
		// visibility block after it sets the rows either way.
		enable0 = getIntent().getBooleanExtra("enable0", false);
		enable1 = getIntent().getBooleanExtra("enable1", false);
		enable2 = getIntent().getBooleanExtra("enable2", false);
		daypart1 = getIntent().getStringExtra("daypart1");
		daypart2 = getIntent().getStringExtra("daypart2");
		weekdays1 = getIntent().getStringExtra("weekdays1");
		weekdays2 = getIntent().getStringExtra("weekdays2");
		enableToggle.setChecked(enable0);
		if (enable0) {
			trigger1Layout.setVisibility(View.GONE);
			trigger2Layout.setVisibility(View.GONE);
		} else {
			trigger1Layout.setVisibility(View.VISIBLE);
			trigger2Layout.setVisibility(View.VISIBLE);
		}
		// Weekday text is set only when there is something to show, so an empty extra leaves the
		// view's existing text.
		if (!TextUtils.isEmpty(weekdays1)) {
			this.weekdays1View.setText(formatWeekdays(weekdays1));
		}
		if (!TextUtils.isEmpty(weekdays2)) {
			this.weekdays2View.setText(formatWeekdays(weekdays2));
		}

		updateDaypart1View(enable1);
		updateDaypart2View(enable2);
		findViewById(R.id.setting).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the labels in fixed Monday-to-Sunday order by testing whether each digit 1 to 7
	 * appears anywhere in the string, so separators and input order do not matter. For example,
	 * "5,1,3" gives the mon, Wed and Fri labels, each followed by a space. Null or empty input
	 * returns an empty string.
	 */
	private String formatWeekdays(String weekdays) {
		if (TextUtils.isEmpty(weekdays)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (weekdays.contains("1")) {
			sb.append(getString(R.string.mon) + " ");
		}
		if (weekdays.contains("2")) {
			sb.append(getString(R.string.Tues) + " ");
		}
		if (weekdays.contains("3")) {
			sb.append(getString(R.string.Wed) + " ");
		}
		if (weekdays.contains("4")) {
			sb.append(getString(R.string.Thur) + " ");
		}
		if (weekdays.contains("5")) {
			sb.append(getString(R.string.Fri) + " ");
		}
		if (weekdays.contains("6")) {
			sb.append(getString(R.string.Sat) + " ");
		}
		if (weekdays.contains("7")) {
			sb.append(getString(R.string.Sun) + " ");
		}
		return sb.toString();

	}

	private void saveResult() {
		Intent intent = new Intent();
		// An enabled period with no weekdays blocks saving. A toast is shown and the caller gets
		// RESULT_CANCELED with an empty intent.
		if ((enable1 && TextUtils.isEmpty(weekdays1)) || (enable2 && TextUtils.isEmpty(weekdays2))) {
			Toast.makeText(this, getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, intent);
			return;
		}

		// Taken from the switch, so enable0 reflects its state at exit rather than the incoming
		// extra.
		enable0 = enableToggle.isChecked();
		// For example, switch off and both periods off gives enable0=true plus a toast, so the
		// returned schedule always has at least one flag set.
		if (!enable1 && !enable2 && !enable0) {
			// with no custom period and all-day off, fall back to all-day storage
			enable0 = true;
			Toast.makeText(this, getString(R.string.local_storage_forceto24), Toast.LENGTH_SHORT).show();
		}

		intent.putExtra("enable0", enable0);
		intent.putExtra("enable1", enable1);
		intent.putExtra("enable2", enable2);
		intent.putExtra("daypart1", daypart1);
		intent.putExtra("daypart2", daypart2);
		intent.putExtra("weekdays1", weekdays1);
		intent.putExtra("weekdays2", weekdays2);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Shown in place of a period's time and days while that period is disabled.
	 */
	private TextView closeText1;
	private TextView closeText2;

	/**
	 * Visibility follows the flag, but the time text is rebuilt from daypart1 either way.
	 * Characters 0-4 are the start and 9-13 the end, so a non-empty value needs at least 14
	 * characters. For "22:00:00-06:00:00", start is "22:00" and end is "06:00"; since end is at or
	 * before start, the next-day label is appended. Equal times also count as next day.
	 */
	private void updateDaypart1View(boolean enable) {
		if (enable) {
			daypart1View.setVisibility(View.VISIBLE);
			weekdays1View.setVisibility(View.VISIBLE);
			closeText1.setVisibility(View.GONE);
		} else {
			daypart1View.setVisibility(View.GONE);
			weekdays1View.setVisibility(View.GONE);
			closeText1.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(this.daypart1)) {
			String start = this.daypart1.substring(0, 5);
			String end = this.daypart1.substring(9, 14);
			String compare = "";
			// Plain string comparison orders zero-padded HH:mm values the same way as the times
			// they show.
			if (end.compareTo(start) <= 0) {
				compare = getString(R.string.time_second_day);
			}
			daypart1View.setText(start + "-" + end + compare);
		}
	}

	/**
	 * Follows the same rules as updateDaypart1View, applied to period 2's fields and views.
	 */
	private void updateDaypart2View(boolean enable) {
		if (enable) {
			daypart2View.setVisibility(View.VISIBLE);
			weekdays2View.setVisibility(View.VISIBLE);
			closeText2.setVisibility(View.GONE);
		} else {
			daypart2View.setVisibility(View.GONE);
			weekdays2View.setVisibility(View.GONE);
			closeText2.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(this.daypart2)) {
			String start = this.daypart2.substring(0, 5);
			String end = this.daypart2.substring(9, 14);
			String compare = "";
			if (end.compareTo(start) <= 0) {
				compare = getString(R.string.time_second_day);
			}
			daypart2View.setText(start + "-" + end + compare);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit changes nothing. A reply without an index is treated as period 1.
		if (requestCode == REQUEST_TIME_SETTING && resultCode == RESULT_OK) {
			int index = data.getIntExtra("index", 1);
			if (index == 1) {
				enable1 = data.getBooleanExtra("enable", false);
				this.daypart1 = data.getStringExtra("daypart");
				this.weekdays1 = data.getStringExtra("weekdays");
				if (!TextUtils.isEmpty((this.daypart1))) {
					daypart1View.setText(this.daypart1.substring(0, 5) + "-" + this.daypart1.substring(9, 14));
				}
				weekdays1View.setText(formatWeekdays(this.weekdays1));
				// Reapplies visibility for the new flag and rewrites the time text, adding the
				// next-day label when it applies.
				updateDaypart1View(enable1);
			}
			if (index == 2) {
				enable2 = data.getBooleanExtra("enable", false);
				this.daypart2 = data.getStringExtra("daypart");
				this.weekdays2 = data.getStringExtra("weekdays");
				if (!TextUtils.isEmpty((this.daypart2))) {
					daypart2View.setText(this.daypart2.substring(0, 5) + "-" + this.daypart2.substring(9, 14));
				}
				weekdays2View.setText(formatWeekdays(this.weekdays2));
				updateDaypart2View(enable2);
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// saveResult runs before finish so the result is set when the activity closes. If
		// validation fails, the result is RESULT_CANCELED, but the screen still closes.
		if (item.getItemId() == android.R.id.home) {
			saveResult();
			finish();
			return true;
		}

		// The settings action is consumed without any effect.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The back key follows the same save-then-close path as the home arrow.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveResult();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
