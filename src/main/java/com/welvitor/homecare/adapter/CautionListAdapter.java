/*
 * Adapts CameraCaution entries to a list, one CautionItemView per row, reusing recycled rows. Each
 * row is bound with its entry and the shared deleting flag. The list is held by reference, so
 * callers edit it and then notify.
 */
package com.welvitor.homecare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.view.CautionItemView;

import java.util.List;

public class CautionListAdapter extends BaseAdapter {

    private static final String TAG = CautionListAdapter.class.getSimpleName();

    /**
     * Passed to every row in bind; it changes only through the constructor or setIsDeleting.
     */
    private boolean deleting;

    private Context context;

    private List<CameraCaution> cautions;

    public CautionListAdapter(List<CameraCaution> cautions, Context context,
                              boolean deleting) {
        this.cautions = cautions;
        this.context = context;
        this.deleting = deleting;
    }

    /**
     * Notifies the list so that every visible row is bound again with the new mode.
     */
    public void setIsDeleting(boolean deleting) {
        this.deleting = deleting;
        notifyDataSetChanged();
    }

    public int getCount() {
        return cautions.size();
    }

    public CameraCaution getItem(int position) {
        return cautions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects every recycled row to be a CautionItemView made by this adapter.
        CautionItemView item = convertView == null ? new CautionItemView(
                context) : (CautionItemView) convertView;
        item.bind(getItem(position), deleting);
        return item;
    }
}
