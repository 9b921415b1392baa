/*
 * Static helpers used across the app: pixel conversion and screen metrics, resource and raw-file
 * reading, package, locale and network queries, file deletion, bitmap decoding and QR rendering,
 * input checks and hashing, and camera capability tests. The overloads without a Context go
 * through AppApplication.getAppContext(), as do the resource helpers, so they only work once the
 * application object exists. The camera tests read feature data from CameraModel or Camera and
 * answer false whenever an object on that path is null; isCamera instead treats an unknown device
 * as a camera. The only state is the shared time zone map and two compiled patterns.
 */
package com.welvitor.homecare.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.BuildConfig;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;

/**
 * App-wide helpers: unit conversion, resources, validation, camera ability checks.
 */
public class Utils {
    /** Camera oid → its time zone offset in seconds, shared with lib.zte.homecare.utils.Utils. */
    public static final Map<String, String> timezoneOffset = lib.zte.homecare.utils.Utils.timezoneOffset;

    /**
     * Eleven digits: a leading 1, then a digit from 3 to 9. Spaces, a country prefix or any other
     * character fail, because matches() must cover the whole string.
     */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Application context used by every helper here that takes no Context argument.
     */
    private static Context context() {
        return AppApplication.getAppContext();
    }

    /*------------------------------ 尺寸 ------------------------------*/

    public static int dip2px(Context context, int dp) {
        return dip2px(context.getResources(), dp);
    }

    public static int dip2px(int dp) {
        return dip2px(context().getResources(), dp);
    }

    public static int dip2px(float dp) {
        return dip2px(context().getResources(), dp);
    }

