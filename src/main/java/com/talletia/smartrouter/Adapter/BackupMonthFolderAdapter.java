/*
 * Lists folder names, each with an optional checkbox for bulk selection. setData installs the
 * names and resets a parallel selected list to all false. getView binds each row's tick from
 * selected and writes taps back to it, and selectAll, selectNone and the two query methods work
 * over that same list. getSelectData hands out the live list, so the caller reads selections by
 * index into the names it passed in.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.ArrayList;

public class BackupMonthFolderAdapter extends BaseAdapter {
    public ArrayList<String> folderNames = new ArrayList<String>();
    public final LayoutInflater inflater;
    /**
     * Index i holds the tick for folderNames.get(i); initSelectData rebuilds it to the same
     * length.
     */
    public ArrayList<Boolean> selected = new ArrayList<Boolean>();

    public boolean showCheckBox;

    /**
     * Tracks only the last selectAll or selectNone call, not taps on single rows.
     */
    public boolean clickSelectAll;

    public BackupMonthFolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself and clears every selection. The rows redraw only when the
     * adapter is next notified.
     */
    public void setData(ArrayList<String> object) {
        folderNames = object;
        initSelectData();
    }

    public void setShowCheckBox(boolean isshow) {
        showCheckBox = isshow;
    }

    public void initSelectData() {
        selected = new ArrayList<Boolean>();
        for (int i = 0; i < folderNames.size(); i++) {
            selected.add(false);
        }
    }

    public boolean isClickselectAll() {
        return clickSelectAll;
    }

    /**
     * Returns true when no entry is false, so an empty list counts as all selected.
     */
    public boolean isDataSelectAll() {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == false)
                return false;
        }
        return true;
    }

    /**
     * Also true for an empty list; the loop ends at the first ticked row.
     */
    public Boolean isNoneSelected() {
        Boolean noselected = true;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == true) {
                noselected = false;
                break;
            }
        }
        return noselected;
    }

    public void selectAll() {
        clickSelectAll = true;
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, true);
        }
    }

    public void selectNone() {
        clickSelectAll = false;
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, false);
        }
    }

    /**
     * Returns the live list, so later taps and selectAll calls show through it.
     */
    public ArrayList<Boolean> getSelectData() {
        return selected;
    }

    @Override
    public int getCount() {
        return folderNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_router_backup_folder, null);
            holder.folderName = (TextView) view.findViewById(R.id.folderName);
            holder.select = (CheckBox) view.findViewById(R.id.select);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.folderName.setText(folderNames.get(position));
        // Visibility is set in both branches because a recycled row may come from the other mode.
        if (showCheckBox)
            holder.select.setVisibility(View.VISIBLE);
        else
            holder.select.setVisibility(View.GONE);

        // The tick and listener are rebound on each call so a recycled row never shows or edits
        // another position's state.
        holder.select.setChecked(selected.get(position));
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked())
                    selected.set(position, true);
                else
                    selected.set(position, false);
            }
        });
        return view;
    }

    public final class ViewHolder {
        public TextView folderName;
        public CheckBox select;
    }
}
