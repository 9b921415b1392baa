/*
 * Edits two independent time windows, each with an on/off toggle, a start time, an end time and a
 * set of weekdays, and hands them back to the caller as result extras when the screen closes.
 * onCreate reads the enable flags, "HH:MM:SS-HH:MM:SS" day parts and comma-separated day numbers
 * from the launching intent and fills in defaults. initView then wires the click handlers and
 * parses those strings into the time labels and the selectedDays arrays. Bottom dialogs for times
 * and weekdays share the dialog13, hours and mins fields, and their OK buttons write back into the
 * labels and arrays. buildResult reads that state on any call to finish.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

public class CustomTimerActivity extends HomecareActivity {

	
	private Toolbar toolbar;
	private TextView title;

	//trigger
	private RelativeLayout trigger1;
	private RelativeLayout startTime1;
	private RelativeLayout endTime1;
	private RelativeLayout repeat1;

	private RelativeLayout trigger2;
	private RelativeLayout startTime2;
	private RelativeLayout endTime2;
	private RelativeLayout repeat2;

	private TextView startTimeText1;
	private TextView endTimeText1;

	private TextView startTimeText2;
	private TextView endTimeText2;

	private TextView nextEndTimeText1;
	private TextView nextEndTimeText2;

	private TextView repeatText1;
	private TextView repeatText2;

	private ToggleButton enable1Button;
	private ToggleButton enable2Button;

	/**
	 * Index 0 stands for day number 1 and is shown as Monday by formatDays; index 6 is day number
	 * 7, shown as Sunday.
	 */
	private boolean[] selectedDays1 = new boolean[7];
	private boolean[] selectedDays2 = new boolean[7];

	/**
	 * Filled only when the weekday dialog for this window is opened; updateRepeatText reads these
	 * boxes, so it must run only after showWeekDialog for the same index.
	 */
	private final CheckBox[] dayBoxes1 = new CheckBox[7];

	private final CheckBox[] dayBoxes2 = new CheckBox[7];
	
	private TextView wheelTitle;
    /**
     * Rebound to the new dialog's wheels on every showTimePickerDialog call; the scroll listener
     * reads them to refresh selectedHour and selectedMinute.
     */
    public WheelView hours;
    public WheelView mins;

    private AlignBottomDialog dialog13;
	/**
	 * Seeded by initWheels from the tapped label and updated when a wheel stops scrolling; the
	 * time dialog's OK button formats them into a label.
	 */
	private int selectedHour, selectedMinute;
	
	/**
	 * Raw intent values, read only while the screen is set up; buildResult builds its own local
	 * strings and leaves these untouched.
	 */
	private String daypart1,daypart2,weekdays1,weekdays2;
	private boolean enable1,enable2;

	public CustomTimerActivity() {
		super(Integer.valueOf(R.string.null_tilte), CustomTimerActivity.class, 5);
	}
	
	private void initView() {
		enable1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEnableItem(enable1Button.isChecked(),1);
			}
		});
		enable2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEnableItem(enable2Button.isChecked(),2);
			}
		});
		startTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("", startTimeText1.getText().toString(), true,1);
			}
		});

		endTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("", endTimeText1.getText().toString(), false,1);
			}
		});
		
		startTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("", startTimeText2.getText().toString(), true,2);
			}
		});

		endTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("", endTimeText2.getText().toString(), false,2);
			}
		});

		repeat1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeekDialog(1);
			}
		});

		repeat2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeekDialog(2);
			}
		});
		// The offsets assume the fixed form "HH:MM:SS-HH:MM:SS": 0-2 and 3-5 are the start hour
		// and minute, 9-11 and 12-14 the end ones, so "09:00:00-17:00:00" gives 09:00 and 17:00. A
		// shorter value would throw StringIndexOutOfBoundsException.
		if(!TextUtils.isEmpty(daypart1)){
			startTimeText1.setText(daypart1.substring(0, 2) + ":" + daypart1.substring(3, 5));
			endTimeText1.setText(daypart1.substring(9, 11) + ":" + daypart1.substring(12, 14));
		}
		if(!TextUtils.isEmpty(daypart2)){
			startTimeText2.setText(daypart2.substring(0, 2) + ":" + daypart2.substring(3, 5));
			endTimeText2.setText(daypart2.substring(9, 11) + ":" + daypart2.substring(12, 14));
		}
		// Each day is matched by its single digit anywhere in the string, so "1,3,5" marks indices
		// 0, 2 and 4.
		if(!TextUtils.isEmpty(weekdays1)){
			for (int i = 0; i < 7; i++) {
				selectedDays1[i] = weekdays1.contains(""+(i+1));
			}
		}
		if(!TextUtils.isEmpty(weekdays2)){
			for (int i = 0; i < 7; i++) {
				selectedDays2[i] = weekdays2.contains(""+(i+1));
			}
		}
		repeatText1.setText(formatDays(selectedDays1));
		repeatText2.setText(formatDays(selectedDays2));
		// Runs after the labels are filled because the warning compares the label texts.
		updateNextDayWarning(1);
		updateNextDayWarning(2);
	}

	/**
	 * Left-pads one-digit values: 7 becomes "07", while 12 stays "12".
	 */
	private String formatTwoDigits(int val) {
		String valStr = "" + val;
		if (valStr.length() == 1) {
			valStr = "0" + valStr;
		}
		return valStr;
	}

	/**
	 * When all seven days are set, returns the every-day text. Otherwise it joins the selected day
	 * names in Monday-to-Sunday order, each followed by a space except Sunday, so Monday and
	 * Wednesday give a trailing space. With no day selected it returns an empty string.
	 */
	private String formatDays(boolean[] daysSelected) {
		StringBuilder stringBuilder = new StringBuilder();
		if (daysSelected[0] && daysSelected[1] && daysSelected[2] && daysSelected[3]
				&& daysSelected[4] && daysSelected[5] && daysSelected[6]) {
			stringBuilder.append(getString(R.string.motion_setting_dayly_schedule_everyday_text));
		} else {
			if (daysSelected[0]) {
				stringBuilder.append(getString(R.string.mon));
				stringBuilder.append(" ");
			}
			if (daysSelected[1]) {
				stringBuilder.append(getString(R.string.Tues));
				stringBuilder.append(" ");
			}
			if (daysSelected[2]) {
				stringBuilder.append(getString(R.string.Wed));
				stringBuilder.append(" ");
			}
			if (daysSelected[3]) {
				stringBuilder.append(getString(R.string.Thur));
				stringBuilder.append(" ");
			}
			if (daysSelected[4]) {
				stringBuilder.append(getString(R.string.Fri));
				stringBuilder.append(" ");
			}
			if (daysSelected[5]) {
				stringBuilder.append(getString(R.string.Sat));
				stringBuilder.append(" ");
			}
			if (daysSelected[6]) {
				stringBuilder.append(getString(R.string.Sun));
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * defaultTime must be "HH:MM" with numeric parts, or parseInt throws. Both adapters start at
	 * 0, so a wheel's item index equals its value, and cyclic wheels wrap from 23 to 0 and from 59
	 * to 0.
	 */
	private void initWheels(String defaultTime) {
        OnWheelScrollListener listener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The values change only when a scroll ends, so a wheel that is never touched
                // keeps the value parsed from the label.
                selectedHour = hours.getCurrentItem();
                selectedMinute = mins.getCurrentItem();
            }

        };
		hours.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		hours.setLabel(getString(R.string.wlan_sleep_hour));
		hours.setCyclic(true);

		mins.setAdapter(new NumericWheelAdapter(0, 59,1,"%02d"));
		mins.setLabel(getString(R.string.wlan_sleep_min));
		mins.setCyclic(true);
		// For example, "17:30" splits into "17" and "30", which select hour item 17 and minute
		// item 30.
		String[]startTimeStrs = defaultTime.split(":");
		selectedHour = Integer.parseInt(startTimeStrs[0].trim());
		selectedMinute = Integer.parseInt(startTimeStrs[1].trim());
        hours.setCurrentItem(selectedHour);
        mins.setCurrentItem(selectedMinute);
        hours.addScrollingListener(listener);
        mins.addScrollingListener(listener);
	}

	@Override
	public void finish() {
		// The result has to be set before super.finish so it is delivered to the caller.
		buildResult();
		super.finish();
	}

	private void buildResult() {
		Intent res = new Intent();
		enable1 = enable1Button.isChecked();
		enable2 = enable2Button.isChecked();
		// The "HH:MM" labels get ":00" appended, which rebuilds the same "HH:MM:00-HH:MM:00" form
		// that initView parses.
		String daypart1 = startTimeText1.getText()+":00-"+endTimeText1.getText()+":00";
		String daypart2 = startTimeText2.getText()+":00-"+endTimeText2.getText()+":00";
		StringBuilder weekday1 = new StringBuilder();
		StringBuilder weekday2 = new StringBuilder();
		// Day numbers are array index plus one, each followed by a comma; the block below drops
		// the last comma, so Monday, Wednesday and Sunday give "1,3,7".
		for(int i=1;i<8;i++){
			if(selectedDays1[i-1]){
				weekday1.append(i);
				weekday1.append(",");
			}
		}
		if(weekday1.length()>0){
			weekday1 = new StringBuilder(weekday1.substring(0,weekday1.length()-1));
		}
		for(int i=1;i<8;i++){
			if(selectedDays2[i-1]){
				weekday2.append(i);
				weekday2.append(",");
			}
		}
		if(weekday2.length()>0){
			weekday2 = new StringBuilder(weekday2.substring(0,weekday2.length()-1));
		}

		// An enabled window with no days makes the whole result RESULT_CANCELED with no extras,
		// after a toast. finish still closes the screen afterwards, so all edits are dropped. A
		// disabled window may have no days; its weekdays extra is then an empty string.
		if((enable1&&TextUtils.isEmpty(weekday1.toString()))||(enable2&&TextUtils.isEmpty(weekday2.toString()))){
			Toast.makeText(this, getString(R.string.days_not_set),Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED, res);
			return;
		}
		res.putExtra("enable1",enable1);
		res.putExtra("enable2",enable2);
		res.putExtra("daypart1",daypart1);
		res.putExtra("daypart2",daypart2);
		res.putExtra("weekdays1",weekday1.toString());
		res.putExtra("weekdays2",weekday2.toString());
		setResult(Activity.RESULT_OK, res);
	}
	
	/**
	 * Each call builds a new dialog and rebinds wheelTitle, hours and mins to it. isstarttime
	 * picks the start or end label; index 1 targets the first window and any other value targets
	 * the second.
	 */
	private void showTimePickerDialog(String mTitle, String startTime,boolean isstarttime,int index) {
        dialog13 = new AlignBottomDialog(this,R.layout.timewheel_alertdialog);
        if (dialog13.getContentView()!=null) {
            wheelTitle = (TextView) dialog13.getContentView().findViewById(R.id.wheelTitle);
            hours = (WheelView)dialog13.getContentView().findViewById(R.id.hours);
            mins = (WheelView) dialog13.getContentView().findViewById(R.id.mins);
            wheelTitle.setText(mTitle);
            initWheels(startTime);
            TextView cancel = (TextView) dialog13.getContentView().findViewById(R.id.cancel);
            TextView submit = (TextView) dialog13.getContentView().findViewById(R.id.ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel leaves the labels as they were, even if scrolling already changed
                    // selectedHour and selectedMinute.
                    dialog13.dismiss();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label must be updated before the warning check, because the check reads
                    // the label text.
                    updateSelectedTime(isstarttime,index);
                    updateNextDayWarning(index);
                    dialog13.dismiss();
                }
            });
            dialog13.show();
        }
	}

    /**
     * The check boxes are seeded from the selectedDays array. Their changes reach the array only
     * through OK, so Cancel throws away any toggling.
     */
    private void showWeekDialog(final int index) {
        dialog13 = new AlignBottomDialog(this,R.layout.layout_week_dialog);
        if (dialog13.getContentView()!=null) {
            TextView cancel = (TextView) dialog13.getContentView().findViewById(R.id.cancel);
            TextView submit = (TextView) dialog13.getContentView().findViewById(R.id.ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog13.dismiss();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateRepeatText(index);
                    dialog13.dismiss();
                }
            });
            // The layout's seven boxes map in order to indices 0..6, Monday to Sunday.
            if(1 == index) {
                dayBoxes1[0] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox);
                dayBoxes1[1] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox2);
                dayBoxes1[2] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox3);
                dayBoxes1[3] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox4);
                dayBoxes1[4] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox5);
                dayBoxes1[5] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox6);
                dayBoxes1[6] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox7);
                for (int i =0;i<7;i++) {
                    dayBoxes1[i].setChecked(selectedDays1[i]);
                }
            } else {
                dayBoxes2[0] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox);
                dayBoxes2[1] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox2);
                dayBoxes2[2] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox3);
                dayBoxes2[3] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox4);
                dayBoxes2[4] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox5);
                dayBoxes2[5] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox6);
                dayBoxes2[6] = (CheckBox) dialog13.getContentView().findViewById(R.id.checkBox7);
                for (int i =0;i<7;i++) {
                    dayBoxes2[i].setChecked(selectedDays2[i]);
                }
            }
            dialog13.show();
        }
    }

    /**
     * A plain string comparison works because the labels are zero-padded "HH:MM", so "08:30" sorts
     * before "17:00". An end at or before the start, such as 22:00 to 06:00 or two equal times,
     * shows the next-day note.
     */
    private void updateNextDayWarning(int index) {
		if(1 == index) {
			if (endTimeText1.getText().toString().compareTo(startTimeText1.getText().toString()) <= 0) {
				nextEndTimeText1.setVisibility(View.VISIBLE);
			} else {
				nextEndTimeText1.setVisibility(View.GONE);
			}
		} else {
			if (endTimeText2.getText().toString().compareTo(startTimeText2.getText().toString()) <= 0) {
				nextEndTimeText2.setVisibility(View.VISIBLE);
			} else {
				nextEndTimeText2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Writes the wheel selection, padded to "HH:MM", into one of the four time labels.
	 */
	private void updateSelectedTime(boolean isStartTime, int index) {
		if (isStartTime) {
			if(1 == index){
				startTimeText1.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
			}else {
				startTimeText2.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
			}
		} else {
			if(1 == index) {
				endTimeText1.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
			} else {
				endTimeText2.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
			}
		}
	}

	/**
	 * Copies the dialog's box states into the window's array and refreshes its repeat summary.
	 */
	private void updateRepeatText(int index) {
		if(1 == index) {
			for (int i = 0; i < 7; i++) {
				selectedDays1[i] = dayBoxes1[i].isChecked();
			}
			repeatText1.setText(formatDays(selectedDays1));
		} else {
			for (int i = 0; i < 7; i++) {
				selectedDays2[i] = dayBoxes2[i].isChecked();
			}
			repeatText2.setText(formatDays(selectedDays2));
		}
	}
	
	
	public static final int REQUEST_TIME_SETTING = 31;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_timer);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		title = (TextView) findViewById(R.id.myTitle);
		title.setText(R.string.time_self_story);

		trigger1 = (RelativeLayout) findViewById(R.id.trigger1);
		startTime1 = (RelativeLayout) findViewById(R.id.starttime1);
		endTime1 = (RelativeLayout) findViewById(R.id.endtime1);
		repeat1 = (RelativeLayout) findViewById(R.id.repeat1);

		trigger2 = (RelativeLayout) findViewById(R.id.trigger2);
		startTime2 = (RelativeLayout) findViewById(R.id.starttime2);
		endTime2 = (RelativeLayout) findViewById(R.id.endtime2);
		repeat2 = (RelativeLayout) findViewById(R.id.repeat2);

		startTimeText1 = (TextView) findViewById(R.id.starttime_text1);
		endTimeText1 = (TextView) findViewById(R.id.endtime_text1);
		
		startTimeText2 = (TextView) findViewById(R.id.starttime_text2);
		endTimeText2 = (TextView) findViewById(R.id.endtime_text2);

		nextEndTimeText1 = (TextView) findViewById(R.id.nextendtime_text1);
		nextEndTimeText2 = (TextView) findViewById(R.id.nextendtime_text2);

		repeatText1 = (TextView) findViewById(R.id.repeat_text1);
		repeatText2 = (TextView) findViewById(R.id.repeat_text2);

		enable1Button =  (ToggleButton) findViewById(R.id.enable1);
		enable2Button =  (ToggleButton) findViewById(R.id.enable2);

		// Missing extras default to false, so both windows start off.
		enable1 =getIntent().getBooleanExtra("enable1",false);
		enable2 =getIntent().getBooleanExtra("enable2",false);

		daypart1 =getIntent().getStringExtra("daypart1");
		daypart2 =getIntent().getStringExtra("daypart2");

		weekdays1 =getIntent().getStringExtra("weekdays1");
		weekdays2 =getIntent().getStringExtra("weekdays2");

		// Changes only the toggles and row visibility, so it can run before the defaults below are
		// applied.
		isEnableItem(enable1,1);
		isEnableItem(enable2,2);

		// Missing or empty extras fall back to 09:00 to 17:00 every day.
		if(TextUtils.isEmpty(daypart1))
			daypart1 = "09:00:00-17:00:00";
		if(TextUtils.isEmpty(daypart2))
			daypart2 = "09:00:00-17:00:00";
		if(TextUtils.isEmpty(weekdays1))
			weekdays1 = "1,2,3,4,5,6,7";
		if(TextUtils.isEmpty(weekdays2))
			weekdays2 = "1,2,3,4,5,6,7";

		// Runs last, so the parsing in initView always sees non-empty strings that have their
		// defaults filled in.
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routed to finish so the result is built; returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The toolbar's up arrow closes the screen the same way, so the result is built here too.
		case android.R.id.home:
			finish();
			return	true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the toggle itself as well, so the same method syncs the button from the intent value
	 * and responds to the button's click with its new state. Hidden rows keep their values, and
	 * buildResult still reports them.
	 */
	public void isEnableItem(boolean isEnable, int index) {
		if(1 == index) {
			enable1Button.setChecked(isEnable);
			if (isEnable) {
				startTime1.setVisibility(View.VISIBLE);
				endTime1.setVisibility(View.VISIBLE);
				repeat1.setVisibility(View.VISIBLE);
			} else {
				startTime1.setVisibility(View.GONE);
				endTime1.setVisibility(View.GONE);
				repeat1.setVisibility(View.GONE);
			}
		} else {
			enable2Button.setChecked(isEnable);
			if (isEnable) {
				startTime2.setVisibility(View.VISIBLE);
				endTime2.setVisibility(View.VISIBLE);
				repeat2.setVisibility(View.VISIBLE);
			} else {
				startTime2.setVisibility(View.GONE);
				endTime2.setVisibility(View.GONE);
				repeat2.setVisibility(View.GONE);
			}
		}
	}
}
