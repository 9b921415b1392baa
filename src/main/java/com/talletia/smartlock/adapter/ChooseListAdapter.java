/*
 * Lists lock family members for a single choice, each row showing an avatar, nickname and
 * checkbox. Tapping a row toggles that member and clears every other member's selection. Members
 * with no locks are drawn faded with a tip instead of a checkbox, ignore taps, and are forced
 * unselected each time their row is bound. Selection lives on the member objects in the list
 * returned by getList, so the caller reads the choice from there. Avatars load from the member's
 * URL through Glide, or else come from a resource array picked by the member's picture index.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.talletia.smartlock.GlideCircleTransform;
import com.welvitor.homecare.R;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

public class ChooseListAdapter extends BaseAdapter {

    public final Context context;

    public final ArrayList<LockFamilyMember> members = new ArrayList<>();

    /**
     * Resource ids resolved once from the avatar array; the fallback picks the last entry, so the
     * array must not be empty.
     */
    public final int[] avatarResIds;

    public ChooseListAdapter(Context context) {
        this.context = context;
        TypedArray array = context.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
        int avatarCount = array.length();
        this.avatarResIds = new int[avatarCount];
        for (int index = 0; index < avatarCount; index++) {
            avatarResIds[index] = array.getResourceId(index, 0);
        }
        // The TypedArray is only needed to read the ids, so it is released right after they are
        // copied.
        array.recycle();
    }

    public ArrayList<LockFamilyMember> getList() {
        return members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, not the member; callers that want the member use getList.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(this.context, R.layout.item_choose_list, null);
            holder.layout = (LinearLayout) view.findViewById(R.id.monitor_object_layout);
            holder.portrait = (ImageView) view.findViewById(R.id.portrait);
            holder.nameView = (TextView) view.findViewById(R.id.monitor_object_name);
            holder.tipView = (TextView) view.findViewById(R.id.monitor_object_tip);
            holder.checkBox = (CheckBox) view.findViewById(R.id.monitor_object_cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LockFamilyMember member = members.get(index);
        String memberPortraitUrl = member.getPictureUrl();
        if (TextUtils.isEmpty(memberPortraitUrl)) {
            // The picture index is 1-based and defaults to the last avatar. With 6 avatars, "3"
            // picks avatarResIds[2], while "0", "6", null or non-numeric text keep index 5.
            int portraitIndex = avatarResIds.length - 1;
            try {
                int memberPortraitIndex = Integer.parseInt(member.getPictureIndex());
                if (memberPortraitIndex < avatarResIds.length && memberPortraitIndex > 0) {
                    portraitIndex = memberPortraitIndex - 1;
                }
            } catch (Exception ex) {
            }
            holder.portrait.setImageResource(avatarResIds[portraitIndex]);
        } else {
            Glide.with(context).load(memberPortraitUrl)
                    .placeholder(R.drawable.portrait_0)
                    .dontAnimate()
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(holder.portrait);
        }
        holder.nameView.setText(member.getNickName());
        if (member.getLockList().isEmpty()) {
            // Clearing the flag here keeps a lockless member from staying selected, since its row
            // offers no checkbox to undo it.
            member.setSelect(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.second_gray_bg));
            holder.portrait.setAlpha(0.6f);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.second_bg));
            holder.portrait.setAlpha(1f);
        }
        holder.checkBox.setChecked(member.isSelect());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!member.getLockList().isEmpty()) {
                    toggleSelection(member);
                    // Redraws every row because the toggle may also have unchecked another member.
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    private void toggleSelection(LockFamilyMember member) {
        // Members are matched by nickname ignoring case, so every member sharing that nickname
        // flips and all others are cleared. For example, tapping the selected member unselects it
        // and leaves nothing chosen.
        for (LockFamilyMember con : members) {
            if (member.getNickName().equalsIgnoreCase(con.getNickName())) {
                boolean isSelect = con.isSelect();
                con.setSelect(!isSelect);
            } else {
                con.setSelect(false);
            }
        }
    }

    public static class ViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView tipView;
        public ImageView portrait;
        public CheckBox checkBox;
    }
}
