/*
 * Turns images into display-ready bitmaps: a scaled first frame from a video file, rounded-corner
 * and grayscale copies, sample-size decoding from resources or files, and exact resizing. The
 * rounded-corner methods first paint a mask shape onto a new transparent bitmap, then draw the
 * source through it with SRC_IN. The two decode methods read the image bounds once and then decode
 * with a sample size from calculateInSampleSize. SavaBitmapTask writes a bitmap to a path as PNG
 * off the main thread and reports the outcome in a toast.
 */
package com.welvitor.homecare.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

// 图片处理工具
public class ImageUtils {

    // 创建缩略图
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap createVideoThumbnail(String filePath) {

        // Stays null if no frame is found or the data source fails, and then the method returns
        // null before any scaling.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean next = true;
        try {
            retriever.setDataSource(filePath);

            // 从0开始每隔0.5秒取一帧，直到取到为止或超过3秒
            long i = 0;
            // Times are in microseconds, so the steps are 0, 0.5 s, 1 s and so on up to 3 s, which
            // is seven tries at most; at 3 000 000 the bound check fails and the loop ends even
            // when the frame is still null.
            while (next) {
                try {
                    bitmap = retriever.getFrameAtTime(i,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    if (bitmap == null && i < 3000000) {
                        i += 500000l;
                        continue;
                    }
                    // Reached with a frame in hand or once the 3 s bound is hit; either way the
                    // loop stops.
                    next = false;

                } catch (IllegalArgumentException e) {
                    next = false;
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    next = false;
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();

        } finally {
            try {
                // Released in finally so the native retriever is freed whether or not a frame was
                // read.
                retriever.release();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        if (null == bitmap) {
            return null;
        }
        // 按比例缩小素材大小
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int maxLen = Math.max(w, h);
        // Only the longer side is capped at 512 and the aspect ratio is kept, e.g. 1920x1080 gives
        // ratio 0.2667 and a 512x288 result; smaller frames are returned unscaled.
        if (maxLen > 512) {
            float ratio = 512f / maxLen;
            int w2 = Math.round(ratio * w);
            int h2 = Math.round(ratio * h);
            bitmap = Bitmap.createScaledBitmap(bitmap, w2, h2, true);
        }

        return bitmap;
    }

    // 把图片变成圆角
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 is needed so the area outside the rounded shape can stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the coverage of this fill matters, because SRC_IN keeps the source pixels where the
        // mask is painted, so its color never shows.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setColor(color);
        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // From here on, bitmap pixels land only inside the rounded rectangle drawn above, and the
        // corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    // 把图片变成圆角
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap,
            float leftTopradius, float leftBottomradius, float rightTopradius,
            float rightBottomradius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radii go in (x, y) pairs, one pair per corner, so each corner is a circular arc.
        // Path takes the corners clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left.
        float[] outerRadian = { leftTopradius, leftTopradius, rightTopradius,
                rightTopradius, rightBottomradius, rightBottomradius,
                leftBottomradius, leftBottomradius };
        Bitmap output = Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        RectF rectF = new RectF(0, 0, width, height);
        path.addRoundRect(rectF, outerRadian, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // As with the single-radius version, the green color is hidden by SRC_IN; only the path's
        // shape decides which pixels survive.
        paint.setColor(Color.GREEN);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, and the second decodes the pixels at the sample size derived from them.
     */
    public static Bitmap getScaledResourceBitmap(Resources res, int resId,
            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Must be reset, or the second decode would again return no bitmap and only fill in the
        // bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 根据路径获得图片并压缩，返回bitmap用于显示
     *
     * @param filePath
     * @return
     */
    public static Bitmap getSmallBitmap(String filePath) {
        // Same two-pass decode as getScaledResourceBitmap, with a fixed 128x128 target for the
        // sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 128, 128);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    // 计算采样率，取宽高缩放比中较小的一个
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {

        // Reads the bounds filled in by a prior inJustDecodeBounds decode, so call this only after
        // that pass.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1 and are decoded at full
        // resolution.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math
                    .round((float) width / (float) reqWidth);

            // For example, 1024x768 against 128x128 gives a width ratio of 8 and a height ratio of
            // 6, and 6 is chosen, so the side nearer its target decides and the result is not
            // shrunk below it as much.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    // 修改Bitmap大小
    public static Bitmap scaleImg(Bitmap tempBitmap, final int newWidth,
            final int newHeight) {
        int width = tempBitmap.getWidth();
        int height = tempBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Separate x and y factors let the result reach the exact new size, even if that distorts
        // the aspect ratio.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // The source is copied through the scale matrix with filtering on, which gives a new
        // bitmap of about newWidth by newHeight.
        Bitmap newbm = Bitmap.createBitmap(tempBitmap, 0, 0, width, height,
                matrix, true);
        return newbm;
    }

    // 转为灰度图
    public static Bitmap changeToGray(final Bitmap bitmap) {
        final Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(grayBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);// 是否抗锯齿
        // 去色的过滤器
        final ColorMatrix cm = new ColorMatrix();
        // Zero saturation turns each pixel's color into a gray of matching brightness and leaves
        // alpha as it is.
        cm.setSaturation(0);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        // 去色处理
        paint.setColorFilter(filter);
        c.drawBitmap(bitmap, 0, 0, paint);
        return grayBitmap;
    }

    /**
     * 异步任务保存bitmap
     */
    public static class SavaBitmapTask extends AsyncTask<String, String, Boolean> {

        /**
         * Held softly, so the bitmap can be garbage-collected before the task runs; in that case
         * saving fails.
         */
        public final SoftReference<Bitmap> bitmapRef;
        public final String path;
        public final Context context;

        /**
         * @param bitmapRef bitmap的软引用
         * @param path 保存路径
         */
        public SavaBitmapTask(Context context, SoftReference<Bitmap> bitmapRef, String path) {

            this.bitmapRef = bitmapRef;
            this.path = path;
            this.context = context;
        }

        @Override
        public Boolean doInBackground(final String... params) {

            // A cleared reference returns false, which onPostExecute reports as a failed save.
            Bitmap bitmap = bitmapRef.get();
            if (bitmap == null) return false;
            File file = new File(path);
            try {

                CoverityUtil.checkPermission(new java.io.FilePermission(file.getName(), "delete"));
                // If the file already exists this does not fail; the output stream below then
                // overwrites it.
                file.createNewFile();
            } catch (IOException e) {

                return false;
            }
            boolean result = true;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();

            } catch (FileNotFoundException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                result = false;
            } catch (IOException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                result = false;
            } finally {
                // The stream is closed in finally on every path, and a failure on close does not
                // change a result that is already set.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // 保存完成
            if (result) {
                Toast.makeText(AppApplication.getInstance(),
                        context.getString(R.string.suc_savepic) + path, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AppApplication.getInstance(), context.getString(R.string.fail_savepic),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
