// Robolectric shadow standing in for the ijkplayer download natives behind VideoDownloadControler.
// Skips System.loadLibrary. It downloads nothing: start() records the job (a second start with a
// running id answers false), getStatus() returns the recorded bean or null, stop() removes the
// job and answers 0, or -1 for an unknown id. The watcher is kept but never called.
package org.videolan.libijk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;
import java.util.Map;

@DoNotInstrument // its package is instrumented; the shadow itself must not be
@Implements(value = VideoDownloadControler.class, isInAndroidSdk = false)
public class ShadowVideoDownloadControler {

    private static final Map<Integer, VideoDownloadBean> JOBS = new HashMap<Integer, VideoDownloadBean>();
    private static final Map<Integer, VideoDownloadWatcher> WATCHERS = new HashMap<Integer, VideoDownloadWatcher>();

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    public static synchronized void reset() {
        JOBS.clear();
        WATCHERS.clear();
    }

    public static synchronized VideoDownloadWatcher getWatcher(int id) {
        return WATCHERS.get(id);
    }

    @Implementation
    protected boolean start(int id, String videoUrl, String destPath, double duration, int cacheType,
            VideoDownloadWatcher watcher, int durationType, String cookie) {
        synchronized (ShadowVideoDownloadControler.class) {
            if (JOBS.containsKey(id)) {
                return false;
            }
            VideoDownloadBean bean = new VideoDownloadBean();
            bean.setId(id);
            bean.setDownloadUrl(videoUrl);
            bean.setDownloadFilePath(destPath);
            bean.setDuration(duration);
            bean.setType(cacheType);
            JOBS.put(id, bean);
            WATCHERS.put(id, watcher);
            return true;
        }
    }

    @Implementation
    protected int stop(int id) {
        synchronized (ShadowVideoDownloadControler.class) {
            WATCHERS.remove(id);
            return JOBS.remove(id) == null ? -1 : 0;
        }
    }

    @Implementation
    protected VideoDownloadBean getStatus(int id) {
        synchronized (ShadowVideoDownloadControler.class) {
            return JOBS.get(id);
        }
    }
}
