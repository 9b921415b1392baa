/*
 * Recycles the bitmap once no cache and no view holds this drawable, but only after it has been
 * shown at least once. Each true passed to a setter must be matched by a later false, or the
 * counts never reach zero.
 */
package com.welvitor.homecare.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 帮忙实现回收
 */

public class RecyclingBitmapDrawable extends BitmapDrawable {
    static final String TAG = "CountingBitmapDrawable";
    private int cacheCount;
    private int displayCount;
    private boolean hasBeenDisplayed;
    
    public RecyclingBitmapDrawable(Resources res, Bitmap b) {
        super(res, b);
        cacheCount = 0;
        displayCount = 0;
    }

    /**
     * The count changes under the lock, and the recycle check then locks again through its
     * synchronized method.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
            	++displayCount;
                hasBeenDisplayed = true;
            } else {
            	--displayCount;
            }
        }
        recycleIfUnused();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                ++cacheCount;
            } else {
                --cacheCount;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // hasBeenDisplayed keeps a bitmap that was cached and then uncached, but never shown, from
        // being recycled.
        if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed && isBitmapValid()) {
            Bitmap bitmap = getBitmap();
            bitmap.recycle();
        }
    }

    /**
     * This stops a bitmap from being recycled twice, and stops a recycle call when there is no
     * bitmap.
     */
    private synchronized boolean isBitmapValid()
    {
        Bitmap bitmap = getBitmap();
        return (bitmap != null) && (!bitmap.isRecycled());
    }
}
