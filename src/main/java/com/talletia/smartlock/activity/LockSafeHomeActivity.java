/*
 * Shows and edits two safe-go-home rules of a smart lock: an on/off switch, start and end times,
 * repeat days and the monitored family members. onCreate binds the views and fills them through
 * loadGoHomeRules, from local experience-mode data or from a getsafegohome request answered in
 * onSuccess. Time and weekday bottom dialogs and a member chooser activity write their picks into
 * the rule text views, which hold the edited values. Back and Up go through confirmSave to submit,
 * which converts the text views to JSON, sends them only if changed, and always closes the screen.
 */
package com.talletia.smartlock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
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
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHome;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the initial load request, receiving its reply in onSuccess or onError.
 */
public class LockSafeHomeActivity extends HomecareActivity implements ResponseListener{

    /**
     * Request codes passed to the member chooser; onActivityResult uses them to decide whether the
     * returned names go to rule 1's fields or rule 2's.
     */
    public static final int REQUEST_RULE1_MEMBERS = 1;
    public static final int REQUEST_RULE2_MEMBERS = 2;

    public RelativeLayout rule1StartLayout, rule1EndLayout, rule1RepeatLayout, rule1MonitorLayout;
    public RelativeLayout rule2StartLayout, rule2EndLayout, rule2RepeatLayout, rule2MonitorLayout;
    public TextView rule1StartTime, rule1EndTime, rule1EndTimeNext, rule1Repeat, rule1Monitor;
    public TextView rule2StartTime, rule2EndTime, rule2EndTimeNext, rule2Repeat, rule2Monitor;
    public TextView monitorMustTip, repeatMustTip, monitorMustTip1, repeatMustTip1;
    public ToggleButton rule1Enable, rule2Enable;

    /**
     * Holds whichever bottom dialog is open, time or weekday; each show call replaces it with a
     * new instance, and the OK and Cancel handlers dismiss through this field.
     */
    public AlignBottomDialog dialog6;
    public TextView wheelTitleView;
    public WheelView hours;
    public WheelView mins;
    /**
     * Hour and minute picked on the wheels: set from the row's current text when a time dialog
     * opens, updated when a wheel stops scrolling, then read by applyTimeSelection on OK.
     */
    public int hour;
    public int minute;
    /**
     * Weekday check boxes of the open week dialog, index 0 for Monday through index 6 for Sunday,
     * the same order as weekSelection.
     */
    public final CheckBox[] weekCheckBoxes = new CheckBox[7];
    /**
     * Day flags in Monday-to-Sunday order; rebuilt from the rule's repeat text each time the week
     * dialog opens and overwritten from the check boxes on OK.
     */
    public boolean[] weekSelection;
    /**
     * Members known to the lock: passed to the chooser with select flags set, replaced by the list
     * it returns, and searched by nickname in submit to turn shown names back into member objects.
     */
    public ArrayList<LockFamilyMember> familyMembers = new ArrayList<LockFamilyMember>();
    public TipDialog loadingDialog;
    /**
     * Rule data as loaded; in experience mode submit writes the edits back into its items.
     */
    public LockSafeGoHome goHomeData;
    /**
     * lastState is the concatenated text of all rule fields right after loading, submittedState
     * the same concatenation on leaving; a save happens only when they differ ignoring case.
     * lastState stays empty if no rules were loaded, and submittedState always contains the
     * "true"/"false" switch text, so the two never match then.
     */
    public String lastState = "", submittedState = "";

