/*
 * Decides whether a file path lies under one of the app's known directories. The constructor
 * collects lowercased prefixes for the files, cache, image and native library directories, plus
 * each java.library.path entry. isSafeUrl and safeUrl accept a path only if it has no ../ and
 * starts with one of those prefixes, comparing in lowercase so matching ignores case.
 */
package com.welvitor.homecare.utils;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * URL 安全配置
 */
public class WhiteFileUrls {

    public static WhiteFileUrls instance;
    /**
     * Holds directory prefixes compared with startsWith, not regular expressions, despite the loop
     * variable name below.
     */
    public List<String> whiteList;

    public WhiteFileUrls() {
        initWhiteList();
    }

    /**
     * 初始化白名单
     */
    private void initWhiteList() {
        whiteList = new ArrayList<String>();

        // files dir

        String filesDir = AppApplication.getInstance().
                getApplicationContext().getFilesDir().getAbsolutePath();

        // The trailing separator makes the files-dir prefix match only paths inside it; without it
        // a sibling such as files2 would also match.
        filesDir += File.separator;

        whiteList.add(filesDir.toLowerCase());

        // cache dir
        String cacheDir = AppApplication.fileIO.getCacheDir();

        if (cacheDir != null) {
            whiteList.add(cacheDir.toLowerCase());
        }

        // image dir

        String imageDir = AppApplication.fileIO.getImageFileDirectory("homecare");

        if (imageDir != null) {
            whiteList.add(imageDir.toLowerCase());
        }

        ApplicationInfo info = AppApplication.getInstance().
                getApplicationContext().getApplicationInfo();

        String libs = info.nativeLibraryDir;

        if (libs != null) {
            whiteList.add(libs.toLowerCase());
        }

        String pathString = System.getProperty("java.library.path");

        // java.library.path is colon-separated, so each directory becomes its own prefix.
        String[] paths = pathString.split(":");

        for (String path : paths) {
            if (path != null) {
                whiteList.add(path.toLowerCase());
            }
        }

    }

    /**
     * Created lazily on first call; the list reflects the directories at that moment and is not
     * rebuilt.
     */
    public static WhiteFileUrls getInstance() {

        if (instance == null) {
            instance = new WhiteFileUrls();
        }

        return instance;
    }

    public boolean isSafeUrl(String url) {

        // Null or empty input, or a path containing "../", is never safe.
        if (TextUtils.isEmpty(url) || url.contains(".." + File.separator)) {
            return false;
        }

        // The parameter itself is lowercased here, which is harmless because only a boolean is
        // returned.
        url = url.toLowerCase();

        for (String regex : whiteList) {
            if (regex != null) {
                if (url.startsWith(regex)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 路径在白名单目录内则原样返回，否则返回 null
     *
     * @param url 原始路径
     * @return 安全路径
     */
    public String safeUrl(String url) {

        if(TextUtils.isEmpty(url) || url.contains(".." + File.separator)) {

            return null;
        }

        String lowerUrl = url.toLowerCase();

        for (String regex : whiteList) {
            if (regex != null) {
                if (lowerUrl.startsWith(regex)) {
                    // Returns the caller's original string with its case preserved, not the
                    // lowercased copy used for matching.
                    return url;
                }
            }
        }

        return null;
    }

}
