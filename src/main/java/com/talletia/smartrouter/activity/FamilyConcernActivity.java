/*
 * Shows and edits the router's family concern feature: an on/off switch, a notification interval
 * of 6, 12 or 24 hours, and a list of watched devices. onCreate gets the device object and asks
 * for the settings. Each router callback arrives on one of the listener fields, which only posts a
 * message code to FamilyHandler, so all view updates happen in handleMessage on the main thread.
 * The first settings reply starts the list fetch, and list replies redraw the screen through
 * refreshView. The busy TipDialog is shown before each request and hidden when its reply is
 * handled.
 */
package com.talletia.smartrouter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.widget.ArrayWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

/**
 * Implements JudgeBottomDialog's cancel callback so that the error and exit dialogs close this
 * screen through onCancle.
 */
public class FamilyConcernActivity extends HomecareActivity implements
        JudgeBottomDialog.OnCancleListener {

    public AlignBottomDialog intervalDialog;
    public TipDialog tipDialog;
    public Handler handler;

    public Toolbar toolbar;
    public TextView titleView;
    public LinearLayout dataListLayout;
    public RelativeLayout emptyLayout;
    public TextView deviceNumView;

    public RelativeLayout rateLayout;
    public TextView rateTextView;
    public TextView rateValueView;
    public LinearLayout addDeviceLayout;

    public ToggleButton switchToggle;
    /**
     * Interval in seconds, either chosen on the wheel or loaded from the device. Only 21600, 43200
     * and 86400 map to a wheel row and a label. It is sent with every setFamilyConcernSetting
     * call, switch toggles included.
     */
    public int rateSeconds;
    /**
     * Filled in onCreate in the order 6, 12, 24 hours, so a label's index matches the row that
     * convertRateIndex and getRateIndex use.
     */
    public String[] rateOptions;
    public MyAdapter deviceAdapter;
    public ListView listView;
    /**
     * Starts as an empty list so the adapter's getCount works before the first reply. refreshView
     * later points it at the same list object that cpeDevice holds.
     */
    public List<Map<String, Object>> deviceList = new ArrayList<>();
    public CPEAccessDevice cpeDevice;
    /**
     * Ensures that only the first settings reply starts a list fetch. Later settings replies do
     * not fetch the list again.
     */
    public boolean initialLoad = true;
    public WheelView notify_interval_wheelview;

    /**
     * Message codes that FamilyHandler switches on. MSG_SETTING_SAVED and MSG_DEVICE_DELETED carry
     * a Boolean result in msg.obj.
     */
    public static final int MSG_SETTING_FETCHED = 0;
    public static final int MSG_LIST_FETCHED = 1;
    public static final int MSG_SETTING_SAVED = 2;
    public static final int MSG_DEVICE_DELETED = 4;
    public static final int MSG_NOT_SUPPORTED = 5;
    public static final int MSG_ERROR = 6;

    /**
     * Maps the list request's reason code to a message: SUPPORT to MSG_LIST_FETCHED, NOSUPPORT to
     * MSG_NOT_SUPPORTED and ERROR to MSG_ERROR. Any other reason posts nothing.
     */
    public final CPEAccessDevice.ListFamilyConcernGeListener listFamilyConcernListener = new CPEAccessDevice.ListFamilyConcernGeListener() {

        @Override
        public void onFamilyConcernList(CPEAccessDevice devices, int reason) {
            // The devices argument is not read here. The handler reads the list from cpeDevice
            // instead.
            if (reason == RouterToolStatus.SUPPORT) {
                handler.sendMessage(handler.obtainMessage(MSG_LIST_FETCHED));
            } else if (reason == RouterToolStatus.NOSUPPORT){
                handler.sendMessage(handler.obtainMessage(MSG_NOT_SUPPORTED));
            } else if (reason == RouterToolStatus.ERROR){
                handler.sendMessage(handler.obtainMessage(MSG_ERROR));
            }
        }
    };


    /**
     * Passes the delete result as a boxed Boolean in msg.obj, which the MSG_DEVICE_DELETED case
     * unboxes.
     */
    public final CPEAccessDevice.DelFamilyConcernListener delFamilyConcernListener = new CPEAccessDevice.DelFamilyConcernListener() {

        @Override
        public void onDelFamilyConcern(boolean status) {
            handler.sendMessage(handler.obtainMessage(MSG_DEVICE_DELETED,
                status));
        }
    };


    /**
     * Uses the same reason mapping as the list listener, except that success becomes
     * MSG_SETTING_FETCHED.
     */
    public final CPEAccessDevice.GetFamilyConcernSettingListener getSettingListener = new CPEAccessDevice.GetFamilyConcernSettingListener() {
        @Override
        public void onGetFamilyConcernSetting(CPEAccessDevice devices, int reason) {
            if (reason==RouterToolStatus.SUPPORT){
                handler.sendMessage(handler.obtainMessage(MSG_SETTING_FETCHED));
            }else if(reason==RouterToolStatus.NOSUPPORT){
                handler.sendMessage(handler.obtainMessage(MSG_NOT_SUPPORTED));
            }else if (reason==RouterToolStatus.ERROR){
                handler.sendMessage(handler.obtainMessage(MSG_ERROR));
            }
        }
    };

    /**
     * Passes the save result as a boxed Boolean, which the MSG_SETTING_SAVED case unboxes to
     * choose between redrawing and reverting.
     */
    public final CPEAccessDevice.SetFamilyConcernSettingListener setSettingListener = new CPEAccessDevice.SetFamilyConcernSettingListener() {

        @Override
        public void onSetFamilyConcernSetting(boolean status) {
            handler.sendMessage(handler.obtainMessage(MSG_SETTING_SAVED,
                    status));
        }
    };


    public FamilyConcernActivity() {
        super(Integer.valueOf(R.string.null_tilte),
                FamilyConcernActivity.class, 2);
    }

    /**
     * Reloads the list only when the result is RESULT_OK. The request code is not checked, and a
     * cancelled result leaves the list as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showDialog();
            cpeDevice.getFamilyConcernList(this.listFamilyConcernListener);
        }
    }

    /**
     * Maps a wheel row to seconds; for example, row 1 gives 43200. It is the inverse of
     * getRateIndex. An index outside 0 to 2 gives 0.
     */
    private int convertRateIndex(int index) {
        int ret = 0;
        switch (index) {
            case 0:
                ret = 21600;// 6*3600
                break;
            case 1:
                ret = 43200;// 12*3600
                break;
            case 2:
                ret = 86400;// 24*3600
                break;
        }

        return ret;
    }

    /**
     * Rebinds deviceList to the device's list, updates the count text and chooses between the list
     * and empty layouts. It then hides every section when notification is disabled, and finally
     * sets the interval label.
     */
    private void refreshView() {
        deviceList = this.cpeDevice.m_FamilyConcernDataList;

        // Inserts the list size into the family_concern_device_num format string; for example,
        // three devices fill the string with 3.
        deviceNumView.setText(String.format(getResources().getString(
                R.string.family_concern_device_num), deviceList.size()));

        if (deviceList.isEmpty()) {
            dataListLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            dataListLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // The disabled branch overrides the list or empty choice above, so this check must come
        // after it.
        if (cpeDevice.enableAccessFamilyNotify) {
            rateTextView.setVisibility(View.VISIBLE);
            rateLayout.setVisibility(View.VISIBLE);
            addDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            dataListLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            addDeviceLayout.setVisibility(View.GONE);
            rateTextView.setVisibility(View.GONE);
            rateLayout.setVisibility(View.GONE);
        }

        // The label follows the device's stored interval, not rateSeconds, so it shows what the
        // router last reported.
        updateRateText(cpeDevice.notifyInterval);
    }

    /**
     * Finds the views and wires the rate row, the switch, the list adapter and the add row. It
     * runs in onCreate before cpeDevice is fetched. The switch handler guards against a null
     * cpeDevice.
     */
    public void initView() {
        dataListLayout = (LinearLayout) this.findViewById(R.id.data_list);
        emptyLayout = (RelativeLayout) this.findViewById(R.id.empty);
        deviceNumView = (TextView) this.findViewById(R.id.device_num);

        rateLayout = (RelativeLayout) this.findViewById(R.id.set_family_concern_rate_layout);
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIntervalDialog();
            }
        });
        rateTextView = (TextView)this.findViewById(R.id.family_concern_rate_text);
        switchToggle = (ToggleButton) this.findViewById(R.id.family_concern_switch);
        switchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device, the click's flip is undone and no request is sent.
                if (cpeDevice == null) {
                    switchToggle.setChecked(!switchToggle.isChecked());
                    return;
                }
                // ToggleButton flips its checked state before onClick runs, so isChecked here is
                // the state the user just asked for.
                showDialog();
                if (switchToggle.isChecked()) {
                    switchToggle.setChecked(true);
                    String enablestr = "true";
                    String rateSecondsstr = String.valueOf(rateSeconds);
                    // Sends "true" with the current interval. The reply comes back as
                    // MSG_SETTING_SAVED, which reverts the switch from the device's values if the
                    // save failed.
                    cpeDevice
                            .setFamilyConcernSetting(enablestr,
                                    rateSecondsstr, setSettingListener);
                } else {
                    switchToggle.setChecked(false);
                    String enablestr = "false";
                    String rateSecondsstr = String.valueOf(rateSeconds);
                    cpeDevice
                            .setFamilyConcernSetting(enablestr,
                                    rateSecondsstr, setSettingListener);
                }
            }
        });
        // The adapter reads the outer deviceList on every call, so reassigning deviceList and then
        // calling notifyDataSetChanged is enough to redraw.
        deviceAdapter = new MyAdapter(this);

        listView = (ListView) this.findViewById(R.id.list);
        listView.setAdapter(deviceAdapter);
        rateValueView = (TextView) this.findViewById(R.id.family_concern_rate);
        addDeviceLayout = (LinearLayout) this.findViewById(R.id.add_device_layout);
        addDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyConcernActivity.this, AddFamilyConcernActivity.class);
                // Passes the current list as the "filter" extra. The cast needs the run-time list
                // object to be Serializable; the initial ArrayList is.
                intent.putExtra("filter",(Serializable)deviceList);
                // Uses request code 0. onActivityResult does not check the code.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Sets the label for the three known intervals. Any other value leaves the previous text
     * unchanged.
     */
    private void updateRateText(int seconds) {
        switch (seconds) {
            case 21600:
                rateValueView.setText(getResources().getString(
                        R.string.family_concern_rate_6));
                break;

            case 43200:
                rateValueView.setText(getResources().getString(
                        R.string.family_concern_rate_12));
                break;

            case 86400:
                rateValueView.setText(getResources().getString(
                        R.string.family_concern_rate_24));
                break;
        }
    }

    /**
     * The inverse of convertRateIndex; for example, 86400 gives row 2. Any unknown value,
     * including 0, falls back to row 0, which is the 6-hour row.
     */
    private int getRateIndex() {
        switch (rateSeconds) {
            case 21600:
                return 0;
            case 43200:
                return 1;
            case 86400:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Needs notify_interval_wheelview to be set first. The wheel is cyclic, so scrolling past the
     * 24-hour row wraps to the 6-hour row. It starts on the row for rateSeconds and shows all
     * three rows.
     */
    private void setupIntervalWheel() {
        int index = getRateIndex();
        notify_interval_wheelview.setAdapter(new ArrayWheelAdapter<String>(rateOptions, rateOptions.length));
        notify_interval_wheelview.setCyclic(true);
        notify_interval_wheelview.setCurrentItem(index);
        notify_interval_wheelview.setVisibleItems(rateOptions.length);

        OnWheelScrollListener listener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Runs only when scrolling settles; for example, settling on row 2 sets
                // rateSeconds to 86400. rateSeconds therefore changes before OK or Cancel is
                // pressed.
                int index = notify_interval_wheelview.getCurrentItem();
                rateSeconds = convertRateIndex(index);
            }
        };
        notify_interval_wheelview.addScrollingListener(listener);
    }

    /**
     * Builds a new dialog on each open. It returns without showing anything if the layout produced
     * no content view.
     */
    private void showIntervalDialog() {
        intervalDialog = new AlignBottomDialog(this,
                R.layout.router_family_concern_timewheel_notify_interval);
        if (intervalDialog.getContentView() == null) {
            return;
        }

        notify_interval_wheelview = (com.welvitor.homecare.widget.WheelView) intervalDialog
                .getContentView().findViewById(R.id.notify_interval);
        // Captured before the wheel is wired, so Cancel can undo any change that scrolling wrote
        // into rateSeconds.
        final int previousRate = rateSeconds;
        setupIntervalWheel();

        TextView cancelTextView = (TextView) intervalDialog.getContentView()
                .findViewById(R.id.cancel);
        TextView okTextView = (TextView) intervalDialog.getContentView()
                .findViewById(R.id.ok);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateSeconds = previousRate;
                intervalDialog.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the switch's current state with the new interval. If the save fails, the
                // handler restores rateSeconds from the device.
                intervalDialog.dismiss();
                showDialog();
                cpeDevice
                        .setFamilyConcernSetting(
                                String.valueOf(switchToggle
                                        .isChecked()),
                                String.valueOf(rateSeconds),
                                setSettingListener);
            }
        });
        intervalDialog.show();
    }

    private void showErrorDialog() {
        // Passes this activity as both the context and the OnCancleListener, so cancelling the
        // dialog reaches onCancle and finishes the screen.
        JudgeBottomDialog.getErrorDlgInstance(this, this).show();
    }

    /**
     * Used when the router reports that the feature is not supported. Cancelling the underlying
     * dialog finishes the activity, and the activity is also the dialog's OnCancleListener.
     */
    private void showExitDialog() {
        JudgeBottomDialog dialog = new JudgeBottomDialog(this, this);
        dialog.getMyDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FamilyConcernActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns false before the first showDialog call has created the dialog.
     */
    public boolean isDialogShow() {
        if (tipDialog != null) {
            return tipDialog.isShowing();
        }
        return false;
    }

    /**
     * Creates one TipDialog lazily and reuses it. It skips show when the dialog is already
     * visible, so chained requests do not stack dialogs.
     */
    public void showDialog() {
        if (tipDialog != null) {
            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        } else {
            tipDialog = new TipDialog(this);
            tipDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void hideDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * Order matters here. rateOptions must exist before any wheel is built, and the handler must
     * exist before initView and before any request, because callbacks post to it. If there is no
     * device, no request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_family_concern);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(this.getString(R.string.family_concern_title));
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rateOptions = new String[3];
        rateOptions[0] = getResources().getString(R.string.family_concern_rate_6);
        rateOptions[1] = getResources().getString(R.string.family_concern_rate_12);
        rateOptions[2] = getResources().getString(R.string.family_concern_rate_24);

        // Created here without a looper argument, so it is bound to the main thread and processes
        // every callback's message there.
        handler = new FamilyHandler();
        initView();
        cpeDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        if (cpeDevice != null) {
            showDialog();
            cpeDevice.getFamilyConcernSetting(this.getSettingListener);
        }
        // Reports the screen event under a fixed name each time the activity is created.
        RouterEventReporter.setRouterEvent("RTFamilyCare");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen with RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean isRouter() {
        return true;
    }


    /**
     * Called by JudgeBottomDialog on cancel, and closes the screen.
     */
    @Override
    public void onCancle() {
        this.finish();
    }

    /**
     * The only place where router replies change the views. Messages that arrive after finishing
     * are ignored. Any exception is swallowed and printed only when LogSwitch.isLogOn is set.
     */
    public class FamilyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (FamilyConcernActivity.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_SETTING_FETCHED:
                        // On the first reply, the busy dialog stays up until the list reply hides
                        // it.
                        if (FamilyConcernActivity.this.initialLoad) {
                            FamilyConcernActivity.this.initialLoad = false;
                            cpeDevice.getFamilyConcernList(listFamilyConcernListener);
                        }
                        // Syncs local state from the device. setChecked does not fire the click
                        // listener, so no new save is sent.
                        rateSeconds = cpeDevice.notifyInterval;
                        switchToggle.setChecked(cpeDevice.enableAccessFamilyNotify);

                        break;
                    case MSG_LIST_FETCHED:
                        // refreshView has already rebound deviceList to the device's list;
                        // notifyDataSetChanged then redraws the rows from it.
                        hideDialog();
                        refreshView();
                        deviceList = cpeDevice.m_FamilyConcernDataList;
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    case MSG_SETTING_SAVED:
                        // On success, shows the family_concern_del_set string through ZNotify and
                        // redraws. On failure, restores the interval and switch from the device's
                        // stored values.
                        if ((Boolean) msg.obj) {
                            ZNotify.Notify(FamilyConcernActivity.this,
                                    getString(R.string.family_concern_del_set));
                            refreshView();
                        } else {
                            rateSeconds = cpeDevice.notifyInterval;
                            switchToggle.setChecked(cpeDevice.enableAccessFamilyNotify);
                        }
                        hideDialog();
                        break;
                    case MSG_NOT_SUPPORTED:
                        hideDialog();
                        showExitDialog();
                        break;
                    case MSG_DEVICE_DELETED:
                        // After a successful delete, keeps the busy dialog up and reloads the
                        // list. That reply arrives as MSG_LIST_FETCHED and hides the dialog.
                        if ((Boolean) msg.obj) {
                            ZNotify.Notify(
                                    FamilyConcernActivity.this,
                                    getString(R.string.family_concern_del_succ));
                            showDialog();
                            cpeDevice
                                    .getFamilyConcernList(listFamilyConcernListener);
                        } else {
                            hideDialog();
                        }
                        break;
                    case MSG_ERROR:
                        hideDialog();
                        showErrorDialog();
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation before deleting the device named by instName. Touches outside the
     * dialog do not close it. Yes shows the busy dialog, sends the delete and closes the dialog;
     * the result arrives as MSG_DEVICE_DELETED.
     */
    public void showDelBlack(final String instName) {
        final Dialog delDialog = new Dialog(this, R.style.accessdevice_dialog);
        delDialog.setContentView(R.layout.black_dialog);

        LinearLayout dialog = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.black_dialog,null);
        /** 处理提示框内容 **/
        TextView blackDialogMessage = (TextView)dialog.findViewById(R.id.blackDialogMessage);
        blackDialogMessage.setText(R.string.parent_sure_del);
        // The buttons below are looked up after this call, so they come from the inflated layout
        // whose message was just set.
        delDialog.setContentView(dialog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        delDialog.setCanceledOnTouchOutside(false);

        /**  取消 **/
        Button dialogButtonNo = (Button) delDialog
                .findViewById(R.id.blackDialogNo);
        /**  确定  **/
        Button dialogButtonYes = (Button) delDialog
                .findViewById(R.id.blackDialogYes);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delDialog.dismiss();
            }
        });
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
                cpeDevice.delFamilyConcern(instName,delFamilyConcernListener);
                delDialog.dismiss();
            }
        });
        delDialog.show();
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public ImageView DeviceLogo;
        public TextView DeviceName;
        public LinearLayout item_layout;
    }

    /**
     * Takes the row count and the row content from the outer deviceList at bind time.
     */
    public class MyAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when there is none to recycle. Each bind replaces the long-click
         * listener so that it captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_router_family_concern, null);

                holder.DeviceName = (TextView) convertView.findViewById(R.id.DeviceName);
                holder.DeviceLogo = (ImageView) convertView.findViewById(R.id.DeviceLogo);
                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.DeviceName.setText(MapHelper.getListMapValue(deviceList,position,"alias",""));
            // The DeviceLogo value is cast to int and used as a drawable resource id.
            holder.DeviceLogo.setImageResource((int)MapHelper.getListMapValue(deviceList, position, "DeviceLogo", 0));
            holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelBlack(MapHelper.getListMapValue(deviceList,position,"instName",""));
                    // Returns false, which leaves the long press unconsumed.
                    return false;
                }
            });
            return convertView;
        }
    }
}
