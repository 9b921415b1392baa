/*
 * Runs the message center screen. When no user name is set, it shows a login prompt and sets the
 * main activity's new-message icon from the stored system notices. When a user is set, it first
 * loads the list JSON kept by FreeLoginHelper, once per fragment instance, and then asks the
 * server for a fresh summary 500 ms later. loadMessages parses the JSON with Gson, filters the
 * messages, and groups them into groupNames and groupMessages, which the inner adapter reads. Each
 * child row is a swipeable item view recorded in childViews, so touches can close open rows first.
 * Row actions open a detail screen, mark a message read or delete it, and each successful read or
 * remove request triggers another summary request.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.dialogManager.dialogType.SystemNoticeOperator;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.OfficialNoticeEntry;
import com.welvitor.homecare.utils.EventReporter.MsgEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginUtil;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.MessageCenterChildItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

/**
 * Receives every server response through onSuccess and onError and tells them apart by the api
 * path string given to each ZResponse.
 */
public class MessageFragment extends Fragment implements ResponseListener {
    public ExpandableListView expandList;
    public View emptyView;
    /**
     * Group keys in display order: the system label first, the advert label right after it (or
     * first when there is no system group), then device oids in the order they first appear.
     */
    public final ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Keyed by the same strings as groupNames; the adapter finds a group's messages by looking up
     * its key here.
     */
    public final Map<String, ArrayList<EventMessage>> groupMessages = new HashMap<>();
    /**
     * Unlike the other collections, this map is not cleared by loadMessages, so names from earlier
     * loads stay until replaced.
     */
    public final Map<String, String> onames = new HashMap<>();//oid->oname
    /**
     * Used only as a set of every child view bound since the last load; the value is always true
     * and is never read.
     */
    public final Map<MessageCenterChildItemView, Boolean> childViews = new HashMap<>();
    public MessageAdapter adapter;

    public String systemGroupName;
    /**
     * Lets loadMessages put the advert group at index 1 when a system group already holds index 0,
     * and at index 0 otherwise.
     */
    public boolean systemGroupAdded;
    public String advertGroupName;

    public FrameLayout messageLayout;
    public LinearLayout notLoginLayout;
    public TextView loginText;

    /**
     * Keeps the stored JSON from being loaded more than once; after that, only server responses
     * refresh the list.
     */
    public boolean needsLoad = true;
    public Handler handler;

