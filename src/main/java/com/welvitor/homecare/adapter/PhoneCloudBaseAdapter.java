/*
 * Shows cloud-stored pictures and videos as a sticky-header grid grouped by each entry's section,
 * with a top header that can carry a switch area and a button that opens the cloud storage
 * purchase page. Cells are drawn from the list entry one past the grid position, and thumbnails
 * are fetched through the shared Volley image loader. In edit mode a tap flips an entry's check
 * flag and redraws the grid; otherwise a tap gathers every entry from the tapped entry's section
 * into sectionList and starts ImageViewer from cloudFragment, so the result comes back to that
 * fragment. The hasEdit, hasHeader and oid fields are read at bind time, so callers set them and
 * then call notifyDataSetChanged.
 */
package com.welvitor.homecare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class PhoneCloudBaseAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Entries handed to ImageViewer on the latest non-edit tap; it is cleared and refilled on each
     * such tap.
     */
    public final ArrayList<PhoneImageListData> sectionList = new ArrayList<PhoneImageListData>();
    public final LayoutInflater mInflater;
    public final GridView gridView;
    public final Historicalimage activity;
    /**
     * Held by reference through setMlist; nothing in this adapter copies it.
     */
    public ArrayList<PhoneImageListData> mlist;
    public boolean hasEdit;
    public String oid;
    public boolean hasHeader;
    public final CloudFragment cloudFragment;

    public PhoneCloudBaseAdapter(Activity activity, ArrayList<PhoneImageListData> list, GridView gridView, int resId,
                                 CloudFragment cloudFragment) {
        // The activity must be a Historicalimage, since it is cast without a check; any other
        // activity throws ClassCastException.
        this.activity = (Historicalimage) activity;
        mInflater = LayoutInflater.from(activity);
        this.gridView = gridView;
        this.setMlist(list);
        this.cloudFragment = cloudFragment;
    }

    /**
     * Changes no data; it only makes the grid rebind from the current list.
     */
    public void clear() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getMlist().size();
    }

    @Override
    public Object getItem(int i) {
        return getMlist().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public long getHeaderId(int position) {
        return getMlist().get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent, boolean selected) {
        final int section = getMlist().get(position).getSection();

        HeaderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.cloud_image_header, null, false);
            viewHolder.mTextView = convertView.findViewById(R.id.header);
            viewHolder.mTimeView = convertView.findViewById(R.id.timePic);

            viewHolder.switch_LinearLayout = convertView.findViewById(R.id.switch_LinearLayout);
            viewHolder.content_LinearLayout = convertView.findViewById(R.id.content_LinearLayout);
            viewHolder.section = section;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(getMlist().get(position).getHeadTime());
        // Only the first header can show the switch area, and only when hasHeader is true; every
        // later header shows the content area instead.
        if (position == 0) {
            if (isHasHeader()) {
                viewHolder.switch_LinearLayout.setVisibility(View.VISIBLE);
                viewHolder.content_LinearLayout.setVisibility(View.GONE);
            } else {
                viewHolder.switch_LinearLayout.setVisibility(View.GONE);
                viewHolder.content_LinearLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.switch_LinearLayout.setVisibility(View.GONE);
            viewHolder.content_LinearLayout.setVisibility(View.VISIBLE);
        }

        //打开云存储购买页面
        convertView.findViewById(R.id.LocalStoreStetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudPaymentActivity.class);
                intent.putExtra("OID", getOid());
                activity.startActivity(intent);
            }
        });
        // The dot is blue for the header the grid reports as selected and for position 1; all
        // others are grey.
        if (selected || position == 1) {
            viewHolder.mTimeView.setImageResource(R.drawable.dot_blue);
        } else {
            viewHolder.mTimeView.setImageResource(R.drawable.dot_gray);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Shifts to the next list entry, so grid position 0 shows mlist entry 1 and entry 0 is
        // never drawn as a cell; all reads and tags below use the shifted index.
        position = position + 1;
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.phone_network_image, parent, false);
            viewHolder.mImageView = convertView.findViewById(R.id.grid_item);
            viewHolder.mVedioImage = convertView.findViewById(R.id.myVeidoView);
            viewHolder.mCloundText = convertView.findViewById(R.id.network_time);
            viewHolder.mTVTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mEditBox = convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTVTime.setText(getMlist().get(position).getMinute());
        viewHolder.mCloundText.setText(getMlist().get(position).getVedioPlayTime());

        viewHolder.mImageView.setDefaultImageResId(R.drawable.figure_big);
        viewHolder.mImageView.setImageUrl(getMlist().get(position).getImagePath(), MyVolley.getInstance().getImageLoader());
        if (hasEdit) {
            // The tag carries the shifted list index, so itemClickListener toggles the same entry
            // this cell shows.
            viewHolder.mImageView.setTag(position);
            viewHolder.mImageView.setOnClickListener(itemClickListener);
            viewHolder.mEditBox.setVisibility(View.VISIBLE);
            viewHolder.mEditBox.setChecked(getMlist().get(position).isCheck());
        } else {
            viewHolder.mImageView.setTag(position);
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gathers, in list order, every entry that shares the tapped entry's section,
                    // and passes the tapped entry's rank among them as index; e.g. sections [A, A,
                    // B, B, B] with a tap on index 3 give sources of entries 2 to 4 and index 1.
                    int position = (int) v.getTag();
                    final int section = getMlist().get(position).getSection();
                    sectionList.clear();
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("type", "network");
                    intent.putExtra("oid", oid);
                    intent.putExtra("canDelete", true);
                    for (int i = 0; i < getMlist().size(); i++) {
                        if (getMlist().get(i).getSection() == section) {
                            if (i == position) {
                                intent.putExtra("index", sectionList.size());
                            }
                            sectionList.add(getMlist().get(i));
                        }
                    }
                    intent.putExtra("sources", sectionList);
                    // Started from cloudFragment with request code 1, so the result is delivered
                    // to that fragment rather than to the activity.
                    cloudFragment.startActivityForResult(intent, 1);

                    CameraAlbumEventReporter.setEVENT_CACloudSee(oid);
                }
            });
            // INVISIBLE rather than GONE keeps the checkbox's space, so the cell layout stays the
            // same as in edit mode.
            viewHolder.mEditBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Scans the whole list; it returns true for an empty list and false as soon as any entry is
     * checked.
     */
    public boolean isNothingChecked() {
        for (int i = 0; i < getMlist().size(); i++) {
            if (getMlist().get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }

    public void restore() {
        notifyDataSetChanged();
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    /**
     * Shared by every cell in edit mode; it flips the entry's check flag and redraws the whole
     * grid, so the checkbox shows the new state through getView instead of being ticked here.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            boolean check = getMlist().get(position).isCheck();
            getMlist().get(position).setIsCheck(!check);
            notifyDataSetChanged();
        }
    };

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public ArrayList<PhoneImageListData> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<PhoneImageListData> mlist) {
        this.mlist = mlist;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public static class HeaderViewHolder {
        public int section;
        public TextView mTextView;
        public ImageView mTimeView;
        public LinearLayout switch_LinearLayout;
        public LinearLayout content_LinearLayout;

    }

    public static class ViewHolder {
        public MyNetworImageView mImageView;

        public TextView mTVTime;//时间

        public ImageView mVedioImage;// 视屏图片
        public TextView mCloundText;// 录像时长

        public CheckBox mEditBox;//是否编辑状态    未选中 选中
    }

}
