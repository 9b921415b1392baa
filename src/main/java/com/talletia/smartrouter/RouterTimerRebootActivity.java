/*
 * Lets the user switch a scheduled router reboot on or off and choose its day and time. onCreate
 * asks RouterManage for the current setting. MyGetTimeRebootListenner posts the result to
 * RebootHandler, which fills the time row and the selected day, hour and minute through
 * parseCurrentSetting. The trigger row opens a wheel dialog whose OK replaces those selected
 * values. Save turns them into a minute count and a router day value for setTimeReboot, whose
 * result comes back as MSG_SUCCESS. A tip dialog is shown before each request and dismissed by the
 * handler.
 */
package com.talletia.smartrouter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.widget.ArrayWheelAdapter;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.WheelView;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

public class RouterTimerRebootActivity extends HomecareActivity implements JudgeBottomDialog.OnCancleListener {
    public TextView wheelTitleView, timeText, titleView;
    public AlignBottomDialog wheelDialog;
    public WheelView hours, mins, weekday;
    public ToggleButton scheduleSwitch;
    public Toolbar toolbar;
    public LinearLayout wlanSleepLayout;
    public RelativeLayout triggerLayout;
    public String[] timeArray = null;
    public String day = null;
    public int dayPosition = 0;
    public RouterManage routerManage;
    public Handler handler;
    /**
     * Filled by initDayName with the seven weekday strings at 0 to 6 and the every-day string at
     * 7; index i is paired with dayArrayValue[i] in both directions of lookup.
     */
    public final String[] dayArray = new String[8];
    // Router day values, in the same order as dayArray
    public final String[] dayArrayValue = {"32", "16", "8", "4", "2", "1", "64", "127"};
    /**
     * Created lazily by showDialog. RebootHandler dismisses it after every message, which works
     * only because showDialog runs before each request whose reply reaches the handler.
     */
    public TipDialog tipDialog;
    /**
     * what codes for RebootHandler: MSG_DATA carries a T_TimeRebootCfg and MSG_SUCCESS a Boolean
     * save result, while the two failure codes use no payload.
     */
    public static final int MSG_DATA = 0;
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_NOT_SUPPORT = 3;
    public static final int MSG_ERROR = 4;

