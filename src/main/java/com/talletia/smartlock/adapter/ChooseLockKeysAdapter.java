/*
 * Shows lock keys under type headers so the user can choose which keys to assign. A relation of 1
 * means chosen and 0 means free; 2 means held by someone else, whose name appears in the row's
 * tip. Row taps go to a KeyClickListener built on each bind, which flips 0 and 1 directly and asks
 * for confirmation before taking a key with relation 2. That listener and its confirm handler set
 * the public changed flag, which isChange reports so the caller can tell whether any choice was
 * altered.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class ChooseLockKeysAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public final Context context;
    public final String[] typeNames;
    public final ArrayList<LockKey> keys = new ArrayList<>();
    /**
     * Set to true by KeyClickListener and ConfirmClickListener; this class never resets it.
     */
    public boolean changed;

    public ChooseLockKeysAdapter(Context context) {
        this.context = context;
        typeNames = context.getResources().getStringArray(R.array.lock_key_type);
    }

    public ArrayList<LockKey> getKeyList() {
        return keys;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public long getHeaderId(int position) {
        // Keys with the same section share one header.
        return keys.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent, boolean selected) {
        HeaderViewHolder holder;
        int section = keys.get(position).getSection();
        View view = convertView;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = View.inflate(context, R.layout.head_lock_choose_key, null);
            holder.mTextView = (TextView) view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        holder.section = section;
        // A type at or past the label array length falls back to the unknown-type label instead of
        // indexing past the array.
        if (keys.get(position).getType() >= typeNames.length) {
            holder.mTextView.setText(context.getString(R.string.smartlock_key_manage_unknown_type));
        } else {
            holder.mTextView.setText(typeNames[keys.get(position).getType()]);
        }
        return view;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_choose_lock_key_list, null);
            holder.layout = (LinearLayout) view.findViewById(R.id.monitor_object_layout);
            holder.nameView = (TextView) view.findViewById(R.id.monitor_object_name);
            holder.tipView = (TextView) view.findViewById(R.id.monitor_object_tip);
            holder.checkBox = (CheckBox) view.findViewById(R.id.monitor_object_cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LockKey key = keys.get(index);
        // Item labels use the unknown-type label for unknown types, matching the headers.
        if (key.getType() >= typeNames.length) {
            holder.nameView.setText(context.getString(R.string.smartlock_key_manage_unknown_type) + context.getString(R.string.smartlock_key_manage_key) + key.getFormatIndex());
        } else {
            holder.nameView.setText(typeNames[key.getType()] + context.getString(R.string.smartlock_key_manage_key) + key.getFormatIndex());
        }
        // Only relation 2 shows the owner tip, and only relation 1 shows as checked, so a
        // relation-2 row appears unchecked with its owner named.
        if (key.getRelationType() == 2) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + key.getName() + "\""));
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(key.getRelationType() == 1);
        // A new listener on each bind ties the click to this row's current key, since recycled
        // views are rebound to other keys. The same holder serves for both the checkbox and the
        // tip.
        holder.layout.setOnClickListener(new KeyClickListener(this, key, holder, holder));
        return view;
    }

    public boolean isChange() {
        return changed;
    }

    public static class ViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView tipView;
        public CheckBox checkBox;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public int section;
    }
}