    /**
     * Adds 0.5 before the cast so positive results round to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28 px, and 10 dp at density 2.0 gives exactly 20.
     */
    private static int dip2px(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] obtainResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension resource by name; getIdentifier returns 0 when it
        // does not exist, and then the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of the navigation bar at the bottom: real screen height minus usable height. */
    public static int getBottomStatusHeight(Activity activity) {
        // getMetrics leaves out the area taken by system decorations, while getRealMetrics gives
        // the full panel, so the difference is the bottom bar; for example, 2340 real minus 2214
        // usable is 126 px.
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // Clamped so that a usable height equal to or above the real one gives 0 instead of a
        // negative value.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /** Sets the view height so that the drawable keeps its aspect ratio at the given width (dp). */
    public static void setImageViewHight(Context context, int widthDp, ImageView imageView, Drawable drawable) {
        // A drawable without an intrinsic size reports -1, which would give a negative height or a
        // division by zero below, so such drawables leave the view untouched.
        if (imageView == null || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        int width = dip2px(context, widthDp);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        // Integer arithmetic truncates: 300 px wide with a 200 x 133 drawable gives 300 * 133 /
        // 200 = 199 px.
        lp.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        imageView.setLayoutParams(lp);
    }

    public static boolean floatIsEqual(float a, float b) {
        // The tolerance is absolute, not relative to the size of the values.
        return Math.abs(a - b) < 1e-6f;
    }

    public static boolean doubleIsEqual(double a, double b) {
        return Math.abs(a - b) < 1e-9;
    }

    /*------------------------------ 资源 ------------------------------*/

    public static String resToString(int id) {
        return context().getString(id);
    }

    public static String resToString(int id, Object... args) {
        // The arguments fill the string's format placeholders as in String.format.
        return context().getString(id, args);
    }

    public static String[] resToStringArray(int id) {
        return context().getResources().getStringArray(id);
    }

    public static int resToColor(int id) {
        return ContextCompat.getColor(context(), id);
    }

    public static float resToDimension(int id) {
        return context().getResources().getDimension(id);
    }

    /** Whole text of a raw resource (UTF-8); "" when it cannot be read. */
    public static String readRawFile(int id) {
        // Reads in 4 KB chunks until end of stream. Any failure, including an unknown resource id,
        // is printed only when LogSwitch.isLogOn and then becomes "".
        InputStream in = null;
        try {
            in = context().getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte UTF-8 character split across two 4
            // KB reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so it cannot
            // replace the returned text.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /*------------------------------ 系统 ------------------------------*/

    public static void copyTextClip(String text) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text is copied as an empty string; without a clipboard service nothing happens.
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    public static boolean isUSVersion() {
        return BuildConfig.IS_US_VERSION;
    }

    public static boolean isChineseSystem(Context context) {
        // Only the language is checked, so every Chinese region or script variant counts.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Falls back to the build-time constant when the package manager gives no info.
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    /** Version name as reported to the push service. */
    public static String getPushVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            Context c = context();
            // Null when the application context is not there yet or the lookup of the app's own
            // package fails.
            return c == null ? null : c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Dark status bar text is available from Android 6.0. */
    public static boolean isCanModifyStatusbarTextcolor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        // An empty or null name is never installed; otherwise the answer is whether the package
        // manager knows the package.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "WiFi", "2G", "3G", "4G", "5G" or "" when offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not yet connected all give
        // "".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        // Only mobile subtypes are named: the listed ones are 2G, LTE is 4G and NR is 5G. Every
        // other subtype falls to "3G", including the unknown subtype of other non-WiFi networks.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    public static void clearWebviewCache(Context context) {
        try {
            // Cookies, web storage and the two on-disk folders are cleared in this order; an
            // exception skips the remaining steps and is only printed.
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
            deleteFile(new File(context.getCacheDir(), "webviewCache"));
            deleteFile(context.getDir("webview", Context.MODE_PRIVATE));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        lib.zte.homecare.utils.Utils.startActivity(context, intent);
    }

    /*------------------------------ 文件与图片 ------------------------------*/

    public static boolean deleteFile(String path) {
        // An empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are removed first because File.delete() only removes an empty directory.
        // Failures below are ignored, and only the top entry's result is returned.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Bitmap of a local file; small: decoded at 1/4 size. Null when the file is missing. */
    public static Bitmap getLoacalBitmap(String path, boolean small) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 divides each side by 4, so 4000 x 3000 decodes as 1000 x 750; a file that
        // is no image still yields null from decodeFile.
        options.inSampleSize = small ? 4 : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getLoacalBitmapSmall(String path, boolean small) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Always subsampled: small picks 1/8 per side (4000 x 3000 to 500 x 375), otherwise 1/4.
        options.inSampleSize = small ? 8 : 4;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Black-on-white QR code of the text; null when it cannot be encoded. */
    public static Bitmap createQRImage(String text, int width, int height) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps a one-module quiet
            // zone around the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // The writer scales the code to the requested size, so the matrix has the width x
            // height cells read below.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout puts pixel (x, y) at index y * width + x, so (3, 2) in a
                    // 200-wide image is index 403. Set cells become opaque black and the rest
                    // opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return null;
        }
    }

    /*------------------------------ 校验与编码 ------------------------------*/

    public static boolean isValidChinaMobile(String number) {
        return number != null && CHINA_MOBILE.matcher(number).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static byte[] sha1Bytes(String text) {
        try {
            // Null text is hashed as ""; the result is the 20-byte digest of the UTF-8 bytes.
            return MessageDigest.getInstance("SHA-1").digest((text == null ? "" : text).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide SHA-1 and UTF-8, so this only fires on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }

    /** Little-endian int (as WifiInfo gives it) to dotted form. */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** True when both serialize to the same JSON (both null counts as same). */
    public static boolean isSameObject(Object a, Object b) {
        // The same reference, including two nulls, counts as equal without serializing.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Comparison uses Gson output, so objects of different classes with the same serialized
        // fields count as equal, and fields Gson skips are never compared.
        Gson gson = new Gson();
        return gson.toJson(a).equals(gson.toJson(b));
    }

    /** Whether one of the class's static fields holds the value (e.g. a known action code). */
    public static boolean hasSameDataInClassField(Class<?> cls, Object value) {
        if (cls == null || value == null) {
            return false;
        }
        // Only fields declared by the class itself are checked, not inherited ones, and instance
        // fields are skipped.
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Private constants are read too; a field that still cannot be read is skipped.
                field.setAccessible(true);
                Object v = field.get(null);
                // Matches either by equals or by string form, so an Integer 3 matches the value
                // "3".
                if (v != null && (v.equals(value) || String.valueOf(v).equals(String.valueOf(value)))) {
                    return true;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return false;
    }

    /*------------------------------ 摄像机 ------------------------------*/

    /** An oid names a camera when the device list holds it as one; an unknown oid is taken as a camera. */
    public static boolean isCamera(String oid) {
        // Without an oid, or before the device presenter exists, the answer is true, as it is for
        // an oid the presenter does not know.
        if (TextUtils.isEmpty(oid) || AppApplication.devHostPresenter == null) {
            return true;
        }
        DevHost host = AppApplication.devHostPresenter.getDevHost(oid);
        return host == null || host instanceof CameraHost;
    }

    /** Model codes are taken from the camera id: e.g. "...C320..." . */
    public static boolean isCameraC320(String cid) {
        // Case-insensitive substring test: any id containing "c320" in any case matches.
        return cid != null && cid.toUpperCase(Locale.US).contains("C320");
    }

    public static boolean isCamera520P(String cid) {
        return cid != null && cid.toUpperCase(Locale.US).contains("520P");
    }

    /** The camera is on the phone's LAN when both see the same gateway MAC. */
    public static boolean isCameraInLan(String oid, String gwmac) {
        // An empty gateway MAC from the camera gives false. The phone's own gateway MAC comes from
        // Connectivity and must equal it, ignoring case.
        if (TextUtils.isEmpty(gwmac)) {
            return false;
        }
        String mine = Connectivity.getGateWayMac(context());
        return mine != null && mine.equalsIgnoreCase(gwmac);
    }

    private static boolean has(CameraModel model, String feature) {
        // Shared test for features named by string; a null model or feature set counts as
        // unsupported.
        return model != null && model.getFeatures() != null && model.getFeatures().has(feature);
    }

    public static boolean isSupportSoftAP(CameraModel model) {
        return has(model, "softap");
    }

    public static boolean isSupportSmartConfig(CameraModel model) {
        return has(model, "smartconfig");
    }

    public static boolean isSupportOrCodeSmartConfig(CameraModel model) {
        return has(model, "qrcodeconfig");
    }

    public static boolean isSupportEthAssist(CameraModel model) {
        return has(model, "ethassist");
    }

    public static boolean isSupportControlDirection(CameraModel model) {
        return has(model, "ptz");
    }

    public static boolean isSupportDuplexVoice(CameraModel model) {
        // This feature is an int flag, and only exactly 1 counts.
        return model != null && model.getFeatures() != null && model.getFeatures().getDuplexvoice() == 1;
    }

    public static boolean isSupportAutoTrack(CameraModel model) {
        return has(model, "autotrack");
    }

    public static boolean isSupportSounddetect(CameraModel model) {
        return model != null && model.getFeatures() != null && model.getFeatures().getSounddetect() == 1;
    }

    public static boolean isSupportLocklink(CameraModel model) {
        return has(model, "locklink");
    }

    public static boolean isSupportHiVideo(CameraModel model) {
        return has(model, "hivideo");
    }

    /** 1080P when one of the resolutions ("W*H") is at least 1080 lines high. */
    public static boolean isSupport1080P(CameraModel model) {
        if (model == null || model.getFeatures() == null || model.getFeatures().getResolution() == null) {
            return false;
        }
        for (String r : model.getFeatures().getResolution()) {
            // Each entry is lower-cased and split on '*' or 'x'; a null entry becomes an empty
            // array and is skipped.
            String[] wh = r == null ? new String[0] : r.toLowerCase(Locale.US).split("[*x]");
            try {
                // The smaller side must reach 1080, so "1920*1080" and "1080x1920" pass while
                // "1280*720" fails. Entries with non-numeric parts are skipped by the catch.
                if (wh.length == 2 && Math.min(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())) >= 1080) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /** Card recordings can be synced when the camera has local storage. */
    public static boolean isSupportSync(Camera camera) {
        // Reads the local storage flag from the camera's capability features; only 1 counts, and
        // any null along the way gives false.
        return camera != null && camera.getCapAbility() != null && camera.getCapAbility().getFeatures() != null
                && camera.getCapAbility().getFeatures().getLocalstorageenable() == 1;
    }
}
