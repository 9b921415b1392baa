/*
 * Shows a member's lock keys under headers by key type and lets the user pick fingerprints through
 * relation codes stored on each LockKey. Outside edit mode it is a multi-select: a tap flips a key
 * between 0 and 1, but a new check is refused with a toast once three keys hold relation 1 or 4.
 * In edit mode, turned on by setEdit, it is a single choice: the picked key gets relation 3 and
 * its index is kept in selectedKeyIndex, while the previously picked key is reset to 0. Keys with
 * relation 2 or 4 are faded and ignore taps in both modes.
 */
package com.talletia.smartlock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

/**
 * 选择指定需要生效的指纹
 */
public class ChooseLockFingerprintAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public final Context context;
    /**
     * Type labels indexed by LockKey type; a type at or past the array length is shown with the
     * unknown-type label.
     */
    public final String[] typeNames;
    public final ArrayList<LockKey> keys = new ArrayList<>();
    public boolean editing;
    /**
     * Index of the key chosen in edit mode, held as text and compared against
     * String.valueOf(getIndex()); an empty string means none is chosen.
     */
    public String selectedKeyIndex;

    public ChooseLockFingerprintAdapter(Context context) {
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
        // The header id is the key's section, so rows with equal sections share one header, while
        // the header text comes from the key's type.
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
            view = View.inflate(context, R.layout.item_choose_lock_fingerprint_list, null);
            holder.layout = (LinearLayout) view.findViewById(R.id.monitor_object_layout);
            holder.nameView = (TextView) view.findViewById(R.id.monitor_object_name);
            holder.tipView = (TextView) view.findViewById(R.id.monitor_object_tip);
            holder.checkBox = (CheckBox) view.findViewById(R.id.monitor_object_cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LockKey key = keys.get(index);
        // A final copy of the holder lets the click listener read this row's checkbox.
        final ViewHolder boundHolder = holder;
        // Unknown types get the unknown-type label for the item label, like the header.
        if (key.getType() >= typeNames.length) {
            holder.nameView.setText(context.getString(R.string.smartlock_key_manage_unknown_type) + context.getString(R.string.smartlock_key_manage_key) + key.getFormatIndex());
        } else {
            holder.nameView.setText(typeNames[key.getType()] + context.getString(R.string.smartlock_key_manage_key) + key.getFormatIndex());
        }
        if (!TextUtils.isEmpty(key.getName())) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip), "\"" + key.getName() + "\""));
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
        // Any nonzero relation, including 2, 3 and 4, shows as checked.
        holder.checkBox.setChecked(key.getRelationType() != 0);

        // 关联其他成员的管理指纹不能修改
        if (key.getRelationType() == 2 || key.getRelationType() == 4) {
            holder.layout.setAlpha(.6f);
        } else {
            holder.layout.setAlpha(1f);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (key.getRelationType() == 2 || key.getRelationType() == 4) {
                    return;
                }
                if (editing) {
                    // 单选，限定管理指纹
                    if (!String.valueOf(key.getIndex()).equals(selectedKeyIndex)) {
                        for (LockKey member : keys) {
                            if (String.valueOf(member.getIndex()).equals(selectedKeyIndex)) {
                                member.setRelationType(0);
                                break;
                            }
                        }
                        key.setRelationType(3);
                        selectedKeyIndex = String.valueOf(key.getIndex());
                    } else {
                        // Tapping the chosen key again toggles it by its checkbox state, so the
                        // choice can be cleared and selectedKeyIndex set to empty.
                        if (boundHolder.checkBox.isChecked()) {
                            key.setRelationType(0);
                            selectedKeyIndex = "";
                        } else {
                            key.setRelationType(3);
                            selectedKeyIndex = String.valueOf(key.getIndex());
                        }
                    }
                    // Full redraw, because another row's checkbox may have been reset.
                    notifyDataSetChanged();
                    return;
                }
                // Unchecking is always allowed, and checking needs canAddFingerprint. Only this
                // row's checkbox and relation change, so no redraw is requested.
                if (boundHolder.checkBox.isChecked() || canAddFingerprint()) {
                    boundHolder.checkBox.setChecked(!boundHolder.checkBox.isChecked());
                    key.setRelationType(boundHolder.checkBox.isChecked() ? 1 : 0);
                } else {
                    ToastUtil.makeText(context.getString(R.string.smartlock_duress_alarm_add_fingerprint_most), Toast.LENGTH_SHORT);
                }
            }
        });
        return view;
    }

    private boolean canAddFingerprint() {
        int count = 0;
        for (LockKey key : keys) {
            // Relation 4 keys count toward the limit even though they cannot be tapped here; e.g.
            // one key at 4 and two at 1 give count 3, so no further key can be checked.
            if (key.getRelationType() == 1 || key.getRelationType() == 4) {
                count ++ ;
            }
        }
        return count < 3;
    }

    public boolean isEdit() {
        return editing;
    }

    public void setEdit(boolean editing, String managerFingerprintKey) {
        this.editing = editing;
        // Turning edit mode off leaves selectedKeyIndex as it was; only turning it on replaces it.
        if (editing) {
            this.selectedKeyIndex = managerFingerprintKey;
        }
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
