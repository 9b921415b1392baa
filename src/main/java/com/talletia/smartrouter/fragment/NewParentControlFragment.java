/*
 * Lists a router's parental-control rules grouped by client device, and lets the user toggle or
 * delete rules or add devices. Work against the router goes through CPEParentManage with three
 * listeners. Each listener turns its callback into a numbered message for ParentControlHandler,
 * which redraws the UI on the main thread. Message 0 rebuilds the list from
 * parentManage.getParentData(). A single operationState gate allows one get, delete or set at a
 * time; the handler's common tail hides the progress dialog and resets the gate. When the host
 * intent carries a "filter" MAC, only that device's rules are shown, and the activity finishes
 * with RESULT_OK if it has none.
 */
package com.talletia.smartrouter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlDeviceListActivity;
import com.talletia.smartrouter.view.ParentControlDeviceView;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ParentControlDeviceData;
import lib.zte.router.util.ParentControlRuleData;
import lib.zte.router.util.ZNotify;

public class NewParentControlFragment extends Fragment {

    public LinearLayout parentControlLayout;
    public ImageView addDeviceButton;

    public LinearLayout emptyLayout;

    public LinearLayout deviceNumLayout;
    public ScrollView rulesScrollView;
    public TextView deviceNumText;
    public LinearLayout addDeviceLayout;

    public View rootView;

    public CPEParentManage parentManage;

    /**
     * Maps a device MAC to that device's grouped rules; rebuilt on every message 0 and passed as
     * the "DeviceList" extra so the device picker knows which MACs already have rules.
     */
    public Map<String, ParentControlDeviceData> tempMap;
    public ArrayList<ParentControlRuleData> ruleList = new ArrayList<>();
    /**
     * Snapshot of parentManage.getParentData(); positions in it are the indexes used by
     * onCheckedChanged, showDelBlack and the rule data built in message 0.
     */
    public List<Map<String, Object>> ruleDataList = new ArrayList<Map<String, Object>>();
    public Handler handler;

    /**
     * Position of the rule being deleted, read by delParentInstListener to drop it from
     * parentManage's data on success.
     */
    public int deleteIndex = -1;

    /**
     * Position of the rule being toggled, read by message 1 to undo the local change when the edit
     * fails.
     */
    private int editIndex = -1;

    /**
     * MAC from the host intent's "filter" extra; null means all devices are shown.
     */
    public String filter;

    public Boolean newVersion;

    /**
     * Only NONE lets a new operation start; it is set back to NONE in the handler's common tail.
     */
    public OperationState operationState = OperationState.NONE;

    /**
     * 定义所有操作的枚举
     */
    public enum OperationState{
        NONE,
        GETING,
        DELLING,
        SETTING
    };

