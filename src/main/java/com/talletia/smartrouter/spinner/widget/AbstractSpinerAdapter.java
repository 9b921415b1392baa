/*
 * Backs a popup list in which each row shows the values at one index of two parallel lists, items
 * and macAddresses, each prefixed with a label from string resources. getView inflates
 * spiner_item_layout only when no recycled row is passed in, and keeps that row's two TextViews in
 * a ViewHolder stored as the view's tag. refreshData swaps in both lists together. The row count
 * follows items alone, so macAddresses must be at least as long.
 */
package com.talletia.smartrouter.spinner.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * SpinerAdapter
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    // 存放ListVIew要显示的对象
    public List<T> items = new ArrayList<>();
    public List<T> macAddresses = new ArrayList<>(); // 存放mac地址

    public AbstractSpinerAdapter(final Context context) {
        initContext(context);
    }

    private void initContext(final Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Only items sets the count, so getView also reads macAddresses at every position from 0
        // to items.size() - 1.
        return this.items.size();
    }

    @Override
    public Object getItem(final int i) {
        // Returns the item's toString() rather than the T itself.
        return this.items.get(i).toString();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewgroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder tag, so findViewById runs once per
        // inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.spiner_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) view
                    .findViewById(R.id.textView);
            viewHolder.mTextMacView = (TextView) view
                    .findViewById(R.id.textMacView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String nameText = this.context.getString(R.string.parent_set_dev)
                + this.items.get(position);
        viewHolder.mTextView.setText(nameText);

        String macAddress = this.context.getString(R.string.parent_set_mac)
                + this.macAddresses.get(position);
        viewHolder.mTextMacView.setText(macAddress);
        return view;
    }

    /**
     * Keeps the caller's lists themselves, not copies, so both must stay index-aligned for as long
     * as the adapter uses them.
     */
    public void refreshData(final List<T> objects, final List<T> objects2, final int resource) {
        this.items = objects;
        this.macAddresses = objects2;
    }

    /**
     * Caches the name and second-line TextViews of one inflated row.
     */
    public static class ViewHolder {
        public TextView mTextView;
        public TextView mTextMacView;
    }

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

}
