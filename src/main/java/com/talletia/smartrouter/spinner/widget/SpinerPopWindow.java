/*
 * Shows a wrap-content popup holding a ListView backed by a NormalSpinerAdapter, built once in the
 * constructor. A row click closes the popup and then reports the row position to the listener set
 * through setItemListener, if there is one. refreshData hands new name and second lists to the
 * adapter. It skips the update when the name list is null or itemId is -1.
 */
package com.talletia.smartrouter.spinner.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvitor.homecare.R;

import java.util.List;

/**
 * 
 * PopupWindow
 */
public class SpinerPopWindow extends PopupWindow implements
        AdapterView.OnItemClickListener {
    public final Context context;
    public ListView listView;
    public NormalSpinerAdapter adapter;
    public AbstractSpinerAdapter.IOnItemSelectListener itemSelectListener;

    public SpinerPopWindow(Context mContext) {
        super(mContext);
        this.context = mContext;
        this.initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(this.context).inflate(
                R.layout.spiner_window_layout, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // An alpha-zero ColorDrawable gives the popup a background that draws nothing.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.listView = (ListView) contentView.findViewById(R.id.listview);
        this.adapter = new NormalSpinerAdapter(this.context);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // Dismissing first means the listener already sees the popup closed.
        this.dismiss();
        if (this.itemSelectListener != null)
            this.itemSelectListener.onItemClick(position);
    }

    public void refreshData(List<String> list, List<String> macAddressList, int itemId) {
        // Either guard leaves the adapter's current lists in place; macAddressList is passed on as
        // given.
        if (list != null && itemId != -1) {
            this.adapter.refreshData(list, macAddressList, itemId);
        }
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
