/*
 * Caches Android SDK level checks as static boolean flags computed once when the class loads, plus
 * two checks recomputed on every call.
 */
package org.videolan.libijk.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isOLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /**
     * Each flag ORs in the flag above it. Because the compared levels fall down the list, the
     * chain matches a plain >= test against each line's own constant. For example, SDK 23 makes
     * the first two flags false and isMLater and every flag below it true. The order must stay,
     * since static fields initialise top to bottom.
     */
    public static final boolean isOrLater = isOLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isMLater = isOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isLLater = isMLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean iskLater = isLLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean isRLater = iskLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean isJeLater = isRLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isBeanLater = isJeLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean isSLater = isBeanLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean is2OrLater = isSLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean isMrLater = is2OrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean isHoLater = isMrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Unlike the flags, these two compare SDK_INT directly and do not use the chain.
     */
    public static boolean isFrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGinLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
