/*
 * Trims black or transparent borders from a bitmap by scanning inward along its centre column and
 * centre row, then cropping the same margin from opposite sides. It returns either a new cropped
 * bitmap or the bitmap it was given.
 */
package org.videolan.libijk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class IJKUtils {
    /**
     * 剪切掉bitmap 黑边
     */
    public static Bitmap cropBorders(Bitmap bitmap, int bitmapWidth , int bitmapHeight) {
        int top = 0;
        int left = 0;
        // Compares mirrored pixel pairs on the centre column. Only exact Color.TRANSPARENT or
        // opaque Color.BLACK counts as border. The scan stops at the first pair where either pixel
        // differs.
        for (int y = 0; y < bitmapHeight / 2; y++) {
            int topColor = bitmap.getPixel(bitmapWidth / 2, y);
            int bottomColor = bitmap.getPixel(bitmapWidth / 2, bitmapHeight - y - 1);
            if ((topColor == Color.TRANSPARENT || topColor == Color.BLACK)
                    && (bottomColor == Color.TRANSPARENT || bottomColor == Color.BLACK)) {
                top = y + 1;
            } else {
                break;
            }
        }

        for (int x = 0; x < bitmapWidth / 2; x++) {
            int leftColor = bitmap.getPixel(x, bitmapHeight / 2);
            int rightColor = bitmap.getPixel(bitmapWidth - x - 1, bitmapHeight / 2);
            if ((leftColor == Color.TRANSPARENT || leftColor == Color.BLACK)
                    && (rightColor == Color.TRANSPARENT || rightColor == Color.BLACK)) {
                left = x + 1;
            } else {
                break;
            }
        }

        // Crops only if each margin stays more than 10 pixels short of half the size. For example,
        // a 100x80 bitmap with left 12 and top 5 gives 12 < 40 and 5 < 30, so the result is 76x70
        // starting at (12,5).
        if (left < bitmapWidth / 2 - 10 && top < bitmapHeight / 2 - 10) {
            return Bitmap.createBitmap(bitmap, left, top, bitmapWidth - left * 2, bitmapHeight - top * 2);
        } else {
            return bitmap;
        }
    }
}
