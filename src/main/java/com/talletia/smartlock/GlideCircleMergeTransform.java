/*
 * Glide transformation that first draws an optional overlay resource into the top-left corner of
 * the source bitmap, then copies the result into a rounded-rectangle bitmap. For the overlay step
 * it reads the target ImageView's size and scale type, so frameWidth and frameHeight can be given
 * in view pixels and converted to bitmap pixels. When no view or overlay is set, or the view has
 * no size yet, only the rounding runs. getId keys Glide's cache on the radii, the overlay id and
 * the frame size.
 */
package com.talletia.smartlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.Arrays;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ImgHelper;

public class GlideCircleMergeTransform extends BitmapTransformation
{
    /**
     * Eight values, an x and a y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left, as Path.addRoundRect expects.
     */
    public final float[] cornerRadii;

    // 布防等资源图片
    public int overlayResId;

    // 资源图片高度
    public int frameHeight;

    /**
     * Overlay width in view pixels; mergeCircle converts it to bitmap pixels.
     */
    public int frameWidth;

    /**
     * Read only for its current size and scale type; null turns the overlay off.
     */
    public ImageView imageView;

    public GlideCircleMergeTransform(Context context)
    {
        // No view and overlay id -1, so the overlay check fails and only the 10-pixel corner
        // rounding applies.
        this(context, null, 10, 10, 10, 10, -1, 80, 80);
    }

    /**
     * Takes frameHeight before frameWidth, the reverse of the field order.
     */
    public GlideCircleMergeTransform(Context context, ImageView imageView, float topLeft, float topRight, float bottomRight, float bottomLeft, int overlayResId, int frameHeight, int frameWidht)
    {
        super(context);
        this.cornerRadii = new float[]
        { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft };
        this.overlayResId = overlayResId;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidht;
        this.imageView = imageView;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return mergeCircle(pool, toTransform);
    }

    /**
     * 合并bitmap，并且显示为圆角
     */
    private Bitmap mergeCircle(BitmapPool pool, Bitmap toTransform)
    {
        if (toTransform == null)
        {
            return null;
        }

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The overlay is drawn straight into the incoming bitmap, not a copy; if that bitmap is
        // immutable the Canvas constructor throws, the catch below takes it, and the image is
        // rounded without an overlay.
        Bitmap mergeMap = toTransform;
        //合并门状态
        try
        {
            if (imageView != null && overlayResId > 0)
            {
                int frameParentWidth = imageView.getWidth();
                int frameParentHeight = imageView.getHeight();

                // Both sizes stay 0 until the view is laid out; the overlay is skipped then
                // because nothing can be converted.
                if (frameParentHeight > 0 && frameParentWidth > 0)
                {
                    ImageView.ScaleType scaleType = imageView.getScaleType();
                    Bitmap bitmap = ImgHelper.getBitmapFormResources(AppApplication.getAppContext(), overlayResId);
                    if (bitmap != null)
                    {
                        Canvas canvas = new Canvas(mergeMap);

                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Rect dstRect;

                        if (scaleType == ImageView.ScaleType.FIT_XY)
                        {
                            // FIT_XY stretches each axis on its own, so each size is scaled by the
                            // bitmap-to-view ratio: frameWidth 80, bitmap 400 wide and view 200
                            // wide give 80 * 400 / 200 = 160.
                            dstRect = new Rect(0, 0, frameWidth * width / frameParentWidth, frameHeight * height / frameParentHeight);
                        }
                        else if (scaleType == ImageView.ScaleType.FIT_CENTER)
                        {
                            // FIT_CENTER shrinks by the smaller ratio: a 200x200 view and a
                            // 400x300 bitmap give min(0.5, 0.667) = 0.5, so an 80x80 frame becomes
                            // 160x160 bitmap pixels.
                            float scale = Math.min(frameParentWidth * 1.0f / width, frameParentHeight * 1.0f / height);
                            dstRect = new Rect(0, 0, (int) (frameWidth / scale), (int) (frameHeight / scale));
                        }
                        else
                        {
                            // Any other scale type uses the frame sizes unchanged as bitmap
                            // pixels.
                            dstRect = new Rect(0, 0, frameWidth, frameHeight);
                        }

                        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                        // The decoded overlay is recycled right after drawing, since nothing else
                        // uses it.
                        bitmap.recycle();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }

        // Reuses a pooled bitmap of the source's size when one exists; outWidth and outHeight play
        // no part, so the output always matches the source size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null)
        {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), cornerRadii, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        // Opaque fill of the rounded shape; its colour never shows, because SRC_IN below keeps
        // source pixels only where this shape has alpha.
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return result;
    }

    @Override
    public String getId()
    {
        // An instance with different radii, a different overlay or a different frame size gets a
        // different key, so Glide doesn't reuse one result for another.
        return GlideCircleMergeTransform.class.getName() + Arrays.toString(cornerRadii) + overlayResId + "_" + frameWidth + "_" + frameHeight;
    }
}
