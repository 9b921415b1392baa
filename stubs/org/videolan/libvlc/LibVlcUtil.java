// Stand-in for the LibVLC 1.x LibVlcUtil: version checks and the shared LibVLC instance.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.os.Build;

import org.videolan.libijk.IJKUtils;

public class LibVlcUtil {

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }

    public static Bitmap cropBorders(Bitmap bitmap, int width, int height) {
        return IJKUtils.cropBorders(bitmap, width, height);
    }
}
