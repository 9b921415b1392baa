/*
 * Lists shared cameras, one VideoSquareItemView per row, reusing a recycled row view when there is
 * one and making a new one otherwise, then binding it to the camera at that position. The camera
 * list is kept by reference, so changes the caller makes show after notifyDataSetChanged.
 */
package com.ValbeTec.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvitor.homecare.view.VideoSquareItemView;

import java.util.List;

import lib.zte.homecare.entity.SharedCamera;

public class VideoSquareListAdapter extends BaseAdapter {
    public static final String TAG = VideoSquareListAdapter.class.getSimpleName();
    public final List<SharedCamera> cameras;
    public final Context context;

    public VideoSquareListAdapter(List<SharedCamera> cameras, Context context, boolean musicWindow) {
        this.cameras = cameras;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public SharedCamera getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoSquareItemView view;
        if (convertView == null) {
            view = new VideoSquareItemView(context);
        } else {
            // Recycled views can be cast because this adapter only ever creates
            // VideoSquareItemView rows.
            view = (VideoSquareItemView) convertView;
        }

        view.bind(getItem(position));
        return view;
    }
}
