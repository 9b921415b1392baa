/*
 * Glide module that sizes Glide's caches and registers loaders for two model types. applyOptions
 * sets a fixed-size disk cache and ties the memory cache and bitmap pool to the heap limit.
 * registerComponents routes Picture and GlideUrl models to their InputStream loader factories.
 */
package com.talletia.smartlock;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.welvitor.homecare.glideForEncryptPicture.ImageLoader;
import com.welvitor.homecare.glideForEncryptPicture.OkHttpUrlLoader;
import com.welvitor.homecare.glideForEncryptPicture.Picture;

import java.io.InputStream;

public class MyGlideModule implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Disk cache of 200 MiB in the app's internal cache directory, under "glide".
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,"glide",200*1024*1024));

        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the maximum heap: a 256 MiB heap gives 32 MiB. Both the memory cache and
        // the bitmap pool get this amount, so together they can use a quarter.
        final int memoryCacheSize = maxMemory / 8;

        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));

    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
        // Picture models are loaded as streams through ImageLoader.Factory, and GlideUrl models
        // through OkHttpUrlLoader.Factory.
        glide.register(Picture.class, InputStream.class, new ImageLoader.Factory());
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
