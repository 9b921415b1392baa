/*
 * Shows a grid of backed-up image and video thumbnails, with optional checkboxes for
 * multi-selection. setData installs the file list and folder path and resets a parallel selected
 * list of the same length to all false. getView, the checkbox listener, the select helpers and
 * getSelectList all index fileInfos and selected by the same position, so the two lists must stay
 * aligned. Each thumbnail comes from the shared memory cache, otherwise from the file resolved for
 * its thumb path through CommandConstants, otherwise from a loading placeholder. While the
 * checkboxes are hidden, tapping a cell opens the image browser at that position.
 */
package com.talletia.smartrouter.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.entity.SyncedFileInfo;
import com.talletia.smartrouter.imagebrowse.view.ImageBrowseActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

import lib.zte.homecare.utils.CommandConstants;

public class BackupImageGridAdapter extends BaseAdapter {
    public final String TAG = BackupImageGridAdapter.class.getSimpleName();
    public final Activity activity;
    public ArrayList<SyncedFileInfo> fileInfos = new ArrayList<SyncedFileInfo>();
    /**
     * Parallel to fileInfos: selected.get(i) is the tick state of fileInfos.get(i). initSelectData
     * rebuilds it to the current file count.
     */
    public ArrayList<Boolean> selected = new ArrayList<Boolean>();
    public boolean showCheckBox;
    /**
     * Records only whether selectAll or selectNone ran last; taps on single checkboxes do not
     * change it. isDataSelectAll reports the actual state.
     */
    public boolean clickSelectAll;
    public String folderPath;

    /**
     * A reused result buffer: getSelectList clears and refills it on each call and returns this
     * same instance.
     */
    public final ArrayList<String> selectList = new ArrayList<String>();

    public BackupImageGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fileInfos != null ? fileInfos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Walks selected and collects the file name at each true index. For example, selected [false,
     * true, true] returns the names of files 1 and 2.
     */
    public ArrayList<String> getSelectList() {
        selectList.clear();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == true) {
                selectList.add(fileInfos.get(i).fileName);
            }
        }
        return selectList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view;
        ThumbViewHolder holder;
        if (convertView == null) {
            holder = new ThumbViewHolder();
            view = View.inflate(activity, R.layout.item_router_backup_image_grid, null);
            holder.image = (ImageView) view.findViewById(com.taobao.accs.R.id.image);
            holder.checkBox = (CheckBox) view.findViewById(R.id.isselected);
            holder.videoTag = (ImageView) view.findViewById(R.id.video_tag);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ThumbViewHolder) view.getTag();
        }
        SyncedFileInfo fileInfo = fileInfos.get(position);
        holder.image.setTag(fileInfo.thumbPath);
        // Lookup order is the memory cache, then a decode from disk, then the placeholder. Only a
        // successful disk decode is added to the cache, so the placeholder is never cached and the
        // file is tried again on the next bind.
        Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(fileInfo.thumbPath);
        if (bitmap == null) {
            bitmap = decodeLocalBitmap(fileInfo.thumbPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.camera_picture_loading);
            } else {
                NativeImageLoader.getInstance().addBitmapToMemoryCache(fileInfo.thumbPath, bitmap);
            }
        }
        holder.image.setImageBitmap(bitmap);
        if (showCheckBox)
            holder.checkBox.setVisibility(View.VISIBLE);
        else
            holder.checkBox.setVisibility(View.GONE);

        // Type 1 marks a video and shows the overlay tag. Every other type hides it, which also
        // clears the tag left on a recycled cell.
        if (fileInfos.get(position).type == 1)// video
        {
            holder.videoTag.setVisibility(View.VISIBLE);
        } else {
            holder.videoTag.setVisibility(View.GONE);
        }

        // Rebound from selected on every getView so a recycled cell does not keep the previous
        // item's tick.
        holder.checkBox.setChecked(selected.get(position));

        // Writes the new checked state back into selected at this cell's position. The listener is
        // replaced on each bind for the same recycling reason.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    selected.set(position, true);
                } else {
                    selected.set(position, false);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing works only outside selection mode. While checkboxes are visible, a cell
                // tap does nothing and selection goes through the checkbox.
                if (showCheckBox == false)
                    ImageBrowseActivity.startActivity(activity, folderPath, fileInfos, position);
            }
        });

        return view;
    }

    /**
     * Replaces the data and clears every selection; the grid itself is not redrawn here.
     */
    public void setData(ArrayList<SyncedFileInfo> object, String folderPath) {
        fileInfos = object;
        this.folderPath = folderPath;
        initSelectData();
    }

    public void setShowCheckBox(boolean isshow) {
        showCheckBox = isshow;
    }

    // 初始化选中状态列表
    public void initSelectData() {
        selected = new ArrayList<Boolean>();
        for (int i = 0; i < fileInfos.size(); i++) {
            selected.add(false);
        }
    }

    public boolean isClickselectAll() {
        return clickSelectAll;
    }

    /**
     * Returns true when no entry is false, and that includes an empty list.
     */
    public boolean isDataSelectAll() {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also returns true for an empty list; the loop stops at the first ticked entry.
     */
    public Boolean isNoneSelected() {
        Boolean noselected = true;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == true) {
                noselected = false;
                break;
            }
        }
        return noselected;
    }

    /**
     * Sets the flag and ticks every entry. Visible checkboxes change only when the grid rebinds.
     */
    public void selectAll() {
        clickSelectAll = true;
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, true);
        }
    }

    public void selectNone() {
        clickSelectAll = false;
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, false);
        }
    }

    public class ThumbViewHolder {
        public ImageView image;
        public CheckBox checkBox;
        public ImageView videoTag;
    }

    /**
     * Passes the key to CommandConstants.putkey as both arguments, then reads the path for that
     * key back from its map. A decode is tried only if that path exists. Any exception yields
     * null, so the caller falls back to the placeholder.
     */
    private Bitmap decodeLocalBitmap(String key) {
        Bitmap bm = null;
        try {
            CommandConstants.putkey(key, key);
            String url = CommandConstants.getMap().get(key);
            if (url != null && new File(url).exists()) {
                bm = BitmapFactory.decodeFile(url);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return bm;
    }
}
