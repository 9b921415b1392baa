/*
 * Shows the event message center. On each start it asks the server for a message summary and
 * groups the returned messages by their "oid" parameter; messages without one go into a system
 * group that is listed first. The groups are shown expanded in an ExpandableListView through the
 * inner GroupAdapter. Each row is a swipeable child view whose body, archive and delete actions
 * lead to openDetail, markAsRead and a delete confirmation dialog. Read and remove requests report
 * to the same ResponseListener, and their success reloads the summary, so the lists are rebuilt
 * only from a summary response.
 */
package com.ValbeTec.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.MessageCenterController;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.view.MessageCenterChildItemView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.emc.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends HomecareActivity implements ResponseHandler.ResponseListener {

    public ExpandableListView expandList;
    public TextView emptyView;

    /**
     * Group keys in display order: an "oid" value, or systemGroupName for messages without one.
     * Each key maps to its list in messagesByGroup, so a group position always indexes this list
     * first.
     */
    public final List<String> groupKeys = new ArrayList<String>();
    public final Map<String, List<EventMessage>> messagesByGroup = new HashMap<String, List<EventMessage>>();
    /**
     * Maps an "oid" to the "oname" from its messages, so group headers can show a name instead of
     * the raw key. It is not cleared on reload, so names learned earlier stay.
     */
    public final Map<String, String> onames = new HashMap<String, String>();
    /**
     * Set from a string resource in onCreate before any response arrives. It is used both as the
     * system group's key and as its header text.
     */
    public String systemGroupName;

    public GroupAdapter adapter;

    /**
     * Used as a set of every child row view the adapter has bound; the Boolean value is always
     * true. It is cleared when a new summary is parsed, and touch handling scans it to close
     * swiped-open rows.
     */
    public final Map<MessageCenterChildItemView, Boolean> openItems = new HashMap<>();
    public TipDialog loadingDialog;

    /**
     * Receives callbacks from a row view, which passes back the group and child positions it was
     * bound with. A body tap opens the detail, archive marks the message read, and delete asks for
     * confirmation first.
     */
    public final MessageCenterChildItemView.OnChildItemListener childItemListener = new MessageCenterChildItemView.OnChildItemListener() {

        @Override
        public void onChildClicked(int groupPosition, int childPosition) {
            openDetail(groupPosition, childPosition);
        }

        @Override
        public void onArchiveClicked(int groupPosition, int childPosition) {
            markAsRead(groupPosition, childPosition);
        }

        @Override
        public void onDelClicked(int groupPosition, int childPosition) {
            showDeleteDialog(groupPosition, childPosition);
        }
    };
    /**
     * Returns true so the list treats the click as handled. openDetail marks the message read
     * itself, and the second markAsRead call returns at once once atime is set, or otherwise sends
     * another read request.
     */
    public final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            openDetail(groupPosition, childPosition);
            markAsRead(groupPosition, childPosition);
            return true;
        }
    };

    public MessageCenterActivity() {
        super(R.string.null_tilte,MessageCenterActivity.class,2);
    }

    /**
     * Closes every swiped-open row and reports whether any was open. The list's touch listener
     * returns this value, so a touch that only closes rows is consumed.
     */
    public boolean findAndcloseChildItems() {
        boolean closed = false;
        for (MessageCenterChildItemView childItemView : openItems.keySet()) {
            if (childItemView.isOpen()) {
                closed = true;
                childItemView.close();
            }
        }
        return closed;
    }

    public boolean hasOpenChildItems() {
        for (MessageCenterChildItemView childItemView : openItems.keySet()) {
            if (childItemView.isOpen()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens nothing while any row is swiped open, so a tap on the list only closes the row. The
     * message's params are copied into a Bundle, and MessageCenterController turns the message
     * action and that Bundle into the detail Intent. Out-of-range positions or a missing params
     * map end in the catch block, which prints only when logging is on.
     */
    private void openDetail(int groupPosition, int childPosition) {
        try {
            if (hasOpenChildItems()) {
                return;
            }
            String oid = groupKeys.get(groupPosition);
            final List<EventMessage> childs = messagesByGroup.get(groupKeys.get(groupPosition));
            if (childs == null) {
                return;
            }
            EventMessage eventMessage = childs.get(childPosition);
            if (eventMessage == null) {
                return;
            }

            Bundle info = new Bundle();
            if (eventMessage.getParams() != null) {
                for (Map.Entry<String, String> param : eventMessage.getParams().entrySet()) {
                    info.putString(param.getKey(), param.getValue());
                }
            }
            // Only messages in the system group also get their own id passed on, under "emid".
            if (oid.equals(systemGroupName)) {
                info.putString("emid", eventMessage.getId());
            }
            Intent intent = MessageCenterController.getJumpIntentForDetail(this, eventMessage.getAction(), info);
            // A null Intent means no detail screen for this action; the message is still marked
            // read below.
            if (intent != null) {
                startActivity(intent);
            }
            markAsRead(groupPosition, childPosition);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the loading dialog until a response arrives; onError or the summary branch of
     * onSuccess dismisses it. The path given to ResponseHandler is the key onSuccess switches on,
     * so it must match the string checked there.
     */
    private void loadSummary() {
        loadingDialog.show();
        int excate = 0;
        String excateparam = "";
        HomecareRequest.listEmcSummary(excate, excateparam, new ResponseHandler("/api/emc/list-emc-summary", this, this));
    }

    /**
     * Closes swiped rows first, then sends the removal request built from the message's "oid" and
     * "odm" params (null when absent), id, action and category. The list is not changed here; a
     * successful response reloads the summary.
     */
    private void removeMessage(int groupPosition, int childPosition) {
        try {
            findAndcloseChildItems();
            final List<EventMessage> childs = messagesByGroup.get(groupKeys.get(groupPosition));
            if (childs == null) {
                return;
            }
            EventMessage eventMessage = childs.get(childPosition);
            if (eventMessage == null) {
                return;
            }
            String oid = null;
            if (eventMessage.getParams().containsKey("oid")) {
                oid = eventMessage.getParams().get("oid");
            }
            String odm = null;
            if (eventMessage.getParams().containsKey("odm")) {
                odm = eventMessage.getParams().get("odm");
            }
            HomecareRequest.removeEmc(oid, odm, eventMessage.getId(), eventMessage.getAction(), eventMessage.getCate(), 1, System.currentTimeMillis(), new ResponseHandler("/api/emc/remove-emc", this, this));
            loadingDialog.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a read request only while the message's atime is 0, so a message with a nonzero atime
     * never triggers a request. The "oid" and "odm" params are passed as null when absent. On
     * success onSuccess reloads the summary, which refreshes the row's state.
     */
    private void markAsRead(int groupPosition, int childPosition) {
        try {
            final List<EventMessage> childs = messagesByGroup.get(groupKeys.get(groupPosition));
            if (childs == null || childs.isEmpty()) {
                return;
            }
            EventMessage eventMessage = childs.get(childPosition);
            if (eventMessage == null) {
                return;
            }

            if (eventMessage.getAtime() != 0) {
                return;
            }
            String oid = null;
            if (eventMessage.getParams().containsKey("oid")) {
                oid = eventMessage.getParams().get("oid");
            }
            String odm = null;
            if (eventMessage.getParams().containsKey("odm")) {
                odm = eventMessage.getParams().get("odm");
            }
            final String finalOid = oid;
            final String finalOdm = odm;
            HomecareRequest.setEmcRead(finalOid, finalOdm, eventMessage.getId(), eventMessage.getAction(), eventMessage.getCate(), 1, System.currentTimeMillis(), new ResponseHandler("/api/emc/set-emc-read", this, this));
            loadingDialog.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a bottom-aligned dialog from a layout, and returns silently if it has no content
     * view. Delete sends the removal and then dismisses the dialog; cancel only dismisses it.
     */
    private void showDeleteDialog(final int groupPosition, final int childPosition) {
        final AlignBottomDialog alignBottomDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);

        if (alignBottomDialog.getContentView() == null) {
            return;
        }
        TextView tipText = (TextView) alignBottomDialog.getContentView().findViewById(R.id.pop_tips);
        Button del = (Button) alignBottomDialog.getContentView().findViewById(R.id.history_pop_delete);
        Button cancel = (Button) alignBottomDialog.getContentView().findViewById(R.id.history_pop_cancel);
        tipText.setText(getString(R.string.histroy_info_del_tip));
        tipText.setVisibility(View.VISIBLE);
        cancel.setText(com.alipay.sdk.app.R.string.cancel);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMessage(groupPosition, childPosition);
                alignBottomDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alignBottomDialog.dismiss();
            }
        });
        alignBottomDialog.show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as a
        // service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, every open row is closed. If the touch lands outside an open row's
        // on-screen rectangle, the event is consumed, so that tap only closes the row. A touch
        // inside the row passes on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (MessageCenterChildItemView childItemView : openItems.keySet()) {
                if (childItemView.isOpen()) {
                    Rect rect = new Rect();
                    childItemView.getGlobalVisibleRect(rect);
                    childItemView.close();

                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Needs setContentView to have run first. setEmptyView makes the list show the empty TextView
     * whenever the adapter has no groups.
     */
    public void initViews() {
        expandList = (ExpandableListView) findViewById(R.id.expand_list);
        emptyView = (TextView) findViewById(R.id.empty);
        expandList.setEmptyView(emptyView);
        expandList.setGroupIndicator(null);
        adapter = new GroupAdapter();
        expandList.setAdapter(adapter);

        // Returning true when a row was closed stops the list from also scrolling or clicking on
        // that touch.
        expandList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return findAndcloseChildItems();
            }
        });
        expandList.setOnChildClickListener(childClickListener);
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // groups cannot be collapsed by clicking
                return true;
            }
        });
        // Created here because loadSummary, called from onStart after onCreate, shows it.
        loadingDialog = new TipDialog(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read before initViews and before any request, because grouping in onSuccess and
        // openDetail compare keys against it.
        systemGroupName = getString(R.string.message_center_system);
        initViews();
    }

    @Override
    public void onError(String path) {
        loadingDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadSummary();
    }

    /**
     * Dispatches on the request path. The summary response rebuilds all groups; a read or remove
     * success only triggers a new summary load.
     */
    @Override
    public void onSuccess(String path, JSONObject jsonObject) {
        if ("/api/emc/list-emc-summary".equals(path)) {
            try {
                JSONArray messages = jsonObject.getJSONObject("result").getJSONArray("messages");
                Gson gson = new Gson();
                Type type = new TypeToken<List<EventMessage>>() {
                }.getType();
                // Clearing openItems with the lists drops references to rows bound to the old
                // data; the adapter registers rows again as it rebinds them.
                List<EventMessage> all = gson.fromJson(messages.toString(), type);
                openItems.clear();
                groupKeys.clear();
                messagesByGroup.clear();
                for (EventMessage eventMessage : all) {
                    // A message counts as a system message when its params lack "oid". Its "oname"
                    // is recorded before the filter below, so names are kept even for skipped
                    // messages.
                    boolean sys = !eventMessage.getParams().containsKey("oid");
                    if (eventMessage.getParams().containsKey("oname") && !sys) {
                        onames.put(eventMessage.getParams().get("oid"), eventMessage.getParams().get("oname"));
                    }
                    String oid = sys ? systemGroupName : eventMessage.getParams().get("oid");
                    if (!sys) {
                        // Only device messages are filtered: WARN messages are dropped, and
                        // DETECTION or INTERACT messages are dropped unless they carry an "ext"
                        // param at least 20 characters long. System messages are never dropped
                        // here.
                        if (eventMessage.getCate() == EMCate.WARN || ((eventMessage.getCate() == EMCate.DETECTION || eventMessage.getCate() == EMCate.INTERACT) && (!eventMessage.getParams().containsKey("ext") || eventMessage.getParams().get("ext").length() < 20))) {
                            continue;
                        }
                    }
                    // Keys keep first-seen order, except the system key, which is inserted at
                    // index 0. For example, messages with oid "x", then none, then oid "y" give
                    // [system, x, y].
                    if (!groupKeys.contains(oid)) {
                        if (systemGroupName.equals(oid)) {
                            groupKeys.add(0, oid);
                        } else {
                            groupKeys.add(oid);
                        }
                    }
                    if (!messagesByGroup.containsKey(oid)) {
                        messagesByGroup.put(oid, new ArrayList<EventMessage>());
                    }
                    messagesByGroup.get(oid).add(eventMessage);
                }
                // Collapsing and then expanding each group leaves every group expanded after a
                // reload; the group click listener stops the user from collapsing them.
                for (int i = 0; i < groupKeys.size(); i++) {
                    expandList.collapseGroup(i);
                    expandList.expandGroup(i);
                }
                if (groupKeys.isEmpty()) {
                    emptyView.setText(R.string.histroy_empty_info);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(this, e);
            }
            // Runs even when parsing failed, so the loading dialog never stays up after a summary
            // response.
            loadingDialog.dismiss();
        } else if ("/api/emc/set-emc-read".equals(path)) {
            loadSummary();
        } else if ("/api/emc/remove-emc".equals(path)) {
            loadSummary();
        }
    }

    /**
     * Puts filePath under "oid" and deviceFileType under "cate" in the Intent.
     */
    public static void start(Context context, int method, String filePath, int deviceFileType, boolean selectOne) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("oid", filePath);
        intent.putExtra("cate", deviceFileType);
        context.startActivity(intent);
    }

    /**
     * Caches the header's title view in the convertView tag, so a recycled header skips
     * findViewById.
     */
    public class GroupHolder {
        public TextView titleView;
    }

    public class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groupKeys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when the group key has no list in messagesByGroup, instead of failing.
            final List<EventMessage> childs = messagesByGroup.get(getGroup(groupPosition));
            if (childs == null) {
                return 0;
            }
            return childs.size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupKeys.get(groupPosition);
        }

        @Override
        public EventMessage getChild(int groupPosition, int childPosition) {
            final List<EventMessage> childs = messagesByGroup.get(getGroup(groupPosition));
            if (childs == null) {
                return null;
            }
            return childs.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
            GroupHolder holder = null;
            String group = getGroup(groupPosition);
            if (convertView == null) {
                convertView = View.inflate(MessageCenterActivity.this, R.layout.item_message_center_group, null);
                holder = new GroupHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.message_center_title);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Shows the recorded "oname" for a device key, or else the key itself: the system
            // group text or the raw oid.
            String name = group;
            if (onames.containsKey(group)) {
                name = onames.get(group);
            }
            holder.titleView.setText(name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MessageCenterChildItemView childItemView = null;
            if (convertView == null) {
                childItemView = new MessageCenterChildItemView(MessageCenterActivity.this);
            } else {
                // A recycled view is reused as the row view; every row view is registered in
                // openItems so touch handling can close it later.
                childItemView = (MessageCenterChildItemView) convertView;
            }

            openItems.put(childItemView, true);

            // Binding passes the positions, which the row view later hands to childItemListener.
            childItemView.bind(getChild(groupPosition, childPosition), groupPosition, childPosition, childItemListener);

            return childItemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
