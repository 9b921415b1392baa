/*
 * Backs a sticky-header grid of network images from one PhoneImageListData list. Each item's
 * section is its header id, so items with the same section share one header. A cell at position p
 * binds list element p + 1, while headers and getItem read element p. In edit mode, each cell's
 * check box writes into its item's check flag, which cancelChecked and isNothingChecked then read
 * back. Tapping an image opens ImageViewer with every item of that image's section.
 */
package com.ValbeTec.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.CloudBuyActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.view.MyNetworImageView;

import java.util.ArrayList;

import lib.zte.homecare.volley.MyVolley;

public class CautionAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	/**
	 * The list that every getter reads. It must be non-null before the grid asks for a count,
	 * since getCount calls size on it. setMlist stores the reference itself, so outside edits show
	 * once notifyDataSetChanged is called.
	 */
	public ArrayList<PhoneImageListData> mList;

	public final LayoutInflater inflater;

	/**
	 * When true, the header at position 0 shows the switch layout instead of hiding both layouts.
	 */
	public boolean hasHeader;

	/**
	 * Sent as the "oid" extra to CloudBuyActivity from the header's LocalStoreStetting button.
	 */
	public String oid;

	/**
	 * The constructor casts its Context to CautionActivity, so any other kind of context throws
	 * ClassCastException during construction.
	 */
	public final CautionActivity activity;

	/**
	 * Reused by every image tap: it is cleared, refilled with the tapped section's items, then put
	 * into the ImageViewer intent.
	 */
	public final ArrayList<PhoneImageListData> sources = new ArrayList<PhoneImageListData>();

	/**
	 * When true, cells show their check boxes and wire their listeners; when false, the boxes are
	 * INVISIBLE and still keep their layout space.
	 */
	public boolean hasEdit;

	public CautionAdapter(Context context,
			ArrayList<PhoneImageListData> mlist, GridView gridView, int defaultNum) {
		super();
		this.activity = (CautionActivity) context;
		this.inflater = LayoutInflater.from(context);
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
	
	/**
	 * Resets every check flag without notifying, so callers must redraw, for example through
	 * restore, before the boxes update.
	 */
	public void cancelChecked() {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setIsCheck(false);
		}
	}
	
	/**
	 * Also returns true for an empty list.
	 */
	public boolean isNothingChecked() {
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).isCheck()) {
				return false ;
			}
		}
		return true;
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
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.caution_network_image, parent, false);
			holder.mImageView = 
					(MyNetworImageView) convertView.findViewById(R.id.grid_item);
			holder.mTVTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.mEditBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (hasEdit) {
			holder.mEditBox.setVisibility(View.VISIBLE);
			holder.mEditBox.setChecked(getMlist().get(index).isCheck());
			// The tag carries the list index into the listener, because a recycled check box can
			// be rebound to another item.
			holder.mEditBox.setTag(index);
			holder.mEditBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// edit mode
					try {
						// Writes the box's new state into the item and redraws. Any exception,
						// such as a bad tag, is swallowed and is printed only when
						// LogSwitch.isLogOn is set.
						int layoutIndex = (Integer) v.getTag();
						boolean isCheck = ((CheckBox)v).isChecked();
						getMlist().get(layoutIndex).setIsCheck(isCheck);
						
						notifyDataSetChanged();
					} catch(Exception e) {
						if(LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			holder.mEditBox.setVisibility(View.INVISIBLE);
		}
		
		holder.mTVTime.setText(getMlist().get(index).getMinute());
		// Shown while the URL loads or when it fails.
		holder.mImageView.setDefaultImageResId(R.drawable.figure_big);
		
		// Prefers the thumbnail URL; a null or empty thumbnail falls back to the full image path.
		String url = TextUtils.isEmpty(getMlist().get(index).getThumbUrl())?getMlist().get(index).getImagePath():getMlist().get(index).getThumbUrl();
		
		holder.mImageView.setImageUrl(url,
				MyVolley.getInstance().getImageLoader());
		holder.mImageView.setTag(index);
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects every item with the tapped item's section, in list order, and sets
				// "index" to the tapped item's place among them. For example, sections [0, 1, 1,
				// 2] with tag 2 give sources of elements 1 and 2, and index 1.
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
	 * never fills mCloundText or mVedioImage.
	 */
	public static class ViewHolder {
		public MyNetworImageView mImageView;
		public TextView mTVTime;
		public CheckBox mEditBox;
		public TextView mCloundText;
		public ImageView mVedioImage;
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
	
	public void setIsHasEdit(boolean flag) {
		hasEdit = flag;
	}
}
