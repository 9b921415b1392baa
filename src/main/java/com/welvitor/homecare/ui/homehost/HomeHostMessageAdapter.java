/*
 * Adapts the activity's message list to a sticky-header grid. Each message is a row with an action
 * description and an hour-and-minute time. Consecutive messages with the same section number share
 * one header showing the day and weekday. The list is held by reference: the activity changes it
 * in place and then calls notifyDataSetChanged, while setData swaps in another list.
 */
package com.welvitor.homecare.ui.homehost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welvitor.homecare.R;

import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

public class HomeHostMessageAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	public final Context context;
	/**
	 * The same instance as the activity's list unless replaced through setData.
	 */
	public List<EventMessage> messages;

	public HomeHostMessageAdapter(Context context, List<EventMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Rows are inflated without a parent and keep their ViewHolder in the view tag, so
			// recycled views skip the lookups.
			convertView = View.inflate(context, R.layout.item_homehost_messge, null);
			holder = new ViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.homehost_message_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.homehost_message_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventMessage msg = messages.get(position);
		holder.titleView.setText(HomeHostMessageActivity.actionToDescription(msg.getAction()));
		holder.timeView.setText(msg.getHourAndMinTime());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The section set in the activity's onSuccess serves as the header id, so consecutive
		// messages with equal sections fall under one header.
		return messages.get(position).getSection();
	}

	public class HeaderViewHolder {
		public ImageView dotView;
		public TextView dayView;
		public TextView weekView;
		public int section;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent, boolean flag) {
		final HeaderViewHolder holder;
		int section = messages.get(position).getSection();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_homehost_messge_header, null);
			holder = new HeaderViewHolder();

			holder.section = section;
			holder.dotView = (ImageView) convertView.findViewById(R.id.homehost_message_dot);
			holder.dayView = (TextView) convertView.findViewById(R.id.homehost_message_day);
			holder.weekView = (TextView) convertView.findViewById(R.id.homehost_message_week);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Header texts come from the message at this position, so any message in the section gives
		// the same day and weekday.
		holder.dayView.setText(messages.get(position).getHeadDate());
		holder.weekView.setText(messages.get(position).getWeekday());
		// The dot is blue when the flag is set or at position 0, and gray otherwise.
		if (flag || position == 0) {
			holder.dotView.setImageResource(R.drawable.dot_blue);
		} else {
			holder.dotView.setImageResource(R.drawable.dot_gray);
		}
		return convertView;
	}
	
	public void setData(List<EventMessage> messages) {
		// Only swaps the reference; the grid shows the new list after notifyDataSetChanged is
		// called.
		this.messages = messages;
	}
}
