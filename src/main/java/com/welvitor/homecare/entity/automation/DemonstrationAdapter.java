/*
 * Shows a read-only list of demo entries, each an icon and a name, using the same item layout as
 * the add-device screen; rows have no click handling.
 */
package com.welvitor.homecare.entity.automation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.List;

//演示家居
public class DemonstrationAdapter extends RecyclerView.Adapter<DemonstrationAdapter.ViewHolder> {
    public final Context context;
    /**
     * Replaced in the constructor by the list DemonstrationData.getDataList returns, so the
     * initial empty list is never used.
     */
    public List<DemonstrationData> mDatas = new ArrayList<>();
    /**
     * Overwritten on every bind, so it holds the most recently bound entry rather than any
     * selection.
     */
    public DemonstrationData mData;
    public DemonstrationAdapter(Context context) {
        this.context = context;
        mDatas = DemonstrationData.getDataList();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mydevimge;
        public final TextView mydevname;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            mydevimge = (ImageView) itemView.findViewById(R.id.img_device);
            mydevname = (TextView) itemView.findViewById(R.id.img_device_name);

        }
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        mData = mDatas.get(position);
        final int img =mData.getImg();
        holder.mydevimge.setImageResource(img);
        holder.mydevname.setText(mData.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_product_centerchild, parent, false);
        return new ViewHolder(view, viewType);
    }
}
