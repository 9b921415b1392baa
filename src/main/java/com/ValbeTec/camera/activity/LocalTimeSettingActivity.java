/*
 * Edits a local-storage recording schedule and returns it to the caller. The schedule is a master
 * toggle ("enable0") plus two time ranges, each with an enabled flag, a daypart string and a
 * weekday string. Values arrive as intent extras, and each range row opens TimeSetting for a
 * result with index 1 or 2. onActivityResult writes the returned values back into the fields and
 * redraws that row. Back or home calls saveResult, which checks the ranges and returns the same
 * extra keys, and then finishes. While the master toggle is checked, both range rows are hidden.
 */
package com.ValbeTec.camera.activity;

import android.app.Activity;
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

import com.ValbeTec.camera.utils.ToastUtil;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

public class LocalTimeSettingActivity extends HomecareActivity {

    public Toolbar toolbar;

    public TextView titleView;

    /**
     * Mirrors the master toggle ("enable0"). saveResult reads it from the toggle again before
     * returning it.
     */
    public boolean enabled;

    public boolean firstRangeEnabled;

    public boolean secondRangeEnabled;

    /**
     * Daypart strings hold the start time in characters 0–5 and the end time in characters 9–14.
     * Any non-empty value must therefore be at least 14 characters long.
     */
    public String firstDaypart;

    public String secondDaypart;

    /**
     * Weekday strings are sets of the digits 1 to 7, which formatWeekdays turns into day labels.
     */
    public String firstWeekdays;

    public String secondWeekdays;

    public TextView firstDaypartView;

    public TextView secondDaypartView;

    public TextView firstWeekdaysView;

    public TextView secondWeekdaysView;

    public TextView firstClosedView;

    public TextView secondClosedView;

    public ToggleButton enableToggle;

    public String objectId;

    /**
     * The request code sent to TimeSetting. onActivityResult only accepts results carrying it.
     */
    public static final int REQUEST_TIME_SETTING = 31;

    public String quality;

    public boolean writeOnTrigger;

    public int mode;

    public String deviceType;

    public String storeType;

    public String storePath;

    public String firmwareVersion;

    public LocalTimeSettingActivity() {
        super(R.string.null_tilte,LocalTimeSettingActivity.class,5);
    }

    private void initView() {
        firstDaypartView = (TextView) findViewById(R.id.daypart1);
        secondDaypartView = (TextView) findViewById(R.id.daypart2);
        firstWeekdaysView = (TextView) findViewById(R.id.weekdays1);
        secondWeekdaysView = (TextView) findViewById(R.id.weekdays2);
        firstClosedView = (TextView) findViewById(R.id.close_text1);
        secondClosedView = (TextView) findViewById(R.id.close_text2);
        enableToggle = (ToggleButton) findViewById(R.id.enable0);

        // The click handler reads the range through the static getters at click time. It therefore
        // sends the values last returned by TimeSetting, not the ones from the launch intent.
        final RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.trigger1);
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                    intent=new Intent(LocalTimeSettingActivity.this,TimeSetting.class);