    /**
     * 检查操作状态
     */
    private Boolean checkOperationState() {
        // Returns true only when the state is NONE; for any other state it shows the matching busy
        // notice and refuses.
        Boolean result = true;
        if (operationState == OperationState.DELLING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_delling));
            result = false;
        } else if (operationState == OperationState.GETING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_getting));
            result = false;
        } else if (operationState == OperationState.SETTING) {
            ZNotify.Notify(getActivity(), getString(R.string.parent_setting));
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public void initView(){
        parentControlLayout = (LinearLayout) rootView.findViewById(R.id.parent_control_layout);
        addDeviceButton = (ImageView) rootView.findViewById(R.id.add_device);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.parent_control_empty_layout);
        deviceNumLayout = (LinearLayout)rootView.findViewById(R.id.parent_control_device_num_layout);
        rulesScrollView = (ScrollView) rootView.findViewById(R.id.rules_scrollview);
        deviceNumText = (TextView) rootView.findViewById(R.id.parent_control_device_num);
        addDeviceLayout = (LinearLayout) rootView.findViewById(R.id.add_device_layout);

        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将tmpmap传进去判断是否设备已经添加
                Intent intent = new Intent();
                List listDevMac = new ArrayList();
                intent=new Intent(getActivity(),ParentControlDeviceListActivity.class);

                // MACs are passed only when some device already has rules; otherwise the intent
                // carries no "DeviceList" extra.
                if(tempMap != null && !tempMap.isEmpty()){

                    for (Iterator iter = tempMap.keySet().iterator(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        listDevMac.add(key);
                    }
                    intent.putExtra("DeviceList", (Serializable) listDevMac);
                }
                startActivityForResult(intent,0);
            }
        });
    }

    //设置某条记录的状态
    public void onCheckedChanged(int position, boolean isEnabled) {
        //第一步检查是否允许操作
        if (checkOperationState()) {
            ((NewParentControlActivity) getActivity()).showDialog();
            // The gate is closed before the request is sent, so a second toggle arriving before
            // the reply is refused.
            operationState = OperationState.SETTING;
            Map<String, Map<String, String>> mapInfo = new HashMap<String, Map<String, String>>();
            Map<String, String> itemInfo = new HashMap<String, String>();

            // position must be a valid index into ruleDataList; the rule's "instName" identifies
            // it on the router.
            Map<String, Object> item = ruleDataList.get(position);
            editIndex = position;
            // The local copy is updated immediately; the edit listener sends message 1, and on
            // failure the handler restores the previous value and rebuilds the list.
            item.put("parentEnable", isEnabled ? "true" : "false");
            itemInfo.put("Enable", isEnabled ? "true" : "false");
            mapInfo.put((String) item.get("instName"), itemInfo);
            parentManage.EditParentInst(mapInfo, addOrEditParentListener);
        }
    }


    //刷新数据
    public void refreshData(int resultCode) {
        // Only an OK result from the started activity triggers a reload; anything else keeps the
        // current list.
        if(resultCode == Activity.RESULT_OK) {
            if (checkOperationState()) {
                ((NewParentControlActivity) getActivity()).showDialog();
                operationState = OperationState.GETING;
                parentManage.getParentList(getParentListListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_activity_parent_control, container,false);
        handler = new ParentControlHandler();
        parentManage = CPEBusinessAdapterAdapter.getParentManage();
        // The new-version flag is set to true up front; message 3 can change it later.
        parentManage.setbNewVersion(true); /**默认就是新的版本 **/
        // Read from the activity's intent, so the filter is fixed for this fragment's lifetime.
        filter = getActivity().getIntent().getStringExtra("filter");
        initView();
        // The first load shows no progress dialog, but its message 0 still reaches the tail that
        // calls hideDialog.
        if (checkOperationState()) {
            operationState = OperationState.GETING;
            parentManage.getParentList(getParentListListener);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class ParentControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, leaving
            // operationState unchanged.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Message 0 rebuilds everything: it clears the device views and tempMap, recopies
                // the rules, regroups them by MAC and adds one device view per group.
                case 0:
                    parentControlLayout.removeAllViews();
                    ruleDataList = new ArrayList<>(parentManage.getParentData());
                    if (tempMap != null) {
                        tempMap.clear();
                    }

                    try {
                        // Reports whether any rule exists for the current device's Oid; a failure
                        // here is only printed when logging is on and does not stop the rebuild.
                        RouterHomeEventReporter.setEVENT_RHParCotrols(CPEManage.getInstance().getCurrentCPEDeivce().getOid(),
                                !ruleDataList.isEmpty());

                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }

                    if (ruleDataList.isEmpty()) {
                        // With a filter and no rules, the activity returns RESULT_OK and finishes;
                        // this path returns before the dialog is hidden and the state reset.
                        if (null != filter) {
                            //在去添加限制规则的情况有一个规则都没有的话，需要处理
                            getActivity().setResult(Activity.RESULT_OK, null);
                            getActivity().finish();
                            return;
                        }

                        //显示无相关记录
                        emptyLayout.setVisibility(View.VISIBLE);
                        deviceNumLayout.setVisibility(View.GONE);
                        rulesScrollView.setVisibility(View.INVISIBLE);

                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        // In filtered mode the add-device row and device count are hidden, because
                        // only one device is shown.
                        if(null != filter)
                        {
                            addDeviceLayout.setVisibility(View.GONE);
                            deviceNumLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            addDeviceLayout.setVisibility(View.VISIBLE);
                            deviceNumLayout.setVisibility(View.VISIBLE);
                        }
                        rulesScrollView.setVisibility(View.VISIBLE);
                        // A fresh map replaces the cleared one, so views never see groups from an
                        // earlier load.
                        tempMap = new HashMap();
                        int count = ruleDataList.size();

                        for (int i = 0; i < count; i++) {

                            Map<String, Object> item = ruleDataList.get(i);

                            // With a filter, rules whose parentMac differs are skipped; their
                            // positions still count, so the stored indexes stay aligned with
                            // ruleDataList.
                            if (null != filter )
                            {
                                if(!item.get("parentMac").toString().equals(filter))
                                {
                                    continue;
                                }
                            }

                            // Groups by parentMac: for rules 0:A, 1:B, 2:A, group A holds indexes
                            // 0 and 2 and group B holds 1. The device name, logo and MAC are taken
                            // from the first rule seen for each MAC.
                            if (tempMap.containsKey(item.get("parentMac").toString())) {
                                ParentControlRuleData data = new ParentControlRuleData();
                                data.setIndex(i);
                                data.setRule(item);
                                // Looking up with the Object from item.get works because the key
                                // is the same MAC string, and strings are compared by value.
                                tempMap.get(item.get("parentMac")).getData().add(data);
                            } else {
                                ParentControlRuleData data = new ParentControlRuleData();
                                ParentControlDeviceData controlDeviceData = new ParentControlDeviceData();
                                List<ParentControlRuleData> dataList = new ArrayList<ParentControlRuleData>();
                                data.setIndex(i);
                                data.setRule(item);
                                dataList.add(data);
                                controlDeviceData.setDeviceName(item.get("Alias").toString());
                                controlDeviceData.setData(dataList);
                                controlDeviceData.setDeviceLogo(item.get("parentDeviceLogo").toString());
                                controlDeviceData.setDeviceMac(item.get("parentMac").toString());
                                tempMap.put(item.get("parentMac").toString(), controlDeviceData);
                            }
                        }

                        // A filter that matches no rule's MAC ends the activity the same way as an
                        // empty list.
                        if (null != filter && tempMap.isEmpty())
                        {
                            //在去添加限制规则的情况有一个规则都没有的话，需要处理
                            getActivity().setResult(Activity.RESULT_OK, null);
                            getActivity().finish();
                            return;
                        }

                        ParentControlDeviceView parentControlDeviceView;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // A 20 dp bottom margin separates the device cards; the other three
                        // margins are zero.
                        layoutParams.setMargins(Utils.dip2px(getActivity(),0),
                                Utils.dip2px(getActivity(),0),
                                Utils.dip2px(getActivity(),0),
                                Utils.dip2px(getActivity(),20));
                        // Iterates a HashMap, so the order of device cards follows the map, not
                        // the order of the rules.
                        for (String item : tempMap.keySet()) {
                            parentControlDeviceView = new ParentControlDeviceView(getActivity(), tempMap.get(item));
                            parentControlLayout.addView(parentControlDeviceView.getView(), layoutParams);
                        }

                        String numString = getActivity().getResources().getString(R.string.router_new_parent_control_num);
                        // Counts devices, not rules: the three-rule example above shows 2.
                        deviceNumText.setText(String.format(numString, tempMap.size()));
                    }
                    break;
                // Message 2 carries no data and message 1 only the edit result in arg1; a failed
                // edit is rebuilt through message 0, the others reach the shared tail that hides
                // the dialog and sets the state back to NONE.
                case 1:
                    if (msg.arg1 == 0) {
                        Map<String, Object> edited = ruleDataList.get(editIndex);
                        // Undoes the optimistic toggle: "true" becomes "false" and anything else
                        // becomes "true". A rebuild then redraws the switch with the restored
                        // value.
                        edited.put("parentEnable", "true".equals(edited.get("parentEnable")) ? "false" : "true");
                        sendMessage(obtainMessage(0));
                        return;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    String strCode = (String)msg.obj;
                    // A "NULL" code, compared case-insensitively, means the new version; any other
                    // string, or null, means the old one.
                    newVersion = "NULL".equalsIgnoreCase(strCode);
                    parentManage.setbNewVersion(newVersion);

                    // Message 3 returns here without touching the dialog or operationState.
                    super.handleMessage(msg);
                    return;
            }
            ((NewParentControlActivity) getActivity()).hideDialog();
            operationState = OperationState.NONE;
            super.handleMessage(msg);
        }
    }


    public void showDelBlack(final int i) {
        final Dialog dialog = new Dialog(getActivity(), R.style.accessdevice_dialog);
        dialog.setContentView(R.layout.black_dialog);
        // The second setContentView replaces the layout set above with a separately inflated copy
        // whose message text is set, so the buttons are looked up from that copy.
        LayoutInflater inflater = LayoutInflater
                .from(getActivity());
        LinearLayout thisLinearLayout = (LinearLayout) inflater.inflate(
                R.layout.black_dialog, null);
        TextView accessDeviceText = (TextView) thisLinearLayout
                .findViewById(R.id.blackDialogMessage);
        accessDeviceText.setText(R.string.parent_sure_del);
        dialog.setContentView(thisLinearLayout,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        Button buttonNo = (Button) dialog.findViewById(R.id.blackDialogNo);
        Button buttonYes = (Button) dialog
                .findViewById(R.id.blackDialogYes);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonYes
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NewParentControlActivity) getActivity()).showDialog();
                        // Unlike onCheckedChanged, the confirm path does not call
                        // checkOperationState before sending the delete.
                        Map<String, Object> item = ruleDataList.get(i);
                        parentManage.DelParentInst((String) item.get("instName"),delParentInstListener);
                        operationState = OperationState.DELLING;
                        deleteIndex = i;

                        dialog.dismiss();
                    }
                });


        dialog.show();

    }

    /**获取父控记录列表监听**/
    public final CPEParentManage.GetParentListListener getParentListListener = new CPEParentManage.GetParentListListener() {
        @Override
        public void onGetParentList() {
             /*更新界面数据*/
            handler.sendMessage(handler.obtainMessage(0));
        }
    };

    /**删除父控记录监听**/
    public final CPEParentManage.DelParentInstListener delParentInstListener = new CPEParentManage.DelParentInstListener() {
        @Override
        public void onDelParentInst(boolean success) {
            if(success){
                // The local copy is trimmed at deleteIndex before the rebuild, so message 0
                // redraws without the deleted rule.
                parentManage.delParentData(deleteIndex);
                /*更新界面数据*/
                handler.sendMessage(handler.obtainMessage(0));
            }else{
                // A failed delete changes no data; message 2 only reaches the shared tail.
                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    };

    /**设置记录状态**/
    public final CPEParentManage.AddorEditParentListener addOrEditParentListener = new CPEParentManage.AddorEditParentListener() {
        @Override
        public void onAddorEdit(boolean success,String error) {
            // Success is encoded in arg1 as 1 and failure as 0; the error text is not forwarded.
            handler.sendMessage(handler.obtainMessage(1, success ? 1 : 0, 0));
        }
    };

}
