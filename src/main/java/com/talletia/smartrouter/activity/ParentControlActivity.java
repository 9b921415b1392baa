/*
 * Shows the parental-control rules of the router currently selected in CPEManage and lets the user
 * switch, add, edit and delete them. onResume reads the global enable value from the device. That
 * reply sets newVersion, which picks the layout mode, and starts a list fetch whose rows are
 * copied into parentList and drawn by MyAdapter. Each device request sets state and shows
 * tipDialog. Each listener only posts a numbered message to handler31, and MessageHandler applies
 * the result on the UI thread, then closes the dialog and sets state back to NONE.
 */
package com.talletia.smartrouter.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZNotify;

public class ParentControlActivity extends HomecareActivity {
    public LinearLayout emptyLayout;
    public LinearLayout parentControlLayout;
    public LinearLayout addLayout;
    public LinearLayout switchLayout;
    public ToggleButton scheduleSwitch;
    public ListView parentListView;
    public MyAdapter adapter;
    /**
     * Which device request is running; NONE is the only idle value, and the other values pick the
     * busy notice in checkIdle.
     */
    public enum OperationState {
        NONE,
        GETING,
        DELLING,
        SETTING
    }

    /**
     * Rows as key/value maps using instName, parentName, parentMac, parentBeginTime,
     * parentEndTime, parentWeek, parentEnable and parentDeviceLogo. Code 0 replaces this field
     * with a new copy, and the adapter reads the field on every call, so it sees the new list.
     */
    public List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();
    public CPEParentManage parentManage;
    /**
     * Created in onCreate on the main thread, so device callbacks that post here are handled on
     * the UI thread. Codes: 0 list ready, 1 row edit done, 2 delete failed, 3 enable value read, 4
     * read failed, 5 enable set, 6 enable set failed.
     */
    public Handler handler31;
    /**
     * Set when a request starts and set back to NONE in MessageHandler, except after code 3, where
     * the list fetch keeps the screen busy.
     */
    public OperationState state = OperationState.NONE;

    /**
     * Null until the first code 3 reply. True when the device reports the global enable as "NULL":
     * rows then show names and their own switches. False hides the row switches, shows MACs
     * instead and shows the global switch. Also passed to ParentEditActivity.
     */
    public Boolean newVersion;
    /**
     * Row chosen by long click; the delete confirmation and delParentListener both read it, so
     * they act on the same row.
     */
    public int selectedIndex = -1;
    /**
     * Row whose switch was last toggled, kept so that code 1 can set its parentEnable back when
     * the edit fails.
     */
    private Map<String, Object> editingRow;
    public Toolbar toolbar;
    public TipDialog tipDialog;
    public TextView titleView;

    public ParentControlActivity() {
        super(R.string.null_tilte, ParentControlActivity.class, 2);
    }

    /**
     * Returns true only in NONE; otherwise it shows a notice naming the running request and
     * returns false, so the caller stops.
     */
    private Boolean checkIdle() {
        Boolean bRet = false;
        switch (state) {
            case NONE:
                bRet = true;
                break;
            case GETING:
                ZNotify.Notify(ParentControlActivity.this,getString(R.string.parent_getting));
                break;
            case DELLING:
                ZNotify.Notify(ParentControlActivity.this,getString(R.string.parent_delling));
                break;
            case SETTING:
                ZNotify.Notify(ParentControlActivity.this,getString(R.string.parent_setting));
                break;
        }
        return bRet;
    }