                intent.putExtra("enable", LocalTimeSettingActivity.getFirstRangeEnabled(LocalTimeSettingActivity.this));
                intent.putExtra("index", 1);
                intent.putExtra("daypart", LocalTimeSettingActivity.getFirstDaypart(LocalTimeSettingActivity.this));
                intent.putExtra("weekdays",getFirstWeekdays(LocalTimeSettingActivity.this));
                intent.putExtra("title", getString(R.string.time_self_one));


                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });
        final RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.trigger2);
        secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                    intent=new Intent(LocalTimeSettingActivity.this,TimeSetting.class);


                intent.putExtra("enable", LocalTimeSettingActivity.getSecondRangeEnabled(LocalTimeSettingActivity.this));
                intent.putExtra("index", 2);
                intent.putExtra("daypart", LocalTimeSettingActivity.getSecondDaypart(LocalTimeSettingActivity.this));
                intent.putExtra("weekdays",getSecondWeekdays(LocalTimeSettingActivity.this));
                intent.putExtra("title", getString(R.string.time_self_two));
                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });

        RelativeLayout trigger0 = (RelativeLayout) findViewById(R.id.trigger0);
        // Tapping the row flips the toggle. The toggle's own change listener then runs with the
        // same visibility rule, so checked hides both range rows.
        trigger0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEnableToggle(LocalTimeSettingActivity.this).setChecked(!getEnableToggle(LocalTimeSettingActivity.this).isChecked());

                if (!getEnableToggle(LocalTimeSettingActivity.this).isChecked()) {
                    firstLayout.setVisibility(View.VISIBLE);
                    secondLayout.setVisibility(View.VISIBLE);
                } else {
                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.GONE);
                }
            }
        });


        enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!getEnableToggle(LocalTimeSettingActivity.this).isChecked()) {
                    firstLayout.setVisibility(View.VISIBLE);
                    secondLayout.setVisibility(View.VISIBLE);
                } else {
                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.GONE);
                }
            }
        });

        // The extras are read after the listeners are attached. The setChecked call below may fire
        // the change listener, which only sets row visibility and is repeated right after.
        enabled = getIntent().getBooleanExtra("enable0", false);
        firstRangeEnabled = getIntent().getBooleanExtra("enable1", false);
        secondRangeEnabled = getIntent().getBooleanExtra("enable2", false);
        firstDaypart = getIntent().getStringExtra("daypart1");
        secondDaypart = getIntent().getStringExtra("daypart2");
        firstWeekdays = getIntent().getStringExtra("weekdays1");
        secondWeekdays = getIntent().getStringExtra("weekdays2");
        objectId = getIntent().getStringExtra("oid");
        quality = getIntent().getStringExtra("quality");
        writeOnTrigger = getIntent().getBooleanExtra("write_on_trigger", false);
        mode = getIntent().getIntExtra("mode", 0);
        deviceType = getIntent().getStringExtra("devtype");
        storeType = getIntent().getStringExtra("storetype");
        storePath = getIntent().getStringExtra("storepath");
        firmwareVersion = getIntent().getStringExtra("fwversion");

        enableToggle.setChecked(enabled);
        if (enabled) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
        } else {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(firstWeekdays)) {
            firstWeekdaysView.setText(formatWeekdays(firstWeekdays));
        }

        if (!TextUtils.isEmpty(secondWeekdays)) {
            secondWeekdaysView.setText(formatWeekdays(secondWeekdays));
        }

        updateFirstRange(firstRangeEnabled);
        updateSecondRange(secondRangeEnabled);

        findViewById(R.id.setting).setVisibility(View.VISIBLE);
    }

    /**
     * These static getters return the current fields of the given instance. The row click handlers
     * use them.
     */
    static public boolean getFirstRangeEnabled(LocalTimeSettingActivity mThis) {
        return mThis.firstRangeEnabled;
    }

    static public String  getFirstDaypart(LocalTimeSettingActivity mThis) {
        return mThis.firstDaypart;
    }

    static public String  getFirstWeekdays(LocalTimeSettingActivity mThis) {
        return mThis.firstWeekdays;
    }

    static public boolean getSecondRangeEnabled(LocalTimeSettingActivity mThis) {
        return mThis.secondRangeEnabled;
    }

    static public String  getSecondDaypart(LocalTimeSettingActivity mThis) {
        return mThis.secondDaypart;
    }

    static public String  getSecondWeekdays(LocalTimeSettingActivity mThis) {
        return mThis.secondWeekdays;
    }

    static public ToggleButton getEnableToggle(LocalTimeSettingActivity mThis) {
        return mThis.enableToggle;
    }

    /**
     * Builds labels in Monday-to-Sunday order whatever order the digits come in, and a repeated
     * digit is listed once. For example, "531" gives the mon, Wed and Fri labels, each followed by
     * a space. Characters outside 1–7 are ignored, and empty input returns "".
     */
    private String formatWeekdays(String ins) {
        if (TextUtils.isEmpty(ins)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        if (ins.contains("1")) {
            builder.append(getString(R.string.mon));
            builder.append(" ");
        }

        if (ins.contains("2")) {
            builder.append(getString(R.string.Tues));
            builder.append(" ");
        }

        if (ins.contains("3")) {
            builder.append(getString(R.string.Wed));
            builder.append(" ");
        }

        if (ins.contains("4")) {
            builder.append(getString(R.string.Thur));
            builder.append(" ");
        }

        if (ins.contains("5")) {
            builder.append(getString(R.string.Fri));
            builder.append(" ");
        }

        if (ins.contains("6")) {
            builder.append(getString(R.string.Sat));
            builder.append(" ");
        }

        if (ins.contains("7")) {
            builder.append(getString(R.string.Sun));
            builder.append(" ");
        }

        return builder.toString();
    }

    private void saveResult() {
        Intent data = new Intent();
        // An enabled range with no weekdays triggers a warning toast and returns a cancelled result.
        if ((firstRangeEnabled && TextUtils.isEmpty(firstWeekdays)) || ((secondRangeEnabled && TextUtils.isEmpty(secondWeekdays)))) {
            ToastUtil.makeText(getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED, data);
            return;
        }

        // Once the ranges pass the check, the master flag is taken from the toggle. If the toggle
        // and both ranges are all off, the flag is forced on with a toast. The returned schedule
        // therefore always has at least one of them enabled.
        enabled = enableToggle.isChecked();
        if ((!firstRangeEnabled)&(!secondRangeEnabled)&(!enabled)) {
            enabled = true;
            ToastUtil.makeText(getString(R.string.local_storage_forceto24), Toast.LENGTH_SHORT).show();
        }

        // The keys match the launch extras, so the caller can pass the result back in on the next
        // launch.
        data.putExtra("enable0", enabled);

        data.putExtra("enable1", firstRangeEnabled);
        data.putExtra("enable2", secondRangeEnabled);
        data.putExtra("daypart1", firstDaypart);
        data.putExtra("daypart2", secondDaypart);
        data.putExtra("weekdays1", firstWeekdays);
        data.putExtra("weekdays2", secondWeekdays);

        // Both callers finish the activity right after this, whether the result was OK or
        // cancelled.
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Shows the daypart and weekdays when the range is enabled and the closed label otherwise. If
     * the end time sorts at or before the start, the next-day marker is added. For example, for
     * "22:00:00-06:00:00", start is "22:00" and end is "06:00", and since "06:00" sorts before
     * "22:00" the marker is appended.
     */
    private void updateFirstRange(boolean enable) {
        if (enable) {
            firstDaypartView.setVisibility(View.VISIBLE);
            firstWeekdaysView.setVisibility(View.VISIBLE);
            firstClosedView.setVisibility(View.GONE);
        } else {
            firstDaypartView.setVisibility(View.GONE);
            firstWeekdaysView.setVisibility(View.GONE);
            firstClosedView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(firstDaypart)) {
            String start = firstDaypart.substring(0, 5);
            String end = firstDaypart.substring(9, 14);
            String oneday = "";

            if (end.compareTo(start) <= 0) {
                oneday = getString(R.string.time_second_day);
            }

            firstDaypartView.setText(start + "-" + end + oneday);
        }
    }

    /**
     * Same rules as updateFirstRange, applied to the second range's fields and views.
     */
    private void updateSecondRange(boolean enable) {
        if (enable) {
            secondDaypartView.setVisibility(View.VISIBLE);
            secondWeekdaysView.setVisibility(View.VISIBLE);
            secondClosedView.setVisibility(View.GONE);
        } else {
            secondDaypartView.setVisibility(View.GONE);
            secondWeekdaysView.setVisibility(View.GONE);
            secondClosedView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(secondDaypart)) {
            String start = secondDaypart.substring(0, 5);
            String end = secondDaypart.substring(9, 14);
            String oneday = "";

            if (end.compareTo(start) <= 0) {
                oneday = getString(R.string.time_second_day);
            }

            secondDaypartView.setText(start + "-" + end + oneday);
        }
    }

    /**
     * The "index" extra picks which range TimeSetting edited, defaulting to 1. Other request codes
     * or results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_TIME_SETTING && resultCode == Activity.RESULT_OK) {
            int index = data.getIntExtra("index", 1);
            if (index == 1) {
                firstRangeEnabled = data.getBooleanExtra("enable", false);
                firstDaypart = data.getStringExtra("daypart");
                firstWeekdays = data.getStringExtra("weekdays");
                if (!TextUtils.isEmpty(firstDaypart))
                    firstDaypartView.setText(firstDaypart.substring(0, 5) + "-" + firstDaypart.substring(9, 14));
                if (!TextUtils.isEmpty(firstWeekdays))
                    firstWeekdaysView.setText(formatWeekdays(firstWeekdays));
                // This rewrites the daypart text set above, adding the next-day marker when it
                // applies, and sets which views are visible.
                updateFirstRange(firstRangeEnabled);
            }
            if (index == 2) {
                secondRangeEnabled = data.getBooleanExtra("enable", false);
                secondDaypart = data.getStringExtra("daypart");
                secondWeekdays = data.getStringExtra("weekdays");
                if (!TextUtils.isEmpty(secondDaypart))
                    secondDaypartView.setText(secondDaypart.substring(0, 5) + "-" + secondDaypart.substring(9, 14));
                if (!TextUtils.isEmpty(secondWeekdays))
                    secondWeekdaysView.setText(formatWeekdays(secondWeekdays));
                updateSecondRange(secondRangeEnabled);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_time_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.myTitle);
        // An empty or missing "title" extra leaves the layout's title unchanged.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleView.setText(getIntent().getStringExtra("title"));
        }

        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            // Home saves before finishing, so the caller receives the result whichever way the
            // screen is left.
            saveResult();
            this.finish();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == com.example.react.R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back saves and finishes here and consumes the key, so the superclass never handles it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            saveResult();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
