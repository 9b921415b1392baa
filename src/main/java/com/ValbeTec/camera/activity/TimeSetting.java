/*
 * Runs a screen that edits one scheduled time range: an on/off switch, a start and end time picked
 * on hour and minute wheels in a bottom dialog, and a set of weekdays picked with checkboxes.
 * onCreate reads the current values from the launching intent and bindViews shows them in labels.
 * The dialogs write back through shared fields (hourValue, minuteValue, dayChecked) and those
 * labels. Back or the up arrow calls finishWithResult, which rebuilds the range and weekday list
 * from the labels and returns them with RESULT_OK, or finishes without setting a result when no
 * day is checked.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ValbeTec.camera.utils.ToastUtil;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

public class TimeSetting extends HomecareActivity {

    public final String tag = TimeSetting.class.getSimpleName();

    /**
     * Its checked state, not the enabled field, is what finishWithResult returns; enabled only
     * seeds it in bindViews.
     */
    public ToggleButton enableToggle;
    public boolean enabled;

    public RelativeLayout trigger1Layout;
    public RelativeLayout trigger2Layout;
    public RelativeLayout weekLayout;

    public TextView startTimeText;
    public TextView endTimeText;
    public TextView weekText;
    public TextView nextDataText;

    /**
     * Holds whichever dialog was opened last; the OK and cancel listeners of both dialogs dismiss
     * through this field.
     */
    public AlignBottomDialog dialog2;

    public TimePicker firstTimePicker;
    public TimePicker secondTimePicker;

    public TextView wheelTitle;
    public WheelView hours;
    /**
     * Set from the incoming time in setupWheels and refreshed when either wheel stops scrolling;
     * read by updateTimeLabel when OK is pressed.
     */
    public int hourValue;
    public WheelView mins;
    public int minuteValue;

    // Format: HH:mm:ss-HH:mm:ss
    public String daypart;

    /**
     * Refilled each time the week dialog opens; index 0 is Monday through index 6 Sunday, matching
     * dayChecked.
     */
    public final CheckBox[] dayCheckBoxes = new CheckBox[7];

    /**
     * Index i is true when day number i + 1 is selected, so 0 is Monday and 6 is Sunday, as
     * buildWeekdayText shows.
     */
    public boolean[] dayChecked;
    public String weekdays;

    /**
     * Not used on this screen; returned unchanged so the caller can tell which entry was edited.
     */
    public int itemIndex;

    public TextView enableTitle;
    public String title;

    public TextView titleText;

    public TimeSetting() {
        super(R.string.null_tilte, TimeSetting.class, 5);
    }

    /**
     * Adds a leading zero to single digits, so 7 gives "07" and 15 stays "15", which keeps labels
     * in HH:mm form.
     */
    private String padTwoDigits(int value) {
        String parsedValue = value + "";
        if ((parsedValue.length() == 1))
            parsedValue = "0" + parsedValue;
        return parsedValue;
    }

    /**
     * Day names follow Monday to Sunday order, each but Sunday followed by a space, so Monday and
     * Wednesday give "Mon Wed " with a trailing space; no days gives an empty string.
     */
    private String buildWeekdayText() {
        StringBuilder builder = new StringBuilder();

        if (dayChecked[0]) {
            builder.append(getString(R.string.mon));
            builder.append(" ");
        }
        if (dayChecked[1]) {
            builder.append(getString(R.string.Tues));
            builder.append(" ");
        }
        if (dayChecked[2]) {
            builder.append(getString(R.string.Wed));
            builder.append(" ");
        }
        if (dayChecked[3]) {
            builder.append(getString(R.string.Thur));
            builder.append(" ");
        }
        if (dayChecked[4]) {
            builder.append(getString(R.string.Fri));
            builder.append(" ");
        }
        if (dayChecked[5]) {
            builder.append(getString(R.string.Sat));
            builder.append(" ");
        }
        if (dayChecked[6]) {
            builder.append(getString(R.string.Sun));
        }
        return builder.toString();
    }

    /**
     * Expects targetTime as "HH:mm"; anything without a colon and two numbers throws from split or
     * parseInt.
     */
    private void setupWheels(String targetTime) {
        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);
        mins.setAdapter(new NumericWheelAdapter(0, 59, 1, "%02d"));
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);

        // Both adapters start at 0 with step 1, so the wheel item index equals the value, e.g.
        // "08:30" selects hour item 8 and minute item 30.
        String[] timeParts = targetTime.split(":");
        this.hourValue = Integer.parseInt(timeParts[0].trim());
        this.minuteValue = Integer.parseInt(timeParts[1].trim());
        hours.setCurrentItem(this.hourValue);
        mins.setCurrentItem(this.minuteValue);

        // Values are taken only when a scroll ends; if OK is pressed without scrolling, the fields
        // still hold the parsed starting time.
        OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                hourValue = hours.getCurrentItem();
                minuteValue = mins.getCurrentItem();
            }
        };
        hours.addScrollingListener(wheelScrollListener);
        mins.addScrollingListener(wheelScrollListener);
    }

    /**
     * Needs daypart and weekdays already read from the intent and non-null, since it calls isEmpty
     * and contains on them.
     */
    private void bindViews() {
        trigger1Layout = (RelativeLayout) findViewById(R.id.trigger1);
        trigger1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog("", startTimeText.getText().toString(), true);
            }
        });

        trigger2Layout = (RelativeLayout) findViewById(R.id.trigger2);
        trigger2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog("", endTimeText.getText().toString(), false);
            }
        });

        weekLayout = (RelativeLayout) findViewById(R.id.trweek);
        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekDialog();
            }
        });

        startTimeText = (TextView) findViewById(R.id.time_text1);
        endTimeText = (TextView) findViewById(R.id.time_text2);
        nextDataText = (TextView) findViewById(R.id.time_text_next_data);
        weekText = (TextView) findViewById(R.id.week_text);

        titleText = (TextView) findViewById(R.id.myTitle);

        enableTitle = (TextView) findViewById(R.id.enable_title);
        // The title only replaces both headings when the intent supplied a non-empty one.
        if (title != null && !title.isEmpty()) {
            enableTitle.setText(title);
            titleText.setText(title);
        }

        enableToggle = (ToggleButton) findViewById(R.id.enable);
        enableToggle.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!enableToggle.isChecked()) {
                    trigger1Layout.setVisibility(View.GONE);
                    trigger2Layout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.GONE);
                } else {
                    trigger1Layout.setVisibility(View.VISIBLE);
                    trigger2Layout.setVisibility(View.VISIBLE);
                    weekLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is registered first so this call can hide or show the rows; setChecked
        // fires it only when the state actually changes.
        enableToggle.setChecked(enabled);

        // Fixed offsets in "HH:mm:ss-HH:mm:ss": for "08:30:00-22:15:00" the start becomes "08:30"
        // from chars 0–2 and 3–5 and the end "22:15" from chars 9–11 and 12–14; seconds are
        // dropped.
        if (!daypart.isEmpty())
            startTimeText.setText(daypart.substring(0, 2) + ":" + daypart.substring(3, 5));
        if (!daypart.isEmpty())
            endTimeText.setText(daypart.substring(9, 11) + ":" +daypart.substring(12, 14));

        dayChecked = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // A plain substring test, so "1,3,5" marks Monday, Wednesday and Friday whatever the
            // separator.
            dayChecked[i] = weekdays.contains("" + (i + 1));
        }

        weekText.setText(buildWeekdayText());
        updateNextDataVisibility();
    }

    /**
     * Builds a fresh dialog and rebinds hours and mins on every call; returns quietly if the
     * layout could not be inflated. isStartTime decides which label OK writes; callers pass an
     * empty title.
     */
    private void showTimeDialog(String title, String targetTime, final boolean isStartTime) {
        dialog2 = new AlignBottomDialog(TimeSetting.this, R.layout.timewheel_alertdialog);
        if (dialog2.getContentView() == null)
            return;

        wheelTitle = (TextView) dialog2.getContentView().findViewById(R.id.wheelTitle);
        hours = (WheelView) dialog2.getContentView().findViewById(R.id.hours);
        mins = (WheelView) dialog2.getContentView().findViewById(R.id.mins);
        wheelTitle.setText(title);
        setupWheels(targetTime);

        TextView cancelView = (TextView) dialog2.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
        TextView okView = (TextView) dialog2.getContentView().findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label must be updated before the next-day check, which reads the labels
                // rather than the wheel values.
                updateTimeLabel(isStartTime);
                updateNextDataVisibility();
                dialog2.dismiss();
            }
        });
        dialog2.show();
    }

    /**
     * Cancel leaves dayChecked untouched, so unsaved checkbox changes are lost; only OK copies
     * them back.
     */
    private void showWeekDialog() {
        dialog2 = new AlignBottomDialog(TimeSetting.this, R.layout.layout_week_dialog);
        if (dialog2.getContentView() == null)
            return;

        TextView cancelView = (TextView) dialog2.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
        TextView okView = (TextView) dialog2.getContentView().findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeekSelection();
                dialog2.dismiss();
            }
        });

        dayCheckBoxes[0] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox);
        dayCheckBoxes[1] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox2);
        dayCheckBoxes[2] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox3);
        dayCheckBoxes[3] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox4);
        dayCheckBoxes[4] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox5);
        dayCheckBoxes[5] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox6);
        dayCheckBoxes[6] = (CheckBox) dialog2.getContentView().findViewById(R.id.checkBox7);
        // Boxes start from the last saved selection, not from whatever was ticked when the dialog
        // was last cancelled.
        for (int i = 0; i < 7; i++)
            dayCheckBoxes[i].setChecked(dayChecked[i]);
        dialog2.show();
    }

    // An end time not after the start time means the range ends on the next day
    private void updateNextDataVisibility() {
        String endTime = endTimeText.getText().toString();
        String startTime = startTimeText.getText().toString();
        // Plain string comparison works because both labels are zero-padded HH:mm: end "06:00"
        // against start "22:00" compares lower, so the hint shows; equal times also count as next
        // day.
        if (endTime.compareTo(startTime) <= 0)
            nextDataText.setVisibility(View.VISIBLE);
        else
            nextDataText.setVisibility(View.GONE);
    }

    private void updateTimeLabel(boolean isStartTime) {
        if (isStartTime) {
            startTimeText.setText(padTwoDigits(hourValue) + ":" + padTwoDigits(minuteValue));
        } else {
            endTimeText.setText(padTwoDigits(hourValue) + ":" + padTwoDigits(minuteValue));
        }
    }

    private void saveWeekSelection() {
        // Overwrites every day from the boxes of the currently open week dialog, so it must run
        // before that dialog is dismissed or replaced.
        for (int i = 0; i < 7; ++i)
            dayChecked[i] = dayCheckBoxes[i].isChecked();
        weekText.setText(buildWeekdayText());
    }

    /**
     * Appends ":00" to both labels, so start "22:00" and end "06:30" give "22:00:00-06:30:00", the
     * same shape bindViews parses.
     */
    private void finishWithResult() {
        String finalDaypart = startTimeText.getText() + ":00-" + endTimeText.getText() + ":00";
        StringBuilder finalWeekdays = new StringBuilder();
        // Day i is stored at dayChecked[i - 1], so Monday and Friday produce "1,5," before the
        // last comma is trimmed.
        for (int i = 1; i < 8; ++i) {
            if (dayChecked[i - 1]) {
                finalWeekdays.append(i);
                finalWeekdays.append(",");
            }
        }
        if (finalWeekdays.length() > 0)
            finalWeekdays = new StringBuilder(finalWeekdays.substring(0, finalWeekdays.length() - 1));

        // With no day selected the screen closes after the toast without calling setResult, so the
        // caller receives no data and none of the edits.
        if (finalWeekdays.length() == 0) {
            ToastUtil.makeText(getString(R.string.error_need_select_days), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent();
        // Keys match those read in onCreate, so the caller can relaunch with this result
        // unchanged.
        intent.putExtra("enable", enableToggle.isChecked());
        intent.putExtra("index", itemIndex);
        intent.putExtra("daypart", finalDaypart);
        intent.putExtra("weekdays", finalWeekdays.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger_detail_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);

        // Missing extras default to disabled and index 0; daypart, weekdays and title come back
        // null when absent.
        enabled = getIntent().getBooleanExtra("enable", false);
        itemIndex = getIntent().getIntExtra("index", 0);
        daypart = getIntent().getStringExtra("daypart");
        weekdays = getIntent().getStringExtra("weekdays");
        title = getIntent().getStringExtra("title");

        bindViews();

        // Works only because setSupportActionBar ran above with the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow saves through finishWithResult instead of plain navigation, the same path
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default back handling, which would finish without
        // a result, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
