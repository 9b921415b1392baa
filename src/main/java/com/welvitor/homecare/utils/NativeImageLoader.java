/*
 * Keeps decoded thumbnails in one process-wide LruCache that is keyed by string and sized by
 * memory, not by entry count; the shared instance comes from getInstance().
 */
package com.welvitor.homecare.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Memory cache of the album's local thumbnails (an eighth of the heap). */
public class NativeImageLoader {
    private static final NativeImageLoader instance = new NativeImageLoader();
    /**
     * Capacity is in kilobytes and is an eighth of the heap limit; for example, a 256 MB limit
     * gives 262144 / 8 = 32768 KB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public static NativeImageLoader getInstance() {
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so a second put for the same key is ignored.
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : cache.get(key);
    }
}
