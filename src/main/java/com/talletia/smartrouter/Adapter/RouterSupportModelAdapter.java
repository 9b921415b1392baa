/*
 * Fills a list from three parallel resource arrays, giving each row one image, one title and one
 * description. The constructor reads the image IDs out of a typed array and loads both string
 * arrays once. getView then indexes all three with the row position, and the row count comes from
 * the image array alone.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class RouterSupportModelAdapter extends BaseAdapter {

	public final Context context;

	public final int[] imageIds;

	public final String[] titles;

	public final String[] descs;

	/**
	 * Holds whichever row holder was bound last; every getView call overwrites it.
	 */
	public SupportModelHolder holder;

	public RouterSupportModelAdapter(Context context) {
		this.context = context;

		Resources res = context.getResources();
		// The typed array is only needed to pull out resource IDs; it is recycled right after the
		// loop, so nothing may read it later.
		TypedArray arrary = res.obtainTypedArray(R.array.support_model_img);

		int length = arrary.length();
		imageIds = new int[length];
		for (int i = 0; i < length; i += 1) {
			// An item with no resource reference gets 0, the fallback passed here.
			imageIds[i] = arrary.getResourceId(i, 0);
		}
		arrary.recycle();

		titles = context.getResources().getStringArray(R.array.support_model_title);
		descs = context.getResources().getStringArray(R.array.support_model_desc);
	}

	@Override
	public int getCount() {
		// titles and descs must have at least this many entries, or getView throws for the later
		// rows.
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_router_support_model, null);
			holder = new SupportModelHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.supportImg);
			holder.title = (TextView) convertView.findViewById(R.id.supportTitle);
			holder.desc = (TextView) convertView.findViewById(R.id.supportDesc);
			convertView.setTag(holder);
		} else {
			holder = (SupportModelHolder) convertView.getTag();
		}

		holder.image.setImageResource(imageIds[position]);
		holder.title.setText(titles[position]);
		holder.desc.setText(descs[position]);

		return convertView;
	}

	public static class SupportModelHolder {
		public ImageView image;
		public TextView title;
		public TextView desc;
	}

}
