/*
 * Backs a sticky-header image grid shown in CautionActivity. Each list entry is one thumbnail
 * cell, and consecutive entries with the same section share one header. Taps either open
 * ImageViewer for the tapped entry's section or, in edit mode, toggle a check flag stored on the
 * entry itself. The caller sets hasEdit, hasHeader and oid before a refresh, and getView and
 * getHeaderView read them. Checked state is later queried through isNothingChecked and cleared
 * with cancelChecked.
 */
package com.welvitor.homecare.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class CautionAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    public ArrayList<PhoneImageListData> list;
    public final LayoutInflater inflater;
    public String oid;
    public boolean hasEdit;
    public boolean hasHeader;
    public final CautionActivity activity;
    public final ArrayList<PhoneImageListData> selectedImages = new ArrayList<>();

    public CautionAdapter(Context context, ArrayList<PhoneImageListData> list) {
        // The context must be a CautionActivity, or this cast throws. It is used to start the
        // viewer and payment screens.
        this.activity = (CautionActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }


    /**
     * Prefers the thumbnail URL and falls back to the full image path when the thumbnail is empty
     * or null.
     */
    private String getImageUrl(int position) {
        return TextUtils.isEmpty(getList().get(position).getThumbUrl()) ? getList().get(position).getImagePath() : getList().get(position).getThumbUrl();
    }

    /**
     * Only clears the flags. It does not call notifyDataSetChanged, so visible checkboxes keep
     * their old state until the next refresh.
     */
    public void cancelChecked() {
        for (int i = 0; i < getList().size(); i++)
            getList().get(i).setIsCheck(false);
    }

    /**
     * Neither clear nor restore changes the list; both only ask the grid to rebind its cells.
     */
    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<PhoneImageListData> getList() {
        return list;
    }

    public String getOid() {
        return oid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position + 1;//列表数据相对网格位置偏移一位
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.caution_network_image, parent, false);

            holder = new ViewHolder();
            holder.mImageView = (MyNetworImageView) convertView.findViewById(R.id.grid_item);
            holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mEditBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mImageView.setDefaultImageResId(R.drawable.figure_big);
        // Volley's shared image loader fetches the thumbnail, and figure_big is shown until it
        // arrives.
        holder.mImageView.setImageUrl(getImageUrl(index), MyVolley.getInstance().getImageLoader());

        // The list index goes into the view tag so the shared listeners know which entry was
        // tapped. Edit mode swaps the viewer listener for the check toggle and shows the checkbox
        // bound to the entry's flag.
        if (hasEdit) {
            holder.mImageView.setTag(index);
            holder.mImageView.setOnClickListener(checkClickListener);

            holder.mEditBox.setVisibility(View.VISIBLE);
            holder.mEditBox.setChecked(getList().get(index).isCheck());
        } else {
            holder.mImageView.setTag(index);
            holder.mImageView.setOnClickListener(imageClickListener);

            holder.mEditBox.setVisibility(View.INVISIBLE);
        }

        holder.mTVTime.setText(getList().get(index).getMinute());
        return convertView;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public boolean isNothingChecked() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }

    public void restore() {
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setIsHasEdit(boolean isHasEdit) {
        this.hasEdit = isHasEdit;
    }

    public void setList(ArrayList<PhoneImageListData> list) {
        this.list = list;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }



    /**
     * Returning the section as the header id makes the sticky grid put each run of adjacent
     * entries with the same section under one header.
     */
    @Override
    public long getHeaderId(int position) {
        return getList().get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent, boolean isWithActionButton) {
        int section = getList().get(position).getSection();
        HeaderViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.cloud_image_header, null, false);
            holder = new HeaderViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            holder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            holder.switch_LinearLayout = (LinearLayout) convertView.findViewById(R.id.switch_LinearLayout);
            holder.content_LinearLayout = (LinearLayout) convertView.findViewById(R.id.content_LinearLayout);
            holder.section = section;
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(getList().get(position).getHeadTime());

        // The first header shows the switch area only when hasHeader is set, and it hides the
        // content area. Every later header shows the content area instead.
        if (position == 0) {
            if ( isHasHeader()) {
                holder.switch_LinearLayout.setVisibility(View.VISIBLE);
                holder.content_LinearLayout.setVisibility(View.GONE);
            } else {
                holder.switch_LinearLayout.setVisibility(View.GONE);
                holder.content_LinearLayout.setVisibility(View.GONE);
            }
        } else {
            holder.switch_LinearLayout.setVisibility(View.GONE);
            holder.content_LinearLayout.setVisibility(View.VISIBLE);
        }
        // The dot is blue for a header drawn with an action button or at position 1, and gray
        // otherwise.
        if (isWithActionButton || position == 1) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        }

        // A new listener is attached on every bind. It opens CloudPaymentActivity with the current
        // oid as the OID extra.
        convertView.findViewById(R.id.LocalStoreStetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudPaymentActivity.class);
                intent.putExtra("OID", getOid());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Opens the viewer with only the tapped entry's section. It copies those entries into
     * selectedImages, which is cleared and reused on each tap, and passes the tapped entry's
     * offset within them. Example: a section at list indices 3 to 5 tapped at 5 gives index 2.
     */
    public final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            int section = getList().get(index).getSection();
            final Intent intent = new Intent(activity, ImageViewer.class);
            intent.putExtra("type", "network");
            intent.putExtra("canDelete", false);
            selectedImages.clear();
            for (int i = 0; i < getList().size(); i++) {
                if (getList().get(i).getSection() == section) {
                    if (i == index) {
                        intent.putExtra("index", selectedImages.size());
                    }
                    selectedImages.add(getList().get(i));
                }
            }
            intent.putExtra("sources", selectedImages);
            activity.startActivity(intent);
        }
    };

    /**
     * Toggles the tapped entry's check flag, then rebinds every cell so its checkbox matches.
     */
    public final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            boolean isChecked = getList().get(position).isCheck();
            getList().get(position).setIsCheck(!isChecked);
            notifyDataSetChanged();
        }
    };

    /**
     * Caches the cell's views once per inflated layout, so reused views skip findViewById.
     */
    public static class ViewHolder {
        public CheckBox mEditBox;
        public MyNetworImageView mImageView;
        public TextView mTVTime;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mTimeView;
        public LinearLayout switch_LinearLayout;
        public LinearLayout content_LinearLayout;
        /**
         * Set only when the header view is first inflated; it is not updated when the view is
         * reused for another header.
         */
        public int section;
    }
}