    private void initViews() {
        emptyLayout = (LinearLayout)this.findViewById(R.id.parent_control_empty_layout);
        parentControlLayout = (LinearLayout)this.findViewById(R.id.parent_control_layout);
        addLayout = (LinearLayout) this.findViewById(R.id.add);
        // Add opens the editor with no bundle; onResume reloads the list when this screen comes
        // back.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIdle())
                    return;
                Intent intent = new Intent();
                intent.setClass(ParentControlActivity.this, ParentEditActivity.class);
                intent.putExtra("version", newVersion);
                startActivity(intent);

            }
        });
        switchLayout = (LinearLayout)this.findViewById(R.id.parentControlSwitch);
        scheduleSwitch = (ToggleButton)this.findViewById(R.id.parentControlScheduleSwitch);
        scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // A ToggleButton flips its checked state before onClick runs, so isChecked here is the
        // requested value; when busy, the flip is undone at once.
        scheduleSwitch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!checkIdle()) {
                    scheduleSwitch.setChecked(!scheduleSwitch.isChecked());
                    return;
                }
                tipDialog.show();
                state = OperationState.SETTING;
                // The reply comes back as code 5, which keeps the new position, or code 6, which
                // flips it back.
                parentManage.SetParentEnable(scheduleSwitch.isChecked(), enableSwitchListener);
            }
        });
        parentListView = (ListView) findViewById(R.id.id_listview);
        adapter = new MyAdapter(this);
        parentListView.setAdapter(adapter);
    }

    private void showDeleteDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.accessdevice_dialog);
        dialog.setContentView(R.layout.black_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.black_dialog, null);
        TextView title = (TextView) root.findViewById(R.id.blackDialogMessage);
        title.setText(R.string.parent_sure_del);
        // The second setContentView replaces the first with root, whose message is already set, so
        // the buttons below are found inside root.
        dialog.setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        // The view with id blackDialogNo only closes the dialog; the view with id blackDialogYes
        // carries out the delete.
        Button blackDialogYesBtn = (Button) dialog.findViewById(R.id.blackDialogNo);
        Button blackDialogNoBtn = (Button) dialog.findViewById(R.id.blackDialogYes);
        blackDialogYesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        blackDialogNoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipDialog.show();
                // The device instance is named by the row's instName. On success delParentListener
                // removes the same index from parentManage's data, and code 0 redraws.
                Map<String,Object>InstMap = parentList.get(selectedIndex);
                parentManage.DelParentInst((String)InstMap.get("instName"),delParentListener);
                state = OperationState.DELLING;
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_parent_control);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView)findViewById(R.id.myTitle);
        titleView.setText(getString(R.string.sudoku_parent_mgr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // tipDialog and handler31 must exist before onResume, because the first request shows
        // tipDialog and its reply posts to handler31.
        tipDialog = new TipDialog(this);
        handler31 = new MessageHandler();
        parentManage = new CPEParentManage(CPEManage.getInstance().getCurrentCPEDeivce());
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, for example after ParentEditActivity
        // closes, so the list shows the editor's changes. It is skipped while a request is still
        // running.
        if (checkIdle()) {
            tipDialog.show();
            state = OperationState.GETING;
            // Starts a chain: reply code 3 decides newVersion and fetches the list, then code 0
            // shows it.
            parentManage.GetParentEnable(scheduleSwitchListener);
        }
    }
    /**
     * Listener for the read in onResume: success posts code 3 with the raw value, and failure
     * posts code 4, which only closes the dialog and resets state.
     */
    public final CPEParentManage.SwitchListListener scheduleSwitchListener = new CPEParentManage.SwitchListListener() {
        @Override
        public void onSwitchEnable(boolean bSuc, String Enable) {
            if(bSuc){
                handler31.sendMessage(handler31.obtainMessage(3,Enable));
            }else {
                handler31.sendMessage(handler31.obtainMessage(4));
            }
        }
    };

    public final CPEParentManage.SwitchListListener enableSwitchListener = new CPEParentManage.SwitchListListener() {
        @Override
        public void onSwitchEnable(boolean bSuc, String Enable) {
            if(bSuc){
                handler31.sendMessage(handler31.obtainMessage(5));
            }else {
                handler31.sendMessage(handler31.obtainMessage(6));
            }
        }
    };
    /**
     * Posts code 0 once parentManage's data holds the fetched rows.
     */
    public final CPEParentManage.GetParentListListener getParentListListener = new CPEParentManage.GetParentListListener() {
        @Override
        public void onGetParentList() {
            handler31.sendMessage(handler31.obtainMessage(0));
        }
    };
    public final CPEParentManage.AddorEditParentListener addOrEditListener = new CPEParentManage.AddorEditParentListener() {
        @Override
        public void onAddorEdit(boolean bSuc, String InstName) {
            // Both outcomes send code 1, which closes the dialog and resets state. The row
            // already holds the new value written by the switch listener; arg1 0 restores it.
            handler31.sendMessage(handler31.obtainMessage(1, bSuc ? 1 : 0, 0));
        }
    };
    /**
     * On success the local row is removed by selectedIndex before code 0 copies the data, so no
     * new fetch is made. Failure posts code 2, which only closes the dialog and resets state.
     */
    public final CPEParentManage.DelParentInstListener delParentListener = new CPEParentManage.DelParentInstListener() {
        @Override
        public void onDelParentInst(boolean bSuc) {
            if(bSuc){
                parentManage.delParentData(selectedIndex);
                handler31.sendMessage(handler31.obtainMessage(0));
            }else {
                handler31.sendMessage(handler31.obtainMessage(2));
            }
        }
    };

    @Override
    public boolean isRouter() {
        return true;
    }

    /**
     * Holds a row's child views in that row's tag, so a recycled row does not look them up again.
     */
    public final class ViewHolder {
        public TextView parentName;
        public TextView parentMac;
        public TextView parentWeek;
        public ImageView parentDeviceLogo;
        public ToggleButton parentSwitch;
        public ImageView parentDelete;
        public LinearLayout parentEdit;
    }

    /**
     * Rows are read straight from parentList by position rather than through getItem.
     */
    public class MyAdapter extends BaseAdapter {
        public final LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return parentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Each bit of the week mask selects one day, from 0x40 (day0) down to 0x01 (day6)
        private String formatWeek(String Week)
        {
            // Space is the separator. sun holds the separator still owed before the next day and
            // stays empty until one day has been written, so the first day shown has no leading
            // separator.
            String WeekView="";
            String Space = getString(R.string.parent_week_strip);
            String sun = "";
            // Week must be a decimal integer string, or parseInt throws NumberFormatException.
            int data = Integer.parseInt(Week);
            // 127 has all seven day bits set and is shown as the single every-day string.
            if(data==127)
            {
                WeekView = getString(R.string.parent_week_day);
                return WeekView;
            }
            // Example: 65 (0x41) sets 0x40 and 0x01, which gives day0, Space, day6. A value of 0
            // gives an empty string, and 255 lists all seven days one by one because only exactly
            // 127 matches the every-day case.
            if((data & 0x40)>0)
            {
                sun = getString(R.string.parent_week_string_day0);
                WeekView += sun;
                sun = Space;
            }else {
                sun = "";
            }

            if((data & 0x20)>0)
            {
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day1);
                sun = Space;
            }
            if((data & 0x10)>0)
            {
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day2);
                sun = Space;
            }
            if((data & 8)>0)
            {
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day3);
                sun = Space;
            }
            if((data & 4)>0)
            {
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day4);
                sun = Space;
            }
            if((data & 2)>0)
            {
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day5);
                sun = Space;
            }
            if((data & 1)>0)
            {
                // No separator is set after the last day.
                WeekView = WeekView + sun + getString(R.string.parent_week_string_day6);
            }
            return WeekView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its holder is built only when there is no view to recycle.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_parent_index, null);
                holder.parentName = (TextView) convertView.findViewById(R.id.parentName);
                holder.parentMac = (TextView) convertView.findViewById(R.id.parentMAC);
                holder.parentWeek = (TextView) convertView.findViewById(R.id.parentWeek);
                holder.parentDeviceLogo = (ImageView)convertView.findViewById(R.id.parentLogo);
                holder.parentSwitch = (ToggleButton) convertView.findViewById(R.id.parentSwitch);
                holder.parentDelete = (ImageView)convertView.findViewById(R.id.parentDelete);
                holder.parentEdit = (LinearLayout) convertView.findViewById(R.id.parentEdit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row fields are filled only for positions inside the list.
            if(position < parentList.size()) {
            String parentTime =MapHelper.getListMapValue(parentList,position,"parentBeginTime","");
           // The text view named for the MAC shows the time range as begin-end, for example
           // 08:00-20:00.
           parentTime += "-";
            parentTime +=MapHelper.getListMapValue(parentList,position,"parentEndTime","");
            holder.parentMac.setText(parentTime);
               holder.parentDeviceLogo.setImageResource((int)MapHelper.getListMapValue(parentList,position,"parentDeviceLogo",0));
                // Rows exist only after code 0, which follows code 3, so newVersion is set by the
                // time it is unboxed here.
                if(newVersion) {
                    holder.parentName.setText(MapHelper.getListMapValue(parentList,position,"parentName",""));
                    holder.parentSwitch.setVisibility(View.VISIBLE);
                    // The old listener is cleared first, because a recycled row may hold one bound
                    // to another position, and setChecked would then send an edit request.
                    holder.parentSwitch.setOnCheckedChangeListener(null);
                    // Any stored value other than "false" shows the switch as on.
                    holder.parentSwitch.setChecked(!"false".equals(MapHelper.getListMapValue(parentList,position,"parentEnable","false")));
                }else{
                    holder.parentSwitch.setVisibility(View.GONE);
                    String parentName = MapHelper.getListMapValue(parentList, position, "parentName", "");
                    // In the old mode the name "all" gets a fixed label; every other row shows its
                    // MAC as its name.
                    if("all".equals(parentName))
                    {
                        holder.parentName.setText(R.string.parent_title_all_name);
                    }else{
                        holder.parentName.setText(MapHelper.getListMapValue(parentList, position, "parentMac", ""));
                    }
                }
           holder.parentWeek.setText(formatWeek(MapHelper.getListMapValue(parentList,position,"parentWeek","")));
            }
            holder.parentEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!checkIdle())
                        return false;
                    // The position comes from the tag set on each bind, so a recycled row reports
                    // its current position.
                    selectedIndex = (Integer) v.getTag();
                    showDeleteDialog(v);
                    return true;
                }
            });
            holder.parentEdit.setTag(position);
            holder.parentEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkIdle())
                        return;
                    Intent intent = new Intent();
                    intent.setClass(ParentControlActivity.this, ParentEditActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("version", newVersion);
                    // Editing passes all row fields, plus instName, to the editor in a bundle.
                    Map<String, Object> Info = parentList.get((Integer) v.getTag());
                    bundle.putString("name", (String) Info.get("parentName"));
                    bundle.putString("mac", (String) Info.get("parentMac"));
                    bundle.putString("beginTime", (String) Info.get("parentBeginTime"));
                    bundle.putString("endTime", (String) Info.get("parentEndTime"));
                    bundle.putString("week", (String) Info.get("parentWeek"));
                    bundle.putString("Inst", (String) Info.get("instName"));
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
            holder.parentSwitch.setTag(position);
            // Set after the checked state was restored above, so only the user's toggles reach it.
            holder.parentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!checkIdle())
                        return;
                    tipDialog.show();
                    state = OperationState.SETTING;
                    Map<String,Map<String, String>> Info = new HashMap<>();
                    Map<String, String> parentInfo = new HashMap<>();
                    Map<String,Object> Pos = parentList.get((Integer) buttonView.getTag());
                    editingRow = Pos;
                    // The row is updated before the device answers; code 1 with arg1 0 sets it
                    // back.
                    Pos.put("parentEnable",isChecked?"true":"false");
                    parentInfo.put("Enable",isChecked?"true":"false");
                    // Request body: instName maps to {Enable: "true" or "false"}.
                    Info.put((String)Pos.get("instName"),parentInfo);
                    parentManage.EditParentInst(Info,addOrEditListener);
                }
            });
            return convertView;
        }
    }


    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after finish are dropped, so no view is touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // A copy of parentManage's rows, so changes to its data reach the screen only
                    // through this code.
                    parentList = new ArrayList<>(parentManage.getParentData());
                    if (parentList.isEmpty()) {
                        parentControlLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        parentControlLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 1: {
                    // The flip restores the value from before the toggle, since the switch
                    // listener wrote the new one: "true" becomes "false", and anything else
                    // becomes "true".
                    if (msg.arg1 == 0 && editingRow != null) {
                        editingRow.put("parentEnable", "true".equals(editingRow.get("parentEnable")) ? "false" : "true");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 6:
                    // Undoes the position left by the failed click. This fires only the empty
                    // checked-change listener, not onClick, so no new request starts.
                    scheduleSwitch.setChecked(!scheduleSwitch.isChecked());
                    break;
                case 3:
                {
                    String Enable = (String)msg.obj;
                    // Any value other than "NULL" means the old mode, with the global switch shown
                    // and set from the value.
                    if(!"NULL".equalsIgnoreCase(Enable))
                    {
                        newVersion = false;
                        switchLayout.setVisibility(View.VISIBLE);
                        if("true".equalsIgnoreCase(Enable)) {
                            scheduleSwitch.setChecked(true);
                        }else {
                            scheduleSwitch.setChecked(false);
                        }
                    }else {
                        switchLayout.setVisibility(View.GONE);
                        newVersion = true;
                    }
                    // The mode is handed to parentManage before the list fetch starts.
                    parentManage.setbNewVersion(newVersion);
                    parentManage.getParentList(getParentListListener);
                    // The list request is still running, so the dialog and state stay as they are
                    super.handleMessage(msg);
                    return;
                }
            }
            // Codes 0, 1, 2, 4, 5 and 6 all end here: the running request is over, so the dialog
            // closes and new actions are allowed. Codes 2, 4 and 5 need no other work.
            tipDialog.dismiss();
            state = OperationState.NONE;
            super.handleMessage(msg);
        }
    }

}
