/*
 * Backs a sticky-header grid of cloud images, each shown with its minute and video play time, from
 * one PhoneImageListData list. Each item's section is its header id, so items with the same
 * section share one header. A cell at position p binds element p + 1, while headers and getItem
 * read element p. Tapping an image opens ImageViewer with every item of its section, and a header
 * button opens CloudBuyActivity for the stored oid.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValbeTec.camera.activity.Historicalimage;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CloudBuyActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class PhoneCloudBaseAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	public final LayoutInflater inflater;
	
	/**
	 * Stored from the constructor; this adapter never reads it.
	 */
	public final GridView gridView;

	public boolean hasHeader;

	public String oid;

	/**
	 * The constructor casts its Activity to Historicalimage, so any other kind of activity throws
	 * ClassCastException during construction.
	 */
	public final Historicalimage activity;

	/**
	 * Reused by every image tap: it is cleared, refilled with the tapped section's items, then put
	 * into the ImageViewer intent.
	 */
	public final ArrayList<PhoneImageListData> sources = new ArrayList<PhoneImageListData>();

	/**
	 * Must be non-null before the grid asks for a count, since getCount calls size on it. setMlist
	 * stores the reference itself, so outside edits show after notifyDataSetChanged.
	 */
	public ArrayList<PhoneImageListData> mList;
	public PhoneCloudBaseAdapter(Activity context,
			ArrayList<PhoneImageListData> mlist, GridView gridView,
			int defaultNum) {
		super();
		this.activity = (Historicalimage) context;
		this.inflater = LayoutInflater.from(context);
		this.gridView = gridView;
		this.setMlist(mlist);
	}
	
	public void restore() {
		notifyDataSetChanged();
	}

	/**
	 * Only redraws; it does not empty mList.
	 */
	public void clear() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getMlist().size();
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

		// Cells are offset by one from headers: cell 0 binds list element 1.
		final int index = position + 1;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.phone_network_image,
					parent, false);
			holder.mImageView = (MyNetworImageView) convertView
					.findViewById(R.id.grid_item);
			holder.mVedioImage = (ImageView) convertView
					.findViewById(R.id.myVeidoView);
			holder.mCloundText = (TextView)convertView.findViewById(R.id.network_time);
			holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTVTime.setText(getMlist().get(index).getMinute());
		holder.mCloundText.setText(getMlist().get(index)
				.getVedioPlayTime());

		// Shown while the URL loads or when it fails.
		holder.mImageView.setDefaultImageResId(R.drawable.figure_big);
		
		// Always loads the full image path, never a thumbnail.
		holder.mImageView.setImageUrl(getMlist().get(index).getImagePath(),
				MyVolley.getInstance().getImageLoader());
		// The tag carries the list index into the listener, because a recycled cell can be rebound
		// to another item.
		holder.mImageView.setTag(index);
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects every item with the tapped item's section, in list order, and sets
				// "index" to the tapped item's place among them. For example, sections [2, 2, 3,
				// 2] with tag 3 give sources of elements 0, 1 and 3, and index 2.
				final int layoutindex = (Integer) v.getTag();
				final int section = getMlist().get(layoutindex).getSection();
				sources.clear();
				Intent intent = new Intent(activity, ImageViewer.class);
				intent.putExtra("type", "network");
				for(int i = 0; i < getMlist().size(); i ++) {
					if (getMlist().get(i).getSection() == section) {
						if (i == layoutindex) {
							intent.putExtra("index", sources.size());
						}
						sources.add(getMlist().get(i));
					}
				}
				intent.putExtra("sources", sources);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Using the section as the header id makes the sticky grid group items by section.
		return getMlist().get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent,
			boolean firstInSection) {
		HeaderViewHolder holder; 
		final int section = getMlist().get(position).getSection();
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.cloud_image_header, null, false);
			holder.mTextView = (TextView) convertView.findViewById(R.id.header);
			holder.mTimeView = (ImageView)convertView.findViewById(R.id.timePic);
			holder.switch_LinearLayout = (LinearLayout)convertView.findViewById(R.id.switch_LinearLayout);
			holder.content_LinearLayout = (LinearLayout)convertView.findViewById(R.id.content_LinearLayout);
			holder.section = section;
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		holder.mTextView.setText(getMlist().get(position)
				.getHeadTime());
		
		// The header at position 0 shows only the switch layout when hasHeader is set and
		// otherwise hides both layouts; every other header shows the content layout.
		if(position == 0) {
			if (isHasHeader()) {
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
		
		// The listener is set again on every bind, so a reused header view always sends the
		// current oid. The result comes back to the activity with request code 1011.
		convertView.findViewById(R.id.LocalStoreStetting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CloudBuyActivity.class);
				intent.putExtra("oid", getOid());
				activity.startActivityForResult(intent, 1011);
			}
		});
		
		//圆点是否高亮部分
		if (firstInSection || position == 1) {
			// Position 1 is also blue, even when it is not the first header in its section.
			holder.mTimeView.setImageResource(R.drawable.dot_blue);
		} else {
			holder.mTimeView.setImageResource(R.drawable.dot_gray);
		}
		return convertView;
	}



	/**
	 * Caches a cell's child views in the view's tag so recycled cells skip findViewById. getView
	 * looks up mVedioImage but never sets it.
	 */
	public static class ViewHolder {
		public MyNetworImageView mImageView;
		public ImageView mVedioImage;
		public TextView mTVTime;
		public TextView mCloundText;
	}
	
	public static class HeaderViewHolder {
	    public TextView mTextView;
	    public ImageView mTimeView;
	    public LinearLayout switch_LinearLayout;
	    public LinearLayout content_LinearLayout;
	    public int section;
	}
	
	public ArrayList<PhoneImageListData> getMlist() {
		return mList;
	}

	public void setMlist(ArrayList<PhoneImageListData> mlist) {
		this.mList = mlist;
	}

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}
	
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
