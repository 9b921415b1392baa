/*
 * Adapts a caller-owned list of event messages for a list view, drawing each row as a
 * MessageChildItemView that fills itself from its message through bind.
 */
package com.welvitor.homecare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvitor.homecare.view.MessageChildItemView;

import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

public class MessageChildListAdapter extends BaseAdapter {
    public static final String TAG = MessageChildListAdapter.class.getSimpleName();

    public final Context context;
    /**
     * Stored by reference, so changes the caller makes appear after notifyDataSetChanged.
     */
    public final List<EventMessage> messages;

    public MessageChildListAdapter(List<EventMessage> messages, Context context) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EventMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageChildItemView view;
        // A recycled row is cast back without a check; this works because the adapter reports a
        // single view type and only this method creates rows.
        if (convertView == null) {
            view = new MessageChildItemView(context);
        } else {
            view = (MessageChildItemView) convertView;
        }

        if (view != null) {
            view.bind(getItem(position));
        }

        return view;
    }
}
