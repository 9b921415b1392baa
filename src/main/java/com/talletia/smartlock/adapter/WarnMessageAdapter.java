/*
 * Binds smart-lock warning events to a grid with sticky date headers. Events sit in mList in
 * display order, and each position is used both for its row in getView and for its date header in
 * getHeaderView and getHeaderId. Each row's text and icon come from the event's action code, using
 * string arrays and avatar ids loaded once in the constructor. Member pictures come from the event
 * itself, then from a uuid cache built from either the experience data or persons. New batches are
 * appended either at once or through loadTask, which moves the append onto the UI thread.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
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
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

/**
 * @class describe 报警消息信息
 */

public class WarnMessageAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    public static final String TAG = "WarnMessageAdapter";
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. It is the age after which a
     * lock-link recording counts as overdue.
     */
    public static final int ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;

    public final Context context;
    /**
     * Every adapter position is an index into this list, and loadTask appends to it only from the
     * main looper.
     */
    public final ArrayList<LockCommonEvent> mList = new ArrayList<>();
    /**
     * Filled by callers through getPersons. It is read only by lookupPictureUrl, and only outside
     * experience mode.
     */
    public final ArrayList<LockFamilyMember> persons = new ArrayList<>();
    /**
     * Indexed by a one-based picture index from the event, so entry 0 is picture 1. Out-of-range
     * and unparsable indexes fall back to the last entry.
     */
    public final int[] avatarResIds;
    /**
     * getView reads indexes 0 to 7 directly, so the lock_event_type array must hold at least eight
     * entries.
     */
    public final String[] eventTypes;
    public final String[] keyTypes;
    /**
     * Maps a member uuid to its picture URL. Built in one pass by lookupPictureUrl.
     */
    public final HashMap<String, String> pictureUrlCache = new HashMap<>();

    public WarnMessageAdapter(Context context) {
        this.context = context;
        eventTypes = context.getResources().getStringArray(R.array.lock_event_type);
        keyTypes = context.getResources().getStringArray(R.array.lock_key_type);
        // getResourceId gives 0 for an entry that is not a resource. The ids are copied into
        // avatarResIds before recycle because a recycled TypedArray must not be read again.
        TypedArray array = context.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
        int length = array.length();
        avatarResIds = new int[length];
        for (int i = 0; i < length; i++) {
            avatarResIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
    }

    private String lookupPictureUrl(String uuid) {
        // Filled only while empty. If persons is still empty at the first lookup, nothing is
        // cached and the next call tries again. Once filled, later changes to persons are not
        // picked up. An unknown uuid returns null, which sends the caller to the picture-index
        // fallback.
        if (pictureUrlCache.isEmpty()) {
            if (AppApplication.isExperience) {
                List<LockFamilyMember> members = AppApplication.lockExperienceData.getFamilyMemberKeys().getData();
                for (LockFamilyMember member : members) {
                    pictureUrlCache.put(member.getUuid(), member.getPictureUrl());
                }
            } else {
                for (LockFamilyMember member : persons) {
                    pictureUrlCache.put(member.getUuid(), member.getPictureUrl());
                }
            }
        }
        return pictureUrlCache.get(uuid);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the event; use getMlist to reach the event.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Experience mode and empty lists are appended and redrawn at once. Otherwise loadTask, started
     * on a new thread, appends on the UI thread and signals the list through EventBus, not
     * notifyDataSetChanged.
     */
    public void addMlist(List<LockCommonEvent> list) {
        // In experience mode the data is local, and an empty batch has nothing to hand off, so
        // both skip the background thread.
        if (AppApplication.isExperience || list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        } else {
            loadTask.setParam(list);
            new Thread(loadTask).start();
        }
    }

    public ArrayList<LockCommonEvent> getMlist() {
        return mList;
    }

    public ArrayList<LockFamilyMember> getPersons() {
        return persons;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions whose events share a section value share one sticky header.
        return mList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent,
                              boolean transformOrNot) {
        int section = mList.get(position).getSection();
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated without a parent, and the holder is kept in the view's tag so a recycled
            // header skips the findViewById calls.
            convertView = View.inflate(context, R.layout.head_lock_log_warning,
                    null);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            holder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            holder.weekday = (TextView) convertView.findViewById(R.id.weekday);
            // Recorded only when the header is first inflated; a reused header keeps the section
            // it was created for.
            holder.section = section;
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();

        }

        holder.mTextView.setText(mList.get(position).getHeadDate());

        holder.weekday.setText(mList.get(position).getWeekday());

        // The header at position 0, or any header when transformOrNot is true, gets the blue dot;
        // every other header is gray.
        if (transformOrNot || position==0) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);

        }

        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lock_warn_message,
                    null);
            holder.eventDesc = (TextView) convertView.findViewById(R.id.lock_warn_message_event_desc);
            holder.locklink = (LinearLayout) convertView.findViewById(R.id.lock_warn_message_locklink);
            holder.locklinkIcon = (ImageView) convertView.findViewById(R.id.lock_warn_message_locklink_icon);
            holder.eventTime = (TextView) convertView.findViewById(R.id.lock_warn_message_time);
            holder.eventImg = (ImageView) convertView.findViewById(R.id.lock_warn_message_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so colours, link visibility and any picture still loading for the
        // row's earlier event are reset before each bind. The switch below only turns the link on.
        holder.eventDesc.setTextColor(context.getResources().getColor(R.color.second_bg));
        holder.eventTime.setTextColor(context.getResources().getColor(R.color.second_gray_bg));
        holder.locklink.setVisibility(View.GONE);
        Glide.clear(holder.eventImg);

        LockCommonEvent event = mList.get(position);
        // Fake events show only the nickname and the alarm_6 icon. They skip the action switch and
        // the time text, and the lock-link button stays hidden.
        if (event.isFakeData()) {
            holder.eventDesc.setText(event.getParams().getNickName());
            holder.eventImg.setImageResource(R.drawable.alarm_6);
        } else{
            // Each action picks one eventTypes entry and one icon. Only some actions turn the
            // lock-link button on; the others keep it hidden from the reset above.
            switch (event.getAction()) {

                case EMAction.BREAKIN_LOCK_OPEN_1: {
                    holder.eventDesc.setText(eventTypes[3]);
                    holder.eventImg.setImageResource(R.drawable.alarm_3);
                    holder.locklink.setVisibility(View.VISIBLE);
                }
                break;
                case EMAction.FAULT_LOCK_LOWPOWER_INFO:
                case EMAction.FAULT_LOCK_LOWPOWER: {
                    holder.eventDesc.setText(eventTypes[1]);
                    holder.eventImg.setImageResource(R.drawable.alarm_4);
                }
                break;
                case EMAction.BREAKIN_LOCK_OPEN: {
                    holder.eventDesc.setText(eventTypes[3]);
                    holder.eventImg.setImageResource(R.drawable.alarm_3);
                    holder.locklink.setVisibility(View.VISIBLE);
                }
                break;
                case EMAction.SOS_LOCK: {
                    // A nickname, when present, is quoted in front of the SOS text. Otherwise the
                    // text is built from the first key's type label and its formatted id.
                    if (!TextUtils.isEmpty(event.getParams().getNickName())) {
                        holder.eventDesc.setText("\"" + event.getParams().getNickName() + "\"" + this.eventTypes[4]);
                    } else {
                        // keyType stays 0 when parsing throws, and is forced back to 0 when out of
                        // range. For example, with five labels, "3" picks keyTypes[3], while "9"
                        // or "abc" picks keyTypes[0].
                        int keyType = 0;
                        try {
                            keyType = Integer.parseInt(event.getParams().getFirstKeyType());
                            if (keyType >= keyTypes.length || keyType < 0) {
                                keyType = 0;
                            }
                        } catch (Exception ignore) {
                        }
                        holder.eventDesc.setText(keyTypes[keyType] + event.getParams().getFormatFirstKeyId() + this.eventTypes[4]);
                    }
                    holder.eventImg.setImageResource(R.drawable.alarm_2);
                    holder.locklink.setVisibility(View.VISIBLE);

                }
                break;
                case 7060: {
                    // Quotes the old and the new person names on either side of the
                    // smartlock_warn_messages_modify_name string.
                    holder.eventDesc.setText("\"" + event.getParams().getOldPerson() + "\"" + this.context.getString(R.string.smartlock_warn_messages_modify_name) + "\"" + event.getParams().getNewPerson() + "\"");
                    String url;
                    // Picture source order: the event's own URL first, then the cached URL for the
                    // event's uuid, then a built-in avatar.
                    if (TextUtils.isEmpty(event.getParams().getPictureUrl())) {
                        url = lookupPictureUrl(event.getParams().getUuid());
                    } else {
                        url = event.getParams().getPictureUrl();
                    }
                    if (TextUtils.isEmpty(url)) {
                        int i;
                        try {
                            // Worked example with six avatars: index "2" gives avatarResIds[1].
                            // Index "0", "6", "-1" or a non-number gives avatarResIds[5].
                            i = Integer.parseInt(event.getParams().getPictureIndex());
                            if (i < avatarResIds.length && i > 0) {
                                i = i - 1;
                            } else {
                                i = avatarResIds.length - 1;
                            }
                        } catch (Exception ignore) {
                            i = avatarResIds.length - 1;
                        }
                        holder.eventImg.setImageResource(avatarResIds[i]);
                    } else {
                        // portrait_0 shows while the image loads. dontAnimate stops a fade on
                        // recycled rows, and the circle transform crops the picture to round.
                        Glide.with(context).load(url).placeholder(R.drawable.portrait_0).dontAnimate().transform(new GlideCircleTransform(context)).into(holder.eventImg);
                    }
                }
                break;
                case EMAction.LOCK_GO_HOME: {
                    holder.eventDesc.setText(eventTypes[6]);
                    holder.eventImg.setImageResource(R.drawable.news_safe_home);
                }
                break;
                case EMAction.WARN_LOCK_ATTACK: {
                    holder.eventDesc.setText(eventTypes[2]);
                    holder.eventImg.setImageResource(R.drawable.alarm_1);
                    holder.locklink.setVisibility(View.VISIBLE);
                }
                break;
                case EMAction.WARN_LOCK_PASS_ATTACK: {
                    holder.eventDesc.setText(eventTypes[2]);
                    holder.eventImg.setImageResource(R.drawable.alarm_1);
                    holder.locklink.setVisibility(View.VISIBLE);
                }
                break;
                case EMAction.LOCK_ALARM:
                case EMAction.LOCK_ALARM_SENSOR: {
                    holder.eventDesc.setText(eventTypes[5]);
                    holder.eventImg.setImageResource(R.drawable.alarm_5);
                    holder.locklink.setVisibility(View.VISIBLE);
                }
                break;
                case EMAction.WARN_LOCK_NOT_HOME: {
                    // Same text pattern as the SOS nickname case, but with eventTypes[7]. The
                    // picture uses the same fallback order as the rename case.
                    holder.eventDesc.setText("\"" + event.getParams().getNickName() + "\"" + this.eventTypes[7]);
                    String url;
                    if (TextUtils.isEmpty(event.getParams().getPictureUrl())) {
                        url = lookupPictureUrl(event.getParams().getUuid());
                    } else {
                        url = event.getParams().getPictureUrl();
                    }
                    if (TextUtils.isEmpty(url)) {
                        int i;
                        try {
                            i = Integer.parseInt(event.getParams().getPictureIndex());
                            if (i < avatarResIds.length && i > 0) {
                                i = i - 1;
                            } else {
                                i = avatarResIds.length - 1;
                            }
                        } catch (Exception ignore) {
                            i = avatarResIds.length - 1;
                        }
                        holder.eventImg.setImageResource(avatarResIds[i]);
                    } else {
                        Glide.with(context).load(url).placeholder(R.drawable.portrait_0).dontAnimate().transform(new GlideCircleTransform(context)).into(holder.eventImg);
                    }
                }
                break;
                default: {
                    // Any action not listed above shows the generic eventTypes[0] text with
                    // alarm_7.
                    holder.eventDesc.setText(eventTypes[0]);
                    holder.eventImg.setImageResource(R.drawable.alarm_7);
                }
                break;
            }
            holder.eventTime.setText(event.getTime());
        }

        // The icon is set on every bind, whether or not the button is visible. Without both a
        // positive time and a non-empty URL, it shows the transparent drawable.
        if(event.getLocklinkTime() >0 && event.getLocklinkURL() != null && !event.getLocklinkURL().isEmpty()){
            // Example: a link recorded eight days ago is 691,200,000 ms old, which exceeds
            // 604,800,000, so the overdue icon is shown.
            if(System.currentTimeMillis() - event.getLocklinkTime() > ONE_WEEK_MILLIS){
                holder.locklinkIcon.setImageResource(R.drawable.locklink_video_overdue);
            }
            else{
                holder.locklinkIcon.setImageResource(R.drawable.locklink_video);
            }
        }
        else
        {
            holder.locklinkIcon.setImageResource(R.drawable.trans);
        }
        // A new listener is set on each bind so a recycled row reports its current position, not
        // the position of the row it was inflated for.
        holder.locklink.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showLinkOverdueToast(position);
            }
        });
        return convertView;
    }

    private void  showLinkOverdueToast(int position){
        // The list may have changed between the bind and the click, so the position is
        // bounds-checked and the event is read again before testing its age. Only overdue links
        // produce a toast.
        if(position >= 0 && position < mList.size()){
            LockCommonEvent event = mList.get(position);
            if(event.getLocklinkTime() >0 && event.getLocklinkURL() != null && !event.getLocklinkURL().isEmpty()){
                if(System.currentTimeMillis() - event.getLocklinkTime() > ONE_WEEK_MILLIS){
                    ToastUtil.makeText(R.string.smartlock_setting_linkage_tip3);
                }
            }
        }
    }

    /**
     * Appends the batch on the UI thread and posts RefrshLockLogListViewMsg(1) so the screen
     * refreshes the list. taskFin deliberately does nothing.
     */
    public final AbstractTask<List<LockCommonEvent>> loadTask = new AbstractTask<List<LockCommonEvent>>() {
        @Override
        public void taskRun(final List<LockCommonEvent> param) throws Exception {
            List<String> list = new ArrayList<>();
            for(LockCommonEvent event: param){
                list.add(event.getEventId());
            }
            // taskRun runs on the worker thread started by addMlist. Posting to the main looper
            // keeps the change to mList on the UI thread, where getView reads it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mList.addAll(param);
                    EventBus.getDefault().post(new RefrshLockLogListViewMsg(1));
                }
            });
        }

        @Override
        public void taskFin(List<LockCommonEvent> param) throws Exception {

        }
    };

    /**
     * Caches the header's views in the header's tag. section holds the value seen when the header
     * was inflated.
     */
    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mTimeView;
        public TextView weekday;
        public int section;
    }

    /**
     * Caches a row's views in the row's tag, so getView looks each one up only once per inflated
     * row.
     */
    public static class ViewHolder {
        public TextView eventDesc;
        public TextView eventTime;
        public ImageView eventImg;
        public LinearLayout locklink;
        public ImageView locklinkIcon;
    }
}
