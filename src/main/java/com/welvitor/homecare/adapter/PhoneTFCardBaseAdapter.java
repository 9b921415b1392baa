/*
 * Shows TF-card media in a grid with sticky headers grouped by section value, loading each image
 * from its path through Volley's shared ImageLoader. Restype 2 or 3 loads a URL with a
 * placeholder, restype 3 also shows a bottom overlay, and any other type clears the URL. Tapping
 * an image opens ImageViewer in tfcard mode on the whole list, with no result expected.
 */
package com.welvitor.homecare.adapter;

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

import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class PhoneTFCardBaseAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList<PhoneImageListData> cachedList = new ArrayList<PhoneImageListData>();
    private ArrayList<PhoneImageListData> mlist;
    private final GridView gridView;

    public PhoneTFCardBaseAdapter(Activity activity,
                                  ArrayList<PhoneImageListData> mlist, GridView gridView,
                                  int pageNo) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.gridView = gridView;
        // The list is kept by reference; setMlist swaps it without refreshing, so callers call
        // notifyDataSetChanged, clear or restore afterwards.
        setMlist(mlist);
    }

    /**
     * Only refreshes the views; both this and restore leave mlist unchanged.
     */
    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same section share one header.
        return getMlist().get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent,
                              boolean isCurrent) {
        int section = getMlist().get(position).getSection();

        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.network_image_header, null,
                    false);
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.header);
            holder.mTimeView = (ImageView) convertView
                    .findViewById(R.id.timePic);
            holder.section = section;

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(getMlist().get(position).getHeadTime());

        // The current header and the one at position 0 get the blue dot, and the rest get the gray
        // one.
        if (isCurrent || position == 0) {
            holder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            holder.mTimeView.setImageResource(R.drawable.dot_gray);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getMlist().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across list changes.
        return position;
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.phone_tfcard_list_item,
                    group, false);
            holder.mImageView = (MyNetworImageView) convertView
                    .findViewById(R.id.grid_item);
            holder.mTfRelative = (RelativeLayout) convertView
                    .findViewById(R.id.tfcard_bottom_back);

            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTime.setText(getMlist().get(position).getMinute());
        // Only restype 3 shows the bottom overlay.
        if (getMlist().get(position).getRestype() == 3) {
            holder.mTfRelative.setVisibility(View.VISIBLE);
        } else {
            holder.mTfRelative.setVisibility(View.GONE);
        }
        if (getMlist().get(position).getRestype() == 2
                || getMlist().get(position).getRestype() == 3) {

            // The default image is set before the URL, so the placeholder is in place while the
            // load runs.
            holder.mImageView.setDefaultImageResId(R.drawable.figure_big);
            holder.mImageView.setImageUrl(getMlist().get(position)
                    .getImagePath(), MyVolley.getInstance().getImageLoader());
        } else {
            // Other types get a null URL, so a recycled view does not keep loading its previous
            // item's image.
            holder.mImageView.setImageUrl(null, MyVolley.getInstance().getImageLoader());
        }

        // A new listener is created on every bind, and it reads this tag at click time to find the
        // item.
        holder.mImageView.setTag(position);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                cachedList.clear();

                final Intent intent = new Intent(activity, ImageViewer.class);

                intent.putExtra("type", "tfcard");
                intent.putExtra("index", position);

                ImageViewer.addData(getMlist());
                // Started with startActivity, so unlike the other album adapters no result comes
                // back.
                activity.startActivity(intent);
                try {
                    // Any exception here, such as one from an unset chosen camera, is caught after
                    // the viewer has already started.
                    CameraAlbumEventReporter.setEVENT_CATFSee(AppApplication.ChosedCamera.getOid());
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }

    public void restore() {
        notifyDataSetChanged();
    }

    public void setMlist(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    public static class ViewHolder {
        public MyNetworImageView mImageView;
        public RelativeLayout mTfRelative;
        public TextView tvTime;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mTimeView;
        public int section;
    }
}
