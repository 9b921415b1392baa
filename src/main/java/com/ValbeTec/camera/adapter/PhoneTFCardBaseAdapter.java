/*
 * Backs a sticky-header grid of memory-card items, grouped by section with a header showing the
 * section's time and a blue or gray dot. Each item's image is loaded from the URL stored as its
 * image path through the Volley image loader, with a placeholder until it arrives. Restype 3 items
 * also show a bottom bar. Tapping an item opens ImageViewer of type "tfcard" on all items in the
 * same section, starting at the tapped one. There is no edit mode; setMlist only stores the list,
 * so the caller must call notifyDataSetChanged (or restore) afterwards.
 */
package com.ValbeTec.camera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class PhoneTFCardBaseAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up after the
     * next notifyDataSetChanged.
     */
    private ArrayList<PhoneImageListData> mlist;
    /**
     * The cast means the constructor throws ClassCastException unless the activity is a
     * Historicalimage.
     */
    private final Historicalimage activity;
    private final LayoutInflater inflater;
    /**
     * A buffer reused by every tap; it is cleared and refilled before each viewer intent is built.
     */
    private final ArrayList<PhoneImageListData> selectedImages = new ArrayList<>();
    private final GridView gridView;

    public PhoneTFCardBaseAdapter(final Activity activity, ArrayList<PhoneImageListData> mlist, GridView gridView, int type) {
        this.activity = (Historicalimage) activity;
        this.inflater = LayoutInflater.from(activity);
        this.gridView = gridView;
        this.setMlist(mlist);
    }

    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public long getHeaderId(int position) {
        // The section number is the header id, so items with the same section share one header.
        return getMlist().get(position).getSection();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent, boolean isCurrent) {
        final HeaderViewHolder headerViewHolder;
        final int headersection = getMlist().get(position).getSection();
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.network_image_header, null,
                    false);
            headerViewHolder.mTextView = (TextView) convertView
                    .findViewById(R.id.header);
            headerViewHolder.mTimeView = (ImageView) convertView.findViewById(R.id.timePic);
            // Recorded only at inflation and not refreshed when a recycled header shows another
            // section.
            headerViewHolder.section = headersection;
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        headerViewHolder.mTextView.setText(getMlist().get(position).getHeadTime());
        // Position 0 always gets the blue dot, even when it is not the current header.
        if (isCurrent || position == 0) {
            headerViewHolder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            headerViewHolder.mTimeView.setImageResource(R.drawable.dot_gray);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getMlist().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_tfcard_list_item, parent, false);
            holder.mImageView = (MyNetworImageView) convertView.findViewById(R.id.grid_item);
            holder.mTfRelative = (RelativeLayout) convertView.findViewById(R.id.tfcard_bottom_back);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTime.setText(getMlist().get(position).getMinute());
        // Only restype 3 shows the bottom bar; every other type hides it on recycled views.
        if (getMlist().get(position).getRestype() == 3) {
            holder.mTfRelative.setVisibility(View.VISIBLE);
        } else {
            holder.mTfRelative.setVisibility(View.GONE);
        }

        // Both types load their image through Volley from the URL stored as the image path,
        // showing a placeholder until the image arrives. Other restypes clear the recycled view's
        // image.
        if (getMlist().get(position).getRestype() == 2 || getMlist().get(position).getRestype() == 3) {
            holder.mImageView.setDefaultImageResId(R.drawable.figure_big);
            holder.mImageView.setImageUrl(getMlist().get(position).getImagePath(), MyVolley.getInstance().getImageLoader());
        } else {
            holder.mImageView.setImageUrl(null, MyVolley.getInstance().getImageLoader());
        }
        // The click listener reads the tapped position back from this tag, so it is rewritten on
        // every bind.
        holder.mImageView.setTag(position);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = ((Integer) v.getTag());
                int section = getMlist().get(position).getSection();
                selectedImages.clear();
                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("type", "tfcard");
                // For sections [5,5,6] and a tap on position 1, the sources are items 0 and 1 and
                // the index is 1.
                for (int i = 0; i < getMlist().size(); i++) {
                    if (getMlist().get(i).getSection() == section) {
                        if (i == position) {
                            intent.putExtra("index", selectedImages.size());
                        }
                        selectedImages.add(getMlist().get(i));
                    }
                }
                intent.putExtra("sources", selectedImages);
                // Started without a request code, so no result comes back to the activity.
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public MyNetworImageView mImageView;
        public RelativeLayout mTfRelative;
        public TextView tvTime;

    }

    private static class HeaderViewHolder {
        TextView mTextView;
        ImageView mTimeView;
        /**
         * Set once when the header is inflated and not updated on reuse.
         */
        int section;
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    /**
     * Only triggers a re-render; the list itself is not changed.
     */
    public void restore() {
        notifyDataSetChanged();
    }

}
