/*
 * Provides bitmap helpers that decode images at reduced size, grey or round-mask them, rescale
 * them, extract a video thumbnail and save a bitmap as PNG in the background. The two decode
 * helpers first read only the image bounds and feed them to calculateInSampleSize. They then
 * decode again with the chosen sample size, so the full-size pixels are never allocated.
 * changeToGray and getRoundCornerBitmap draw into fresh ARGB_8888 bitmaps the size of their input,
 * leaving the input untouched.
 */
package com.ValbeTec.camera.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ImageUtils {

    /**
     * Picks the smaller of the rounded height and width ratios, so neither decoded side drops far
     * below the request; for example, 2000x1500 against 500x500 gives ratios 3 and 4, so 3.
     * Returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;
    }

    public static Bitmap changeToGray(Bitmap bitmap) {
        Bitmap _RawBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(_RawBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, giving grey while alpha is kept.
        colorMatrix.setSaturation(0);
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);// 颜色过滤
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return _RawBitmap;
    }

    /**
     * Probes key frames from 0 to 3 seconds in 0.5-second steps (times are in microseconds) until
     * one decodes, making at most seven attempts. Any exception ends the search, and null is
     * returned when no frame was found.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean isNoVideo = true;
        long min = 0;
        long detal = 500000;
        long max = 3000000;
        try {
            // A bad path or unreadable file throws here and is caught by the outer handler,
            // leaving bitmap null.
            retriever.setDataSource(filePath);
            while (isNoVideo) {
                try {

                    // OPTION_NEXT_SYNC returns the first key frame at or after min, which can lie
                    // past the probe time.
                    bitmap = retriever.getFrameAtTime(min, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    // The last probe runs at exactly 3000000 because the step is added only while
                    // min is below max.
                    if (bitmap == null && min < max) {
                        min += detal;
                    } else {
                        isNoVideo = false;
                    }
                } catch (IllegalArgumentException ex) {
                    isNoVideo = false;
                    if (LogSwitch.isLogOn) {
                        ex.printStackTrace();
                    }
                } catch (RuntimeException ex) {
                    isNoVideo = false;
                    if (LogSwitch.isLogOn) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        } finally {
            try {
                // Released in finally so the native retriever is freed whichever way the search
                // ended.
                retriever.release();
            } catch (Exception ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
        }

        if (bitmap == null) return null;

        // Scale down the bitmap if it's too large.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max1 = Math.max(width, height);
        // Caps the longer side at 512 while keeping the aspect ratio; 1920x1080 gives scale 0.2667
        // and becomes 512x288.
        if (max1 > 512) {
            float scale = 512f / max1;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }


    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPx) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // Only the paint's opaque alpha matters: SRC_IN keeps source pixels wherever this mask was
        // drawn, so the colour itself never shows.
        final int color = 0xff424242;

        paint.setColor(color);
        paint.setAntiAlias(true);
        // Clears to fully transparent so the corners outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Set only after the mask is drawn; applied earlier, SRC_IN against the transparent canvas
        // would leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Writes a bitmap to filePath as PNG off the main thread, then toasts the saved path or a
     * failure message. The bitmap is held softly, so it may be reclaimed before the task runs.
     */
    public static class SavaBitmapTask extends AsyncTask<String, String, Boolean> {

        public final SoftReference<Bitmap> bitmapRef;
        public final String filePath;
        public final Context context;

        public SavaBitmapTask(Context context, SoftReference<Bitmap> bitmapRef, String filePath) {
            this.bitmapRef = bitmapRef;
            this.filePath = filePath;
            this.context = context;
        }

        @Override
        public Boolean doInBackground(String... params) {
            File myCaptureFile = new File(filePath);
            FileOutputStream fos = null;
            try {
                Bitmap bitmap = bitmapRef.get();
                // The bitmap was reclaimed after the task was created; this is reported as a
                // failed save.
                if (bitmap == null) return false;
                // The result is ignored; an existing file is truncated when the stream opens.
                myCaptureFile.createNewFile();
                fos = new FileOutputStream(myCaptureFile);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                return true;
            } catch (IOException ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            } finally {
                // Closed in finally so the file handle is released even when compress or flush
                // throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        if (LogSwitch.isLogOn) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                ToastUtil.makeText(context.getString(R.string.suc_savepic) + filePath, Toast.LENGTH_SHORT).show();
            } else {

                ToastUtil.makeText(context.getString(R.string.fail_savepic), Toast.LENGTH_SHORT).show();

            }
        }

    }

    public static Bitmap getScaledResourceBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels; the flag
        // is cleared before the second decode, which returns the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Targets 128x128; a 1024x768 photo gives ratios 6 and 8, so 6, which BitmapFactory rounds
        // down to the power of two 4, decoding at 256x192.
        options.inSampleSize = calculateInSampleSize(options, 128, 128);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Stretches to exactly newWidth by newHeight without keeping the aspect ratio; 200x100 to
     * 100x100 uses scales 0.5 and 1.0.
     */
    public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
