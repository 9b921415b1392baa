/*
 * Edits one lock rule made of a name, a start and end time, repeat days and the family members to
 * monitor, then saves it. onCreate reads an optional existing rule and member list from the
 * intent, binds the views and fills them from the rule. From then on the views' text is the
 * working state, and submit rebuilds day numbers and members from that text. Repeat days travel as
 * comma-separated numbers where 1 is Sunday and 2 to 7 are Monday to Saturday, while the day
 * dialog's boolean array runs Monday to Sunday. Saving takes one of three paths: in-memory
 * experience data, a newer API taking a Gson object, or an older request built from org.json
 * objects.
 */
package com.talletia.smartlock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so the older save request can report back through onSuccess and
 * onError.
 */
public class LockSafeGoHomeRuleActivity extends HomecareActivity implements ResponseListener{

    public ImageView cleanImage;
    public TextView startTimeView, endTimeView, repeatView, monitorPersonView,
            monitorMustTip, wheelTitleView;
    public WheelView hours, mins;
    public RelativeLayout startTimeLayout, endTimeLayout, repeatLayout, monitorPersonLayout;
    public EditText ruleNameEdit;

    /**
     * Progress dialog shown while a save request runs; every success and failure callback
     * dismisses it.
     */
    public TipDialog tipDialog;
    /**
     * Holds whichever bottom dialog was opened last. The time picker and the day picker both reuse
     * this field, so dismiss always acts on the latest one.
     */
    public AlignBottomDialog alignDialog;
    public TextView endTimeNextView;

    /**
     * Rule being edited, taken from the intent extra data. Null means a new rule, which decides
     * create versus update and whether a shortId is sent.
     */
    public LockSafeGoHomeSet goHomeSet;
    /**
     * Candidate members for the chooser. It starts from the intent extra members and is replaced
     * by the list the chooser returns.
     */
    public ArrayList<LockFamilyMember> familyMembers = new ArrayList<>();

    /**
     * Hour and minute currently chosen on the time wheels, shared between the wheel listener and
     * the OK button of the time picker.
     */
    public int selectedHour, selectedMinute;
    /**
     * Seven flags in Monday to Sunday order, rebuilt from the repeat label each time the day
     * dialog opens.
     */
    public boolean[] weekSelected;
    /**
     * Checkboxes of the current day dialog in the same Monday to Sunday order as weekSelected;
     * rebound on every open.
     */
    public final CheckBox[] weekCheckBoxes = new CheckBox[7];

    public LockSafeGoHomeRuleActivity() {
        super(R.string.null_tilte, LockSafeGoHomeRuleActivity.class, 5);
    }

