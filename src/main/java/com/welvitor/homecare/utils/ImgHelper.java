package com.welvitor.homecare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmaps from the app's drawables (the overlays merged onto device pictures). */
public class ImgHelper {

    /** The drawable resId as a bitmap; null when it is no bitmap resource. */
    public static Bitmap getBitmapFormResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
