/*
 * Declares the storage lookups the app works through. Some folders are keyed by a name argument:
 * images, audio, videos, video downloads, temp files, sync downloads and backup thumbnails. Others
 * are fixed: alarm images, router images, cache, library, app downloads and backups. It also gives
 * stream access by file name. Implementations decide the actual paths, and callers see only
 * strings and streams.
 */
package com.welvitor.homecare.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files (pictures, videos, downloads, backups) and plain file access;
 * AndroidFileIO is the implementation on the device.
 */
public interface FileIO {
    String getAlarmImageDirectory();

    String getAudioFileDirectory(String NvrName);

    String getBackupRootPath();

    String getBackupThumbnailPath(String nvrName);

    String getCacheDir();

    String getDownloadAppDirectory();

    String getImageFileDirectory(String NvrName);

    String getLibraryFileDirectory();

    String getOkGoDownPath();

    String getRealTimePictureDirectory(String mRealTimePicture);

    String getRouterImageDirectory(String mRouterImageName);

    String getRouterImagePath();

    String getRsyncDownloadpath(String mNvrName);

    String getTempFilePath(String mNvrName);

    String getVideoDownloadFileDirectory(String NvrName);

    String getVideoFileDirectory(String NvrName);

    InputStream readAsset(String fileName) throws IOException;

    InputStream readFile(String fileName) throws IOException;

    OutputStream writeFile(String fileName) throws IOException;
}