    /**
     * Binds the views and wires their handlers. It must run after setContentView and before
     * fillFromData, which writes into these views.
     */
    private void initViews() {
        startTimeLayout = (RelativeLayout) findViewById(R.id.lock_safe_set_rule_1_start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.lock_safe_set_rule_1_end_time_layout);
        repeatLayout = (RelativeLayout) findViewById(R.id.lock_safe_set_rule_1_repeat_layout);
        monitorPersonLayout = (RelativeLayout) findViewById(R.id.lock_safe_set_rule_1_monitor_person_layout);

        this.startTimeView = (TextView) findViewById(R.id.lock_safe_set_rule_1_start_time);
        this.endTimeView = (TextView) findViewById(R.id.lock_safe_set_rule_1_end_time);
        this.endTimeNextView = (TextView) findViewById(R.id.lock_safe_set_rule_1_end_time_next);
        this.repeatView = (TextView) findViewById(R.id.lock_safe_set_rule_1_repeat);
        this.monitorPersonView = (TextView) findViewById(R.id.lock_safe_set_rule_1_monitor_person);
        this.monitorMustTip = (TextView) findViewById(R.id.monitor_must_tip);
        this.ruleNameEdit = (EditText) findViewById(R.id.lock_safe_set_rule_name);
        this.cleanImage = (ImageView) findViewById(R.id.safe_go_home_clean);

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker parses the current label as hour:minute, so the label must hold two
                // numbers split by a colon when tapped.
                showTimePicker("", startTimeView.getText().toString(), true);
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("", endTimeView.getText().toString(), false);
            }
        });
        monitorPersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockSafeGoHomeRuleActivity.this, ChooseListActivity.class);
                // Pre-marks each member whose nickname exactly matches a name in the shown comma
                // list, so the chooser opens with the current selection. Flags are cleared again
                // in onActivityResult.
                if (!familyMembers.isEmpty()) {

                    String[] persons = splitCommaList(!TextUtils.isEmpty(monitorPersonView.getText()) ?
                            monitorPersonView.getText().toString() : "");
                    if (persons.length > 0) {

                        for (String name: persons) {
                            for (LockFamilyMember member: familyMembers) {
                                if (name.equals(member.getNickName())) {
                                    member.setSelect(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Request code 0 is not checked by onActivityResult, which treats any returned
                // data the same way.
                intent.putExtra("list", familyMembers);
                startActivityForResult(intent,0);

            }
        });
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekDialog();
            }
        });
        ruleNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the name field has text.
                if (s.length() > 0) {
                    cleanImage.setVisibility(View.VISIBLE);
                } else {
                    cleanImage.setVisibility(View.GONE);
                }
            }
        });
        cleanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this icon again.
                ruleNameEdit.setText("");
            }
        });
    }

    /**
     * Copies goHomeSet into the views; it expects goHomeSet to be non-null and the views to be
     * bound.
     */
    private void fillFromData() {

        // 重复时间
        String repeatText = goHomeSet.getRepeat();
        if (!TextUtils.isEmpty(repeatText)) {
            // Stored day numbers are turned into the localized label, e.g. 2,3,4,5,6 becomes the
            // workday label.
            this.repeatView.setText(dayNumbersToText(repeatText));
        }
        // 规则名称
        if (!TextUtils.isEmpty(goHomeSet.getInsname())) {
            ruleNameEdit.setText(goHomeSet.getInsname());
            ruleNameEdit.setSelection(goHomeSet.getInsname().length());
            cleanImage.setVisibility(View.VISIBLE);
        } else {
            cleanImage.setVisibility(View.GONE);
        }

        // 设置时间，格式为hh:mm-hh:mm
        String timeCfg = goHomeSet.getTime();
        // Fixed substring positions assume exactly hh:mm-hh:mm: for 22:00-06:30 start shows 22:00
        // and end shows 06:30. A shorter string would throw.
        if (!TextUtils.isEmpty(goHomeSet.getTime())) {
            startTimeView.setText(timeCfg.substring(0, 2) + ":" + timeCfg.substring(3, 5));
            endTimeView.setText(timeCfg.substring(6, 8) + ":" + timeCfg.substring(9, 11));
        }
        // 监护人员
        StringBuilder personsBuilder = new StringBuilder();
        if (null != goHomeSet.getPersons() && !goHomeSet.getPersons().isEmpty()) {
            for (LockFamilyMember member : goHomeSet.getPersons()) {
                personsBuilder.append(member.getNickName());
                personsBuilder.append(",");
            }
        }
        if (!TextUtils.isEmpty(personsBuilder.toString())) {

            monitorMustTip.setVisibility(View.GONE);
            monitorPersonView.setText(personsBuilder.substring(0, personsBuilder.length() - 1));
        }

        // 结束时间不晚于开始时间时，提示为次日
        if (endTimeView.getText().toString().compareTo(startTimeView.getText().toString()) <= 0) {
            endTimeNextView.setVisibility(View.VISIBLE);
        } else {
            endTimeNextView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示时间选择Dialog
     */
    private void showTimePicker(String title, String time, final boolean isStart) {

        alignDialog = new AlignBottomDialog(this, R.layout.timewheel_alertdialog);

        // If the dialog has no content view, nothing is bound or shown.
        if (null != alignDialog.getContentView()) {
            wheelTitleView = (TextView) alignDialog.getContentView().findViewById(R.id.wheelTitle);
            hours = (WheelView) alignDialog.getContentView().findViewById(R.id.hours);
            mins = (WheelView) alignDialog.getContentView().findViewById(R.id.mins);

            wheelTitleView.setText(title);

            setupTimeWheels(time);

            TextView cancelView = (TextView) alignDialog.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
            TextView sureView = (TextView) alignDialog.getContentView().findViewById(R.id.ok);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alignDialog.dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses selectedHour and selectedMinute, which change only when a wheel
                    // finishes scrolling, so an untouched picker writes back the time it opened
                    // with.
                    updateTimeText(isStart);
                    refreshEndTimeTip();
                    alignDialog.dismiss();
                }
            });
            alignDialog.show();
        }
    }

    /**
     * Opens the day picker with its boxes set from the current repeat label, so the label is the
     * only stored selection between openings.
     */
    private void showWeekDialog() {

        alignDialog = new AlignBottomDialog(this, R.layout.layout_week_dialog);
        weekSelected = new boolean[7];

        String weekCfg = !TextUtils.isEmpty(this.repeatView.getText()) ?
                this.repeatView.getText().toString() : "";
        // The localized label is turned back into day numbers so it can be mapped onto the
        // checkboxes.
        weekCfg = textToDayNumbers(weekCfg);

        if (!TextUtils.isEmpty(weekCfg)) {

            // Index i holds day number i+2, so indexes 0 to 5 are Monday to Saturday. Sunday is
            // day 1 and goes to index 6. For 2,3,4,5,6, indexes 0 to 4 are true and 5 and 6 stay
            // false.
            for (int i = 0; i < 6; i++) {

                weekSelected[i] = weekCfg.contains("" + (i + 2));
            }
            weekSelected[6] = weekCfg.contains("1");
        }

        if (null != alignDialog.getContentView()) {

            TextView cancelView = (TextView) alignDialog.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
            TextView sureView = (TextView) alignDialog.getContentView().findViewById(R.id.ok);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alignDialog.dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK copies the boxes back into the label; cancel leaves the label and
                    // weekSelected's meaning unchanged.
                    readWeekCheckBoxes();
                    alignDialog.dismiss();
                }
            });

            weekCheckBoxes[0] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox);
            weekCheckBoxes[1] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox2);
            weekCheckBoxes[2] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox3);
            weekCheckBoxes[3] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox4);
            weekCheckBoxes[4] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox5);
            weekCheckBoxes[5] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox6);
            weekCheckBoxes[6] = (CheckBox) alignDialog.getContentView().findViewById(R.id.checkBox7);

            // Each call inflates a new dialog, so the boxes are looked up and set again every
            // time.
            for (int i = 0; i < 7; i++) {
                weekCheckBoxes[i].setChecked(weekSelected[i]);
            }

            alignDialog.show();
        }
    }

    /**
     * Shows the next-day tip when the end label is not later than the start label, using the same
     * zero-padded string comparison as fillFromData.
     */
    private void refreshEndTimeTip() {

        if (endTimeView.getText().toString().compareTo(startTimeView.getText().toString()) <= 0) {
            endTimeNextView.setVisibility(View.VISIBLE);
        } else {
            endTimeNextView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the chosen time as hh:mm, e.g. hour 7 and minute 5 become 07:05.
     */
    private void updateTimeText(boolean isStart) {

        if (isStart) {
            startTimeView.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
        } else {
            endTimeView.setText(formatTwoDigits(selectedHour) + ":" + formatTwoDigits(selectedMinute));
        }
    }

    /**
     * Selecting no day leaves an empty label, which submit then sends as an empty repeat string.
     */
    private void readWeekCheckBoxes() {

        for (int i = 0; i < 7; i++) {
            weekSelected[i] = weekCheckBoxes[i].isChecked();
        }

        String dateDesc = buildWeekText();
        this.repeatView.setText(dateDesc);
    }

    /**
     * Reverses buildWeekText by looking for the localized day names in the label. The two summary
     * labels are checked first because they contain no day names. The result is ascending and
     * comma-separated, e.g. Monday and Friday give 2,6. Empty input gives an empty string.
     */
    private String textToDayNumbers(String weekText) {

        String weekCfg = "";
        if (!TextUtils.isEmpty(weekText)) {
            if (weekText.contains(getString(R.string.week_work_time))) {
                weekCfg = "2,3,4,5,6";
            } else if (weekText.contains(getString(R.string.week_all_time))) {
                weekCfg = "1,2,3,4,5,6,7";
            } else {
                if (weekText.contains(getString(R.string.sunday1))) {
                    weekCfg += "1";
                }
                if (weekText.contains(getString(R.string.monday1))) {
                    weekCfg += ",2";
                }
                if (weekText.contains(getString(R.string.tuesday1))) {
                    weekCfg += ",3";
                }
                if (weekText.contains(getString(R.string.wednesday1))) {
                    weekCfg += ",4";
                }
                if (weekText.contains(getString(R.string.thursday1))) {
                    weekCfg += ",5";
                }
                if (weekText.contains(getString(R.string.friday1))) {
                    weekCfg += ",6";
                }
                if (weekText.contains(getString(R.string.saturday1))) {
                    weekCfg += ",7";
                }
            }
        }

        // Every day after Sunday is prefixed with a comma, so without Sunday the string starts
        // with one: Monday and Friday give ,2,6, which becomes 2,6.
        if (!TextUtils.isEmpty(weekCfg) && weekCfg.startsWith(",")) {
            weekCfg = weekCfg.substring(1);
        }

        return weekCfg;
    }

    /**
     * Walks weekSelected from Monday to Sunday, appending each chosen day's short name and a 0 or
     * 1 to a mask. Mask 1111100 shows the workday label, 1111111 the every-day label, and anything
     * else the joined names.
     */
    private String buildWeekText() {

        StringBuilder dateBuilder = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        if (weekSelected[0]) {
            dateBuilder.append(getString(R.string.monday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[1]) {
            dateBuilder.append(getString(R.string.tuesday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[2]) {
            dateBuilder.append(getString(R.string.wednesday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[3]) {
            dateBuilder.append(getString(R.string.thursday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[4]) {
            dateBuilder.append(getString(R.string.friday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[5]) {
            dateBuilder.append(getString(R.string.saturday1));
            sb.append("1");
        } else sb.append("0");
        if (weekSelected[6]) {
            dateBuilder.append(getString(R.string.sunday1));
            sb.append("1");
        } else sb.append("0");

        String dateDesc;
        if ("1111100".equalsIgnoreCase(sb.toString())) {
            dateDesc = getString(R.string.week_work_time);
        } else if ("1111111".equalsIgnoreCase(sb.toString())) {
            dateDesc = getString(R.string.week_all_time);
        } else {
            dateDesc = dateBuilder.toString();
        }
        return dateDesc;
    }

    /**
     * Reads day numbers with contains, so separators do not matter, and builds the same
     * Monday-first mask as buildWeekText. 2,3,4,5,6 gives 1111100 and the workday label, while 1,7
     * gives 0000011 and the Saturday then Sunday names.
     */
    private String dayNumbersToText(String day) {

        // Empty input gives the one-time label; fillFromData does not reach this case because it
        // checks for empty first.
        if (TextUtils.isEmpty(day)) return getString(R.string.week_one_time);

        StringBuilder dateBuilder = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        if (day.contains("2")) {
            dateBuilder.append(getString(R.string.monday1));
            sb.append("1");
        } else sb.append("0");
        if (day.contains("3")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.tuesday1));
        } else sb.append("0");
        if (day.contains("4")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.wednesday1));
        } else sb.append("0");
        if (day.contains("5")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.thursday1));
        } else sb.append("0");
        if (day.contains("6")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.friday1));
        } else sb.append("0");
        if (day.contains("7")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.saturday1));
        } else sb.append("0");
        if (day.contains("1")) {
            sb.append("1");
            dateBuilder.append(getString(R.string.sunday1));
        } else sb.append("0");

        String dateDesc;
        if ("1111100".equalsIgnoreCase(sb.toString())) {
            dateDesc = getString(R.string.week_work_time);
        } else if ("1111111".equalsIgnoreCase(sb.toString())) {
            dateDesc = getString(R.string.week_all_time);
        } else {
            dateDesc = dateBuilder.toString();
        }
        return dateDesc;
    }

    /**
     * Left-pads single-digit values: 5 becomes 05, while 12 stays 12.
     */
    private String formatTwoDigits(int val) {
        String str = "" + val;
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Empty or null input gives a zero-length array, where String.split on an empty string would
     * give one empty element.
     */
    private String[] splitCommaList(String str) {
        String[] res = new String[0];
        if (!TextUtils.isEmpty(str)) {
            res = str.split(",");
        }
        return res;
    }

    /**
     * 初始化时间控件
     */
    private void setupTimeWheels(String currTime) {

        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        String time = getString(R.string.wlan_sleep_hour);
        hours.setLabel(time);
        hours.setCyclic(true);
        mins.setAdapter(new NumericWheelAdapter(0, 59, 1, "%02d"));
        time = getString(R.string.wlan_sleep_min);
        mins.setLabel(time);
        mins.setCyclic(true);

        // A label without a colon, or with non-numeric parts, throws here. 07:45 gives hour 7 and
        // minute 45.
        String[] cc = currTime.split(":");
        selectedHour = Integer.parseInt(cc[0].trim());
        selectedMinute = Integer.parseInt(cc[1].trim());
        hours.setCurrentItem(selectedHour);
        mins.setCurrentItem(selectedMinute);

        // One listener serves both wheels and reads both positions, so finishing a scroll on
        // either wheel refreshes the full pair.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                selectedHour = hours.getCurrentItem();
                selectedMinute = mins.getCurrentItem();
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (null != data) {
            String members = data.getStringExtra("monitorMember");
            if (data.getSerializableExtra("list") != null) {
                familyMembers = (ArrayList<LockFamilyMember>) data.getSerializableExtra("list");

                // Flags are cleared because the label, not the flags, holds the selection; the
                // click handler marks them again before the next open.
                for (LockFamilyMember member : familyMembers) {
                    member.setSelect(false);
                }
            }

            // The hint that a monitored person is required shows only while no names are chosen.
            if (TextUtils.isEmpty(members)) {
                monitorMustTip.setVisibility(View.VISIBLE);
            } else {
                monitorMustTip.setVisibility(View.GONE);
            }

            this.monitorPersonView.setText(members);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_safe_go_home_rule);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (this.getIntent().getSerializableExtra("members") != null) {
            familyMembers = (ArrayList<LockFamilyMember>) this.getIntent().getSerializableExtra("members");
        }
        if (this.getIntent().getSerializableExtra("data") != null) {
            goHomeSet = (LockSafeGoHomeSet) this.getIntent().getSerializableExtra("data");
        }

        // Created once here and reused by every save request and its callbacks.
        tipDialog = new TipDialog(this, "");
        initViews();

        if (null != goHomeSet) {
            fillFromData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_save, menu);
        return true;
    }

    /**
     * Callback for the older request; it only hides the progress dialog, leaving the user on the
     * screen with the edits intact.
     */
    @Override
    public void onError(String tag, int error) {
        tipDialog.dismiss();

    }

    /**
     * Back closes the screen without saving or asking for confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id) {
            finish();
            return true;
        }

        // After the save item is handled, control still falls through to super, whose return value
        // is passed on.
        if (id == R.id.save) {

            confirmAndSubmit();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback for the older request; closes the screen once the rule is saved.
     */
    @Override
    public void onSuccess(String tag, Object obj) {
        tipDialog.dismiss();
        finish();
    }

    /**
     * When no monitored person is chosen, shows an alert. Its positive button only closes the
     * alert so editing goes on; the negative button saves without persons. With persons chosen it
     * saves at once.
     */
    private void confirmAndSubmit() {

        if (TextUtils.isEmpty(monitorPersonView.getText())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.smartlock_safe_home_must_tip));

            builder.setPositiveButton(getString(R.string.smartlock_safe_home_go_on),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setNegativeButton(getString(R.string.smartlock_safe_home_next_time),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    });

            builder.create().show();
        } else {
            submit();
        }
    }

    /**
     * Reads every value back from the views, not from goHomeSet. The time becomes start-end, such
     * as 22:00-06:30, and the repeat label is turned into day numbers.
     */
    private void submit() {

        String timeText = startTimeView.getText() + "-" + endTimeView.getText();
        String repeatText = !TextUtils.isEmpty(repeatView.getText()) ? repeatView.getText().toString() : "";
        repeatText = textToDayNumbers(repeatText);

        // Two payload shapes are prepared, and only one is filled, depending on the API check
        // below.
        JSONObject jsonArgs = new JSONObject();
        // editSet collects matched members only in experience mode, where it either becomes the
        // new stored rule or supplies the persons for an existing one.
        LockSafeGoHomeSet editSet = new LockSafeGoHomeSet();
        JsonObject jo = new JsonObject();
        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
            String[] persons = splitCommaList(!TextUtils.isEmpty(monitorPersonView.getText()) ?
                    monitorPersonView.getText().toString() : "");
            if (persons.length > 0 && !familyMembers.isEmpty()) {

                for (String name: persons) {
                    for (LockFamilyMember member: familyMembers) {
                        // Matching here ignores case, while the chooser pre-marking uses an exact
                        // match.
                        if (name.equalsIgnoreCase(member.getNickName())) {

                            if (AppApplication.isExperience) {
                                editSet.getPersons().add(member);
                            }
                            jo.addProperty("personId", member.getUuid());
                        }
                    }
                }
            }
            // enable is always sent as 1, so saving also turns the rule on.
            jo.addProperty("di", AppApplication.deviceId);
            jo.addProperty("uid", AppApplication.signinfo.getUser().getUid());
            jo.addProperty("insname", !TextUtils.isEmpty(ruleNameEdit.getText())?
                    ruleNameEdit.getText().toString(): "");
            jo.addProperty("time" , timeText);
            jo.addProperty("repeat", repeatText);
            jo.addProperty("enable", "1");
        } else {
            try {
                // An empty shortId is sent when no existing rule was passed.
                jsonArgs.put("shortId", goHomeSet != null && !TextUtils.isEmpty(goHomeSet.getShortId()) ?
                        goHomeSet.getShortId() : "");
                jsonArgs.put("deviceId", AppApplication.deviceId);
                jsonArgs.put("enable", "1");
                jsonArgs.put("uid", AppApplication.signinfo.getUser().getUid());
                jsonArgs.put("insname", !TextUtils.isEmpty(ruleNameEdit.getText())?
                        ruleNameEdit.getText().toString(): "");

                JSONArray personArray = new JSONArray();
                String[] persons = splitCommaList(!TextUtils.isEmpty(monitorPersonView.getText()) ?
                        monitorPersonView.getText().toString() : "");
                if (persons.length > 0 && !familyMembers.isEmpty()) {

                    for (String name: persons) {
                        for (LockFamilyMember member: familyMembers) {
                            if (name.equalsIgnoreCase(member.getNickName())) {

                                if (AppApplication.isExperience) {
                                    editSet.getPersons().add(member);
                                }
                                // Each matched member is added as its own JSON object, so the
                                // array holds one entry per name and member match.
                                personArray.put(member.toJSONObject());
                            }
                        }
                    }
                }
                jsonArgs.put("persons", personArray);
                jsonArgs.put("time" , timeText);
                jsonArgs.put("repeat", repeatText);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // Experience mode writes into the in-memory data held by AppApplication and closes without
        // any network call.
        if (AppApplication.isExperience) {

            if (null != goHomeSet) {

                for (LockSafeGoHomeSet set: AppApplication.lockExperienceData.getSafeGoHome().getGoHomeItem()) {

                    // Finds the stored rule by shortId and overwrites its fields in place; if none
                    // matches, nothing is changed.
                    if (goHomeSet.getShortId().equals(set.getShortId())) {
                        set.setEnable("1");
                        set.setInsname(!TextUtils.isEmpty(this.ruleNameEdit.getText())? this.ruleNameEdit.getText().toString(): "");
                        set.setTime(timeText);
                        set.setRepeat(repeatText);
                        set.getPersons().clear();
                        set.getPersons().addAll(editSet.getPersons());

                        break;
                    }
                }
            } else {
                editSet.setEnable("1");
                editSet.setInsname(!TextUtils.isEmpty(this.ruleNameEdit.getText())? this.ruleNameEdit.getText().toString(): "");
                editSet.setTime(timeText);
                editSet.setRepeat(repeatText);
                // The current time in milliseconds, as a string, becomes the new rule's shortId.
                editSet.setShortId("" + System.currentTimeMillis());

                AppApplication.lockExperienceData.getSafeGoHome().getGoHomeItem().add(editSet);
            }

            finish();

        } else {
            // The progress dialog stays up until one of the callbacks dismisses it.
            tipDialog.show();
            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {

                // No existing rule means create; otherwise the rule is updated under its shortId.
                // On failure both paths only hide the dialog, and on success they close the
                // screen.
                if (goHomeSet == null) {
                    LockRequestLinks.setLockSafeGoHomeCfg(AppApplication.deviceId, jo,
                            new LockRequestLinks.ResponseResult() {
                                @Override
                                public void fail(CloudError error) {

                                    tipDialog.dismiss();
                                }

                                @Override
                                public void success(Object obj) {

                                    tipDialog.dismiss();
                                    finish();
                                }
                            });
                } else {
                    LockRequestLinks.putLockSafeGoHomeCfg(AppApplication.deviceId, goHomeSet.getShortId(), jo,
                            new LockRequestLinks.ResponseResult() {
                                @Override
                                public void fail(CloudError error) {

                                    tipDialog.dismiss();
                                }

                                @Override
                                public void success(Object obj) {

                                    tipDialog.dismiss();
                                    finish();
                                }
                            });
                }
            } else {
                // ZResponse is given the path and this activity as listener, so the result arrives
                // in onSuccess or onError.
                HttpAdapterManger.getLockRequest().setLockSafeGoHomeRule(AppApplication.devHostPresenter.
                        getDevHost(AppApplication.deviceId), jsonArgs, new ZResponse("/api/v2/setsafegohome", this));
            }
        }
    }
}
