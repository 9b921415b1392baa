/*
 * Edits or creates one parent-control schedule for a device: an alias, a start time, an end time
 * and a set of weekdays. onCreate reads the current values from intent extras, and initView and
 * initShowTime fill the form. Two bottom dialogs, an hour/minute wheel and a set of seven
 * checkboxes, then update the labels and the shared checked[] and weekMask state. Saving runs
 * submit and then setParent, which validates the form, turns the labels back into hour and minute
 * strings through parseTimeToMinutes, and sends an edit (when InstName is given) or an add request
 * to CPEParentManage. The result arrives in addOrEdit, which on success posts to handler30 so the
 * activity returns the trimmed alias with RESULT_OK and finishes.
 */
package com.talletia.smartrouter.activity.ParentControl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class ParentControlSettingActivity extends HomecareActivity {
    /**
     * Wheel views of the time dialog currently open; setupWheels and its scroll listener read
     * them.
     */
    private WheelView hours;
    private WheelView mins;
    private TextView wheelTitleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout weekLayout;
    private TextView weekView;
    private TextView titleView;
    /**
     * Shared by both pickers; each open replaces it, and the OK and cancel listeners dismiss
     * whatever dialog is stored here at click time.
     */
    private AlignBottomDialog dialog;
    private CPEParentManage baseinfo;
    /**
     * Decimal text of the 7-bit day mask, for example "96". It is null until the intent or
     * saveWeekMask sets it, and "0" when the picker was confirmed with no day; checkTimeValid
     * rejects both.
     */
    private String weekMask;
    /**
     * Times as received from the intent; they seed the wheels and the first labels and are never
     * rewritten by picking.
     */
    private String beginTime;
    private String endTime;
    private String parentName;
    private String parentTag;
    private String parentNote;
    private String childId;
    /**
     * A non-empty value means edit that instance; null or empty makes setParent add a new one.
     */
    private String instName = null;
    /**
     * Filled each time showWeekPicker opens; saveWeekMask reads it, so it holds views only after
     * that dialog has been shown.
     */
    private CheckBox checkBox[] = new CheckBox[7];
    /**
     * Per-day selection in checkbox order, index 0 to 6. describeWeekMask fills it from a mask,
     * saveWeekMask fills it from the checkboxes, and showWeekPicker copies it back into the boxes.
     */
    private boolean checked[] = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Last hour and minute parts split off by parseTimeToMinutes, kept as trimmed text with any
     * leading zero; setParent reads them straight after each parse.
     */
    private String hour = "";
    private String min = "";
    private Toolbar toolbar;
    private EditText device_name;
    private ImageView editImage;
    private ImageView clearImage;
    private String deviceName;

    public ParentControlSettingActivity() {
        super(R.string.null_tilte, NewParentControlActivity.class, 2);
    }

    /**
     * Extras are read before initView because it and initShowTime use deviceName, beginTime,
     * endTime and weekMask. The tip dialog and handler are created here so that a save always
     * finds them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_control_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(getString(R.string.parent_control_setting_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        beginTime = intent.getStringExtra("parentBeginTime");
        endTime = intent.getStringExtra("parentEndTime");
        weekMask = intent.getStringExtra("Week");
        parentName = intent.getStringExtra("Name");
        childId = intent.getStringExtra("ChildId");
        instName = intent.getStringExtra("InstName");
        deviceName = intent.getStringExtra("devicename");

        baseinfo = CPEBusinessAdapterAdapter.getParentManage();
        tipDialog = new TipDialog(this);
        // A no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so handleMessage may touch views and call finish.
        handler30 = new ResultHandler();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the save action is shown; onOptionsItemSelected routes it to submit.
        getMenuInflater().inflate(R.menu.smart_router_menu, menu);
        menu.findItem(R.id.smart_menu_save).setVisible(true);
        menu.findItem(R.id.smart_menu_refresh).setVisible(false);
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Handles message 1, which addOrEdit posts after a successful request. The isFinishing guard
     * skips the work once the screen is already closing, and the result intent carries the trimmed
     * alias under "device_name".
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            if (msg.what == Integer.valueOf(1)) {
                Intent intent = new Intent();
                intent.putExtra("device_name", device_name.getText().toString().trim());
                tipDialog.dismiss();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Callback for both EditParentInst and AddParentInst. On failure it only hides the progress
     * dialog and leaves the form open for another try; the reason text is not shown. On success it
     * notifies and then hands the close-out to handler30.
     */
    private CPEParentManage.AddorEditParentListener addOrEdit = new CPEParentManage.AddorEditParentListener() {
        @Override
        public void onAddorEdit(boolean success, String reason) {
            if (success) {
                ZNotify.Notify(getString(R.string.parent_set_succ));
                handler30.sendMessage(handler30.obtainMessage(1));
            } else {
                tipDialog.dismiss();
            }
        }


    };
    /**
     * Progress dialog that setParent shows after the request is sent; addOrEdit or ResultHandler
     * hides it.
     */
    private TipDialog tipDialog;
    private Handler handler30;
    private String unusedText;

    /**
     * Back leaves as RESULT_CANCELED with no result intent. Returning true consumes the key, so
     * the default back handling does not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    /**
     * The up arrow cancels in the same way as the back key. Save calls submit and then still falls
     * through to the superclass, whose return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        } else if (item.getItemId() == R.id.smart_menu_save) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts only when the start is strictly before the end in minutes since midnight. For
     * example, "08:30" gives 510 and "07 : 00" gives 420; since 510 - 420 = 90 is not negative, it
     * shows the time error and returns false. Equal times also fail. A string without exactly one
     * colon parses to -1, which ranks it earliest. Parsing also overwrites the hour and min
     * fields.
     */
    public boolean verfy(String begintime, String endtime) throws ZException {
        int begin = parseTimeToMinutes(begintime);
        int end = parseTimeToMinutes(endtime);
        if ((begin - end) < 0) {
        } else {
            ZNotify.Notify(this, getString(R.string.parent_control_setting_time_error));
            return false;
        }
        return true;
    }

    /**
     * Looks up the form views, wires alias editing, the two time rows and the week row, then fills
     * the labels through initShowTime.
     */
    public void initView() {
        device_name = (EditText) findViewById(R.id.device_name);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        weekView = (TextView) findViewById(R.id.week);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
        weekLayout = (RelativeLayout) findViewById(R.id.week_layout);

        editImage = (ImageView) findViewById(R.id.edit);
        clearImage = (ImageView) findViewById(R.id.clear);
        editImage.setVisibility(View.VISIBLE);
        clearImage.setVisibility(View.GONE);
        // The alias field starts non-focusable, so a tap alone does not raise the keyboard. The
        // edit icon or a click on the field turns focus on, and losing focus turns it off again.
        device_name.setFocusable(false);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device_name.setFocusable(true);
                device_name.setFocusableInTouchMode(true);
                device_name.requestFocus();
                device_name.requestFocusFromTouch();
                // Puts the cursor after the existing text, then swaps the edit icon for the clear
                // icon and asks for the soft keyboard.
                device_name.setSelection(device_name.getText().length());
                editImage.setVisibility(View.GONE);
                clearImage.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) device_name.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(device_name, 0);

            }
        });
        // Repeats the edit icon's steps, so tapping the text also starts editing.
        device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device_name.setFocusable(true);
                device_name.setFocusableInTouchMode(true);
                device_name.requestFocus();
                device_name.requestFocusFromTouch();
                device_name.setSelection(device_name.getText().length());
                editImage.setVisibility(View.GONE);
                clearImage.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) device_name.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(device_name, 0);
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device_name.setText("");
            }
        });
        // Keeps the icons in step with focus. On focus loss the field is made non-focusable again,
        // so the next edit needs another click.
        device_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editImage.setVisibility(View.GONE);
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    editImage.setVisibility(View.VISIBLE);
                    clearImage.setVisibility(View.GONE);
                    device_name.setFocusable(false);
                }
            }
        });
        // Without a devicename extra the field is left as inflated.
        if (deviceName != null) {
            device_name.setText(deviceName);
        }


        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel is seeded from beginTime as received, not from the current label.
                // Reopening after a pick therefore starts from the intent value again, or from
                // 00:00 when there was none.
                showTimePicker("", beginTime, true);
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("", endTime, false);
            }
        });
        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekPicker();

            }
        });

        initShowTime();
    }

    /**
     * Decodes a mask into checked[] and a label. Bits 0x20 down to 0x01 map to checked[0] to
     * checked[5], and bit 0x40 maps to checked[6], matching saveWeekMask. For example, 96 = 0x40 +
     * 0x20 sets only checked[0] and checked[6] and yields the tip text followed by the day1 and
     * day0 names, joined by the strip separator.
     */
    private String describeWeekMask(int mask) {


        String strip = getString(R.string.parent_week_strip);

        // 0x7f (127) has all seven bits set, so every day is marked and the single every-day
        // string is returned instead of a list.
        if (mask == 0x7f) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = true;
            }
            return getString(R.string.parent_week_day);
        }


        StringBuffer Buffer = new StringBuffer();
        // bFirst keeps the separator off the first name.
        boolean bFirst = true;
        Buffer.append(getString(R.string.router_new_parent_control_week_tip));

        if ((mask & 0x20) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day1));
            bFirst = false;
            checked[0] = true;
        } else {
            checked[0] = false;
        }
        if ((mask & 0x10) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day2));
            bFirst = false;
            checked[1] = true;
        } else {
            checked[1] = false;
        }
        if ((mask & 0x8) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day3));
            bFirst = false;
            checked[2] = true;
        } else {
            checked[2] = false;
        }
        if ((mask & 0x4) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day4));
            bFirst = false;
            checked[3] = true;
        } else {
            checked[3] = false;
        }
        if ((mask & 0x2) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day5));
            bFirst = false;
            checked[4] = true;
        } else {
            checked[4] = false;
        }
        if ((mask & 0x1) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day6));
            bFirst = false;
            checked[5] = true;
        } else {
            checked[5] = false;
        }
        if ((mask & 0x40) > 0) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day0));
            bFirst = false;
            checked[6] = true;
        } else {
            checked[6] = false;
        }

        return Buffer.toString();
    }

    /**
     * Runs on the week dialog's OK. It copies the boxes into checked[], re-encodes them with the
     * same bit layout describeWeekMask decodes, and stores the decimal text.
     */
    private void saveWeekMask() {

        for (int i = 0; i < 7; ++i) {
            checked[i] = checkBox[i].isChecked();
        }

        // The last entry (Sunday) is bit 6; the others map from bit 5 downwards.
        int mask = 0;
        if (checked[checked.length - 1]) {
            mask += Math.pow(2, checked.length - 1);
        }

        for (int i = 0; i < (checked.length - 1); ++i) {
            if (checked[i]) {
                // Math.pow returns a double, and the compound += narrows it back to int, which is
                // exact for these small powers. For example, checked[0] adds 2^(7-0-2) = 32 =
                // 0x20, and checked[5] adds 2^0 = 1.
                mask += Math.pow(2, checked.length - i - 2);
            }
        }

        weekMask = String.valueOf(mask);

        // With no day picked, weekMask becomes "0" and the label keeps its previous text;
        // checkTimeValid then refuses to save.
        if (mask != 0) {
            String s = describeSelectedWeek();
            weekView.setText(s);
        }


    }


    /**
     * Builds the label from checked[] in the same order and format as describeWeekMask, but
     * without the every-day shortcut, so picking all seven days lists every name.
     */
    private String describeSelectedWeek() {

        String strip = getString(R.string.parent_week_strip);

        StringBuffer Buffer = new StringBuffer();
        boolean bFirst = true;
        Buffer.append(getString(R.string.router_new_parent_control_week_tip));

        if (checked[0]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day1));
            bFirst = false;
        }
        if (checked[1]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day2));
            bFirst = false;
        }
        if (checked[2]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day3));
            bFirst = false;
        }
        if (checked[3]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day4));
            bFirst = false;
        }
        if (checked[4]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day5));
            bFirst = false;
        }
        if (checked[5]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day6));
            bFirst = false;
        }
        if (checked[6]) {
            Buffer.append((bFirst ? "" : strip) + getString(R.string.parent_week_string_day0));
            bFirst = false;
        }

        return Buffer.toString();
    }


    /**
     * Checks the name first, then the times and week. Failures arrive as a ZException carrying the
     * message, so in practice this either returns true or throws.
     */
    public boolean varifyAll() throws ZException {
        if (!checkNameValid()) {
            return false;
        }
        return checkTimeValid();

    }


    /**
     * The empty test runs on the raw text, while the 1 to 32 bound uses the byte length from
     * ZUtil.getLengthStringToByte. Either failure also moves focus back to the field.
     */
    private boolean checkNameValid() throws ZException {
        String aliastmp = device_name.getText().toString();
        Integer len = ZUtil.getLengthStringToByte(aliastmp);
        if (aliastmp.isEmpty()) {
            device_name.requestFocus();
            throw new ZException(getString(R.string.parent_name_not_null));
        } else if (len < 1 || len > 32) {
            device_name.requestFocus();
            throw new ZException(getString(R.string.parent_name_length));
        }
        return true;
    }

    /**
     * Compares the labels as strings, refusing the not-set text for either end first. Labels
     * written by setTimeText are zero-padded HH:MM, so string order equals time order; for
     * example, "09:05" sorts before "10:00". A start that is not earlier is refused, and the week
     * must then be set and non-zero.
     */
    private boolean checkTimeValid() throws ZException {
        String beginTimeStr = startTimeView.getText().toString().trim();
        String endTimeStr = endTimeView.getText().toString().trim();
        if (beginTimeStr.equals(getResources().getString(R.string.parent_control_setting_no_setting)))
            throw new ZException(getString(R.string.parent_control_setting_no_set_begin));
        else if (endTimeStr.equals(getResources().getString(R.string.parent_control_setting_no_setting)))
            throw new ZException(getString(R.string.parent_control_setting_no_set_end));
        else if (beginTimeStr.compareTo(endTimeStr) >= 0)
            throw new ZException(getString(R.string.parent_control_setting_time_error));
        else if (beginTimeStr.equals(endTimeStr)) {
            throw new ZException(getString(R.string.parent_timer_err));
        } else if (weekMask == null || "0".equals(weekMask))
            throw new ZException(getString(R.string.parent_control_setting_week_empty));
        else
            return true;
    }


    /**
     * Single entry point for saving; any validation or request error is handed to dealZException.
     */
    public void submit() {
        try {
            setParent();
        } catch (ZException e1) {
            dealZException(e1);
        }
    }

    /**
     * Runs only when validation passes, and builds one flat map of string fields for the router
     * call.
     */
    public void setParent() throws ZException {
        if (varifyAll()) {
            Map<String, Map<String, String>> siblingParams = new HashMap<String, Map<String, String>>();
            Map<String, String> baseInfoMap = new HashMap<String, String>();

            baseInfoMap.put("ChildId", childId);
            baseInfoMap.put("FilterMode", "1");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            // Name is sent as the current local time in the form yyyyMMddHHmmss, not as the
            // parentName read from the intent.
            baseInfoMap.put("Name", str);
            baseInfoMap.put("Week", weekMask);

            String begintime = startTimeView.getText().toString().trim();
            // Called only for its side effect. It splits "08:05" into hour "08" and min "05",
            // which must be stored before the end time is parsed because that parse overwrites
            // them.
            parseTimeToMinutes(begintime);
            baseInfoMap.put("StartHour", hour);
            baseInfoMap.put("StartMin", min);

            String endtime = endTimeView.getText().toString().trim();
            parseTimeToMinutes(endtime);
            baseInfoMap.put("EndHour", hour);
            baseInfoMap.put("EndMin", min);

            baseInfoMap.put("Alias", device_name.getText().toString().trim());

            // Edits go in a map keyed by the instance name; adds go under Device.PCUser with
            // Enable set to true.
            if (instName != null && !instName.isEmpty()) {
                siblingParams.put(instName, baseInfoMap);
                baseinfo.EditParentInst(siblingParams, addOrEdit);
            } else {
                baseInfoMap.put("Enable", "true");
                baseinfo.AddParentInst("Device.PCUser", baseInfoMap, addOrEdit);
            }
            // The dialog is shown after the call is made; addOrEdit or ResultHandler dismisses it.
            tipDialog.show();
        }
    }

    /**
     * All three extras must be present for the stored values to be shown. Otherwise every label
     * shows the not-set text that checkTimeValid looks for, and weekMask stays as received.
     */
    public void initShowTime() {
        if (beginTime != null && endTime != null && weekMask != null) {
            startTimeView.setText(beginTime);
            endTimeView.setText(endTime);
            // The Week extra is decimal text; decoding it also primes checked[] for the week
            // dialog.
            int mask = Integer.valueOf(weekMask).intValue();
            String weekMaskStr = describeWeekMask(mask);
            weekView.setText(weekMaskStr);
        } else {
            startTimeView.setText(getResources().getString(R.string.parent_control_setting_no_setting));
            endTimeView.setText(getResources().getString(R.string.parent_control_setting_no_setting));
            weekView.setText(getResources().getString(R.string.parent_control_setting_no_setting));
        }
    }

    /**
     * Splits on ':' and trims each part, so both "08:30" and "08 : 30" give 8*60 + 30 = 510, and
     * sets hour and min as a side effect. Any other number of parts logs a message and returns -1,
     * leaving hour and min unchanged.
     */
    private int parseTimeToMinutes(String setTime) {
        String timeArr[] = setTime.split(":");
        if (timeArr.length == 2) {
            hour = timeArr[0].trim();
            min = timeArr[1].trim();
            return Integer.valueOf(hour) * 60 + Integer.valueOf(min);
        } else {
            NewLog.debug("pxc", "input error! time string should be HH:MM");
            return -1;
        }
    }


    /**
     * Builds a new wheel dialog each time; nothing happens if the layout yields no content view.
     */
    private void showTimePicker(final String title, String time, final boolean isStartTime) {

        dialog = new AlignBottomDialog(this, R.layout.timewheel_alertdialog);
        if (dialog.getContentView() != null) {
            wheelTitleView = (TextView) dialog.getContentView().findViewById(R.id.wheelTitle);
            hours = (WheelView) dialog.getContentView().findViewById(R.id.hours);
            mins = (WheelView) dialog.getContentView().findViewById(R.id.mins);
            wheelTitleView.setText(title);
            setupWheels(time);
            TextView cancel = (TextView) dialog.getContentView().findViewById(R.id.cancel);
            TextView ok = (TextView) dialog.getContentView().findViewById(R.id.ok);

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only an end-time pick is checked against the start label. The candidate uses
                    // " : " spacing, which parseTimeToMinutes trims away. A rejected pick returns
                    // early, so the dialog stays open with the wheels as they are.
                    if (!isStartTime) {
                        String starttime = startTimeView.getText().toString().trim();
                        String endtime = formatTimeField(selectedHour) + " : " + formatTimeField(selectedMinute);
                        try {
                            if (!verfy(starttime, endtime)) {
                                return;
                            }
                        } catch (ZException e) {
                            return;
                        }
                    }
                    // A start-time pick is written without comparison; checkTimeValid catches a
                    // bad order on save.
                    setTimeText(isStartTime);
                    dialog.dismiss();
                }

            });
            dialog.show();
        }

    }

    /**
     * Pads a single digit to two, so 7 becomes "07" and 12 stays "12".
     */
    private String formatTimeField(int time) {
        String ret = "" + time;
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * Writes the wheel selection as HH:MM without spaces, the form that checkTimeValid compares
     * and parseTimeToMinutes splits.
     */
    private void setTimeText(boolean isStartTime) {
        if (isStartTime) {
            startTimeView
                    .setText(formatTimeField(selectedHour) + ":" + formatTimeField(selectedMinute));
        } else {
            endTimeView
                    .setText(formatTimeField(selectedHour) + ":" + formatTimeField(selectedMinute));
        }
    }

    /**
     * Opens a new checkbox dialog and pre-ticks it from checked[]; cancel leaves checked[] and
     * weekMask untouched.
     */
    private void showWeekPicker() {
        dialog = new AlignBottomDialog(this, R.layout.layout_week_dialog);
        if (dialog.getContentView() != null) {
            TextView cancel = (TextView) dialog.getContentView().findViewById(R.id.cancel);
            TextView ok = (TextView) dialog.getContentView().findViewById(R.id.ok);

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveWeekMask();
                    dialog.dismiss();
                }

            });
            // checkBox[i] must line up with checked[i] and with the bit order used in saveWeekMask
            // and describeWeekMask.
            checkBox[0] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox);
            checkBox[1] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox2);
            checkBox[2] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox3);
            checkBox[3] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox4);
            checkBox[4] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox5);
            checkBox[5] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox6);
            checkBox[6] = (CheckBox) dialog.getContentView().findViewById(R.id.checkBox7);

            for (int i = 0; i < 7; i++) {
                checkBox[i].setChecked(checked[i]);
            }
            dialog.show();
        }
    }

    /**
     * Wheel selection read by the time dialog's OK. setupWheels sets it, and it is updated
     * whenever either wheel stops scrolling.
     */
    private int selectedHour;

    private int selectedMinute;

    /**
     * Both adapters start at 0, so a value is its own item index; for example, "08:30" selects
     * hour item 8 and minute item 30. The split expects one colon, and spaces around the parts are
     * trimmed.
     */
    private void setupWheels(String time) {
        if (null == time || time.isEmpty()) {
            time = "00:00";
        }

        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);
        mins.setAdapter(new NumericWheelAdapter(0, 59, 1, "%02d"));
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);
        String[] splitList = time.split(":");
        selectedHour = Integer.parseInt(splitList[0].trim());
        selectedMinute = Integer.parseInt(splitList[1].trim());
        hours.setCurrentItem(selectedHour);
        mins.setCurrentItem(selectedMinute);
        OnWheelScrollListener listener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // Reads both wheels whichever one stopped, so the pair stays consistent; if neither is
            // scrolled, the seeded values stand.
            public void onScrollingFinished(WheelView wheel) {
                selectedHour = hours.getCurrentItem();
                selectedMinute = mins.getCurrentItem();
            }
        };
        hours.addScrollingListener(listener);
        mins.addScrollingListener(listener);
    }
}
