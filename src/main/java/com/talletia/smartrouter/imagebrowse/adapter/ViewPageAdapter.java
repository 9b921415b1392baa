/*
 * Supplies ViewPager pages from a list of SyncedFileInfo. Each page is a new ImageView that Glide
 * loads from a file, and the pager's destroyItem removes it again.
 */
package com.talletia.smartrouter.imagebrowse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talletia.smartrouter.entity.SyncedFileInfo;

import java.io.File;
import java.util.ArrayList;

/** Pages of the backed-up pictures: one full-size image per file (its local path, else its thumbnail). */
public class ViewPageAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The list is kept by reference; getCount reads its size on every call.
     */
    private final ArrayList<SyncedFileInfo> files;

    public ViewPageAdapter(Context context, ArrayList<SyncedFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check
        // matches a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        SyncedFileInfo info = files.get(position);
        // The full file is used only when its path is set and the file exists on disk; otherwise
        // thumbPath is used. A null thumbPath leaves the page blank.
        String path = info.filePath != null && new File(info.filePath).exists() ? info.filePath : info.thumbPath;
        if (path != null) {
            Glide.with(context).load(new File(path)).into(image);
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so removed or
        // reordered files do not keep old images.
        return POSITION_NONE;
    }
}
