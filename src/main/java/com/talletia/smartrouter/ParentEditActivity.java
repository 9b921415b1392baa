/*
 * Edits one parental-control rule on the current router: the target device (by MAC, or on the
 * older format all devices), a name, a start and end time, and a set of weekdays. The launching
 * intent picks the newer or older rule format through isNewVersion, and its optional bundle
 * prefills an existing rule together with its instance id. The router's device list is fetched in
 * the background, and handler12 then fills the MAC drop-down from it. Times are picked in wheel
 * dialogs and kept as "HH : MM" text, while weekdays are kept as a seven-bit mask mirrored in
 * isSelected. Submit validates the form, then adds a new instance or edits the stored one, and the
 * handler closes the screen on success.
 */
package com.talletia.smartrouter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.spinner.widget.AbstractSpinerAdapter;
import com.talletia.smartrouter.spinner.widget.SpinerPopWindow;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

/**
 * Implements the drop-down's select listener so that SpinerPopWindow can report a picked device
 * back to onItemClick.
 */
public class ParentEditActivity extends HomecareActivity implements AbstractSpinerAdapter.IOnItemSelectListener {
    private Toolbar toolbar;
    private TextView myTitle;

    private TextView wheelTitle;
    private EditText parent_edit_name;
    private TableRow  parent_mac;
    private EditText deviceTxt;
    private TextView startTime;
    private TextView endTime;
    private TextView spinnerweek;
    private Button submit;

    private Spinner parent_edit_spinName;
    private ImageButton parent_add_macbtn;
    private LinearLayout parent_add_macText;
    private TextView lablename;
    private Button allday;
    private Button weekallday;

    private WheelView hours;
    private WheelView mins;
    public static final int MSG_ADD_DONE = 1;
    private CPEParentManage parentManage;

    /**
     * Set from the intent's "version" extra, and chooses between two rule formats that differ in
     * wheel ranges, validation and the fields sent to the router.
     */
    boolean isNewVersion;
    private TipDialog tipDialog;

    private CPEAccessDevice accessDevice;
    /**
     * DeviceDescription, DeviceName and DeviceMac are parallel lists, where one index refers to
     * the same device in all three; they are cleared and refilled each time the device list
     * arrives.
     */
    private final ArrayList<String> DeviceDescription = new ArrayList<String>();
    private final ArrayList<String> DeviceName = new ArrayList<String>();
    private final ArrayList<String> DeviceMac = new ArrayList<String>();

    ArrayAdapter<String> deviceAdapter, nameAdapter;
    // bit mask of the selected week days, 127 = every day
    private int selectedWeek = 127;
    private SpinerPopWindow popWindow;

    private Handler handler12;
    /**
     * An empty value means submit adds a new rule instance, and any other value is the key of the
     * instance to edit.
     */
    private String instanceId = "";

    /**
     * Checked state for the week dialog, where index 0 maps to mask bit 64 and index 6 to bit 1,
     * so the order matches the spingweek array.
     */
    private final boolean[] isSelected = {false, false, false, false, false, false, false};

    /**
     * Runs when the router answers an add or edit. On success, a response longer than three
     * characters is kept as the new instance id, but only if none is set yet, so a later submit
     * would edit rather than add again. On failure, only the progress dialog is closed and the
     * form stays open.
     */
    private final CPEParentManage.AddorEditParentListener addOrEditLister = new CPEParentManage.AddorEditParentListener() {

        @Override
        public void onAddorEdit(boolean result, String response) {
            if (result) {
                if (response.length() > 3 && instanceId.isEmpty()) {
                    instanceId = response;
                }

                ZNotify.Notify(getString(R.string.parent_set_succ));
                // The work is handed to handler12 as MSG_ADD_DONE, which closes the progress
                // dialog and then finishes the activity.
                handler12.sendMessage(handler12.obtainMessage(MSG_ADD_DONE));
            } else {
                tipDialog.dismiss();
            }
        }
    };
    private AlertDialog.Builder dialog;
    /**
     * Outputs of parseTime, read by setParent straight after each call.
     */
    private String hourStr = "";
    private String minStr = "";

    /**
     * Splits text such as "09 : 30" on the colon and trims each side into "09" and "30". If the
     * input does not have exactly one colon, it only logs, and hourStr and minStr keep the values
     * from the previous call.
     */
    private void parseTime(String time) {

        String[] fields = time.split(":");
        if (fields.length != 2) {
             NewLog.debug("pxc", "input error! time string should be HH:MM");
            return;
        }
        hourStr = fields[0].trim();
        minStr = fields[1].trim();
    }