    public class RebootHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A reply that arrives after finish() is ignored; returning here also skips the
                // dismiss at the end.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_DATA:
                        RouterManage.T_TimeRebootCfg timerebootCfg = (RouterManage.T_TimeRebootCfg) msg.obj;
                        showRebootConfig(timerebootCfg);
                        break;
                    case MSG_SUCCESS:
                        ZNotify.Notify(RouterTimerRebootActivity.this, getString((Boolean) msg.obj ? R.string.router_administrator_success : R.string.setting_fail));
                        break;
                    case MSG_NOT_SUPPORT:
                        showCancelDialog();
                        break;
                    case MSG_ERROR:
                        showErrorDialog();
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Outside the try so the tip dialog is dismissed even when showing the result throws.
            tipDialog.dismiss();
        }
    }

    private void showErrorDialog() {
        JudgeBottomDialog.getErrorDlgInstance(this, this).show();
    }

    /**
     * Cancelling this dialog closes the screen, as the onCancle callback does.
     */
    private void showCancelDialog() {
        JudgeBottomDialog judgeBottomDialog = new JudgeBottomDialog(this, this);
        judgeBottomDialog.getMyDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        judgeBottomDialog.show();
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    public RouterTimerRebootActivity() {
        super(R.string.null_tilte, RouterTimerRebootActivity.class, 2);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_timer_reboot);
        initDayName();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.router_extend_reboot);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scheduleSwitch = (ToggleButton) findViewById(R.id.wifiScheduleSwitch);
        timeText = (TextView) findViewById(R.id.time_text1);
        wlanSleepLayout = (LinearLayout) findViewById(R.id.ly_wlan_sleep);
        triggerLayout = (RelativeLayout) findViewById(R.id.trigger1);
        triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWheelDialog(getString(R.string.choose_time), timeText.getText().toString(), true);
            }
        });
        // Created before loadTimeReboot because the get listener captures it;
        // setTimeRebootListener reads the field only when a save completes.
        handler = new RebootHandler();
        routerManage = CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance().getCurrentCPEDeivce());
        // The read goes out before the switch listener is attached. Its reply is handled as a
        // posted message only after onCreate returns, so the listener is already in place when
        // showRebootConfig calls setChecked.
        loadTimeReboot();
        setupSwitch();
        RouterEventReporter.setRouterEvent("RTWiFiReboot");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_router_menu, menu);
        // Only Save is offered, and onPrepareOptionsMenu shows it again each time the menu is
        // prepared.
        menu.findItem(R.id.smart_menu_save).setVisible(true);
        menu.findItem(R.id.smart_menu_refresh).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.smart_menu_save).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.smart_menu_save && routerManage != null) {
            showDialog();
            // Day, hour and minute are the row's: set by parseCurrentSetting when the row is filled
            // and by the wheel dialog's OK.
            int currentHour = selectedHour;
            int currentMins = selectedMinute;
            // The hour and minute are rebuilt as "HH : MM" and parsed back; e.g. 3 and 5 give "03
            // : 05", which parseTimeToMinutes turns into 185, sent as the string "185".
            String currentHour_min = padTwoDigits(currentHour) + " : " + padTwoDigits(currentMins);
            int iTime = parseTimeToMinutes(currentHour_min);
            String sday = selectedDay;
            String time = "" + iTime;
            // A day name missing from dayArray yields an empty day value.
            String dayValue = dayNameToValue(sday);
            if (scheduleSwitch.isChecked() == false) {
                // When switched off, the fixed day "0" and time "120" are sent whatever values are
                // selected.
                routerManage.setTimeReboot("0", "120", setTimeRebootListener);
            } else {
                routerManage.setTimeReboot(dayValue, time, setTimeRebootListener);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts each save result as MSG_SUCCESS with the Boolean outcome. It reads the handler field
     * only when called, so it works even though it is initialised before onCreate assigns handler.
     */
    public final RouterManage.SetTimeRebootListener setTimeRebootListener = new RouterManage.SetTimeRebootListener() {

        @Override
        public void onSetTimeReboot(boolean isSuccess) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SUCCESS;
            msg.obj = isSuccess;
            handler.sendMessage(msg);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key event finishes the screen, including repeats while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * At this point the switch still holds its layout state. The listener keeps the trigger row in
     * step with later changes, including a setChecked from showRebootConfig that changes the
     * state.
     */
    private void setupSwitch() {
        if (scheduleSwitch.isChecked()) {
            triggerLayout.setVisibility(View.VISIBLE);
        }
        scheduleSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(
                            CompoundButton scheduleSwitch,
                            boolean isChecked) {
                        updateTriggerVisibility();
                    }
                });
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when the
     * switch toggles.
     */
    private void updateTriggerVisibility() {
        if (scheduleSwitch.isChecked())
            triggerLayout.setVisibility(View.VISIBLE);
        else
            triggerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Converts "H:M" to minutes since midnight by splitting on the colon and trimming each part;
     * e.g. "23 : 55" gives 23 * 60 + 55 = 1435. A string that does not split into exactly two
     * parts returns -1, and a non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    private int parseTimeToMinutes(String time) {
        String[] timeStr = time.split(":");
        if (timeStr.length != 2) {
            NewLog.debug("pxc", "input error! time string should be HH:MM");
            return -1;
        }

        int result = Integer.parseInt(timeStr[0].trim()) * 60;
        result += Integer.parseInt(timeStr[1].trim());

        return result;
    }

    private void showDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.show();
    }

    /**
     * Maps the read reply to a message: SUPPORT sends MSG_DATA, NOSUPPORT sends MSG_NOT_SUPPORT
     * and any other status sends MSG_ERROR. The config object is attached in every case, but only
     * MSG_DATA reads it.
     */
    public class MyGetTimeRebootListenner implements RouterManage.GetTimeRebootListener {

        public Handler callbackHandler;

        public MyGetTimeRebootListenner(Handler handler) {
            this.callbackHandler = handler;
        }

        @Override
        public void onGetTimeReboot(RouterManage routerManage, int status) {
            if (callbackHandler != null) {
                Message msg = callbackHandler.obtainMessage();
                if (status == RouterToolStatus.SUPPORT) {
                    msg.what = MSG_DATA;
                } else if (status == RouterToolStatus.NOSUPPORT) {
                    msg.what = MSG_NOT_SUPPORT;
                } else {
                    msg.what = MSG_ERROR;
                }
                msg.obj = routerManage.m_timeRebootCfg;
                callbackHandler.sendMessage(msg);
            }
        }
    }


    private void loadTimeReboot() {
        showDialog();
        // The tip dialog is shown first, but the read is requested only when a RouterManage was
        // found for the current device.
        if (routerManage != null) {
            routerManage.getTimeReboot(new MyGetTimeRebootListenner(handler));
        }
    }

    /**
     * Fills the row from the router's setting; e.g. Day 127 and RealTime1 185 give the every-day
     * name followed by " 03:05". A null config only notifies and leaves the row and the selected
     * values as they were.
     */
    private void showRebootConfig(RouterManage.T_TimeRebootCfg timeReboot) {
        if (timeReboot != null) {
            // Day 0 means no scheduled reboot; the default text is still parsed so the wheel and a
            // save after switching on have a starting value.
            if (timeReboot.Day == 0) {
                scheduleSwitch.setChecked(false);
                timeText.setText(R.string.default_reboot_time);
                parseCurrentSetting(getString(R.string.default_reboot_time));
            } else {
                scheduleSwitch.setChecked(true);
                String resultDay = valueToDayName(timeReboot.Day);
                String Time = formatMinutes(timeReboot.RealTime1);
                resultDay += " " + Time;
                timeText.setText(resultDay);
                parseCurrentSetting(resultDay);
            }
        } else {
            ZNotify.Notify(this, getString(R.string.setwan_get_data_fault));
        }
    }

    /**
     * Splits minutes into hours and minutes and pads each value below 10 with a zero; e.g. 185
     * gives 3 and 5, so "03:05". The division is integer division before the Double wrap, so the
     * hour is truncated.
     */
    private String formatMinutes(int RealTime) {
        int hour = new Double(RealTime / 60).intValue();
        int min = RealTime % 60;
        return ((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));

    }

    /**
     * Pads only one-character results; e.g. 7 gives "07", while 12 stays "12".
     */
    private String padTwoDigits(int number) {
        String result = "" + number;
        return (result.length() == 1) ? "0" + result : result;
    }

    /**
     * Must run before any day lookup or wheel setup, which is why onCreate calls it straight after
     * setContentView. The every-day value 127 paired with index 7 is the sum of the seven
     * single-day values.
     */
    private void initDayName() {
        dayArray[0] = getResources().getString(R.string.router_timer_reboot_monday);
        dayArray[1] = getResources().getString(R.string.router_timer_reboot_tuesday);
        dayArray[2] = getResources().getString(R.string.router_timer_reboot_wednesday);
        dayArray[3] = getResources().getString(R.string.router_timer_reboot_thursday);
        dayArray[4] = getResources().getString(R.string.router_timer_reboot_friday);
        dayArray[5] = getResources().getString(R.string.router_timer_reboot_saturday);
        dayArray[6] = getResources().getString(R.string.router_timer_reboot_sunday);
        dayArray[7] = getResources().getString(R.string.router_timer_reboot_everyday);
    }

    /**
     * Looks up a router day value by comparing its decimal string with dayArrayValue; e.g. 64
     * gives the string at index 6. An unmatched value, 0 included, returns an empty string.
     */
    private String valueToDayName(int day) {
        String dayName = "";
        for (int i = 0; i < dayArray.length; i++) {
            if (dayArrayValue[i].equals(day + "")) {
                dayName = dayArray[i];
            }
        }
        return dayName;
    }

    /**
     * Reverse of valueToDayName by exact name match; e.g. the name at index 0 gives "32", and an
     * unknown name gives an empty string.
     */
    private String dayNameToValue(String day) {
        String dayValue = "";
        for (int i = 0; i < dayArray.length; i++) {
            if (dayArray[i].equals(day)) {
                dayValue = dayArrayValue[i];
            }
        }
        return dayValue;
    }

    /**
     * Expects "<day> H:M", with whitespace between the two parts and none inside the day name. For
     * example, a row holding the index-0 name and "07:30" sets day and selectedDay to that name,
     * selectedHour to 7 and selectedMinute to 30. Text missing either part throws, and a day name
     * not found in dayArray leaves dayPosition at its previous value.
     */
    private void parseCurrentSetting(String currentSetting) {
        String[] currentSettingsTime = currentSetting.split("\\s+");
        day = currentSettingsTime[0];
        timeArray = currentSettingsTime[1].split(":");
        selectedDay = day;
        selectedHour = Integer.parseInt(timeArray[0].trim());
        selectedMinute = Integer.parseInt(timeArray[1].trim());
        for (int i = 0; i < dayArray.length; i++) {
            if (dayArray[i].equals(day)) {
                dayPosition = i;
            }
        }

    }

    /**
     * Builds the wheels each time the dialog opens and positions them from the row text, which
     * parseCurrentSetting also copies back into the selected fields. The hour index equals the
     * hour. The minute wheel holds 0 to 55 in steps of 5, so 37 minutes selects item 7 and OK
     * would store 35.
     */
    private void setupWheels(String time) {
        weekday.setAdapter(new ArrayWheelAdapter<String>(dayArray, 8));
        weekday.setCyclic(true);
        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);
        mins.setAdapter(new NumericWheelAdapter(0, 55, 5, "%02d"));
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);
        parseCurrentSetting(time);
        hours.setCurrentItem(selectedHour);
        mins.setCurrentItem(selectedMinute / 5);   // the minute wheel steps by 5
        selectedDay = day;
        weekday.setCurrentItem(dayPosition);
    }

    public int selectedHour;
    public int selectedMinute;
    public String selectedDay;

    /**
     * Builds a fresh AlignBottomDialog on every open and stops if it has no content view; the
     * wheels and both buttons are looked up in that view.
     */
    private void showWheelDialog(String title, String currentTime, boolean isTrigger) {
        wheelDialog = new AlignBottomDialog(RouterTimerRebootActivity.this, R.layout.timewheel_alertdialognew);
        if (wheelDialog.getContentView() == null) {
            return;
        }
        wheelTitleView = (TextView) wheelDialog.getContentView().findViewById(R.id.wheelTitle);
        weekday = (WheelView) wheelDialog.getContentView().findViewById(R.id.weekday);
        hours = (WheelView) wheelDialog.getContentView().findViewById(R.id.hours);
        mins = (WheelView) wheelDialog.getContentView().findViewById(R.id.mins);
        wheelTitleView.setText(title);
        setupWheels(currentTime);
        TextView cancel = (TextView) wheelDialog.getContentView().findViewById(com.lzy.okserver.R.id.cancel);
        TextView ok = (TextView) wheelDialog.getContentView().findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OK makes the wheels' values the selected ones; Cancel keeps the row's.
                selectedHour = hours.getCurrentItem();
                selectedMinute = mins.getCurrentItem() * 5;
                selectedDay = weekday.getCurrentStringItem();
                // The row text changes only when isTrigger is true, and the trigger row, the only
                // caller, passes true.
                updateTimeText(isTrigger);
                wheelDialog.dismiss();
            }
        });
        wheelDialog.show();
    }

    private void updateTimeText(boolean isTrigger) {
        if (isTrigger) {
            timeText.setText(selectedDay + " "
                    + padTwoDigits(selectedHour) + ":" + padTwoDigits(selectedMinute));
        }
    }

    @Override
    public void onCancle() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops replies still queued at destroy time so they do not touch this screen's views.
        handler.removeCallbacksAndMessages(null);
    }
}
