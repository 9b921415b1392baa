/*
 * Backs an alphabetically grouped contact list in which each row shows a member's name and phone,
 * and a letter header appears only on the first row of each letter group. The header decision
 * pairs two methods. getSectionForPosition turns a row into the character code of the first char
 * of its sort letters. getPositionForSection scans from the top for the first row whose uppercased
 * first char equals that code. The adapter does no sorting itself, so rows sharing a letter must
 * be adjacent for each group to get one header.
 */
package com.talletia.smartlock.activity.AlarmContacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talletia.smartlock.activity.AlarmContacts.GroupMemberBean;
import com.welvitor.homecare.R;

import java.util.List;

public class SortGroupMemberAdapter extends BaseAdapter implements
        SectionIndexer {
    public List<GroupMemberBean> memberList;
    public final Context mContext;

    public SortGroupMemberAdapter(Context mContext, List<GroupMemberBean> memeberList) {
        this.mContext = mContext;
        this.memberList = memeberList;
    }

    /**
     * Stores the given list reference instead of a copy, then asks the view to redraw from it.
     */
    public void updateListView(List<GroupMemberBean> memeberList) {
        this.memberList = memeberList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final GroupMemberBean member = memberList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when no recycled view is supplied; the holder kept as the tag
            // saves the findViewById lookups on reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_member_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        // Example: rows with sort letters "A","B","B" give section 66 for rows 1 and 2, and the
        // scan returns 1, so only row 1 shows the "B" header and row 2 hides it.
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(member.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.name.setText(this.memberList.get(position).getName());
        viewHolder.phone.setText(this.memberList.get(position).getPhone());
        return convertView;
    }


    public static final class ViewHolder {
        public TextView catalog;
        public TextView name;
        public TextView phone;
    }


    @Override
    public int getSectionForPosition(int position) {
        // Returns the char's numeric value, e.g. 'B' gives 66; an empty sort string throws here.
        return memberList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = memberList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            // The row's first char is uppercased before the compare. A return of -1 means no row
            // matches, so no row shows that header.
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
