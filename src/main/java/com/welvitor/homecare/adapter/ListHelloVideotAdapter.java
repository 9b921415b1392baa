/*
 * Adapts HelloVideo entries to a list, one HelloVideoItemView per row, reusing recycled rows.
 * Before each row is bound, the adapter's oid is written onto its item, and the shared deleting
 * flag is passed along. The list is held by reference, and the item id is the position.
 */
package com.welvitor.homecare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ValbeTec.camera.adapter.VideoSquareListAdapter;
import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.view.HelloVideoItemView;

import java.util.List;

public class ListHelloVideotAdapter extends BaseAdapter {

    private static final String TAG = VideoSquareListAdapter.class
            .getSimpleName();

    private boolean deleting;

    private Context context;

    private List<HelloVideo> videos;
    /**
     * Fixed at construction and copied onto each item as it is drawn.
     */
    private String oid;

    public ListHelloVideotAdapter(List<HelloVideo> videos, Context context,boolean deleting, String oid) {
        this.videos = videos;
        this.context = context;
        this.deleting = deleting;
        this.oid = oid;
    }

    /**
     * Notifies the list so that each visible row is bound again with the new flag.
     */
    public void setIsDeleting(boolean deleting) {
        this.deleting = deleting;
        notifyDataSetChanged();
    }

    public int getCount() {
        return videos.size();
    }

    public HelloVideo getItem(int position) {
        return videos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        HelloVideoItemView item = convertView == null ? new HelloVideoItemView(
                context) : (HelloVideoItemView) convertView;
        // Changes the shared HelloVideo object itself, so after drawing, each shown item carries
        // this adapter's oid.
        getItem(position).setOid(oid);
        item.bind(getItem(position), deleting);
        return item;
    }

}