    public LockSafeHomeActivity() {
        super(Integer.valueOf(R.string.null_tilte), LockSafeHomeActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_safe_home);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loading dialog with empty text, shown only while the network load runs.
        loadingDialog = new TipDialog(this,"");
        // Views must be bound before loading, because loadGoHomeRules writes into them and the
        // switch listeners set up here react to its setChecked calls.
        bindViews();
        // Experience mode fills the views at once from data held by the application object;
        // otherwise the loading dialog stays up until onSuccess or onError dismisses it.
        if(AppApplication.isExperience){
            goHomeData = AppApplication.lockExperienceData.getSafeGoHome();
            loadGoHomeRules();
        }else{
            loadingDialog.show();
            // The request is tagged with the "/api/getsafegohome" path, the same string onSuccess
            // checks before treating the reply as rule data.
            HttpAdapterManger.getLockRequest().getLockSafeGoHome(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId,
                    new ZResponse("/api/getsafegohome", this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed and routed to confirmSave; the screen closes only through the
        // finish call in submit, so returning true keeps it open while the warning dialog is
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem intent) {
        switch (intent.getItemId()) {
            // The toolbar Up arrow takes the same path as the Back key.
            case android.R.id.home:
                confirmSave();
                return true;
            default:
                return super.onOptionsItemSelected(intent);
        }
    }

    /**
     * Complete input is submitted straight away. Otherwise a dialog warns that required fields are
     * empty: its positive button only closes the dialog, leaving the user on the screen to fill
     * them in, while its negative button submits the rules as they stand.
     */
    private void confirmSave(){
        if(isInputValid()){
            submit();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.smartlock_safe_home_must_tip));
            builder.setPositiveButton(getString(R.string.smartlock_safe_home_go_on), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(getString(R.string.smartlock_safe_home_next_time), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submit();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chooser result without data leaves both the member list and the rule texts unchanged.
        if(data != null){
            String monitorMember = data.getStringExtra("monitorMember");
            // The returned list replaces familyMembers with all select flags cleared; marks are
            // rebuilt from a rule's text each time a chooser opens, so one rule's picks never
            // carry into the other's.
            if(data.getSerializableExtra("list") != null){
                familyMembers = (ArrayList<LockFamilyMember>)data.getSerializableExtra("list");
                if(familyMembers != null){
                    for(LockFamilyMember lockFamilyMember : familyMembers){
                        lockFamilyMember.setSelect(false);
                    }
                }
            }
            // The comma-separated monitorMember string becomes the rule's monitor text, and the
            // required-field tip is shown when it is empty.
            if(REQUEST_RULE1_MEMBERS == requestCode){
                if(TextUtils.isEmpty(monitorMember)){
                    monitorMustTip.setVisibility(View.VISIBLE);
                }else {
                    monitorMustTip.setVisibility(View.GONE);
                }
                rule1Monitor.setText(monitorMember);
            } else if(REQUEST_RULE2_MEMBERS == requestCode){
                if(TextUtils.isEmpty(monitorMember)){
                    monitorMustTip1.setVisibility(View.VISIBLE);
                }else {
                    monitorMustTip1.setVisibility(View.GONE);
                }
                rule2Monitor.setText(monitorMember);
            }
        }
    }

    @Override
    public void onSuccess(String url, Object response) {
        // The dialog is dismissed for any path, before the path check.
        loadingDialog.dismiss();
        if ("/api/getsafegohome".equals(url)) {
            // A reply of another type fails the cast and lands in the catch, leaving the views at
            // their layout defaults; the stack trace prints only when logging is switched on.
            try {
                goHomeData = (LockSafeGoHome) response;
                loadGoHomeRules();
            } catch (Exception e) {
                if (LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String url, int errorCode) {
        // A failed load only closes the dialog, so the fields keep their layout defaults and
        // lastState stays empty, which makes submit send whatever is on screen when the user
        // leaves.
        loadingDialog.dismiss();
    }

    /**
     * Looks up all rule views and attaches handlers: time rows open the wheel dialog seeded with
     * the row's text, repeat rows open the weekday dialog, monitor rows start the chooser, and
     * each switch hides or shows its rule's four rows.
     */
    private void bindViews() {
        rule1StartLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_1_start_time_layout);
        rule1EndLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_1_end_time_layout);
        rule1RepeatLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_1_repeat_layout);
        rule1MonitorLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_1_monitor_person_layout);

        rule1StartTime = (TextView)findViewById(R.id.lock_safe_set_rule_1_start_time);
        rule1EndTime = (TextView)findViewById(R.id.lock_safe_set_rule_1_end_time);
        rule1EndTimeNext = (TextView)findViewById(R.id.lock_safe_set_rule_1_end_time_next);
        rule1Repeat = (TextView)findViewById(R.id.lock_safe_set_rule_1_repeat);
        rule1Monitor = (TextView)findViewById(R.id.lock_safe_set_rule_1_monitor_person);
        rule1Enable = (ToggleButton)findViewById(R.id.lock_safe_set_rule_1_enable);

        rule2StartLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_2_start_time_layout);
        rule2EndLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_2_end_time_layout);
        rule2RepeatLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_2_repeat_layout);
        rule2MonitorLayout = (RelativeLayout)findViewById(R.id.lock_safe_set_rule_2_monitor_person_layout);

        rule2StartTime = (TextView)findViewById(R.id.lock_safe_set_rule_2_start_time);
        rule2EndTime = (TextView)findViewById(R.id.lock_safe_set_rule_2_end_time);
        rule2EndTimeNext = (TextView)findViewById(R.id.lock_safe_set_rule_2_end_time_next);
        rule2Repeat = (TextView)findViewById(R.id.lock_safe_set_rule_2_repeat);
        rule2Monitor = (TextView)findViewById(R.id.lock_safe_set_rule_2_monitor_person);
        rule2Enable = (ToggleButton)findViewById(R.id.lock_safe_set_rule_2_enable);

        monitorMustTip = (TextView)findViewById(R.id.monitor_must_tip);
        monitorMustTip1 = (TextView)findViewById(R.id.monitor_must_tip1);
        repeatMustTip = (TextView)findViewById(R.id.repeat_must_tip);
        repeatMustTip1 = (TextView)findViewById(R.id.repeat_must_tip1);

        rule1StartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a start time and the number picks rule 1 or 2; the OK handler keeps
                // both to know which text view to update. The row text must read "HH:MM", because
                // setupTimeWheels parses it.
                showTimeDialog("", rule1StartTime.getText().toString(), true, 1);
            }
        });
        rule2StartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog("", rule2StartTime.getText().toString(), true, 2);
            }
        });
        rule1EndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false makes the OK handler write the end time instead of the start time.
                showTimeDialog("", rule1EndTime.getText().toString(), false, 1);
            }
        });
        rule2EndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog("", rule2EndTime.getText().toString(), false, 2);
            }
        });
        rule1MonitorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LockSafeHomeActivity.this, ChooseListActivity.class);
                // Pre-selects the members named in the row's comma-separated text. The first
                // member with an exactly matching nickname is marked for each name. All flags are
                // cleared first, so marks from an earlier opening do not carry over.
                if(!familyMembers.isEmpty()){
                    for (LockFamilyMember familyMember : familyMembers) {
                        familyMember.setSelect(false);
                    }
                    // Example: text "Ann,Bob" marks one member named "Ann" and one named "Bob"; an
                    // empty text yields no names and leaves every flag cleared.
                    for (String member : splitNames(!TextUtils.isEmpty(rule1Monitor.getText())?rule1Monitor.getText().toString():"")) {
                        for (LockFamilyMember familyMember : familyMembers) {
                            if(member.equals(familyMember.getNickName())){
                                familyMember.setSelect(true);
                                break;
                            }
                        }
                    }
                }
                // The list goes into the intent as the "list" extra; what comes back is read in
                // onActivityResult under request code 1.
                intent.putExtra("list", familyMembers);
                LockSafeHomeActivity.this.startActivityForResult(intent, REQUEST_RULE1_MEMBERS);
            }
        });
        rule2MonitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockSafeHomeActivity.this, ChooseListActivity.class);
                if(!familyMembers.isEmpty()){
                    for (LockFamilyMember familyMember : familyMembers) {
                        familyMember.setSelect(false);
                    }
                    for (String member : splitNames(!TextUtils.isEmpty(rule2Monitor.getText())?rule2Monitor.getText().toString():"")) {
                        for (LockFamilyMember familyMember : familyMembers) {
                            if(member.equals(familyMember.getNickName())){
                                familyMember.setSelect(true);
                                break;
                            }
                        }
                    }
                }
                intent.putExtra("list", familyMembers);
                // Same preselection as for rule 1, but from rule 2's monitor text; request code 2
                // routes the result to rule 2's views.
                LockSafeHomeActivity.this.startActivityForResult(intent, REQUEST_RULE2_MEMBERS);
            }
        });
        rule1RepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule number is kept by the dialog's OK handler to choose which repeat text
                // and tip to update.
                showWeekDialog(1);
            }
        });
        rule2RepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekDialog(2);
            }
        });
        rule1Enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the four setting rows while the rule is off; their text stays and is still
                // snapshotted and submitted. Android also calls this when loadGoHomeRules changes
                // the state through setChecked, so visibility follows the loaded enable flag.
                if(!rule1Enable.isChecked()){
                    rule1StartLayout.setVisibility(View.GONE);
                    rule1EndLayout.setVisibility(View.GONE);
                    rule1RepeatLayout.setVisibility(View.GONE);
                    rule1MonitorLayout.setVisibility(View.GONE);
                }else {
                    rule1StartLayout.setVisibility(View.VISIBLE);
                    rule1EndLayout.setVisibility(View.VISIBLE);
                    rule1RepeatLayout.setVisibility(View.VISIBLE);
                    rule1MonitorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        rule2Enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!rule2Enable.isChecked()){
                    rule2StartLayout.setVisibility(View.GONE);
                    rule2EndLayout.setVisibility(View.GONE);
                    rule2RepeatLayout.setVisibility(View.GONE);
                    rule2MonitorLayout.setVisibility(View.GONE);
                }else {
                    rule2StartLayout.setVisibility(View.VISIBLE);
                    rule2EndLayout.setVisibility(View.VISIBLE);
                    rule2RepeatLayout.setVisibility(View.VISIBLE);
                    rule2MonitorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Checks only enabled rules, and for them only that the monitor and repeat texts are
     * non-empty; start and end times are not checked, and a disabled rule passes with any content.
     */
    private boolean isInputValid(){
        if(rule1Enable.isChecked()){
            if(TextUtils.isEmpty(rule1Monitor.getText())
                    || TextUtils.isEmpty(rule1Repeat.getText())){
                return false;
            }
        }
        if(rule2Enable.isChecked()){
            if(TextUtils.isEmpty(rule2Monitor.getText())
                    || TextUtils.isEmpty(rule2Repeat.getText())){
                return false;
            }
        }
        return true;
    }

    /**
     * The member list is replaced only when the lock returns at least one person, so an empty list
     * keeps what familyMembers already holds. An item whose short id is "0" fills rule 1 and any
     * other item fills rule 2, so later items overwrite earlier ones for rule 2.
     */
    private void loadGoHomeRules(){
        if(!goHomeData.getAllPersons().isEmpty()) {
            familyMembers.clear();
            familyMembers.addAll(goHomeData.getAllPersons());
        }
        if(goHomeData.getGoHomeItem() != null && !goHomeData.getGoHomeItem().isEmpty()){
            for(LockSafeGoHomeSet lockSafeGoHomeSet : goHomeData.getGoHomeItem()){
                if("0".equals(lockSafeGoHomeSet.getShortId())){
                    // Enable flag "1" (any case) turns the switch on; any other value turns it
                    // off, which also hides the rule's rows through the listener.
                    rule1Enable.setChecked("1".equalsIgnoreCase(lockSafeGoHomeSet.getEnable()));
                    String rule1RepeatCode = lockSafeGoHomeSet.getRepeat();
                    // An empty repeat code leaves the repeat text and its tip as they were.
                    if(!TextUtils.isEmpty(rule1RepeatCode)){
                        repeatMustTip.setVisibility(View.GONE);
                        rule1Repeat.setText(daysToWeekText(rule1RepeatCode));
                    }
                    String rule1Time = lockSafeGoHomeSet.getTime();
                    if(!TextUtils.isEmpty(lockSafeGoHomeSet.getTime())){
                        // The time is read by fixed positions: "07:30-18:00" gives start "07:30"
                        // and end "18:00", the same layout submit builds by joining start and end
                        // with "-".
                        rule1StartTime.setText(rule1Time.substring(0, 2) + ":" + rule1Time.substring(3, 5));
                        rule1EndTime.setText(rule1Time.substring(6, 8) + ":" + rule1Time.substring(9, 11));
                    }
                    // Nicknames are joined with a trailing comma that the substring below drops:
                    // persons "Ann" and "Bob" give "Ann,Bob,", shown as "Ann,Bob", which
                    // splitNames later breaks apart.
                    StringBuilder rule1Member = new StringBuilder();
                    if(lockSafeGoHomeSet.getPersons() != null && !lockSafeGoHomeSet.getPersons().isEmpty()){
                        for(LockFamilyMember familyMember : lockSafeGoHomeSet.getPersons()){
                            rule1Member.append(familyMember.getNickName() + ",");
                        }
                    }
                    if(!TextUtils.isEmpty(rule1Member)){
                        monitorMustTip.setVisibility(View.GONE);
                        rule1Monitor.setText(rule1Member.substring(0, rule1Member.length() - 1));
                    }
                    // Both texts are "HH:MM", so string order matches clock order. An end at or
                    // before the start, such as start "22:00" and end "06:00", shows the next-day
                    // marker; equal times show it too.
                    if(rule1EndTime.getText().toString().compareTo(rule1StartTime.getText().toString()) <= 0){
                        rule1EndTimeNext.setVisibility(View.VISIBLE);
                    }else{
                        rule1EndTimeNext.setVisibility(View.GONE);
                    }
                }else {
                    // Rule 2 mirrors rule 1 but uses the second set of views and tips.
                    rule2Enable.setChecked("1".equalsIgnoreCase(lockSafeGoHomeSet.getEnable()));
                    String rule2RepeatCode = lockSafeGoHomeSet.getRepeat();
                    if(!TextUtils.isEmpty(rule2RepeatCode)){
                        repeatMustTip1.setVisibility(View.GONE);
                        rule2Repeat.setText(daysToWeekText(rule2RepeatCode));
                    }
                    String rule2Time = lockSafeGoHomeSet.getTime();
                    if(!TextUtils.isEmpty(lockSafeGoHomeSet.getTime())){
                        rule2StartTime.setText(rule2Time.substring(0, 2) + ":" + rule2Time.substring(3, 5));
                        rule2EndTime.setText(rule2Time.substring(6, 8) + ":" + rule2Time.substring(9, 11));
                    }
                    StringBuilder rule2Member = new StringBuilder();
                    if(lockSafeGoHomeSet.getPersons() != null && !lockSafeGoHomeSet.getPersons().isEmpty()){
                        for(LockFamilyMember familyMember : lockSafeGoHomeSet.getPersons()){
                            rule2Member.append(familyMember.getNickName() + ",");
                        }
                    }
                    if(!TextUtils.isEmpty(rule2Member)){
                        monitorMustTip1.setVisibility(View.GONE);
                        rule2Monitor.setText(rule2Member.substring(0, rule2Member.length() - 1));
                    }
                    if(rule2EndTime.getText().toString().compareTo(rule2StartTime.getText().toString()) <= 0){
                        rule2EndTimeNext.setVisibility(View.VISIBLE);
                    }else{
                        rule2EndTimeNext.setVisibility(View.GONE);
                    }
                }
            }
            // snapshot of the loaded rules, compared on submit to skip unchanged settings
            lastState = "" + rule1Monitor.getText() + rule1StartTime.getText() + rule1EndTime.getText() +
                    rule1Repeat.getText() + rule1Enable.isChecked() +
                    rule2Monitor.getText() + rule2StartTime.getText() + rule2EndTime.getText() +
                    rule2Repeat.getText() + rule2Enable.isChecked();
        }
    }

    /**
     * Left-pads to two digits: 7 becomes "07", 12 stays "12".
     */
    private String padTwoDigits(int value) {
        String num = "" + value;
        if (num.length() == 1) {
            num = "0" + num;
        }
        return num;
    }

    /**
     * An empty or null text gives an empty array, so loops over the names do nothing. String.split
     * drops trailing empty parts, so "Ann," gives just "Ann".
     */
    private String[] splitNames(String members) {
        String[] monitor = new String[0];
        if (!TextUtils.isEmpty(members)) {
            monitor = members.split(",");
        }
        return monitor;
    }

    /**
     * Turns displayed repeat text back into the comma-separated day codes sent to the lock: 1 is
     * Sunday, 2 to 7 are Monday to Saturday. Group labels map to fixed lists; otherwise each day
     * name found adds its code. Example: Monday and Friday names build ",2,6", stripped to "2,6".
     * Empty text gives "".
     */
    private String weekTextToDays(String wheelText) {
        String postDay = "";
        if (!TextUtils.isEmpty(wheelText)) {
            // Group labels are checked first, so a text holding one never reaches the per-day
            // checks.
            if (wheelText.contains(getString(R.string.week_work_time))) {
                postDay = "2,3,4,5,6";
            } else if (wheelText.contains(getString(R.string.week_all_time))) {
                postDay = "1,2,3,4,5,6,7";
            } else {
                // Sunday's code comes first and is appended without a comma; every later code
                // carries a leading comma, which the final step removes when Sunday is absent.
                if (wheelText.contains(getString(R.string.sunday1))) {
                    postDay = postDay + "1";
                }
                if (wheelText.contains(getString(R.string.monday1))) {
                    postDay = postDay + ",2";
                }
                if (wheelText.contains(getString(R.string.tuesday1))) {
                    postDay = postDay + ",3";
                }
                if (wheelText.contains(getString(R.string.wednesday1))) {
                    postDay = postDay + ",4";
                }
                if (wheelText.contains(getString(R.string.thursday1))) {
                    postDay = postDay + ",5";
                }
                if (wheelText.contains(getString(R.string.friday1))) {
                    postDay = postDay + ",6";
                }
                if (wheelText.contains(getString(R.string.saturday1))) {
                    postDay = postDay + ",7";
                }
            }
        }
        if (!TextUtils.isEmpty(postDay) && postDay.startsWith(",")) {
            postDay = postDay.substring(1);
        }
        return postDay;
    }

    /**
     * Builds the repeat text from weekSelection, Monday through Sunday, along with a
     * seven-character pattern of "1"/"0" flags. "1111100" (Monday to Friday) returns the work-week
     * label and "1111111" the every-day label; other patterns return the selected day names run
     * together, and no selection returns "".
     */
    private String buildWeekText() {
        StringBuilder bld = new StringBuilder();
        StringBuilder selectedDay = new StringBuilder();
        if(weekSelection[0]){
            bld.append(getString(R.string.monday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[1]){
            bld.append(getString(R.string.tuesday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[2]){
            bld.append(getString(R.string.wednesday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[3]){
            bld.append(getString(R.string.thursday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[4]){
            bld.append(getString(R.string.friday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[5]){
            bld.append(getString(R.string.saturday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(weekSelection[6]){
            bld.append(getString(R.string.sunday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if("1111100".equalsIgnoreCase(selectedDay.toString())){
            return getString(R.string.week_work_time);
        }else if("1111111".equalsIgnoreCase(selectedDay.toString())){
            return getString(R.string.week_all_time);
        }else {
            return bld.toString();
        }
    }

    /**
     * Turns a code list such as "2,3,4,5,6" into display text using the same Monday-first pattern
     * as buildWeekText: that example gives "1111100" and so the work-week label, and
     * "1,2,3,4,5,6,7" gives the every-day label. Each check finds a single digit anywhere, which
     * works because codes 1 to 7 are one character.
     */
    private String daysToWeekText(String repeatText) {
        StringBuilder bld = new StringBuilder();
        StringBuilder selectedDay = new StringBuilder();
        if(repeatText.contains("2")){
            bld.append(getString(R.string.monday1));
            selectedDay.append("1");
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("3")){
            selectedDay.append("1");
            bld.append(getString(R.string.tuesday1));
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("4")){
            selectedDay.append("1");
            bld.append(getString(R.string.wednesday1));
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("5")){
            selectedDay.append("1");
            bld.append(getString(R.string.thursday1));
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("6")){
            selectedDay.append("1");
            bld.append(getString(R.string.friday1));
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("7")){
            selectedDay.append("1");
            bld.append(getString(R.string.saturday1));
        }else {
            selectedDay.append("0");
        }
        if(repeatText.contains("1")){
            selectedDay.append("1");
            bld.append(getString(R.string.sunday1));
        }else {
            selectedDay.append("0");
        }
        if("1111100".equalsIgnoreCase(selectedDay.toString())){
            return getString(R.string.week_work_time);
        }else if("1111111".equalsIgnoreCase(selectedDay.toString())){
            return getString(R.string.week_all_time);
        }else {
            return bld.toString();
        }
    }

    /**
     * Hours run 0–23 and minutes 0–59, both cyclic and shown as two digits. The time must be
     * "HH:MM"; its parts set the starting positions and the hour and minute fields, so pressing OK
     * without scrolling keeps the original time.
     */
    private void setupTimeWheels(String time) {
        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);
        mins.setAdapter(new NumericWheelAdapter(0, 59, 1, "%02d"));
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);

        String[] hhmm = time.split(":");
        hour = Integer.parseInt(hhmm[0].trim());
        minute = Integer.parseInt(hhmm[1].trim());
        hours.setCurrentItem(hour);
        mins.setCurrentItem(minute);
        // One listener serves both wheels and reads both positions whenever either stops, so hour
        // and minute always come from the current wheel positions together.
        OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                hour = hours.getCurrentItem();
                minute = mins.getCurrentItem();
            }
        };
        hours.addScrollingListener(onWheelScrollListener);
        mins.addScrollingListener(onWheelScrollListener);
    }

    /**
     * Every caller passes "" as title, so the title view stays blank. Nothing is shown when the
     * dialog has no content view.
     */
    private void showTimeDialog(String title, String time, final boolean isStartTime, final int ruleId) {
        dialog6 = new AlignBottomDialog(this, R.layout.timewheel_alertdialog);
        if(dialog6.getContentView() != null){
            wheelTitleView = (TextView)dialog6.getContentView().findViewById(R.id.wheelTitle);
            hours = (WheelView) dialog6.getContentView().findViewById(R.id.hours);
            mins = (WheelView) dialog6.getContentView().findViewById(R.id.mins);
            wheelTitleView.setText(title);
            setupTimeWheels(time);
            TextView cancel = (TextView)dialog6.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
            TextView ok = (TextView)dialog6.getContentView().findViewById(R.id.ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog6.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text must be written before updateEndTimeVisibility runs, because that
                    // method compares the updated start and end texts to decide whether the end
                    // falls on the next day.
                    applyTimeSelection(isStartTime, ruleId);
                    updateEndTimeVisibility(ruleId);
                    dialog6.dismiss();
                }
            });
            dialog6.show();
        }
    }

    /**
     * Seeds weekSelection by converting the rule's current repeat text back to day codes, so the
     * boxes open matching what is shown. Example: Monday and Friday convert to "2,6", setting
     * index 0 (code 2) and index 4 (code 6); Sunday's code 1 maps to index 6.
     */
    private void showWeekDialog(final int ruleId) {
        dialog6 = new AlignBottomDialog(this, R.layout.layout_week_dialog);
        weekSelection = new boolean[7];
        String selectDay = "";
        if(1 == ruleId){
            selectDay = weekTextToDays(!TextUtils.isEmpty(rule1Repeat.getText()) ? rule1Repeat.getText().toString():"");
        }else {
            selectDay = weekTextToDays(!TextUtils.isEmpty(rule2Repeat.getText()) ? rule2Repeat.getText().toString():"");
        }
        if (!TextUtils.isEmpty(selectDay)) {
            // Indices 0 to 5 map to codes 2 to 7; Sunday is handled apart because its code 1
            // breaks that offset.
            for(int i = 0; i < 6; i++){
                weekSelection[i] = selectDay.contains("" + (i + 2));
            }
            weekSelection[6] = selectDay.contains("1");
        }
        if(dialog6.getContentView() != null){
            TextView cancel = (TextView)dialog6.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
            TextView ok = (TextView)dialog6.getContentView().findViewById(R.id.ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog6.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyWeekSelection(ruleId);
                    dialog6.dismiss();
                }
            });
            // Boxes are looked up Monday to Sunday to match weekSelection's index order, then
            // ticked from it so the dialog opens with the current days checked.
            weekCheckBoxes[0] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox);
            weekCheckBoxes[1] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox2);
            weekCheckBoxes[2] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox3);
            weekCheckBoxes[3] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox4);
            weekCheckBoxes[4] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox5);
            weekCheckBoxes[5] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox6);
            weekCheckBoxes[6] = (CheckBox)dialog6.getContentView().findViewById(R.id.checkBox7);
            for(int i = 0; i < 7; i++){
                weekCheckBoxes[i].setChecked(weekSelection[i]);
            }
            dialog6.show();
        }
    }

    /**
     * Same next-day rule as in loadGoHomeRules, applied after a time is changed from the dialog.
     */
    private void updateEndTimeVisibility(int ruleId) {
        if(1 == ruleId){
            if(rule1EndTime.getText().toString().compareTo(rule1StartTime.getText().toString()) <= 0){
                rule1EndTimeNext.setVisibility(View.VISIBLE);
            }else{
                rule1EndTimeNext.setVisibility(View.GONE);
            }
        }else{
            if(rule2EndTime.getText().toString().compareTo(rule2StartTime.getText().toString()) <= 0){
                rule2EndTimeNext.setVisibility(View.VISIBLE);
            }else{
                rule2EndTimeNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the wheel values as "HH:MM"; hour 6 and minute 5 give "06:05".
     */
    private void applyTimeSelection(boolean isStartTime, int ruleId) {
        if(isStartTime){
            if(1 == ruleId){
                rule1StartTime.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute));
            }else{
                rule2StartTime.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute));
            }
        }else{
            if(1 == ruleId){
                rule1EndTime.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute));
            }else{
                rule2EndTime.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute));
            }
        }
    }

    /**
     * Copies the boxes into weekSelection before buildWeekText reads it. With no day ticked the
     * text is empty and the required tip shows, which isInputValid also catches on leaving.
     */
    private void applyWeekSelection(int ruleId) {
        for(int i = 0; i < 7; i++){
            weekSelection[i] = weekCheckBoxes[i].isChecked();
        }
        String weekText = buildWeekText();
        if(1 == ruleId){
            if (TextUtils.isEmpty(weekText)) {
                repeatMustTip.setVisibility(View.VISIBLE);
            }else {
                repeatMustTip.setVisibility(View.GONE);
            }
            rule1Repeat.setText(weekText);
        }else{
            if (TextUtils.isEmpty(weekText)) {
                repeatMustTip1.setVisibility(View.VISIBLE);
            }else {
                repeatMustTip1.setVisibility(View.GONE);
            }
            rule2Repeat.setText(weekText);
        }
    }

    /**
     * The current fields are concatenated and compared with the loaded snapshot; when nothing
     * changed, no request is sent and no local data is touched. Otherwise both rules are rebuilt
     * from the text views into a JSON body with proxyId, deviceId, uid and a two-item goHomeItem
     * array indexed "0" and "1". finish runs in every case, without waiting for a save reply.
     */
    private void submit() {
        JSONObject param = new JSONObject();
        JSONObject goHomeItem1 = new JSONObject();
        JSONObject goHomeItem2 = new JSONObject();
        LockSafeGoHomeSet goHomeItem1Data = new LockSafeGoHomeSet();
        LockSafeGoHomeSet goHomeItem2Data = new LockSafeGoHomeSet();
        submittedState = "" + rule1Monitor.getText() + rule1StartTime.getText() + rule1EndTime.getText() +
                rule1Repeat.getText() + rule1Enable.isChecked() +
                rule2Monitor.getText() + rule2StartTime.getText() + rule2EndTime.getText() +
                rule2Repeat.getText() + rule2Enable.isChecked();
        if(!lastState.equalsIgnoreCase(submittedState)){
            // Start and end are joined with "-", such as "07:30-18:00", the layout loadGoHomeRules
            // reads back by fixed positions.
            String rule1Time = rule1StartTime.getText() + "-" + rule1EndTime.getText();
            String rule2Time = rule2StartTime.getText() + "-" + rule2EndTime.getText();
            // Display texts become day codes, so the lock receives "2,3,4,5,6" rather than the
            // work-week label.
            String rule1Repeat = weekTextToDays(!TextUtils.isEmpty(this.rule1Repeat.getText()) ? this.rule1Repeat.getText().toString():"");
            String rule2Repeat = weekTextToDays(!TextUtils.isEmpty(this.rule2Repeat.getText()) ? this.rule2Repeat.getText().toString():"");
            if(AppApplication.isExperience){
                // in experience mode the local rule objects are updated instead of the device
                if("0".equals(goHomeData.getGoHomeItem().get(0).getShortId())){
                    goHomeItem1Data = goHomeData.getGoHomeItem().get(0);
                    goHomeItem2Data = goHomeData.getGoHomeItem().get(1);
                }else{
                    goHomeItem1Data = goHomeData.getGoHomeItem().get(1);
                    goHomeItem2Data = goHomeData.getGoHomeItem().get(0);
                }
                goHomeItem1Data.getPersons().clear();
                goHomeItem2Data.getPersons().clear();
            }
            try {
                param.put("proxyId", AppApplication.proxyId);
                param.put("deviceId", AppApplication.deviceId);
                param.put("uid", AppApplication.signinfo.getUser().getUid());
                JSONArray goHomeItem = new JSONArray();

                // enable is sent as "1" or "0", the values loadGoHomeRules reads back.
                goHomeItem1.put("enable", rule1Enable.isChecked() ? "1" : "0");
                goHomeItem1.put("index", "0");
                JSONArray persons = new JSONArray();
                String[] names = splitNames(!TextUtils.isEmpty(rule1Monitor.getText()) ? rule1Monitor.getText().toString() : "");
                if (names.length > 0 && !familyMembers.isEmpty()) {
                    // Every member whose nickname matches a name, ignoring case, is added with no
                    // break, so two members sharing a nickname are both sent; names matching no
                    // member are left out.
                    for (String personName : names) {
                        for(LockFamilyMember familyMember : familyMembers){
                            if(personName.equalsIgnoreCase(familyMember.getNickName())){
                                if(AppApplication.isExperience){
                                    goHomeItem1Data.getPersons().add(familyMember);
                                }
                                persons.put(familyMember.toJSONObject());
                            }
                        }
                    }
                }
                goHomeItem1.put("persons", persons);
                goHomeItem1.put("time", rule1Time);
                goHomeItem1.put("repeat", rule1Repeat);
                goHomeItem.put(goHomeItem1);

                goHomeItem2.put("enable", rule2Enable.isChecked() ? "1" : "0");
                goHomeItem2.put("index", "1");
                JSONArray persons2 = new JSONArray();
                String[] names2 = splitNames(!TextUtils.isEmpty(rule2Monitor.getText()) ? rule2Monitor.getText().toString() : "");
                if (names2.length > 0 && !familyMembers.isEmpty()) {
                    for (String personName : names2) {
                        for(LockFamilyMember familyMember : familyMembers){
                            if(personName.equalsIgnoreCase(familyMember.getNickName())){
                                if(AppApplication.isExperience){
                                    goHomeItem2Data.getPersons().add(familyMember);
                                }
                                persons2.put(familyMember.toJSONObject());
                            }
                        }
                    }
                }
                goHomeItem2.put("persons", persons2);
                goHomeItem2.put("time", rule2Time);
                goHomeItem2.put("repeat", rule2Repeat);
                goHomeItem.put(goHomeItem2);
                param.put("goHomeItem", goHomeItem);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn)e.printStackTrace();
            }
            if(AppApplication.isExperience){
                // Enable, time and repeat are copied into the local items from the same values put
                // in the JSON; optString yields "" if the enable value was never put.
                goHomeItem1Data.setEnable(goHomeItem1.optString("enable"));
                goHomeItem1Data.setTime(rule1Time);
                goHomeItem1Data.setRepeat(rule1Repeat);
                goHomeItem2Data.setEnable(goHomeItem2.optString("enable"));
                goHomeItem2Data.setTime(rule2Time);
                goHomeItem2Data.setRepeat(rule2Repeat);
            }else {
                // No listener is passed, and the screen finishes right after, so the save's
                // outcome is not shown here.
                HttpAdapterManger.getLockRequest().setLockSafeGoHomeRule(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), param,
                        new ZResponse("/api/v2/setsafegohome", null));
            }
        }
        // Runs whether or not anything was saved.
        finish();
    }
}