    /**
     * Runs when the device list has been fetched; it only posts MSG_ACCESSDEVICE_DONE, so the list
     * is read and the views are updated inside the handler.
     */
    private final CPEAccessDevice.GetAccessDeviceListener accessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {

        @Override
        public void onGetAccessDevice() {

            tipDialog.dismiss();
            if (handler12 != null) {
                handler12.sendMessage(handler12.obtainMessage(MSG_ACCESSDEVICE_DONE));
            }
        }
    };

    private static final int MSG_ACCESSDEVICE_DONE = 0;

    /**
     * Shared by Alarm and its wheel listeners; they hold the value currently picked in the open
     * time dialog.
     */
    private int hour, min;

    public ParentEditActivity() {
        super(R.string.null_tilte, ParentControlActivity.class, 2);
    }

    /**
     * Opens a bottom dialog with an hour wheel and a minute wheel, preset from time, and on OK
     * writes the picked value back into startTime or endTime, depending on isStart. The newer
     * format offers 00–23 hours and every minute, while the older one offers 08–24 hours and
     * minutes in steps of 10.
     */
    private void Alarm(String title, String time, final boolean isStart) {

        final AlignBottomDialog timerdialog = new AlignBottomDialog(this, R.layout.timewheel_alertdialog);

        View timerdialogView = timerdialog.getContentView();
        wheelTitle = (TextView) timerdialogView.findViewById(R.id.wheelTitle);

        hours = (WheelView) timerdialogView.findViewById(R.id.hours);


        mins = (WheelView) timerdialogView.findViewById(R.id.mins);
        wheelTitle.setText(title);

        if (isNewVersion) {
            hours.setAdapter(new NumericWheelAdapter(0, 23, 1, "%02d"));
        } else {
            hours.setAdapter(new NumericWheelAdapter(8, 24, 1, "%02d"));
        }
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);

