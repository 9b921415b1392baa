// Robolectric shadow standing in for the ijkplayer download natives behind VideoDownloadControler.
// Skips System.loadLibrary. start() records the job (a second start with a running id answers
// false) and fetches the video on its own thread from the URL given into the file the app names: an
// HLS playlist (#EXTM3U) is fetched segment by segment, anything else as is; then it tells the
// watcher (downloadState with the job's bean; a failed download leaves no file). getStatus()
// returns the recorded bean or null, stop() removes the job and answers 0, or -1 for an unknown id.
package org.videolan.libijk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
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
            new Thread(() -> fetch(bean, watcher), "video-download-" + id).start();
            return true;
        }
    }

    static void fetch(VideoDownloadBean bean, VideoDownloadWatcher watcher) {
        File dest = new File(bean.getDownloadFilePath());
        try (OutputStream out = new FileOutputStream(dest)) {
            URL url = new URL(bean.getDownloadUrl());
            byte[] body = read(url);
            if (new String(body, 0, Math.min(7, body.length), "UTF-8").equals("#EXTM3U")) {
                for (String line : new String(body, "UTF-8").split("\\r?\\n")) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        out.write(read(new URL(url, line.trim())));
                    }
                }
            } else {
                out.write(body);
            }
        } catch (IOException e) {
            dest.delete();
        }
        watcher.downloadState(bean);
    }

    static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toByteArray();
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