    public OfficialNoticeUtil officialNoticeUtil;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        systemGroupName = getString(R.string.message_center_system);
        advertGroupName = getString(R.string.message_advert);
        systemGroupAdded = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The help menu appears only for a logged-in user; setUserVisibleHint invalidates the menu
        // so this check runs again when the tab is shown.
        if(!TextUtils.isEmpty(AppApplication.UserName)) {
            inflater.inflate(R.menu.message_center, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        handler = new Handler();
        expandList = (ExpandableListView) view.findViewById(R.id.expand_list);
        emptyView = view.findViewById(R.id.expand_list_empty);
        messageLayout = (FrameLayout) view.findViewById(R.id.messageLayout);
        notLoginLayout = (LinearLayout) view.findViewById(R.id.notLoginLayout);
        loginText = (TextView) view.findViewById(R.id.login);

        // Shows the empty view whenever the adapter reports zero groups.
        expandList.setEmptyView(emptyView);
        expandList.setGroupIndicator(null);
        adapter = new MessageAdapter();
        expandList.setAdapter(adapter);
        // Returns true when at least one swiped row was open and has now been closed, so that
        // touch closes the rows instead of reaching the list.
        expandList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return findAndcloseChildItems();
            }
        });
        expandList.setOnChildClickListener(childClickListener);
        // Group clicks are always consumed, so the user cannot collapse a group; loadMessages
        // expands them all.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // notify the listener that we've handled the group-click
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.message_id) {
            MsgEventReporter.setMsgEvent("MsgHelp");
            DialogUtil.showDialog(getActivity(), Utils.resToString(R.string.message_center_menu_tips));
        }
        // Returns true for every item, not only the help item, so no selection is passed on.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the view state and schedules another summary request.
        refreshView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity can be null while the fragment is detached; the cast to MainActivity is
        // inside the try, so any exception is only logged.
        if(isVisibleToUser && getActivity() != null){
            try {
                ((MainActivity) getActivity()).addDialog(new SystemNoticeOperator(getActivity(), NoticeType.MessageCenter));
            }catch (Exception e){
                if(LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            getActivity().supportInvalidateOptionsMenu();
            // Before onCreateView has run, the layout fields are still null and refreshView would
            // fail, so it is skipped until a view exists.
            if (getView() != null) {
                refreshView();
            }
        }
    }

    /**
     * The logged-out branch only toggles layouts and the icon; it does not touch the message data.
     */
    private void refreshView(){
        // 判断是否已经登录
        if(TextUtils.isEmpty(AppApplication.UserName)){
            boolean newMessage = false;
            // Only the first notice of type MessageCenter decides the icon; when there is none,
            // the icon is hidden.
            for(OfficialNoticeEntry notice : AppApplication.systemNotice){
                if(NoticeType.MessageCenter == notice.getType()){
                    newMessage = notice.isNewMessage();
                    break;
                }
            }
            if(newMessage) {
                ((MainActivity) getActivity()).visibleNewmessageIcon();
            }else{
                ((MainActivity) getActivity()).invisibleNewmessageIcon();
            }
            messageLayout.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);

            loginText.setText(LoginUtil.getLoginBuilder((MainActivity) getActivity() ,getString(R.string.zhc_not_login_message), getString(R.string.login)));
            // LinkMovementMethod is needed for the clickable span in the login text to react to
            // taps.
            loginText.setMovementMethod(LinkMovementMethod.getInstance());
        }else{

            notLoginLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            if(needsLoad) {
                needsLoad = false;

                try {
                    String json = FreeLoginHelper.getInstance().getJsonListMessage();
                    // Strings of two characters or fewer, such as "{}", are skipped; a null value
                    // throws and is caught below.
                    if (json.length() > 2)
                        loadMessages(json);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            // Each call posts its own request, so a resume followed by a visibility change can
            // send two summary requests.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestEmcSummary();
                }
            }, 500);
        }
    }


    public class GroupViewHolder {
        public TextView titleView;
    }

    /**
     * Reads the shared group collections directly; every change to them must be followed by
     * notifyDataSetChanged, which loadMessages does at its end.
     */
    public class MessageAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<EventMessage> groups = groupMessages.get(getGroup(groupPosition));
            // A group key with no list in groupMessages counts as an empty group instead of
            // throwing.
            if (groups == null) {
                return 0;
            }
            return groups.size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public EventMessage getChild(int groupPosition, int childPosition) {
            ArrayList<EventMessage> groups = groupMessages.get(getGroup(groupPosition));
            if (groups == null) {
                // Returns a blank EventMessage instead of null when the group has no list.
                return new EventMessage();
            }
            return groups.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so ids do not follow a message
            // when the list is rebuilt.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            String groupPath = getGroup(groupPosition);
            // View-holder pattern: the title view is looked up once per inflated view and kept in
            // the view's tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_message_center_group, null);
                viewHolder = new GroupViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_center_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            // Device groups show the stored device name when one is known; otherwise the title is
            // the raw key, which is the oid or the system or advert label.
            String oname = groupPath;
            if(onames.containsKey(groupPath)){
                oname = onames.get(groupPath);
            }
            viewHolder.titleView.setText(oname);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            MessageCenterChildItemView view;
            if (convertView == null) {
                view = new MessageCenterChildItemView(getActivity());
            } else {
                view = (MessageCenterChildItemView) convertView;
            }
            // Every bound row is recorded so that touch handling can find and close rows that are
            // swiped open; a recycled view just overwrites its own entry.
            childViews.put(view, true);
            // The positions are stored in the row and passed back through childItemListener when
            // the row's buttons are used.
            view.bind(getChild(groupPosition, childPosition), groupPosition, childPosition, childItemListener);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Callbacks from a row's own controls: a tap opens the detail screen, archive marks the
     * message read, and delete asks for confirmation first.
     */
    public final MessageCenterChildItemView.OnChildItemListener childItemListener = new MessageCenterChildItemView.OnChildItemListener() {
        @Override
        public void onChildClicked(int groupPosition, int childPosition) {
            openDetail(groupPosition, childPosition);
        }

        @Override
        public void onArchiveClicked(int groupPosition, int childPosition) {
            markRead(groupPosition, childPosition);
        }

        @Override
        public void onDelClicked(int groupPosition, int childPosition) {
            showDeleteDialog(groupPosition, childPosition);
        }
    };

    /**
     * A list-level child click opens the detail screen and then calls markRead; openDetail also
     * calls markRead itself before it returns.
     */
    public final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            openDetail(groupPosition, childPosition);
            markRead(groupPosition, childPosition);
            return true;
        }
    };


    private void openDetail(int groupPosition, int childPosition) {
        try {
            // While any row is swiped open, a tap does not open a detail screen.
            if (hasOpenChildItems()) {
                return;
            }
            // The group key decides below whether the message belongs to the system group.
            String g_id = groupNames.get(groupPosition);
            ArrayList<EventMessage> messages = groupMessages.get(groupNames.get(groupPosition));
            if (messages == null) {
                return;
            }
            EventMessage msg = messages.get(childPosition);
            Bundle bundle = new Bundle();
            // Every string param of the message is copied into the bundle that goes to the detail
            // screen.
            if (msg.getParams() != null) {
                for (Map.Entry<String, String> entry : msg.getParams().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }

            // System-group messages are opened by message id: the oid param is removed and the id
            // is passed as "emid".
            if (g_id.equals(systemGroupName)) {
                bundle.remove("oid");
                bundle.putString("emid",msg.getId());
            }
            // Only analytics here; the actions listed are reported under a named event, and all
            // others report nothing.
            switch (msg.getAction()) {
                case EMAction.UPGRADE_CAMERAROM:
                    MsgEventReporter.setMsgEvent("MsgUpgrade");
                    break;
                case EMAction.FAULT_LOCK_SIGNAL:
                    MsgEventReporter.setMsgEvent("MsgSignalUnstable");
                    break;
                case EMAction.BREAKIN_IRDA:
                    MsgEventReporter.setMsgEvent("MsgSensor");
                    break;
                case EMAction.FAULT_LOCK_LOWPOWER:
                case EMAction.FAULT_LOCK_LOWPOWER_INFO:
                    MsgEventReporter.setMsgEvent("MsgLowBattery");
                    break;
                case EMAction.FAULT_LOCK_POWER_LOST_FAST:
                    MsgEventReporter.setMsgEvent("MsgBatteryDrainFast");
                    break;
                case EMAction.WARN_LOCK_ATTACK:
                case EMAction.WARN_LOCK_PASS_ATTACK:
                    MsgEventReporter.setMsgEvent("MsgPwdAttack");
                    break;
                case EMAction.WARN_LOCK_NOT_HOME:
                    MsgEventReporter.setMsgEvent("MsgNotReturnOnTime");
                    break;
                case EMAction.LOCK_GO_HOME:
                    MsgEventReporter.setMsgEvent("MsgSafeReturn");
                    break;
                case EMAction.LOCK_NOT_SECURED:
                    MsgEventReporter.setMsgEvent("MsgDoorNotClosed");
                    break;
                case EMAction.BREAKIN_LOCK_OPEN:
                case EMAction.BREAKIN_LOCK_OPEN_1:
                    MsgEventReporter.setMsgEvent("MsgLockPicked");
                    break;
                case EMAction.DETECTION_MOTION:
                    MsgEventReporter.setMsgEvent("MsgMovWarn");
                    break;
            }
            // The controller picks the target screen from the action; a null intent means nothing
            // opens, but markRead still runs.
            Intent intent = MessageCenterController.getJumpIntentForDetail(getActivity(), msg.getAction(), bundle);
            if (intent != null) {
                startActivity(intent);
            }
            markRead(groupPosition, childPosition);
        } catch (Exception e) {
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a read receipt to the server; the local message keeps its values until the summary
     * reloaded after onSuccess replaces it.
     */
    private void markRead(int groupPosition, int childPosition) {
        try {
            ArrayList<EventMessage> messages = groupMessages.get(groupNames.get(groupPosition));
            if (messages == null) {
                return;
            }
            EventMessage msg = messages.get(childPosition);
            // A non-zero atime means the message is already read, so no request is sent.
            if (msg.getAtime() != 0) {
                return;
            }
            // Category 95 is the one loadMessages puts in the advert group; messages in category
            // 90 or 95 are never sent as read.
            if(90 == msg.getCate() || 95 == msg.getCate()){
                return;
            }
            String oid = null;
            // getParams is used without a null check here; a null map throws and the exception is
            // caught and logged.
            if (msg.getParams().containsKey("oid")) {
                oid = msg.getParams().get("oid");
            }
            String odm = null;
            if (msg.getParams().containsKey("odm")) {
                odm = msg.getParams().get("odm");
            }
            String id = msg.getId();
            int action = msg.getAction();
            int cate = msg.getCate();
            long atime = System.currentTimeMillis();//毫秒数

            // The device host is looked up by the message's oid, which may be null; atime is the
            // current time in milliseconds.
            HttpAdapterManger.getMessageRequest().setEmcRead(AppApplication.devHostPresenter.getDevHost(oid), oid, odm, id, action, cate, 1, atime, new ZResponse("/api/v3/emc/set-emc-read", this));
        } catch (Exception e) {
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    private void showDeleteDialog(final int groupPosition, final int childPosition) {
        // A bottom-aligned confirmation dialog; when its content view is null, no dialog is shown
        // and nothing is deleted.
        final AlignBottomDialog dialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);

        if (dialog.getContentView() != null) {
            TextView pop_tips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button delete = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button cancel = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            pop_tips.setText(getString(R.string.histroy_info_del_tip));
            pop_tips.setVisibility(View.VISIBLE);
            cancel.setText(R.string.cancel);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positions were captured when the dialog opened, so they refer to the
                    // list as it was at that time.
                    removeEvent(groupPosition, childPosition);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Asks the server to delete the message; the list changes only after onSuccess requests a new
     * summary and reloads it.
     */
    private void removeEvent(int groupPosition, int childPosition) {
        try {
            // Closes every swiped row first, so the deleted row does not stay open while the list
            // reloads.
            findAndcloseChildItems();
            ArrayList<EventMessage> messages = groupMessages.get(groupNames.get(groupPosition));
            if (messages == null) {
                return;
            }
            EventMessage msg = messages.get(childPosition);
            String oid = null;
            if (msg.getParams().containsKey("oid")) {
                oid = msg.getParams().get("oid");
            }
            String odm = null;
            if (msg.getParams().containsKey("odm")) {
                odm = msg.getParams().get("odm");
            }
            String id = msg.getId();
            int action = msg.getAction();
            int cate = msg.getCate();
            long atime = System.currentTimeMillis();//毫秒数

            if (action == EMAction.NOTICE_SHARED_DEVICE) { // 该类消息传递到服务器的oid置空
                oid = "";
            }
            // The same argument layout as the read request, but without the device host.
            HttpAdapterManger.getMessageRequest().removeEmc(oid, odm, id, action, cate, 1, atime, new ZResponse("/api/v3/emc/remove-emc", this));



        } catch (Exception e) {
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both read and remove successes call this, so every change ends with a full reload of the
     * list.
     */
    private void requestEmcSummary() {
        try {
            HttpAdapterManger.getMessageRequest().listEmcSummary(0, "", new ZResponse("/api/v3/emc/list-emc-summary", 1, this));
        }catch (Exception e){
            if(LogSwitch.isLogOn){ e.printStackTrace();}
        }
    }

    /**
     * Failed requests are ignored; the list keeps showing its last loaded state.
     */
    @Override
    public void onError(String api, int errorCode) {
    }

    @Override
    public void onSuccess(String api, Object resp) {
        if ("/api/v3/emc/list-emc-summary".equals(api)) {
            try {
                // Only the "result" object of the response is parsed and stored.
                JSONObject result = ((JSONObject) resp).getJSONObject("result");
                String json = result.toString();
                loadMessages(json);

                // The stored JSON is what the next fresh fragment instance loads before its first
                // server response.
                FreeLoginHelper.getInstance().updateMessageList(json);

            } catch (Exception e) {
                if(LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                // A parse or load failure is logged and passed to ExceptionHandler with the
                // activity.
                ExceptionHandler.handleError(getActivity(), e);
            }

        } else if ("/api/v3/emc/set-emc-read".equals(api)) {
            requestEmcSummary();
        } else if ("/api/v3/emc/remove-emc".equals(api)) {
            requestEmcSummary();
        }
    }

    /**
     * Rebuilds all grouping state from scratch, so the order of messages in the JSON decides the
     * group order and the order of rows inside each group.
     */
    private void loadMessages(String json) {
        Gson gson = new Gson();
        List<EventMessage> all = gson.fromJson(json, EventListMessages.class).getMessages();
        childViews.clear();
        groupNames.clear();
        groupMessages.clear();
        systemGroupAdded = false;


        boolean showNewMessageIcon = false;
        for (EventMessage message : all) {
            // A message is dropped unless Utils.hasSameDataInClassField accepts its cate against
            // EMCate and its action against EMAction.
            if (!Utils.hasSameDataInClassField(EMCate.class, message.getCate()) || !Utils.hasSameDataInClassField(EMAction.class, message.getAction())) {
                continue;
            }
            // Once it is true, the flag is not checked again, so it ends true when any NOTICE or
            // ADVERT message has atime 0. That check runs before the device filters below, so
            // unread messages that are later skipped still count.
            if (!showNewMessageIcon) {
                int mCate = message.getCate();
                if (mCate == EMCate.NOTICE || mCate == EMCate.ADVERT) {
                    if (0 == message.getAtime()) {
                        showNewMessageIcon = true;
                    } else {
                        showNewMessageIcon = false;
                    }
                }
            }

            // A message with no oid, or a shared-device notice even when it has one, goes to the
            // system or advert group instead of a device group.
            boolean isGeneralMsg = true;
            if (message.getParams().containsKey("oid") && message.getAction() != EMAction.NOTICE_SHARED_DEVICE) {
                isGeneralMsg = false;
            }
            // The device's current name from devHostPresenter wins over the oname carried in the
            // message.
            if (message.getParams().containsKey("oname") && !isGeneralMsg) {
                String oid = message.getParams().get("oid");
                ZDevHost devhost = AppApplication.devHostPresenter.getDevHost(oid);
                if (devhost != null) {
                    onames.put(oid, devhost.getName());
                } else {
                    onames.put(oid, message.getParams().get("oname"));
                }

            }
            String g_id;
            if (!isGeneralMsg) {
                g_id = message.getParams().get("oid");
                // Device messages are dropped when they are WARN messages other than the
                // pass-attack and not-home warnings, or DETECTION or INTERACT messages whose ext
                // param is missing or shorter than 20 characters. For example, a DETECTION message
                // with a 10-character ext is skipped.
                if((message.getCate() == EMCate.WARN && message.getAction() != EMAction.WARN_LOCK_PASS_ATTACK && message.getAction() != EMAction.WARN_LOCK_NOT_HOME)
                        || ((message.getCate() == EMCate.DETECTION || message.getCate() == EMCate.INTERACT)
                        && (!message.getParams().containsKey("ext") || message.getParams().get("ext").length() < 20))){
                    continue;
                }
                boolean flag = false;
                // Messages from devices the user no longer has are dropped; the loop keeps
                // scanning even after it finds a match.
                for (DevHost host : AppApplication.devHostPresenter.getDevHosts()) {
                    if (g_id.compareTo(host.getOid()) == 0) {
                        flag = true;
                    }
                }
                if (!flag) {
                    continue;
                }
            } else {
                // Only category 95 goes to the advert group; all other general messages go to the
                // system group.
                if (95 == message.getCate()) {
                    g_id = advertGroupName;
                } else {
                    g_id = systemGroupName;
                }
            }
            // 把分组名添加进groupNames中
            if (!groupNames.contains(g_id)) {
                // Example order: an advert message, then one for device A, then a system message
                // give [advert], then [advert, A], then [system, advert, A].
                if(systemGroupName.equals(g_id)) {
                    groupNames.add(0, g_id);
                    systemGroupAdded = true;
                } else if(advertGroupName.equals(g_id)) {
                    if (systemGroupAdded) {
                        groupNames.add(1, g_id);
                    }else{
                        groupNames.add(0, g_id);
                    }
                } else {
                    groupNames.add(g_id);
                }
            }

            // Each group gets its list the first time its key is seen.
            if (!groupMessages.containsKey(g_id)) {
                groupMessages.put(g_id, new ArrayList<EventMessage>());
            }
            // Action 9020 messages are deduplicated by ctime. If the group is empty the message is
            // added. Otherwise it replaces the first message of the same action when that one has
            // an older ctime, and is added when no message of the same action exists.
            if (message.getAction() == EMAction.NOTICE_SHARED_DEVICE) {
                // 已有同类且较旧的消息时用新消息替换
                if (!groupMessages.get(g_id).isEmpty()) {
                    boolean sameActionFound = false;
                    for (EventMessage msg : groupMessages.get(g_id)) {
                        if (msg.getAction() == message.getAction()) {
                            sameActionFound = true;
                            if (msg.getCtime() < message.getCtime()) {
                                // The loop breaks right after changing the list. A newer message
                                // is appended at the end, so it moves to the tail instead of
                                // keeping the old one's place.
                                groupMessages.get(g_id).remove(msg);
                                groupMessages.get(g_id).add(message);
                            }
                            break;
                        }
                    }
                    if (!sameActionFound) {
                        groupMessages.get(g_id).add(message);
                    }
                } else {
                    groupMessages.get(g_id).add(message);
                }

            } else {
                groupMessages.get(g_id).add(message);
            }
        }

        if (!showNewMessageIcon) {//判断通告类服务是否有未读新消息
            for (OfficialNoticeEntry ne : AppApplication.systemNotice) {
                if (NoticeType.MessageCenter == ne.getType()) {
                    showNewMessageIcon = ne.isNewMessage();
                    break;
                }
            }
        }
        // The icon is shown when an unread notice or advert was found, or when the stored
        // MessageCenter notice reports new content.
        if (showNewMessageIcon) {
            ((MainActivity) getActivity()).visibleNewmessageIcon();
        } else {
            ((MainActivity) getActivity()).invisibleNewmessageIcon();
        }

        // Collapsing and then expanding each group shows every group open after each reload.
        for (int i = 0; i < groupNames.size(); i++) {
            expandList.collapseGroup(i);
            expandList.expandGroup(i);
        }
        // Must come after all collection changes, because the adapter reads the shared collections
        // directly.
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes each open row it reaches. It returns true at the first open row whose on-screen
     * bounds (read before closing) do not contain the touch, which leaves later open rows
     * untouched. A touch inside the open row closes it and returns false.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        Set<MessageCenterChildItemView> items = childViews.keySet();
        for (MessageCenterChildItemView item : items) {
            if (item.isOpen()) {
                Rect rect = new Rect();
                item.getGlobalVisibleRect(rect);
                item.close();
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike dispatchTouchEvent, it closes every open row and reports whether any was open.
     */
    public boolean findAndcloseChildItems() {
        boolean isOpen = false;
        Set<MessageCenterChildItemView> items = childViews.keySet();
        for (MessageCenterChildItemView item : items) {
            if (item.isOpen()) {
                isOpen = true;
                item.close();
            }
        }
        return isOpen;
    }

    /**
     * Only checks and changes nothing; openDetail uses it so that a tap while a row is open does
     * not open a screen.
     */
    public boolean hasOpenChildItems() {
        Set<MessageCenterChildItemView> items = childViews.keySet();
        for (MessageCenterChildItemView item : items) {
            if (item.isOpen()) {
                return true;
            }
        }
        return false;
    }

}
