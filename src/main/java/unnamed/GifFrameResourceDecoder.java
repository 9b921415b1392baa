package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * A {@link ResourceDecoder} that decodes the next frame of an {@link com.bumptech.glide.gifdecoder.GifDecoder}
 * into a {@link Bitmap} contained by a {@link BitmapResource}. GIF 图片加载资源包装器
 */
public class GifFrameResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    public final BitmapPool bitmapPool;

    public GifFrameResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height) {
        // 通过 GifDecoder 对数据进行加载并通过 Resource 进行包装
        return BitmapResource.obtain(source.getNextFrame(), bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id in cache keys. Changing it stops earlier cached results from
        // matching.
        return "GifFrameResourceDecoder.com.bumptech.glide.load.resource.gif";
    }
}
