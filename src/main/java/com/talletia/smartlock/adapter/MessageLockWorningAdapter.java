/*
 * Shows lock warning messages in a sticky-header list. Each EventMessage in messages becomes one
 * row, and rows with the same section value sit under one date header. The constructor loads the
 * event-type strings and the avatar table once. getView then picks the row text by the message
 * action: a fixed string from eventTypes, or the message's own title. setMlist replaces the list
 * contents without notifying, so the list only redraws after notifyDataSetChanged.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

public class MessageLockWorningAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    public static final String LOG_TAG = "WarnMessageAdapter";

    /**
     * Backing list that getCount, getHeaderId, getHeaderView and getView read by position;
     * getMlist hands out this same instance.
     */
    public final ArrayList<EventMessage> messages = new ArrayList<EventMessage>();
    public final Context context;
    public final int[] avatarResIds;
    public final String[] eventTypes;
    public final HashMap<String, String> pictureUrls = new HashMap<String, String>();

    public MessageLockWorningAdapter(Context context) {
        this.context = context;
        // getView reads entries 1, 2, 6 and 7, and getEventTitle reads entry 3, so this array
        // needs at least eight entries.
        eventTypes = context.getResources().getStringArray(R.array.lock_event_type);

        // Load all avatar pictures.
        TypedArray ids = context.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
        avatarResIds = new int[ids.length()];
        for (int i = 0, cnt = avatarResIds.length; i < cnt; i++) {
            // Stores 0 for any entry that does not resolve to a resource.
            avatarResIds[i] = ids.getResourceId(i, 0);
        }
        // Returns the TypedArray to the system; it must not be read after this call, so the ids
        // are copied into avatarResIds first.
        ids.recycle();

    }

    /**
     * Returns the "person" entry of the message params, or "" when reading them throws, for
     * example on null params.
     */
    private String getPersonName(EventMessage message) {
        String personName = "";
        try {
            personName = message.getParams().get("person");
        } catch (Exception e) {
            e.getMessage();
        }

        return personName;
    }

    // get description, falling back to the default event type text
    private String getEventTitle(EventMessage message) {
        String title = "";
        try {
            title = message.getTitle();
        } catch (Exception e) {
            e.getMessage();
            // Only an exception triggers this fallback; a null title returned by getTitle is
            // passed through unchanged.
            title = eventTypes[3];
        }

        return title;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows are grouped under one header by this id, so messages in the same section share a
        // date header.
        return messages.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView,
                              ViewGroup parent, boolean isRealTime) {
        HeaderViewHolder holder;
        // The section is stored in the holder only when a new header is inflated; a recycled
        // header keeps the value it was created with.
        int section = messages.get(position).getSection();
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.head_lock_log_warning, null);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            holder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            holder.weekday = (TextView) convertView.findViewById(R.id.weekday);
            holder.section = section;
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Date and weekday are set on every call, so a recycled header always shows the current
        // message's day.
        holder.mTextView.setText(messages.get(position).getHeadDate());
        holder.weekday.setText(messages.get(position).getWeekday());
        // 除了第一个之外，其他时间主题日期分隔线颜色都换成灰色
        if (!isRealTime && position != 0) {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the message; callers that need the message use
        // getMlist().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<EventMessage> getMlist() {
        return messages;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(context, R.layout.item_messge_lock_warn, null);
            holder.textName = (TextView) v.findViewById(R.id.lock_warn_message_name);
            holder.eventDesc = (TextView) v.findViewById(R.id.lock_warn_message_event_desc);
            holder.eventTime = (TextView) v.findViewById(R.id.lock_warn_message_time);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Colours are set again on every bind, so a recycled row never keeps a colour set
        // elsewhere.
        holder.eventDesc.setTextColor(Utils.resToColor(R.color.second_bg));
        holder.eventTime.setTextColor(Utils.resToColor(R.color.second_gray_bg));

        EventMessage message = messages.get(position);
        holder.eventTime.setText(message.getHourAndMinTime());

        // Low-power, attack and go-home/not-home actions use fixed eventTypes strings; fast power
        // loss, signal and not-secured actions show the message title as is; break-in actions go
        // through getEventTitle. Only LOCK_GO_HOME and WARN_LOCK_NOT_HOME show the person name.
        switch (message.getAction()) {
        case EMAction.FAULT_LOCK_LOWPOWER:
        case EMAction.FAULT_LOCK_LOWPOWER_INFO:
            holder.textName.setVisibility(View.GONE);
            holder.eventDesc.setText(eventTypes[1]);
            break;
        case EMAction.FAULT_LOCK_POWER_LOST_FAST:
            holder.textName.setVisibility(View.GONE);
            holder.eventDesc.setText(message.getTitle());
            break;
        case EMAction.WARN_LOCK_ATTACK:
        case EMAction.WARN_LOCK_PASS_ATTACK:
            holder.textName.setVisibility(View.GONE);
            holder.eventDesc.setText(eventTypes[2]);
            break;
        case EMAction.LOCK_GO_HOME:
            holder.textName.setVisibility(View.VISIBLE);
            holder.textName.setText(getPersonName(message));
            holder.eventDesc.setText(eventTypes[6]);
            break;
        case EMAction.FAULT_LOCK_SIGNAL:
        case EMAction.LOCK_NOT_SECURED:
            holder.textName.setVisibility(View.GONE);
            holder.eventDesc.setText(message.getTitle());
            break;
        case EMAction.BREAKIN_LOCK_OPEN:
        case EMAction.BREAKIN_LOCK_OPEN_1:
            holder.textName.setVisibility(View.GONE);
            holder.eventDesc.setText(getEventTitle(message));
            break;
        case EMAction.WARN_LOCK_NOT_HOME:
            holder.textName.setVisibility(View.VISIBLE);
            holder.textName.setText(getPersonName(message));
            holder.eventDesc.setText(eventTypes[7]);
            break;
        }
        return v;
    }

    public void setMlist(List<EventMessage> mList) {
        // Clearing before addAll keeps the final field's list instance and replaces its contents
        // in place.
        this.messages.clear();
        this.messages.addAll(mList);
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public TextView weekday;
        public ImageView mTimeView;
        public int section;
    }

    public static class ViewHolder {
        public TextView eventDesc;
        public TextView eventTime;
        public TextView textName;
    }

    /**
     * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, one week, which fits in an int.
     */
    public static final int WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;
}
