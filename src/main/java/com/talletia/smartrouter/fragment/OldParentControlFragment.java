/*
 * Shows the router's parental-control schedule entries in a list and lets the user add, edit,
 * delete and switch them, passing each request to a CPEParentManage bound to the current device.
 * On resume it asks for the global switch state. That reply (message 3) chooses between the older
 * form, which has one global switch, and the newer form, which has a switch on each row, and then
 * the list is fetched (message 0). Every callback posts a numbered message to ParentHandler, which
 * updates the views. The state field keeps one request in flight: an action first passes isIdle,
 * then sets a busy state and shows the host's progress dialog, and the handler sets the state back
 * to NONE when the result arrives.
 */
package com.talletia.smartrouter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentEditActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZNotify;

public class OldParentControlFragment extends Fragment {


    public View rootView;
    public LinearLayout emptyLayout, switchLayout, addButton, parentLayout;
    public ListView listView = null;
    public MyAdapter adapter;

    /**
     * Rows are maps keyed by parentName, parentMac, parentBeginTime, parentEndTime, parentWeek,
     * parentEnable, parentDeviceLogo and instName. Message 0 replaces the list, and the adapter
     * indexes it by row position.
     */
    public List<Map<String, Object>> parentList = new ArrayList<>();
    public CPEParentManage parentManage;
    public Handler handler;
    /**
     * Null until message 3 arrives. It is true when the router reports no global switch, and then
     * rows show their own switches; it is also sent as the "version" extra to the edit screen.
     */
    public Boolean isNewVersion;
    public ToggleButton scheduleSwitch;
    /**
     * Busy state read by isIdle. It is set before each request and reset to NONE by ParentHandler.
     */
    public OperationState state = OperationState.NONE;
    /**
     * Row chosen by a long press, read by the delete button and by delParentListener; it stays -1
     * until the first long press.
     */
    public int selectedIndex = -1;
    /**
     * Row whose switch was last sent to the router; a failed edit puts its old value back.
     */
    public Map<String, Object> editingRow;

    /**
     * GETING covers loading the switch state and the list, DELLING a delete, and SETTING a global
     * or row switch change.
     */
    public enum OperationState {
        NONE, GETING, DELLING, SETTING,
    }

