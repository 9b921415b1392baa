/*
 * Glide transformation that clips a bitmap to a rounded rectangle of the same size, with a
 * separate radius for each corner. The shape is drawn opaque into a pooled ARGB_8888 bitmap, and
 * the source is then drawn over it with SRC_IN, so only pixels inside the shape survive and the
 * corners turn transparent.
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
import android.graphics.RectF;

import java.util.Arrays;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 将图片裁剪为圆角矩形
 */

public class GlideRoundRectTransform extends BitmapTransformation
{
    /**
     * x and y radius per corner, in the order top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects.
     */
    public final float[] cornerRadii;

    public GlideRoundRectTransform(Context context)
    {
        // Rounds all four corners with a radius of 10 pixels.
        this(context, 10, 10, 10, 10);
    }

    public GlideRoundRectTransform(Context context, float topLeft, float topRight, float bottomRight, float bottomLeft)
    {
        super(context);
        this.cornerRadii = new float[]
        { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft };
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source)
    {
        if (source == null)
        {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();

        // A pooled bitmap of the same size saves an allocation; a new one is made when the pool
        // has none.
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
        canvas.drawPath(path, paint);

        // SRC_IN keeps the source only where the green shape was drawn; the green itself is
        // replaced by the source pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        return result;
    }

    @Override
    public String getId()
    {
        // The key joins the class name, the class's modifier flags and the radii, so instances
        // with different radii don't share cached output.
        return GlideRoundRectTransform.class.getName() + GlideRoundRectTransform.class.getModifiers() + Arrays.toString(cornerRadii);
    }
}
