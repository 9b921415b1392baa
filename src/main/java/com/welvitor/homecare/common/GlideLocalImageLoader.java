package com.welvitor.homecare.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/** Glide
 * loading local file
 */
public class GlideLocalImageLoader extends ImageLoader{

    /** for glide
     * @param context
     * @param path
     * @param imageView
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path must be an Integer resource id; any other type throws ClassCastException here.
        Glide.with(context)
                .load((Integer)path).into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        return null;
    }
}
