/*
 * Loads the ijkplayer native library when the class is initialised and exposes native download
 * start, stop and status calls, each keyed by an integer id.
 */
package org.videolan.libijk;

public class VideoDownloadControler {

    static {
        System.loadLibrary("ijkplayer");
    }

    public native boolean start(int id, String videoUrl, String destPath ,
                                double duration , int cacheType , VideoDownloadWatcher watcher ,
                                int durationType , String cookie);

    public native int stop(int id);

    public native VideoDownloadBean getStatus(int id);
}
