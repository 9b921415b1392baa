/*
 * Supports saving album media and finding the newest snapshot, with existence checks, a
 * newest-by-prefix search in one folder, and a copy into the shared Movies folder. The copy
 * reports success or failure with a toast, and a missing folder gives null rather than an error.
 */
package com.welvitor.homecare.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.welvitor.homecare.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the album and snapshots. */
public class FileUtils {

    public static boolean isFileExists(String path) {
        // A null or empty path answers false without touching the file system.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** The newest file in dir whose name starts with prefix, or null. */
    public static File getLatestFile(String dir, String prefix) {
        // listFiles gives null when dir is missing or not a directory, which makes the result
        // null; subdirectories are skipped, not searched.
        File[] files = new File(dir).listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                // The strict comparison keeps the first file met among equal timestamps, and the
                // listing order is not defined.
                if (f.isFile() && f.getName().startsWith(prefix) && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest;
    }

    /** Copies a local video into the public Movies folder and lets the media scanner see it. */
    public static void saveToGallery(Activity activity, String path) {
        File src = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File dst = new File(dir, src.getName());
        try {
            dir.mkdirs();
            // Opened before the inner try, so if creating dst fails the finally still closes it
            // and the catch shows the failure toast.
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                // A file of the same name already in Movies is overwritten.
                out = new FileOutputStream(dst);
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            // The copy is announced both through MediaScannerConnection and through the scan
            // broadcast.
            MediaScannerConnection.scanFile(activity, new String[]{dst.getAbsolutePath()}, null, null);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
            Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
