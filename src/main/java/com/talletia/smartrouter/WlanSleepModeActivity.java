/*
 * Shows and edits a router's Wi-Fi sleep schedule: an on/off switch plus a start and an end time
 * of day, exchanged with CPEWLANManage as minute counts. Each load or save passes a listener
 * object that posts its result as a Message to WlanHandler, which updates the views, clears isBusy
 * and dismisses the progress dialog on the UI thread. Times are shown as zero-padded "HH:MM" text,
 * edited in a bottom dialog with an hour wheel and a five-minute wheel, and parsed back to minutes
 * when saving. The options menu shows refresh until a configuration has loaded, then save.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;

/**
 * 智能路由器-wifi休眠模式界面
 */
public class WlanSleepModeActivity extends HomecareActivity {

    /**
     * startTimeView and endTimeView hold the schedule as "HH:MM" text. Saving reads these views
     * rather than a separate model, so whatever they display is what gets sent.
     */
    private TextView nextDayView, startTimeView, endTimeView, wheelTitleView;
    private LinearLayout scheduleLayout;
    private Handler handler25;
    AlignBottomDialog timeDialog;
    private CPEWLANManage wlanManage;
    private RelativeLayout startTimeLayout, endTimeLayout;
    private ToggleButton scheduleSwitch;
    /**
     * hasConfig becomes true after the first successful render and is never reset, which keeps the
     * save item visible. isBusy is true while a load or set request is pending. timerEnabled
     * records the switch state last confirmed by the router.
     */
    private boolean hasConfig, isBusy, timerEnabled;
    /**
     * Message.what codes shared between the listener classes and WlanHandler. Each value must stay
     * distinct for the switch to route replies correctly.
     */
    private final int msgLoadInfo = 1;// 读取返回
    private final int msgSetSchedule = 2;// 设置定时返回
    private final int msgSetEnable = 3;// 设置开关返回
    private final int msgLoadFailed = 4;
    private Dialog tipDialog;
    private Toolbar toolbar;
    private TextView titleView;
    private Context context;
    public WlanSleepModeActivity() {
        super(R.string.null_tilte, WlanSleepModeActivity.class, 2);
        context = this;
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_sleep_mode);
        // Must be assigned before loadSchedule is called at the end of onCreate, because that
        // method uses it straight away.
        wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = ((TextView)findViewById(R.id.myTitle));
        titleView.setText(R.string.router_extend_wifi_switch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scheduleSwitch = (ToggleButton) findViewById(R.id.wifiScheduleSwitch);
        nextDayView = (TextView) findViewById(R.id.time_text_next_data);
        startTimeView = (TextView) findViewById(R.id.time_text1);
        endTimeView = (TextView) findViewById(R.id.time_text2);
        scheduleLayout = ((LinearLayout) findViewById(R.id.ly_wlan_sleep));
        // Kept invisible until renderScheduleCfg receives a configuration, so no default times are
        // shown as if they came from the router.
        scheduleLayout.setVisibility(View.INVISIBLE);
        startTimeLayout = (RelativeLayout) findViewById(R.id.trigger1);
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker(
                        "",
                        startTimeView.getText().toString(), true);
            }
        });
        endTimeLayout = (RelativeLayout) findViewById(R.id.trigger2);
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker("",
                        endTimeView.getText().toString(), false);
            }
        });
        // Created with no looper argument on the UI thread, so handleMessage runs there. Listener
        // callbacks therefore reach the views only through messages.
        handler25 = new WlanHandler();
        bindSwitchListener();
        loadSchedule();
        RouterEventReporter.setRouterEvent("RTWifiSchedule");
    }

    // 绑定开关监听器，isChecked-->选中-》显示选择时间的view;未选中-》选择时间的view消失
    private void bindSwitchListener() {
        CompoundButton.OnCheckedChangeListener ls = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTimeVisibility();
            }
        };
        scheduleSwitch.setOnCheckedChangeListener(ls);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.smart_menu_save:
                saveSettings();
                break;
            case R.id.smart_menu_refresh:
                loadSchedule();
                break;
            default:
                break;
        }
        // Save and refresh are handled above but still fall through to the superclass. Only the
        // home item returns early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the rows' space, so the layout does not jump when the
     * switch is toggled.
     */
    private void updateTimeVisibility() {
        if (scheduleSwitch.isChecked()) {
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
        } else {
            startTimeLayout.setVisibility(View.INVISIBLE);
            endTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts "HH:MM" to minutes since midnight, e.g. "08:30" gives 8*60+30 = 510. Each part is
     * trimmed, so "08 : 30" also parses. Any text without exactly one colon returns -1, and
     * non-numeric parts throw NumberFormatException.
     */
    private int parseMinutes(String time) {
        String arr[] = time.split(":");
        if (arr.length != 2) {
            NewLog.debug("pxc", "input error! time string should be HH:MM");
            return -1;
        }
        return Integer.parseInt(arr[0].trim()) * 60
                + Integer.parseInt(arr[1].trim());
    }

    private String formatMinutes(int mins) {
        // mins / 60 is integer division, so the Double wrapper changes nothing. For example, 545
        // gives hour 9 and remainder 5, formatted as "09:05".
        int hour = new Double(mins / 60).intValue();
        mins = mins % 60;
        return ((hour < 10) ? "0" + hour : hour) + ":"
                + ((mins < 10) ? "0" + mins : mins);
    }

    /**
     * The wheels are re-bound on every showTimePicker call, since each dialog inflates new views.
     */
    private WheelView hours;
    private WheelView mins;

    /**
     * The picker's working value. It is seeded from the tapped row's text and overwritten only
     * when a wheel finishes scrolling.
     */
    private int selectedHour, selectedMinute;

    private void setupWheels(String time) {
        hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hours.setLabel(getString(R.string.wlan_sleep_hour));
        hours.setCyclic(true);
        // Twelve items, 00 to 55 in steps of 5, so an item's index is minutes / 5.
        mins.setAdapter(new NumericWheelAdapter(0, 55, 5, "%02d"));
        mins.setLabel(getString(R.string.wlan_sleep_min));
        mins.setCyclic(true);

        String[] arr = time.split(":");
        selectedHour = Integer.parseInt(arr[0].trim());
        selectedMinute = Integer.parseInt(arr[1].trim());
        hours.setCurrentItem(selectedHour);
        // A minute value that is not a multiple of 5 is shown rounded down. For example, 37
        // selects item 7 (35), but selectedMinute stays 37 unless a wheel is scrolled.
        mins.setCurrentItem(selectedMinute / 5);   // the minute wheel steps by 5

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Both wheels are read whichever one moved, so selectedHour and selectedMinute
                // always describe the pair currently on screen.
                selectedHour = hours.getCurrentItem();
                selectedMinute = mins.getCurrentItem() * 5;
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);
    }

    /**
     * Both callers pass an empty title.
     */
    private void showTimePicker(String title, String time,
            final boolean isStart) {
        timeDialog = new AlignBottomDialog(this,
                R.layout.timewheel_alertdialog);
        // If the dialog has no content view, nothing is bound and no dialog is shown.
        if (timeDialog.getContentView() != null) {
            wheelTitleView = ((TextView) timeDialog.getContentView().findViewById(
                    R.id.wheelTitle));
            hours = ((WheelView) timeDialog.getContentView().findViewById(R.id.hours));
            mins = ((WheelView) timeDialog.getContentView().findViewById(R.id.mins));
            wheelTitleView.setText(title);
            setupWheels(time);
            // cancel or ok
            TextView cancelBtn = ((TextView) timeDialog.getContentView()
                    .findViewById(com.lzy.okserver.R.id.cancel));
            TextView okBtn = ((TextView) timeDialog.getContentView().findViewById(
                    R.id.ok));
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the end time is checked here, against the start time currently
                    // displayed. A start-time change is committed unchecked, and the pair is
                    // checked again in saveSettings.
                    if (!isStart) {
                        String startTimeString = startTimeView.getText()
                                .toString().trim();
                        // The " : " spacing differs from the displayed format, but parseMinutes
                        // trims each side, so verfy still reads it correctly.
                        String endTimeString = padTwoDigits(selectedHour)
                                + " : " + padTwoDigits(selectedMinute);
                        try {
                            // On rejection, verfy shows a notice and the dialog stays open so the
                            // user can pick another end time.
                            if (verfy(startTimeString, endTimeString)) {
                                updateTimeText(isStart);
                                updateNextDayVisibility();
                                timeDialog.dismiss();
                            }
                        } catch (ZException e) {
                            return;
                        }
                        return;
                    }
                    updateTimeText(isStart);
                    updateNextDayVisibility();
                    timeDialog.dismiss();
                }
            });
            timeDialog.show();
        }
    }

    // 开始时间-结束时间确认
    public boolean verfy(String startTime, String endTime) throws ZException {
        boolean isAllSuccess = false;
        int a = parseMinutes(startTime);
        int b = parseMinutes(endTime);
        // Adding 1440 before the second modulo keeps the result in 0..1439 when the end is earlier
        // in the day. For example, start 23:55 (1435) and end 00:05 (5): (5-1435)%1440 = -1430,
        // +1440 = 10, so the window is rejected.
        int minus = ((b - a) % 1440 + 1440) % 1440;
        // The window length wraps past midnight. Both bounds are inclusive: 08:00 to 08:10 (length
        // 10) is rejected, while 08:00 to 08:15 is accepted.
        if (minus >= 0 && minus <= 10) {
            ZNotify.Notify(this, getString(R.string.wlan_sleep_check_err));
            return isAllSuccess;
        }
        return true;
    }

    private void updateTimeText(boolean isStart) {
        if (isStart) {
            startTimeView.setText(new StringBuilder()
            .append(padTwoDigits(selectedHour)).append(":")
            .append(padTwoDigits(selectedMinute)));
        } else {
            endTimeView
                    .setText(padTwoDigits(selectedHour) + ":" + padTwoDigits(selectedMinute));
        }
    }

    /**
     * Pads single digits with a leading zero, e.g. 5 becomes "05" and 12 stays "12".
     */
    private String padTwoDigits(int value) {
        String str = "" + value;
        return str.length() == 1 ? "0" + str : str;
    }

    /**
     * Plain string comparison works because both texts are zero-padded "HH:MM". For example, end
     * "06:00" against start "22:00" compares lower, so the next-day marker shows. Equal times also
     * count as next day.
     */
    private void updateNextDayVisibility() {
        if (endTimeView.getText().toString()
                .compareTo(startTimeView.getText().toString()) <= 0)
            nextDayView.setVisibility(View.VISIBLE);
        else
            nextDayView.setVisibility(View.GONE);
    }

    private void showErrorDialog() {
        JudgeBottomDialog judge = JudgeBottomDialog.getErrorDlgInstance(this,
                null);
        judge.show();
    }

    /**
     * A successful reply with a nonzero code means the router flagged a Wi-Fi restart, so the
     * reconnect notice is shown instead of the plain success notice.
     */
    private void showScheduleResult(Boolean isSuccess, int resultcode) {
        if (isSuccess) {
            if (resultcode == 0) {
                ZNotify.Notify(this, getString(R.string.wlan_sleep_succ));
            } else {
                ZNotify.Notify(this, getString(R.string.wlan_sleep_reconnect));
            }
        } else {
            ZNotify.Notify(this, getString(R.string.wlan_sleep_wait));
        }
    }

    private void showEnableResult(Boolean isSuccess, int resultcode) {
        if (isSuccess) {
            if (resultcode == 0) {
                ZNotify.Notify(this, getString(R.string.wlan_sleep_succ));
            } else {
                ZNotify.Notify(this, getString(R.string.wlan_sleep_reconnect));
            }
        } else {
            ZNotify.Notify(this, getString(R.string.wlan_sleep_wait));
        }
    }

    private void loadSchedule() {
        // Set before the request so that saveSettings skips sending while the load is pending.
        // WlanHandler clears it when any reply arrives.
        isBusy = true;
        showDialog();
        wlanManage.tryGetWLANScheduleInfo(new MyGetWLANScheduleInfoListener(
                handler25));
    }

    // 加载界面数据
    private void renderScheduleCfg(CPEWLANManage.T_WLANScheduleCfg cfg) {
        // For a null configuration, the time rows stay invisible and hasConfig stays false, so the
        // menu keeps offering refresh.
        if (cfg != null) {
            // setChecked fires the switch listener only when the state changes, so
            // updateTimeVisibility is also called directly on the next line.
            scheduleSwitch.setChecked(cfg.TimerEnable);
            updateTimeVisibility();
            timerEnabled = cfg.TimerEnable;

            // StartTime and EndTime are minute counts, e.g. 1320 is shown as "22:00".
            startTimeView.setText(formatMinutes(cfg.StartTime));
            endTimeView.setText(formatMinutes((cfg.EndTime)));

            scheduleLayout.setVisibility(View.VISIBLE);
            hasConfig = true;
            updateNextDayVisibility();
        } else {
            ZNotify.Notify(this, getString(R.string.setwan_get_data_fault));
        }
    }

    private void showDialog() {
        // A single TipDialog is created lazily and reused. WlanHandler dismisses this same
        // instance after every reply.
        if (null == tipDialog) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.smart_router_menu, menu);

        MenuItem item = menu.findItem(R.id.smart_menu_save);
        // The initial state before any load: only refresh is visible. onPrepareOptionsMenu then
        // swaps the two items according to hasConfig.
        item.setVisible(false);
        item = menu.findItem(R.id.smart_menu_refresh);
        item.setVisible(true);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (hasConfig) {
            menu.findItem(R.id.smart_menu_save).setVisible(true);
            menu.findItem(R.id.smart_menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.smart_menu_save).setVisible(false);
            menu.findItem(R.id.smart_menu_refresh).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * save the change
     */
    private void saveSettings() {
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();
        try {
            // While a request is pending, nothing new is sent and only the progress dialog is
            // shown again. The pending reply will dismiss it.
            if (!isBusy) {
                if (!scheduleSwitch.isChecked()) {
                    // Turning the schedule off sends FALSE with null times and uses the enable
                    // listener, whose reply clears timerEnabled.
                    if (!wlanManage
                            .trySetWLANSchedule(
                                    Boolean.FALSE,
                                    null,
                                    null,
                                    new MySetWLANScheduleEnableListener(
                                            handler25))) {
                        // When the manager refuses the request, the method returns before isBusy
                        // is set or the dialog is shown, so the screen stays usable.
                        return;
                    }
                    isBusy = true;
                } else {
                    // Short-circuit order matters: an invalid window is reported and nothing is
                    // sent. saveSchedule runs only after verfy passes.
                    if (!verfy(startTime, endTime) || !saveSchedule()) {
                        return;
                    }
                    isBusy = true;
                }
            }
            showDialog();
        } catch (ZException e) {
            // ZException goes to dealZException. Any other exception is printed only when
            // LogSwitch.isLogOn and is otherwise ignored.
            dealZException(e);
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            return;
        }
    }

    private boolean saveSchedule() throws ZException {
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();
        // Both times are sent as minutes, e.g. "22:00" and "06:30" become 1320 and 390.
        return wlanManage.trySetWLANSchedule(Boolean.TRUE,
                parseMinutes(startTime), parseMinutes(endTime),
                new MySetWLANScheduleListener(handler25));
    }

    private class MyGetWLANScheduleInfoListener implements
            CPEWLANManage.GetWLANScheduleInfoListener {
        private Handler handler;

        public MyGetWLANScheduleInfoListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onGetWLANScheduleInfo(CPEWLANManage sender,
                int resultStatus) {
            if (this.handler != null) {
                Message msg = handler.obtainMessage();
                // Any status other than SUPPORT is treated as a load failure. The schedule object
                // is still attached, but WlanHandler ignores it in that case.
                if (resultStatus == RouterToolStatus.SUPPORT) {
                    msg.what = msgLoadInfo;
                } else {
                    msg.what = msgLoadFailed;
                }
                // The configuration is read from the sender's field at callback time and handed to
                // the UI thread through msg.obj.
                msg.obj = sender.m_WLANSchedule;
                handler.sendMessage(msg);
            }
        }
    }

    // 时间段设置结果
    private class MySetWLANScheduleListener implements
            CPEWLANManage.SetWLANSSIDListener {
        private Handler handler;

        public MySetWLANScheduleListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSetWLANSSID(Boolean flag, boolean needRestartWIFi) {
            if (this.handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = msgSetSchedule;
                // Message fields carry the reply to showScheduleResult: arg1 holds the restart
                // flag and obj holds the Boolean success value.
                msg.arg1 = (needRestartWIFi) ? 1
                        : 0;
                msg.obj = flag;
                handler.sendMessage(msg);
            }
        }
    }

    // 时间段开关设置
    private class MySetWLANScheduleEnableListener implements
            CPEWLANManage.SetWLANSSIDListener {
        private Handler handler;

        public MySetWLANScheduleEnableListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSetWLANSSID(Boolean flag, boolean needRestartWIFi) {
            if (this.handler != null) {
                Message msg = handler.obtainMessage();
                // The restart flag travels in arg1 so showEnableResult can choose the reconnect
                // message.
                msg.what = msgSetEnable;
                msg.arg1 = (needRestartWIFi) ? 1 : 0;
                msg.obj = flag;
                handler.sendMessage(msg);
            }
        }
    }

    private class WlanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case msgLoadInfo:
                    // msg.obj may be null. renderScheduleCfg handles that by showing a notice.
                    CPEWLANManage.T_WLANScheduleCfg cfg = (CPEWLANManage.T_WLANScheduleCfg) msg.obj;
                    renderScheduleCfg(cfg);
                    isBusy = false;
                    // Makes the menu call onPrepareOptionsMenu again, so save replaces refresh
                    // once hasConfig is true.
                    supportInvalidateOptionsMenu();
                    break;
                case msgSetSchedule:
                    showScheduleResult((Boolean) msg.obj, msg.arg1);
                    // Only a confirmed success changes timerEnabled. On failure it keeps its
                    // previous value.
                    if ((Boolean) msg.obj)
                        timerEnabled = true;
                    isBusy = false;
                    break;
                case msgSetEnable:
                    showEnableResult((Boolean) msg.obj, msg.arg1);
                    if ((Boolean) msg.obj)
                        timerEnabled = false;
                    isBusy = false;
                    break;
                case msgLoadFailed:
                    // After the error dialog, execution continues into the default case, which
                    // does nothing more.
                    isBusy = false;
                    showErrorDialog();
                default:
                    break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
            // Runs after every message, including ones that threw inside the switch, so the
            // progress dialog from showDialog is always dismissed.
            tipDialog.dismiss();
        }

    }

}
