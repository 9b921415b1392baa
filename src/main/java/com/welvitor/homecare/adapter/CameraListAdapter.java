/*
 * Adapts a list of Camera entities to a list view, one CameraListItemView per row. getView reuses
 * a recycled row when one is given, otherwise it builds a new one, then binds the item at that
 * position. The list is held by reference, and the item id is the position.
 */
package com.welvitor.homecare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import com.welvitor.homecare.view.CameraListItemView;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {

    protected static final String TAG = CameraListAdapter.class.getSimpleName();
    private Context context;
    private List<Camera> cameras;

    public CameraListAdapter(List<Camera> cameras, Context context) {
        this.context = context;
        this.cameras = cameras;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects every recycled row to be a CameraListItemView made by this adapter.
        CameraListItemView item = convertView == null ? new CameraListItemView(
                context) : (CameraListItemView) convertView;
        item.bind(getItem(position));
        return item;
    }

    public int getCount() {
        return cameras.size();
    }

    public Camera getItem(int position) {
        return cameras.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
}
