/*
 * Binds lock open-log events to a sticky-header list, one row per LockCommonEvent in events,
 * grouped under date headers by section. getView builds each row from the event params: an avatar
 * (from a URL, a cached member URL, or a built-in picture index), an "opened with" text from up to
 * two key types, a nickname or fallback label, and a lock-link video icon. The editor icon, and
 * the nickname label when it is clickable, open LockRelevanceMemberActivity with persons, the
 * event and deviceId, so those should be set before users tap. addMlist either appends directly,
 * or hands the events to a background task that appends them on the main thread and posts
 * RefrshLockLogListViewMsg.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.talletia.smartlock.GlideCircleTransform;
import com.talletia.smartlock.activity.LockRelevanceMemberActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockEventType;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

public class OpenLogAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public static final String LOG_TAG = "OpenLogAdapter";

    public final ArrayList<LockCommonEvent> events = new ArrayList<LockCommonEvent>();
    /**
     * Family members passed to the editor screen and, outside experience mode, the source for the
     * uuid-to-picture cache.
     */
    public final ArrayList<LockFamilyMember> persons = new ArrayList<LockFamilyMember>();
    public final Context context;
    public final int[] avatarResIds;
    public final String[] keyTypes;
    /**
     * Cache from member uuid to picture URL, filled by getPictureUrl2.
     */
    public final HashMap<String, String> pictureUrls = new HashMap<String, String>();

    /**
     * Params of the first no-nickname event seen while the show-editor preference is on; getView
     * sets it only while it is still null.
     */
    public LockEventType editorTipEvent;

    /**
     * Sent as the "deviceId" extra only when it is non-empty.
     */
    public String deviceId;

    // 设置需要提示编辑成员的事件
    public void setShowEidtorTip(LockEventType editorTipEvent) {
        this.editorTipEvent = editorTipEvent;
    }

    public OpenLogAdapter(Context context) {
        this.context = context;
        // Index 0 is the text shown when no key is known; index 4 is a key type shown without an
        // id.
        keyTypes = context.getResources().getStringArray(R.array.lock_key_type);

        // Load all avatar pictures.
        TypedArray ids = context.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
        avatarResIds = new int[ids.length()];
        for (int i = 0, cnt = avatarResIds.length; i < cnt; i++) {
            avatarResIds[i] = ids.getResourceId(i, 0);
        }
        ids.recycle();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same section value share one date header.
        return events.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView,
                              ViewGroup parent, boolean isRealTime) {
        HeaderViewHolder holder;
        // Stored in the holder only when the header is first inflated; reused headers keep their
        // original value.
        int section = events.get(position).getSection();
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
        holder.mTextView.setText(events.get(position).getHeadDate());
        holder.weekday.setText(events.get(position).getWeekday());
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
        // Returns the boxed position, not the event; use getMlist().get(position) to reach the
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<LockCommonEvent> getMlist() {
        // Returns the live list; changes made through it need notifyDataSetChanged to show.
        return events;
    }

    public ArrayList<LockFamilyMember> getPersons() {
        return persons;
    }

    @Override
    public View getView(final int position, View v, ViewGroup p) {
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(context, R.layout.item_lock_open_log, null);

            holder.portraitImg = (ImageView) v.findViewById(R.id.lock_open_log_portrait);
            holder.nickName = (TextView) v.findViewById(R.id.lock_open_log_nickname);
            holder.eventDesc = (TextView) v.findViewById(R.id.lock_open_log_event_desc);
            holder.locklink = (LinearLayout) v.findViewById(R.id.lock_open_log_locklink);
            holder.locklinkIcon = (ImageView) v.findViewById(R.id.lock_open_log_locklink_icon);
            holder.eventTime = (TextView) v.findViewById(R.id.lock_open_log_time);
            holder.editorImg = (ImageView) v.findViewById(R.id.lock_open_log_editor);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The lock-link row and the editor icon are hidden, and the nickname's click cleared, on
        // every bind and only re-shown below, so recycled rows (placeholders too) never keep a
        // stale link, editor or member click.
        holder.locklink.setVisibility(View.GONE);
        holder.editorImg.setVisibility(View.GONE);
        holder.nickName.setOnClickListener(null);

        // Holds the first key type for the lock-link check below; it stays 0 for placeholder rows,
        // so they still go through that check.
        int nKeyType = 0;

        LockCommonEvent event = events.get(position);
        // Placeholder rows show a fixed picture and the nickname only, and skip the key and time
        // fields.
        if (event.isFakeData()) {
            holder.portraitImg.setImageResource(R.drawable.no_jl);
            holder.nickName.setText(event.getParams().getNickName());
            holder.eventDesc.setVisibility(View.GONE);
        } else {
            String pictureUrl = event.getParams().getPictureUrl();
            if (TextUtils.isEmpty(pictureUrl)) {
                // Falls back to the member picture looked up by uuid when the event carries no
                // URL.
                pictureUrl = getPictureUrl2(event.getParams().getUuid());
            }
            if (TextUtils.isEmpty(pictureUrl)) {
                // 默认使用最后一个头像
                int avatarResId = avatarResIds.length - 1;
                try {
                    // A picture index n from 1 to length−1 picks avatarResIds[n−1]. Anything else
                    // keeps the last avatar, and so does a value that does not parse. With 8
                    // avatars, "3" gives avatarResIds[2], while "0", "8" or "x" give
                    // avatarResIds[7].
                    int nPictureIndex = Integer.parseInt(event.getParams().getPictureIndex());
                    if (nPictureIndex < avatarResIds.length && nPictureIndex > 0) {
                        avatarResId = nPictureIndex - 1;
                    }
                } catch (Exception e) {
                    // 保留默认值
                }
                holder.portraitImg.setImageResource(avatarResIds[avatarResId]);
            } else {
                // Glide loads the URL asynchronously, shows portrait_0 until it arrives, and crops
                // the image to a circle.
                Glide.with(context)
                        .load(pictureUrl)
                        .placeholder(R.drawable.portrait_0)
                        .dontAnimate()
                        .transform(new GlideCircleTransform(context))
                        .into(holder.portraitImg);
            }

            // 编辑操作，都跳转到编辑页面
            holder.editorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the show-editor preference off before leaving for the editor screen.
                    MyPreferenceManager.getInstance().setShowEditor(false);
                    Intent as = new Intent(context, LockRelevanceMemberActivity.class);
                    as.putExtra("allPersons", persons);
                    // The position is captured at bind time; the event is looked up again at click
                    // time, from the list as it is then.
                    as.putExtra("data", (Serializable) events.get(position));
                    if (!TextUtils.isEmpty(deviceId)) {
                        as.putExtra("deviceId", deviceId);
                    }

                    context.startActivity(as);
                }
            });

            // Get key types.
            int firstKeyType;
            // A type that does not parse, or falls outside keyTypes, becomes 0, meaning "no key";
            // the second type below follows the same rule.
            try {
                firstKeyType = Integer.parseInt(event.getParams().getFirstKeyType());
                if (firstKeyType >= keyTypes.length || firstKeyType < 0) {
                    firstKeyType = 0;
                }
            } catch (Exception e) {
                firstKeyType = 0;
            }

            int secondKeyType;
            try {
                secondKeyType = Integer.parseInt(event.getParams().getSecondKeyType());
                if (secondKeyType >= keyTypes.length || secondKeyType < 0) {
                    secondKeyType = 0;
                }
            } catch (Exception e) {
                secondKeyType = 0;
            }

            // Get key IDs.
            String firstKey = "";
            if (firstKeyType > 0) {
                // For example, type 2 with id "03" gives keyTypes[2] + "03"; type 4 gets its label
                // only, with no id.
                firstKey = keyTypes[firstKeyType] +
                        (firstKeyType == 4 ? "" : event.getParams().getFormatFirstKeyId());
            }

            String secondKey = "";
            if (secondKeyType > 0) {
                secondKey = keyTypes[secondKeyType] +
                        (secondKeyType == 4 ? "" : event.getParams().getFormatSecondKeyId());
            }

            String openDoor = "";
            if (!TextUtils.isEmpty(firstKey) && !TextUtils.isEmpty(secondKey)) {
                // Both keys give "first+second" followed by the open-door text; one key gives that
                // key followed by the open-door text; neither key falls back to keyTypes[0] below.
                openDoor = firstKey + "+" +
                        secondKey + context.getString(R.string.smartlock_open_record_open_door);
            } else if (!TextUtils.isEmpty(firstKey) || !TextUtils.isEmpty(secondKey)) {
                openDoor = (TextUtils.isEmpty(firstKey) ? secondKey : firstKey) +
                        context.getString(R.string.smartlock_open_record_open_door);
            }
            holder.eventDesc.setText(TextUtils.isEmpty(openDoor) ? keyTypes[0] : openDoor);

            // The nickname colour is reset on every bind because the no-nickname branch switches
            // it to yellow.
            holder.nickName.setTextColor(context.getResources().getColor(R.color.second_bg));
            holder.eventTime.setText(event.getTime());
            holder.eventTime.setTextColor(context.getResources().getColor(R.color.second_gray_bg));
            nKeyType = firstKeyType;
            holder.eventDesc.setVisibility(View.VISIBLE);

            // A go-home event shows the quoted nickname with the safe-home text and hides the key
            // description.
            if (!TextUtils.isEmpty(event.getParams().getNickName())) {
                if (event.getAction() != EMAction.LOCK_GO_HOME) {
                    holder.nickName.setText(event.getParams().getNickName());
                } else {
                    holder.nickName.setText("\"" + event.getParams().getNickName() + "\"" +
                            context.getString(R.string.smartlock_open_record_safe_go_home));

                    holder.eventDesc.setVisibility(View.GONE);
                }
            } else {
                // Key type 1 with key id "9" (compared ignoring case) is labelled as a temporary
                // password.
                if (firstKeyType == 1 && "9".equalsIgnoreCase(event.getParams().getFirstKeyId())) {
                    // 钥匙类型为1且编号为9时显示为临时密码
                    holder.nickName.setText(context.getString(R.string.smartlock_open_record_temp_key));
                } else if (firstKeyType == 4) {
                    holder.nickName.setText(keyTypes[firstKeyType]);
                } else {
                    // The remaining unnamed keys get a yellow "no nickname" label and a click that
                    // opens the editor, the same as the editor icon.
                    holder.nickName.setText(context.getString(R.string.smartlock_open_record_no_nickname));
                    holder.nickName.setTextColor(context.getResources().getColor(R.color.yellow_text));
                    holder.nickName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyPreferenceManager.getInstance().setShowEditor(false);

                            Intent as = new Intent(context, LockRelevanceMemberActivity.class);
                            as.putExtra("allPersons", persons);
                            as.putExtra("data", (Serializable) events.get(position));
                            if (!TextUtils.isEmpty(deviceId)) {
                                as.putExtra("deviceId", deviceId);
                            }

                            context.startActivity(as);
                        }
                    });
                    holder.editorImg.setVisibility(View.VISIBLE);
                    // 记录第一个需要提示编辑成员的事件
                    if ((editorTipEvent == null || editorTipEvent == event.getParams())
                            && MyPreferenceManager.getInstance().isShowEditor() && editorTipEvent == null) {
                        // Taken only when editorTipEvent is still null and the show-editor
                        // preference is on, so only the first such event is kept.
                        editorTipEvent = event.getParams();
                    }
                }
            }
        }

        // 如果firstType是4, 就没有locklink
        if (nKeyType != 4) {
            // The link row is shown only when both a positive link time and a non-empty URL exist.
            // Otherwise it stays hidden from the reset at the top, and its icon is cleared.
            if (event.getLocklinkTime() > 0
                    && event.getLocklinkURL() != null && !event.getLocklinkURL().isEmpty()) {
                // A link older than WEEK_MILLIS gets the overdue icon; for example, one recorded
                // eight days ago is 691,200,000 ms old, which is more than 604,800,000.
                if (System.currentTimeMillis() - event.getLocklinkTime() > WEEK_MILLIS) {
                    holder.locklink.setVisibility(View.VISIBLE);
                    holder.locklinkIcon.setImageResource(R.drawable.locklink_video_overdue);
                } else {
                    holder.locklink.setVisibility(View.VISIBLE);
                    holder.locklinkIcon.setImageResource(R.drawable.locklink_video);
                }
            } else {
                holder.locklinkIcon.setImageResource(R.drawable.trans);
            }
        }

        // Set on every row, but it only acts on events that have a link older than a week.
        holder.locklink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocklinkOverdueTip(position);
            }
        });

        return v;
    }

    private String getPictureUrl2(String uuid) {
        // The cache is filled only while it is empty. Once it holds any entry, later changes to
        // persons are not picked up; if persons is still empty, the lookup is retried on the next
        // call.
        if (pictureUrls.isEmpty()) {
            if (AppApplication.isExperience) {
                // Experience mode reads member pictures from the built-in demo data instead of
                // persons.
                List<LockFamilyMember> mlits = AppApplication.lockExperienceData.getFamilyMemberKeys().getData();
                for (LockFamilyMember member : mlits) {
                    pictureUrls.put(member.getUuid(), member.getPictureUrl());
                }
            } else {
                for (LockFamilyMember member : persons) {
                    pictureUrls.put(member.getUuid(), member.getPictureUrl());
                }
            }
        }
        // Returns null for an unknown uuid, which the caller treats as empty.
        return pictureUrls.get(uuid);
    }

    private void showLocklinkOverdueTip(int position) {
        // The position was captured when the row was bound, so it is checked against the list as
        // it is now.
        if (position < 0 || position >= events.size()) {
            return;
        }

        LockCommonEvent event = events.get(position);
        if (event.getLocklinkTime() <= 0
                || event.getLocklinkURL() == null || event.getLocklinkURL().isEmpty()) {
            return;
        }

        // Only overdue links show a toast; a link younger than a week does nothing here.
        if (System.currentTimeMillis() - event.getLocklinkTime() > WEEK_MILLIS) {
            ToastUtil.makeText(R.string.smartlock_setting_linkage_tip3);
        }
    }

    /**
     * Runs on a background thread started by addMlist. It hands the events to the UI thread, which
     * appends them and posts a refresh message so a subscriber can redraw the list.
     */
    public final AbstractTask<List<LockCommonEvent>> logLoadTask =
            new AbstractTask<List<LockCommonEvent>>() {

                @Override
                public void taskRun(final List<LockCommonEvent> param) throws Exception {
                    // Collects the event ids into a local list that is not read afterwards.
                    List<String> pictureUrlUndownloads = new ArrayList<String>();
                    for (LockCommonEvent event : param) {
                        pictureUrlUndownloads.add(event.getEventId());
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Appending on the main thread keeps the list changes on the UI
                            // thread. This path does not call notifyDataSetChanged, so the
                            // subscriber to the posted message must refresh the list.
                            events.addAll(param);
                            EventBus.getDefault().post(new RefrshLockLogListViewMsg(0));
                        }
                    });
                }

                @Override
                public void taskFin(List<LockCommonEvent> param) throws Exception {
                }
            };

    public boolean addMlist(List<LockCommonEvent> eventList) {
        // Experience mode, or an empty list, appends at once, notifies, and returns true.
        // Otherwise it returns false, and the events appear later via logLoadTask.
        if (AppApplication.isExperience || eventList.isEmpty()) {
            events.addAll(eventList);
            notifyDataSetChanged();
        } else {
            // The one task instance is shared: its parameter is replaced on each call, and a new
            // thread runs it.
            logLoadTask.setParam(eventList);
            new Thread(logLoadTask).start();
            return false;
        }
        return true;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public TextView weekday;
        public ImageView mTimeView;
        public int section;
    }

    public static class ViewHolder {
        public ImageView portraitImg;
        public ImageView editorImg;
        public ImageView locklinkIcon;
        public TextView nickName;
        public TextView eventDesc;
        public TextView eventTime;
        public LinearLayout locklink;
    }

    /**
     * One week in milliseconds: 604,800,000, which fits in an int.
     */
    public static final int WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;
}
