/*
 * Helpers the SDK shares: starting activities, deleting, saving and copying files, splitting long
 * log text, hashing and encrypting values, and reading resources through the SDK's stored context.
 * The file helpers report failure as false and log exceptions only when LogSwitch.isLogOn is set.
 * Streams are always released through close, which ignores close errors. timezoneOffset is a
 * concurrent map, so several threads can read and write it at once.
 */
package lib.zte.homecare.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.znative.CylaRo;

/**
 * SDK-side helpers: safe activity start, files, hashing and the per-camera time zone table.
 */
public class Utils {
    /** Camera oid → local time zone offset in seconds (as text), filled from get-host-info. */
    public static final Map<String, String> timezoneOffset = new ConcurrentHashMap<>();

    /** Log lines longer than this are cut into pieces. */
    public static final int LOG_PIECE = 250;

    /**
     * The resource helpers below read through this context, so ZTEHomecareSDK must already hold
     * one when they are called.
     */
    private static Context context() {
        return ZTEHomecareSDK.getContext();
    }

    /** Starts the activity; false when no activity answers the intent. */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application context. Activities keep their own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only the case where no activity handles the intent is turned into false. Other
            // runtime exceptions still reach the caller.
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        }
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        }
    }

    public static String resToString(int id) {
        return context().getString(id);
    }

    public static int resToColor(int id) {
        return ContextCompat.getColor(context(), id);
    }

    public static boolean isSupport1080P(CameraModel model) {
        return com.welvitor.homecare.utils.Utils.isSupport1080P(model);
    }

    /** Deletes a file or a whole folder. */
    public static boolean deleteFile(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // File.delete fails on a folder that is not empty, so its children go first, depth-first.
        // Their results are ignored, and the return value reports only whether the top file or
        // folder itself was removed.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Writes data to dir/name, creating the folder. */
    public static boolean saveFile(String dir, String name, byte[] data) {
        File folder = new File(dir);
        // An existing folder is used as it is. A folder that cannot be created makes the save fail
        // before any file is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces the contents of any existing file with the same name.
            out = new FileOutputStream(new File(folder, name));
            // Null data still creates the file, empty.
            out.write(data == null ? new byte[0] : data);
            return true;
        } catch (IOException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** Copies an asset to the given file path. */
    public static boolean copyFromAssets(Context context, String assetName, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(targetPath);
            File parent = target.getParentFile();
            // The result of mkdirs is not checked. If the folder is still missing, the
            // FileOutputStream below throws, and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1. Only the n bytes actually read are
            // written each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Lets finally blocks close streams that were never opened (null) and hides close failures, so
     * they cannot replace the method's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Cuts a long log text into pieces of LOG_PIECE characters. */
    public static String[] getLogSplit(String text) {
        if (text == null) {
            return new String[0];
        }
        List<String> pieces = new ArrayList<>();
        // Steps through the text in 250-character windows. For example, 600 characters give pieces
        // [0,250), [250,500) and [500,600). An empty string gives an empty array.
        for (int i = 0; i < text.length(); i += LOG_PIECE) {
            pieces.add(text.substring(i, Math.min(text.length(), i + LOG_PIECE)));
        }
        return pieces.toArray(new String[pieces.size()]);
    }

    /** Blowfish-encrypts a value the way stored account fields are kept (for lookups by value). */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        // The Blowfish key comes from the native CylaRo instance at each call, and a new cipher is
        // built every time.
        return new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(plain);
    }

    public static byte[] sha1Bytes(String text) {
        return com.welvitor.homecare.utils.Utils.sha1Bytes(text);
    }

    /** SHA-1 of a drawn lock pattern, as lower-case hex. */
    public static String pattern(byte[] data) {
        try {
            // Null data is hashed as empty input. The result is always 40 hex characters, two for
            // each of SHA-1's 20 bytes.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(data == null ? new byte[0] : data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is reached only on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }

    /** A non-negative random int. */
    public static int getIntRan(Random random) {
        // The bound is exclusive, so results run from 0 to Integer.MAX_VALUE - 1.
        return random.nextInt(Integer.MAX_VALUE);
    }
}
