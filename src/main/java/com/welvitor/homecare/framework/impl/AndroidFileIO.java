/*
 * Builds storage paths under the app's private files directory and opens streams on packaged
 * assets and on files relative to that directory. The constructor computes the files-directory
 * path, with a trailing separator, once from the application context, and every path below is
 * prefixed with it. Most directory getters create the directory with mkdirs when it is absent and
 * then return the path string. Three of them first route the path through CommandConstants' map
 * and only create the directory when that lookup yields a value.
 */
package com.welvitor.homecare.framework.impl;

import android.content.res.AssetManager;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.framework.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.zte.homecare.utils.CommandConstants;

public class AndroidFileIO implements FileIO {
    /**
     * Supplied by the caller and used only by readAsset.
     */
    public final AssetManager assetManager;
    public final String filesDirPath;

    public AndroidFileIO(AssetManager assetManager) {
        this.assetManager = assetManager;
        // Ends in File.separator, so the getters append names directly, e.g. "Audio" plus a device
        // name "cam1" gives <filesDir>/Audio/cam1/.
        filesDirPath = AppApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    @Override
    public String getAlarmImageDirectory() {
        // The exists check skips mkdirs on later calls; mkdirs also creates any missing parent
        // folders.
        String mRealTimePictureDirectory = filesDirPath+"AlarmImage"+File.separator;
        File mRealTimePictureDirectoryDirectory = new File(mRealTimePictureDirectory);
        if(!mRealTimePictureDirectoryDirectory.exists()){
            mRealTimePictureDirectoryDirectory.mkdirs();
        }
        return mRealTimePictureDirectory;
    }

    @Override
    public String getAudioFileDirectory(String NvrName) {
        // The name is used as given, so a name containing a separator adds further levels, and a
        // null name becomes the literal segment "null" through string concatenation.
        String AudioFileDirectory = filesDirPath + "Audio" + File.separator+NvrName+File.separator;
        File AudioFileDirectoryDirectory = new File(AudioFileDirectory);
        if(!AudioFileDirectoryDirectory.exists()){
            AudioFileDirectoryDirectory.mkdirs();
        }
        return AudioFileDirectory;
    }

    @Override
    public String getBackupRootPath() {
        // Same base folder as getBackupThumbnailPath but without the per-device segment; the
        // leading dot makes it a hidden folder name on Unix-like file systems.
        String mBackupRootPath = filesDirPath+ ".AlbumThumbnail" + File.separator;
        File mBackupThumbnailPathDirectory = new File(mBackupRootPath);
        if(!mBackupThumbnailPathDirectory.exists()){
            mBackupThumbnailPathDirectory.mkdirs();
        }
        return mBackupRootPath;
    }

    @Override
    public String getBackupThumbnailPath(String nvrName) {
        String mBackupThumbnailPath = filesDirPath + ".AlbumThumbnail" + File.separator+nvrName+File.separator;
        File mBackupThumbnailPathDirectory = new File(mBackupThumbnailPath);
        if(!mBackupThumbnailPathDirectory.exists()){
            mBackupThumbnailPathDirectory.mkdirs();
        }
        return mBackupThumbnailPath;
    }

    @Override
    public String getCacheDir() {
        // Unlike the other getters, this returns the context's cache directory as it is, with no
        // trailing separator and no mkdirs call.
        return AppApplication.getInstance().getApplicationContext().getCacheDir().toString();
    }

    @Override
    public String getDownloadAppDirectory() {
        String mDownloadAppDirectory = filesDirPath+"Download"+File.separator;
        File mDownloadAppdownDirectory = new File(mDownloadAppDirectory);
        if(!mDownloadAppdownDirectory.exists()){
            mDownloadAppdownDirectory.mkdirs();
        }
        return mDownloadAppDirectory;
    }

    @Override
    public String getImageFileDirectory(String NvrName) {
        String mImageFileDirectory = filesDirPath + "Image" + File.separator+NvrName+File.separator ;
        // The path is stored in CommandConstants' map with itself as both key and value and then
        // read back; the directory is only created when that read is non-null, while the built
        // path is returned in either case.
        CommandConstants.putkey(mImageFileDirectory,mImageFileDirectory);
        String mImageFileStore = CommandConstants.getMap().get(mImageFileDirectory);
        if (mImageFileStore != null){
            File mImageFileDirectoryFile = new File(mImageFileStore);
            if(!mImageFileDirectoryFile.exists()){
                mImageFileDirectoryFile.mkdirs();
            }
        }
        return mImageFileDirectory;
    }

    @Override
    public String getLibraryFileDirectory() {
        String LibraryFileDirectory = filesDirPath + "Library" + File.separator;
        File LibraryFileDirectoryFile = new File(LibraryFileDirectory);
        if(!LibraryFileDirectoryFile.exists()){
            LibraryFileDirectoryFile.mkdirs();
        }
        return LibraryFileDirectory;
    }

    @Override
    public String getOkGoDownPath() {
        String OkGoDownPath = filesDirPath + "OKGO" + File.separator;
        File OkGoDownPathFile = new File(OkGoDownPath);
        if (!OkGoDownPathFile.exists()) {
            OkGoDownPathFile.mkdirs();
        }
        return OkGoDownPath;
    }

    @Override
    public String getRealTimePictureDirectory(String mRealTimePicture) {
        // No trailing separator is added here, so callers must insert one before a file name,
        // unlike getRouterImageDirectory.
        String mRealTimePictureDirectory = filesDirPath + "RealTimePicture" + File.separator + mRealTimePicture;
        File mRealTimePictureDirectoryDirectory = new File(mRealTimePictureDirectory);
        if(!mRealTimePictureDirectoryDirectory.exists()){
            mRealTimePictureDirectoryDirectory.mkdirs();
        }
        return mRealTimePictureDirectory;
    }

    @Override
    public String getRouterImageDirectory(String mRouterImageName) {
        String mRouterImageDirectory = filesDirPath + "RouterImage" + File.separator +mRouterImageName+File.separator;
        File mRouterImageDirectoryFile = new File(mRouterImageDirectory);
        if (!mRouterImageDirectoryFile.exists()) {
            mRouterImageDirectoryFile.mkdirs();
        }
        return mRouterImageDirectory;
    }

    @Override
    public String getRouterImagePath() {
        // Returns the RouterImage root without a trailing separator, while
        // getRouterImageDirectory(name) returns RouterImage/name/ with one.
        String mRouterImagePath = filesDirPath + "RouterImage";
        File mRouterImagePathFile = new File(mRouterImagePath);
        if (!mRouterImagePathFile.exists()){
            mRouterImagePathFile.mkdirs();
        }
        return mRouterImagePath;
    }

    @Override
    public String getRsyncDownloadpath(String mNvrName) {
        String mRsyncDownloadpath = filesDirPath+"LocalStore"+File.separator+mNvrName;
        // Same map round-trip as getImageFileDirectory; the result ends without a separator.
        CommandConstants.putkey(mRsyncDownloadpath,mRsyncDownloadpath);
        String mRsyncDownloadpathFile = CommandConstants.getMap().get(mRsyncDownloadpath);
        if(mRsyncDownloadpathFile != null){
            File mRsyncDownloadPath = new File(mRsyncDownloadpathFile);
            if(!mRsyncDownloadPath.exists()){
                mRsyncDownloadPath.mkdirs();
            }
        }
        return mRsyncDownloadpath;
    }

    @Override
    public String getTempFilePath(String mNvrName) {
        String mTempFilePath = filesDirPath+ "temp" + File.separator + mNvrName;
        File mTempFilePathFile = new File(mTempFilePath);
        if (!mTempFilePathFile.exists()){
            mTempFilePathFile.mkdirs();
        }
        return mTempFilePath;
    }

    @Override
    public String getVideoDownloadFileDirectory(String NvrName) {
        // Yields <filesDir>/Video/<name>/download, a child of the getVideoFileDirectory(name)
        // path, so this mkdirs creates both levels.
        String mVideoDownloadFileDirectory = filesDirPath + "Video" + File.separator+NvrName+File.separator+"download";
        File DownloadFileDirectoryDirectory = new File(mVideoDownloadFileDirectory);
        if(!DownloadFileDirectoryDirectory.exists()){
            DownloadFileDirectoryDirectory.mkdirs();
        }
        return mVideoDownloadFileDirectory;
    }

    @Override
    public String getVideoFileDirectory(String NvrName) {
        String mVideoFileDirectory = filesDirPath + "Video" + File.separator+NvrName;
        CommandConstants.putkey(mVideoFileDirectory,mVideoFileDirectory);
        String mVideoFileStore  = CommandConstants.getMap().get(mVideoFileDirectory);
        if(mVideoFileStore != null){
            File mVideoFileDirectoryFile  = new File(mVideoFileStore);
            if(!mVideoFileDirectoryFile.exists()){
                mVideoFileDirectoryFile.mkdirs();
            }
        }
        return mVideoFileDirectory;
    }

    @Override
    public InputStream readAsset(String fileName) throws IOException {
        // The name is relative to the assets root, not to filesDirPath.
        return assetManager.open(fileName);
    }

    @Override
    public InputStream readFile(String fileName) throws IOException {
        // Resolved against filesDirPath, so "a/b.txt" reads <filesDir>/a/b.txt; the caller owns
        // and must close the stream.
        return new FileInputStream(filesDirPath + fileName);
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // FileOutputStream truncates an existing file and throws FileNotFoundException when the
        // parent folder is missing, so call the matching directory getter first.
        return new FileOutputStream(filesDirPath + fileName);
    }

}