    /**
     * The handler and manager are created before initViews so that click listeners and callbacks
     * find them. The manager is bound to the device that is current at this moment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_parent_control, container, false);
        handler = new ParentHandler();
        parentManage = new CPEParentManage(CPEManage.getInstance().getCurrentCPEDeivce());
        initViews();
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }


    /**
     * 初始化界面布局
     */
    private void initViews() {

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.parent_control_empty_layout);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.parent_control_layout);
        addButton = (LinearLayout) rootView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding opens the edit screen with only the version extra and no bundle, which is
                // how it differs from editing a row.
                if (isIdle()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ParentEditActivity.class);
                    intent.putExtra("version", isNewVersion);
                    startActivity(intent);
                }

            }
        });
        switchLayout = (LinearLayout) rootView.findViewById(R.id.parentControlSwitch);
        scheduleSwitch = (ToggleButton) rootView.findViewById(R.id.parentControlScheduleSwitch);
        // This listener does nothing. Requests are sent from the click listener below, so
        // setChecked calls made by message 3 send nothing to the router.
        scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        scheduleSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isIdle()) {
                    ((NewParentControlActivity) getActivity()).showDialog();
                    state = OperationState.SETTING;
                    // isChecked is the toggle's state after the tap. The reply comes back as
                    // message 5 or 6, and both only hide the dialog and reset the state.
                    parentManage.SetParentEnable(scheduleSwitch.isChecked(), scheduleSwitchListener);
                }
            }
        });


        //初始化listview
        listView = (ListView) rootView.findViewById(R.id.id_listview);
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Returns true only in NONE. In any busy state it shows that state's notice and returns false,
     * so a second request cannot start while one is pending.
     */
    private Boolean isIdle() {
        if (state == OperationState.DELLING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_delling));
            return false;
        } else if (state == OperationState.GETING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_getting));
            return false;
        } else if (state == OperationState.SETTING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_setting));
            return false;
        }

        return true;
    }

    /**
     * Renders parentList directly. getItem and getItemId return placeholders, and each row's
     * listeners find their row through the position stored as a view tag.
     */
    public class MyAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View cView;
            ViewHolder holder;
            // Views are recycled through the ViewHolder tag, so every value and listener below is
            // set again on each call; otherwise a row would keep state from the row it showed
            // before.
            if (convertView == null) {
                holder = new ViewHolder();
                cView = inflater.inflate(R.layout.listview_parent_index, null);
                holder.parentName = (TextView) cView.findViewById(R.id.parentName);
                holder.parentMac = (TextView) cView.findViewById(R.id.parentMAC);
                holder.parentWeek = (TextView) cView.findViewById(R.id.parentWeek);
                holder.parentDeviceLogo = (ImageView) cView.findViewById(R.id.parentLogo);
                holder.parentSwitch = (ToggleButton) cView.findViewById(R.id.parentSwitch);
                holder.parentDelete = (ImageView) cView.findViewById(R.id.parentDelete);
                holder.parentEdit = (LinearLayout) cView.findViewById(R.id.parentEdit);
                cView.setTag(holder);
            } else {
                cView = convertView;
                holder = (ViewHolder) cView.getTag();
            }

            if (position < parentList.size()) {
                // The second line shows the time range as begin-end.
                holder.parentMac.setText(parentList.get(position).get("parentBeginTime") + "-" + parentList.get(position).get("parentEndTime"));
                Object imgResIdObj = parentList.get(position).get("parentDeviceLogo");
                if (imgResIdObj != null) {
                    holder.parentDeviceLogo.setImageResource((Integer) imgResIdObj);
                }

                if (isNewVersion) {
                    holder.parentName.setText((String) parentList.get(position).get("parentName"));
                    holder.parentSwitch.setVisibility(View.VISIBLE);
                    String enable = (String) parentList.get(position).get("parentEnable");
                    // Null, empty or "false" mean off; any other text, such as "true", means on.
                    Boolean isChecked = !TextUtils.isEmpty(enable) && !"false".equals(enable);
                    // The old listener is removed first so that setChecked on a recycled row does
                    // not send an edit request for the wrong row.
                    holder.parentSwitch.setOnCheckedChangeListener(null);
                    holder.parentSwitch.setChecked(isChecked);
                } else {
                    // The older form has no row switches. The name shows the "all" label when
                    // parentName is "all", and otherwise the MAC.
                    holder.parentSwitch.setVisibility(View.GONE);
                    String macAdress = (String) parentList.get(position).get("parentName");
                    if (!TextUtils.isEmpty(macAdress) && "all".equals(macAdress)) {
                        holder.parentName.setText(getString(R.string.parent_title_all_name));
                    } else {
                        holder.parentName.setText((String) parentList.get(position).get("parentMac"));
                    }

                }
                holder.parentWeek.setText(formatWeekDays((String) parentList.get(position).get("parentWeek")));
            }

            holder.parentEdit.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (isIdle()) {
                        // The tag is read at press time, so it holds the position set below for
                        // this binding.
                        selectedIndex = (Integer) v.getTag();
                        showDeleteConfirm(v);
                    }
                    return true; // the hold is handled: no tap after it
                }
            });

            holder.parentEdit.setTag(position);
            holder.parentEdit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (isIdle()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ParentEditActivity.class);
                        Bundle data = new Bundle();
                        intent.putExtra("version", isNewVersion);
                        // The index comes from the view tag, so it is the row this view currently
                        // shows.
                        int index = (Integer) v.getTag();
                        Map<String, Object> map = parentList.get(index);
                        data.putString("name", (String) map.get("parentName"));
                        data.putString("mac", (String) map.get("parentMac"));
                        data.putString("beginTime", (String) map.get("parentBeginTime"));
                        data.putString("endTime", (String) map.get("parentEndTime"));
                        data.putString("week", (String) map.get("parentWeek"));
                        // instName identifies the router entry that the edit screen will change.
                        data.putString("Inst", (String) map.get("instName"));
                        intent.putExtra("bundle", data);
                        startActivity(intent);
                    }
                }
            });
            holder.parentSwitch.setTag(position);
            holder.parentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isIdle()) {
                        ((NewParentControlActivity) getActivity()).showDialog();
                        state = OperationState.SETTING;
                        // The request maps an instance name to the fields to change; here the only
                        // field is Enable.
                        Map<String, Map<String, String>> inst = new HashMap<String, Map<String, String>>();
                        Map<String, String> body = new HashMap<String, String>();
                        // The cached row map is changed before the request result is known. A
                        // failed edit puts the old value back (message 1 with arg1 0).
                        Map<String, Object> map = parentList.get((Integer) buttonView.getTag());
                        editingRow = map;
                        if (isChecked) {
                            map.put("parentEnable", "true");
                            body.put("Enable", isChecked ? "true" : "false");
                        } else {
                            map.put("parentEnable", "false");
                            body.put("Enable", "false");
                        }

                        // The reply goes to addOrEditListener and then arrives as message 1.
                        inst.put((String) map.get("instName"), body);
                        parentManage.EditParentInst(inst, addOrEditListener);
                    }
                }
            });
            return cView;
        }

        /**
         * Turns a decimal bitmask of seven days into a label, with bit 0x40 as day0 down to bit
         * 0x01 as day6. For example, "65" is 0x41, which gives day0, the separator, then day6; "0"
         * gives an empty string. Integer.parseInt throws NumberFormatException on null or
         * non-numeric input.
         */
        private String formatWeekDays(String str) {
            String split = getString(R.string.parent_week_strip);
            int choice = Integer.parseInt(str);
            String result = "";
            // separator placed before every day except the first one
            String prefix = "";
            // 127 means all seven bits are set, so the single parent_week_day string is returned
            // instead of a list.
            if (choice == 127) {
                return getString(R.string.parent_week_day);
            }
            if ((choice & 0x40) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day0);
                // After the first day that matches, every later day is preceded by the separator.
                prefix = split;
            }

            if ((choice & 0x20) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day1);
                prefix = split;
            }
            if ((choice & 0x10) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day2);
                prefix = split;
            }

            if ((choice & 0x08) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day3);
                prefix = split;
            }
            if ((choice & 0x04) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day4);
                prefix = split;
            }
            if ((choice & 0x02) > 0) {
                result = result + prefix + getString(R.string.parent_week_string_day5);
                prefix = split;
            }
            if ((choice & 0x01) > 0) {
                // This is the last day, so the prefix is not updated.
                result = result + prefix + getString(R.string.parent_week_string_day6);
            }

            return result;
        }
    }

    /**
     * Holds each row's view references and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public final class ViewHolder {
        public TextView parentWeek;
        public TextView parentName;
        public TextView parentMac;
        public ImageView parentDelete;
        public ImageView parentDeviceLogo;
        public ToggleButton parentSwitch;
        public LinearLayout parentEdit;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isIdle()) {
            ((NewParentControlActivity) getActivity()).showDialog();
            state = OperationState.GETING;
            parentManage.GetParentEnable(switchEnableListener);
        }
    }

    public final CPEParentManage.SwitchListListener switchEnableListener = new CPEParentManage.SwitchListListener() {

        @Override
        public void onSwitchEnable(boolean bEnable, String v) {
            // Success posts message 3 with the reported text. Failure posts message 4, which only
            // ends the busy state and leaves isNewVersion and the list unchanged.
            if (bEnable) {
                handler.sendMessage(handler.obtainMessage(3, v));
            } else {
                handler.sendMessage(handler.obtainMessage(4));
            }


        }
    };

    public final CPEParentManage.SwitchListListener scheduleSwitchListener = new CPEParentManage.SwitchListListener() {

        @Override
        public void onSwitchEnable(boolean bEnable, String msg) {
            // Both results reach the handler's default case, which only hides the dialog and
            // resets the state.
            if (bEnable) {
                handler.sendMessage(handler.obtainMessage(5));
            } else {
                handler.sendMessage(handler.obtainMessage(6));
            }
        }
    };

    public final CPEParentManage.GetParentListListener parentListListener = new CPEParentManage.GetParentListListener() {
        @Override
        public void onGetParentList() {
            // Message 0 makes the handler read the list back from parentManage.
            handler.sendMessage(handler.obtainMessage(0));
        }
    };
    /**
     * Message 1 ends the busy state; arg1 0 (failure) puts the row's old value back. The list is
     * not reloaded here.
     */
    public final CPEParentManage.AddorEditParentListener addOrEditListener = new CPEParentManage.AddorEditParentListener() {
        @Override
        public void onAddorEdit(boolean bAddOrEdit, String msg) {
            // arg1 carries the result: 1 for success, 0 for failure.
            handler.sendMessage(handler.obtainMessage(1, bAddOrEdit ? 1 : 0, 0));
        }
    };

    public final CPEParentManage.DelParentInstListener delParentListener = new CPEParentManage.DelParentInstListener() {
        @Override
        public void onDelParentInst(boolean bDel) {
            // On success the manager's data drops the row at selectedIndex, and message 0 reloads
            // the list from it. On failure, message 2 only ends the busy state.
            if (bDel) {
                parentManage.delParentData(selectedIndex);
                handler.sendMessage(handler.obtainMessage(0));
            } else {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    };

    private void showDeleteConfirm(View v) {
        // The buttons are looked up after the inflated layout becomes the content, so they belong
        // to the same view as the message. A touch outside does not close the dialog.
        final Dialog deleteDialog = new Dialog(getActivity(), R.style.accessdevice_dialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.black_dialog, null);
        deleteDialog.setContentView(R.layout.black_dialog);
        TextView message = (TextView) layout.findViewById(R.id.blackDialogMessage);
        message.setText(R.string.parent_sure_del);
        deleteDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        deleteDialog.setCanceledOnTouchOutside(false);
        Button cancelButton = (Button) deleteDialog.findViewById(R.id.blackDialogNo);
        Button deleteBtn = (Button) deleteDialog.findViewById(R.id.blackDialogYes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the state stays NONE because it is set only on
                // delete.
                deleteDialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ((NewParentControlActivity) getActivity()).showDialog();
                // selectedIndex is the row chosen by the long press that opened this dialog.
                Map<String, Object> map = parentList.get(selectedIndex);
                parentManage.DelParentInst((String) map.get("instName"), delParentListener);
                state = OperationState.DELLING;
                deleteDialog.dismiss();

            }
        });
        deleteDialog.show();

    }


    /**
     * Runs on the thread that created it in onCreateView, so view and state changes happen there.
     * Messages that arrive when there is no activity, or while it is finishing, are dropped
     * without resetting state.
     */
    public class ParentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 0:
                        // parent list loaded or an entry deleted
                        parentList = new ArrayList<>(parentManage.getParentData());
                        {
                            // Reports whether any entry exists. A failure in the report is printed
                            // only when logging is on, so the list still updates.
                            try {
                                RouterHomeEventReporter.setEVENT_RHParCotrols(CPEManage.getInstance().getCurrentCPEDeivce().getOid()
                                        , !parentList.isEmpty());
                            } catch (Exception e) {
                                if (LogSwitch.isLogOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An empty list swaps the list layout for the empty-state layout.
                        if (parentList.isEmpty()) {
                            parentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            parentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();

                        ((NewParentControlActivity) getActivity()).hideDialog();
                        state = OperationState.NONE;
                        break;
                    case 3:
                        // switch state received; "NULL" means the new version without a global switch
                        String enable = (String) msg.obj;
                        // Any other value, such as "TRUE" or "false", means the older form, and
                        // the global switch is checked only for "true" in any letter case.
                        if (!"NULL".equalsIgnoreCase(enable)) {
                            isNewVersion = false;
                            switchLayout.setVisibility(View.VISIBLE);
                            if ("true".equalsIgnoreCase(enable)) {
                                scheduleSwitch.setChecked(true);
                            } else {
                                scheduleSwitch.setChecked(false);
                            }

                        } else {
                            switchLayout.setVisibility(View.GONE);
                            isNewVersion = true;
                        }
                        // The version is given to the manager before the list is requested. The
                        // state stays GETING until message 0 arrives.
                        parentManage.setbNewVersion(isNewVersion);
                        parentManage.getParentList(parentListListener);

                        break;
                    case 1:
                        // On failure the stored value is flipped back, so "true" becomes "false"
                        // and anything else becomes "true", and the rows are redrawn.
                        if (msg.arg1 == 0 && editingRow != null) {
                            editingRow.put("parentEnable", "true".equals(editingRow.get("parentEnable")) ? "false" : "true");
                            adapter.notifyDataSetChanged();
                        }
                        // falls through to end the busy state
                    default:
                        ((NewParentControlActivity) getActivity()).hideDialog();
                        state = OperationState.NONE;
                        break;
                }
                super.handleMessage(msg);
            }

        }
    }


}