        if (isNewVersion) {
            mins.setAdapter(new NumericWheelAdapter(0, 59, 1, "%02d"));
        } else {
            mins.setAdapter(new NumericWheelAdapter(0, 50, 10, "%02d"));
        }
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);

        // 初始化时分的值
        String array[] = time.split(":");
        // The time is expected as "HH : MM"; both parts must parse as integers.
        hour = Integer.parseInt(array[0].trim());
        min = Integer.parseInt(array[1].trim());

        // Wheel items start at the adapter's lowest value, so on the older format "09 : 30"
        // becomes hour item 1 (9 - 8) and minute item 3 (30 / 10).
        hours.setCurrentItem(isNewVersion ? hour : hour - 8);
        mins.setCurrentItem(isNewVersion ? min : min / 10);
        // On the older format, 24 may only be followed by 00, so the minute wheel is locked while
        // the hour is 24.
        if (!isNewVersion) {
            if (hour == 24) {
                mins.setCanScoll(false);
            }
        }

        OnWheelScrollListener mhourslistener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Converts the wheel index back to an hour. Scrolling to 24 on the older format
                // forces the minutes to 0 and locks that wheel, and any other hour unlocks it
                // again.
                hour = hours.getCurrentItem() + (isNewVersion ? 0 : 8);
                if (!isNewVersion) {
                    if (hour == 24) {
                        min = 0;
                        mins.setCurrentItem(min);
                        mins.setCanScoll(false);
                    } else {
                        mins.setCanScoll(true);
                    }
                }

            }

        };
        OnWheelScrollListener mminslistener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // On the older format each minute item is 10 minutes, so item 4 gives 40.
                min = mins.getCurrentItem() * (isNewVersion ? 1 : 10);
            }
        };

        hours.addScrollingListener(mhourslistener);
        mins.addScrollingListener(mminslistener);

        TextView cancel = (TextView) timerdialogView.findViewById(com.lzy.okserver.R.id.cancel);

        TextView ok = (TextView) timerdialogView.findViewById(R.id.ok);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timerdialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both branches zero-pad to the same "HH : MM" form, for example 8 and 5 give "08
                // : 05". parseTime and the older format's text comparison in verifyTime depend on
                // this layout.
                if (isStart) {
                    startTime.setText(new StringBuilder().append(
                            (hour < 10) ? "0" + hour : hour)
                            .append(" : ").append((min < 10) ? "0" + min : min));

                } else {
                    endTime.setText(((hour < 10) ? "0" + hour : (hour + ""))
                            + " : " + (min < 10 ? "0" + min : (min + "")));

                }
                timerdialog.dismiss();
            }
        });

        timerdialog.show();

    }

    /**
     * Binds the views, wires their listeners and creates the manager objects for the current
     * router. getIntentData runs only after every view is found, because it writes the prefilled
     * values into them.
     */
    private void initview() {
        parentManage = new CPEParentManage(CPEManage.getInstance().getCurrentCPEDeivce());

        handler12 = new ParentedActivityhHandler();
        tipDialog = new TipDialog(this);

        parent_edit_name = (EditText) findViewById(R.id.parent_edit_name);

        deviceTxt = (EditText) findViewById(R.id.autoCompleteText);

        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);

        spinnerweek = (TextView) findViewById(R.id.spinnerWeek);

        submit = (Button) findViewById(R.id.submit);


        allday = (Button) findViewById(R.id.parent_allday);
        weekallday = (Button) findViewById(R.id.parent_week_allday);

        parent_edit_spinName = (Spinner) findViewById(R.id.parent_spnner_edit_name);
        parent_mac = (TableRow) findViewById(R.id.parent_mac);
        parent_add_macbtn = (ImageButton) findViewById(R.id.parent_mac_image);
        parent_add_macText = (LinearLayout) findViewById(R.id.parentmacly);

        lablename = (TextView) findViewById(R.id.parent_lable_name);

        startTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String time = startTime.getText().toString().trim();
                Alarm(getString(R.string.start_time), time, true);
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String time = endTime.getText().toString().trim();
                Alarm(getString(R.string.end_time), time, false);
            }
        });
        spinnerweek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // syncs isSelected with selectedWeek
                buildWeekStr(selectedWeek);

                showSpingWeek(1);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    setParent();
                } catch (ZException e) {
                    dealZException(e);
                }

            }
        });
        parent_add_macbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.setWidth(parent_add_macText.getWidth());

                popWindow.showAsDropDown(parent_add_macText);
            }
        });
        // Fills the range 00:00 to 23:59; this button is hidden on the older format.
        allday.setOnClickListener(new View.OnClickListener() {
            @Override//设置为全天
            public void onClick(View v) {
                startTime.setText("00 : 00");
                endTime.setText("23 : 59");

            }
        });
        weekallday.setOnClickListener(new View.OnClickListener() {

            @Override//设置为周内每天
            public void onClick(View v) {
                // 127 sets all seven day bits, and buildWeekStr also marks every entry of
                // isSelected as checked.
                selectedWeek = 127;

                spinnerweek.setText(buildWeekStr(selectedWeek));

            }
        });

        accessDevice = new CPEAccessDevice(CPEManage.getInstance().getCurrentCPEDeivce());


        nameAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.spingname));
        nameAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parent_edit_spinName.setAdapter(nameAdapter);
        parent_edit_spinName
                .setPrompt(getString(R.string.parent_guest_select));
        // Position 0 of the name spinner means the rule covers all devices, so the MAC row is
        // hidden; any other position needs a MAC.
        parent_edit_spinName
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        if (pos == 0) {
                            parent_mac.setVisibility(View.GONE);
                        } else {
                            parent_mac.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        getIntentData();

        // The device list is needed only where a MAC can still be chosen: on the newer format, or
        // when adding a rule. An older-format edit leaves the MAC fixed, as set by
        // refreshReadOnlyState.
        if (isNewVersion || instanceId.isEmpty()) {
            tipDialog.show();
            accessDevice.listAccessDevices(accessDeviceListener);
        }
    }

    /**
     * Shows a multi-choice weekday dialog that edits isSelected in place. The builder is created
     * once and reused, while its title, items and buttons are set again on each call. OK turns the
     * checks into a mask in selectedWeek, and Cancel restores the label from selectedWeek.
     */
    private void showSpingWeek(final int mode) {
        if (dialog == null) {
            ContextThemeWrapper mcontexttheme = new ContextThemeWrapper(this, R.style.dialog);

            dialog = new AlertDialog.Builder(mcontexttheme);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.setTitle(getString(R.string.parent_title_week_select));
        dialog.setMultiChoiceItems(R.array.spingweek, isSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                isSelected[which] = isChecked;
            }

        });
        dialog.setPositiveButton(getString(R.string.listview_access_device_black_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index i adds 2^(6 - i), so checking the first and last day gives 64 + 1
                        // = 65.
                        int select = 0;
                        for (int i = 0; i < isSelected.length; i++) {
                            if (isSelected[i])
                                select += (int) Math.pow(2, isSelected.length - i - 1);
                        }

                        // With no day checked, the private framework field mShowing is set to
                        // false so the following dismiss does nothing and the dialog stays open;
                        // selectedWeek keeps its previous value and a hint is shown.
                        if (select == 0) {

                            try {

                                java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

                                field.setAccessible(true);

                                field.set(dialog, false);

                            } catch (Exception e) {

                                if (LogSwitch.isLogOn) {
                                    e.printStackTrace();
                                }

                            }
                            ZNotify.Notify(getString(R.string.parent_sure_select_onece));
                        } else {
                            selectedWeek = select;

                            spinnerweek.setText(buildWeekStr(selectedWeek));
                        }

                    }

                }
        )
                .setNegativeButton(getString(R.string.listview_access_device_black_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mShowing is set back to true so that this dismiss does close the dialog,
                        // even after an OK with nothing checked had left it false. isSelected may
                        // still hold unconfirmed checks, and the week label's click handler
                        // resyncs it from selectedWeek before the dialog opens again.
                        spinnerweek.setText(buildWeekStr(selectedWeek));
                        //关闭提示框  false表示不关闭，true表示关闭
                        try {

                            java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

                            field.setAccessible(true);

                            field.set(dialog, true);

                        } catch (Exception e) {

                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

        dialog.create().show();
    }

        /**
         * Handles the two background results on the thread that created it, which is the main
         * thread in onCreate. Messages that arrive while the activity is finishing are dropped.
         */
        @SuppressLint("HandlerLeak")
    private class ParentedActivityhHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (ParentEditActivity.this.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Rebuilds the three device lists from the maps returned by accessDevice, using
                // the keys "accessDeviceName" and "detailMacAddrValue". The drop-down window is
                // created here, so the MAC button needs this message to have been handled first.
                case MSG_ACCESSDEVICE_DONE:
                    List<Map<String, Object>> data = accessDevice
                            .getAccessDeviceData();
                    String str;
                    DeviceDescription.clear();
                    DeviceName.clear();
                    DeviceMac.clear();
                    for (int i = 0; i < data.size(); i++) {
                        String alias = (String) data.get(i).get("accessDeviceName");
                        String mac = (String) data.get(i).get(
                                "detailMacAddrValue");
                        str = getString(R.string.parent_set_dev) + alias + "\n" + getString(R.string.parent_set_mac) + mac;

                        DeviceDescription.add(str);
                        DeviceName.add(alias);
                        DeviceMac.add(mac);

                    }
                    popWindow = new SpinerPopWindow(ParentEditActivity.this);
                    deviceAdapter.notifyDataSetChanged();

                    // The window is given the names and MACs, and picks come back through
                    // onItemClick with an index into the same lists.
                    popWindow.refreshData(DeviceName, DeviceMac, 0);
                    popWindow.setItemListener(ParentEditActivity.this);
                    tipDialog.dismiss();
                    break;
                // A save succeeded: the form is locked on the older format, the event is reported
                // and the screen closes.
                case MSG_ADD_DONE:
                    refreshReadOnlyState();
                    tipDialog.dismiss();

                    RouterEventReporter.setRouterEvent("RTParentAddDevOk");

                    ParentEditActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_edit);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);

        myTitle = (TextView) findViewById(R.id.myTitle);
        myTitle.setText(getString(R.string.sudoku_parent_mgr));

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initview();

        // Backs the dropdown with DeviceDescription, whose entries put the device label with its
        // alias on one line and the MAC label with its MAC on the next.
        deviceAdapter = new ArrayAdapter<String>(this, R.layout.mydroptextview, DeviceDescription);
    }

    @Override
    public void onItemClick(int pos) {
        if (pos >= 0 && pos <= DeviceMac.size()) {
            String value = DeviceMac.get(pos);
            deviceTxt.setText(value);
            deviceTxt.setSelection(deviceTxt.getText().length()); //将光标移至文字末尾
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ParentEditActivity.this.finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * On the older format an existing rule's target cannot change, so the target spinner and the
     * MAC field are disabled and the drop-down button is hidden.
     */
    private void refreshReadOnlyState() {
        if (!isNewVersion) {
            parent_edit_spinName.setEnabled(false);
            deviceTxt.setEnabled(false);
            parent_add_macbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a week mask into a label and, as a side effect, sets isSelected to match. 127 returns
     * the single every-day string. Any other mask lists the days from bit 64 down to bit 1, joined
     * by parent_week_strip, so 65 gives day0, the separator, then day6, and 0 gives an empty
     * string.
     */
    private String buildWeekStr(int i) {
        String s = "";
        String split = getString(R.string.parent_week_strip);

        if (i == 1 + 2 + 4 + 8 + 16 + 32 + 64) {
            int length = isSelected.length;
            for (int j = 0; j < length; j++) {
                isSelected[j] = true;
            }
            return this.getString(R.string.parent_week_day);
        }

        // Marks whether a day has been added yet, so the separator is placed only between days.
        int mark = 0;
        if ((i & 64) > 0) {
            s += this.getString(R.string.parent_week_string_day0);
            isSelected[0] = true;
            mark = 1;
        } else {
            isSelected[0] = false;
        }

        if ((i & 32) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day1);
            isSelected[1] = true;
            mark = 1;
        } else {
            isSelected[1] = false;
        }

        if ((i & 16) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day2);
            isSelected[2] = true;
            mark = 1;
        } else {
            isSelected[2] = false;
        }

        if ((i & 8) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day3);
            isSelected[3] = true;
            mark = 1;
        } else {
            isSelected[3] = false;
        }
        if ((i & 4) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day4);
            isSelected[4] = true;
            mark = 1;
        } else {
            isSelected[4] = false;
        }

        if ((i & 2) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day5);
            isSelected[5] = true;
            mark = 1;
        } else {
            isSelected[5] = false;
        }

        if ((i & 1) > 0) {
            s += (mark == 1 ? split : "") + this.getString(R.string.parent_week_string_day6);
            isSelected[6] = true;
        } else {
            isSelected[6] = false;
        }

        return s;
    }

    /**
     * Reads the launch extras: "version" picks the format, and the optional "bundle" holds an
     * existing rule under mac, name, beginTime, endTime, week and Inst. The older format shows the
     * all-or-one-device spinner instead of the free-text name and hides the all-day button. Any
     * exception is caught, which stops prefilling at the failing step and leaves the fields set
     * before it.
     */
    private void getIntentData() {
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                isNewVersion = intent.getBooleanExtra("version", false);
                Bundle b = intent.getBundleExtra("bundle");
                if (b != null) {
                    deviceTxt.setText(b.getString("mac"));
                    if (isNewVersion) {
                        parent_edit_name.setText(b.getString("name"));

                    } else {
                        // On the older format the stored name is only "all" or a single device,
                        // and it maps to spinner position 0 or 1.
                        if ("all".equals(b.getString("name"))) {
                            parent_mac.setVisibility(View.GONE);
                            parent_edit_spinName.setSelection(0, true);
                        } else {
                            parent_edit_spinName.setSelection(1, true);
                        }
                    }
                    startTime.setText(b.getString("beginTime"));
                    endTime.setText(b.getString("endTime"));

                    // The week is stored as the decimal text of the mask, such as "65".
                    selectedWeek = Integer.parseInt(b.getString("week"));
                    spinnerweek.setText(buildWeekStr(selectedWeek));

                    instanceId = b.getString("Inst");

                    parent_edit_name.setSelection(parent_edit_name.getText().length()); //将光标移至文字末尾

                    refreshReadOnlyState();
                } else {

                    // A new rule on the older format starts at that format's full range, 08:00 to
                    // 24:00.
                    if (!isNewVersion) {
                        startTime.setText("08 : 00");
                        endTime.setText("24 : 00");
                    }
                }
                if (!isNewVersion) {
                    parent_edit_name.setVisibility(View.GONE);
                    parent_edit_spinName.setVisibility(View.VISIBLE);
                    allday.setVisibility(View.GONE);

                }

            }
            // Without a bundle, selectedWeek is still 127, so the label reads every day.
            spinnerweek.setText(buildWeekStr(selectedWeek));

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Validates the form, then sends one map of rule fields to the router. Old and new formats
     * fill different keys, while Week, StartHour, StartMin, EndHour and EndMin are always sent. An
     * empty instanceId adds a new instance under "Device.PCUser", and otherwise the same fields
     * are sent as an edit keyed by that id. The progress dialog stays up until addOrEditLister
     * answers.
     */
    public void setParent() throws ZException {

        if (this.varifyAll()) {
            Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
            Map<String, String> accessdevice = new HashMap<String, String>();

            // The newer format always names the device and sends FilterMode 1. The older format
            // sends Name "all" for every device, or "mac" with the chosen ChildId.
            if (isNewVersion) {

                String mac = deviceTxt.getText().toString().trim();
                accessdevice.put("ChildId", mac);

                accessdevice.put("FilterMode", "1");
                accessdevice.put("Name", parent_edit_name.getText().toString().trim());
            } else {
                int pos = parent_edit_spinName.getSelectedItemPosition();
                if (pos == 0) {
                    accessdevice.put("Name", "all");
                } else {
                    accessdevice.put("Name", "mac");
                    String mac = deviceTxt.getText().toString().trim();
                    accessdevice.put("ChildId", mac);
                }
            }
            accessdevice.put("Week", String.valueOf(selectedWeek));
            // parseTime fills shared fields, so each pair must be read right after its own call;
            // "08 : 00" gives StartHour "08" and StartMin "00".
            parseTime(startTime.getText().toString().trim());
            accessdevice.put("StartHour", hourStr);
            accessdevice.put("StartMin", minStr);
            parseTime(endTime.getText().toString().trim());
            accessdevice.put("EndHour", hourStr);
            accessdevice.put("EndMin", minStr);

            if (instanceId.isEmpty()) {
                if (isNewVersion) {
                    accessdevice.put("Enable", "true");
                }
                parentManage.AddParentInst("Device.PCUser", accessdevice, addOrEditLister);
            } else {
                map.put(instanceId, accessdevice);
                parentManage.EditParentInst(map, addOrEditLister);
            }

            tipDialog.show();
        }
    }

    /**
     * Checks name, MAC and time in that order. The first failure throws a ZException carrying the
     * message, and dealZException handles it in the submit listener.
     */
    public boolean varifyAll() throws ZException {
        if (!this.verifyName()) {
            return false;
        }
        if (!this.verifyMac()) {
            return false;
        }

        return this.verifyTime();
    }

    /**
     * The newer format only rejects equal start and end times. The older format compares the
     * zero-padded "HH : MM" strings as text, which follows clock order, so "08 : 00" before "24 :
     * 00" passes and an end time equal to or earlier than the start time fails.
     */
    private boolean verifyTime() throws ZException {
        String startTimestring = startTime.getText().toString().trim();
        String endTimestring = endTime.getText().toString().trim();

        if (isNewVersion) {
            if (startTimestring.equals(endTimestring)) {
                throw new ZException(getString(R.string.parent_timer_err));
            }
        } else if (startTimestring.trim().compareTo(endTimestring.trim()) >= 0) {
            throw new ZException(getString(R.string.parent_timer_big_err));
        }
        return true;
    }

    /**
     * The name is required only on the newer format, where it must be non-empty and its length as
     * counted by ZUtil.getLengthStringToByte must be 1 to 32. Focus moves to the field before the
     * error is thrown.
     */
    private boolean verifyName() throws ZException {
        String name = this.parent_edit_name.getText().toString().trim();
        Integer length = ZUtil.getLengthStringToByte(name);

        if (!isNewVersion) {
            return true;
        }
        if (name.isEmpty()) {
            this.parent_edit_name.requestFocus();
            throw new ZException(getString(R.string.parent_name_not_null));
        }
        if (length < 1 || length > 32) {
            this.parent_edit_name.requestFocus();
            throw new ZException(getString(R.string.parent_name_length));
        }
        return true;
    }

    /**
     * Skipped on the older format when the rule covers all devices (spinner position 0). Otherwise
     * the MAC must be six pairs of hex digits split by colons, in either case, such as
     * "aa:BB:01:23:45:67"; dashes or missing pairs are rejected.
     */
    private boolean verifyMac() throws ZException {

        if (!isNewVersion) {
            int pos = parent_edit_spinName.getSelectedItemPosition();
            if (pos == 0) {
                return true;
            }
        }

        String mac = this.deviceTxt.getText().toString().trim();

        String address_Reg = "^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$";
        Pattern pattern = Pattern.compile(address_Reg);
        Matcher matcher = pattern.matcher(mac);
        if (!matcher.find()) {
            this.deviceTxt.requestFocus();
            throw new ZException(getString(R.string.parent_mac_err));
        }

        return true;
    }

    @Override
    public boolean isRouter() {
        return true;
    }
}
