package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * File helpers of the camera pictures and downloaded videos.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The most recently modified file in dir whose name starts with prefix, or null. */
    public static File getLatestFile(String dir, String prefix) {
        File[] files = new File(dir).listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith(prefix) && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest;
    }

    /** Lets the media scanner add the file to the phone's gallery. */
    public static void saveToGallery(Context context, String path) {
        if (isFileExists(path)) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
