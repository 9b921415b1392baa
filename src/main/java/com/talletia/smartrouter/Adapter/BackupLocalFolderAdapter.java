/*
 * Lists local folders offered for phone backup, each with a name, a file count, a checkbox and a
 * thumbnail of its first file. Thumbnails are built on background threads: getView starts a
 * myRunnable for each firstThumb path not started yet, and that runnable writes into thumbs at the
 * row's position. A Handler loop started in the constructor calls notifyDataSetChanged every
 * second. Later getView calls then pick up finished bitmaps and move them into the shared memory
 * cache. Checkbox taps write straight into each folder's bChosed, and getSelectData returns the
 * whole folder list.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartrouter.activity.RouterPhoneBackupActivity;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.NativeImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupLocalFolderAdapter extends BaseAdapter {
    public ArrayList<RouterPhoneBackupActivity.BackupDirectoryInfoForAdapter> folders = new ArrayList<RouterPhoneBackupActivity.BackupDirectoryInfoForAdapter>();
    /**
     * Same length and order as folders, and reallocated by setData. A null slot means that row's
     * thumbnail is not ready yet.
     */
    public Bitmap thumbs[];
    public Context context;
    public int kind = 0;
    /**
     * Used as a set of firstThumb paths whose background load has started, so a path already
     * started is not started again.
     */
    public HashMap<String, String> loadingThumbs = new HashMap<String, String>();

    public Handler handler;

    /**
     * Reposts itself after each run, so once started it redraws the list every 1000 ms.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateUI();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Fills thumbs[position] off the UI thread. The result is shown at the next refresh.
     */
    public class myRunnable implements Runnable {
        public final int kind;
        public final int position;

        public myRunnable(int kind, int position) {
            this.kind = kind;
            this.position = position;
        }

        @Override
        public void run() {
            NewLog.debug("laty", "myRunnable************************" + position);
            // A thumbType of "img" selects the image decoder with the adapter's context. Any other
            // value, including null, goes to the video thumbnail path. Both request 100 by 100.
            if ("img".equals(folders.get(position).info.thumbType)) {
                thumbs[position] = PhoneBackupToRouterByRsyncManager.getImgThumb(context, folders.get(position).info.firstThumb, 100, 100);

            } else {
                thumbs[position] = PhoneBackupToRouterByRsyncManager.getVideoThumb(folders.get(position).info.firstThumb, 100, 100);

            }
            NewLog.debug("laty", "end myRunnable************************" + position);
        }
    }

    public BackupLocalFolderAdapter(Context context, ListView listView) {
        this.context = context;
        // A Handler created this way binds to the creating thread's looper, so updateRunnable, and
        // with it notifyDataSetChanged, runs on that thread.
        handler = new Handler();
        handler.postDelayed(updateRunnable, 1000);
    }

    public void setData(ArrayList<RouterPhoneBackupActivity.BackupDirectoryInfoForAdapter> object) {

        folders = object;
        // Rebuilt empty to match the new list, so thumbnails built for earlier data are dropped
        // unless they were already in the memory cache.
        thumbs = new Bitmap[object.size()];
    }

    public ArrayList<RouterPhoneBackupActivity.BackupDirectoryInfoForAdapter> getSelectData() {
        return folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_router_backup_folder_to_add, null);
            holder.folderName = (TextView) view.findViewById(R.id.folder_name);
            holder.select = (CheckBox) view.findViewById(R.id.select);
            holder.thumb = (ImageView) view.findViewById(R.id.folder_img);
            holder.fileNum = (TextView) view.findViewById(R.id.file_num);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.folderName.setText(folders.get(position).info.name);
        holder.fileNum.setText(String.valueOf(folders.get(position).info.num));
        Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(folders.get(position).info.firstThumb);
        // On a cache miss the row starts a loader for its path if none was started, then shows
        // thumbs[position] or the placeholder. It caches the bitmap only when it is a real
        // thumbnail, so later binds hit the cache.
        if (bitmap == null) {

            if (!loadingThumbs.containsKey(folders.get(position).info.firstThumb)) {
                loadingThumbs.put(folders.get(position).info.firstThumb, "");
                new Thread(new myRunnable(kind, position)).start();

            }
            bitmap = thumbs[position];
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_picture_loading);
            }
            if (thumbs[position] != null) {
                NativeImageLoader.getInstance().addBitmapToMemoryCache(folders.get(position).info.firstThumb, bitmap);
            }
        }
        holder.thumb.setImageBitmap(bitmap);
        // The checkbox shows and edits bChosed on the folder entry itself, so selection lives in
        // the data list rather than in the adapter.
        holder.select.setChecked(folders.get(position).bChosed);
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                folders.get(position).bChosed = cb.isChecked();
            }
        });
        return view;
    }

    public void updateUI() {
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public TextView folderName;
        public CheckBox select;
        public ImageView thumb;
        public TextView fileNum;
    }
}
