// Stand-in for the OkServer download library: one download. start() fetches the URL with
// HttpURLConnection on the download pool into <folder>/<fileName> (resuming a partial file with
// a Range request), reports progress to the registered listeners on the main thread and keeps
// the record in DownloadManager once save() was called.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask implements Runnable {
    private static final long PROGRESS_INTERVAL_MS = 300;

    public final Progress progress;
    private final Map<String, String> headers;
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopRequested;
    private volatile boolean saved;

    public DownloadTask(String tag, String url, Map<String, String> headers) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = OkDownload.getInstance().getFolder();
        // Names the file from the URL path at construction; OkServer leaves the name empty and
        // takes it from the response, Content-Disposition first.
        progress.fileName = defaultFileName(url);
        progress.status = Progress.NONE;
        this.headers = headers == null ? Collections.<String, String>emptyMap()
                : new LinkedHashMap<String, String>(headers);
    }

    public DownloadTask(Progress restored) {
        progress = restored;
        if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
            progress.status = Progress.PAUSE;
        }
        headers = Collections.emptyMap();
        saved = true;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra) {
        progress.extra1 = extra;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        // Listeners that share a tag all stay registered here, whereas OkServer keeps one per tag
        // and the later one replaces the earlier.
        if (listener != null) listeners.add(listener);
        return this;
    }

    public void unRegister(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void unRegister(String tag) {
        for (DownloadListener listener : listeners) {
            if (tag == null ? listener.tag == null : tag.equals(listener.tag)) {
                listeners.remove(listener);
            }
        }
    }

    public DownloadTask save() {
        saved = true;
        record();
        return this;
    }

    /**
     * Unlike OkServer, start needs no save() first (OkServer throws without it), and onStart is
     * posted from run rather than from here.
     */
    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        // A finished task whose file is gone downloads again here; OkServer reports an error
        // instead, and also requires the file length to match totalSize.
        if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).isFile()) {
            postFinish(new File(progress.filePath));
            return;
        }
        stopRequested = false;
        progress.status = Progress.WAITING;
        record();
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    /** Stops a running download; the partial file stays for a later start(). */
    public void pause() {
        stopRequested = true;
        synchronized (this) {
            if (progress.status == Progress.WAITING) {
                OkDownload.getInstance().getThreadPool().remove(this);
                progress.status = Progress.PAUSE;
                record();
            }
        }
    }

    public DownloadTask remove(boolean deleteFile) {
        pause();
        saved = false;
        if (deleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        final Progress p = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onRemove(p);
                }
                listeners.clear();
            }
        });
        return this;
    }

    public DownloadTask remove() {
        return remove(false);
    }

    @Override
    public void run() {
        synchronized (this) {
            if (stopRequested) {
                return;
            }
            progress.status = Progress.LOADING;
            progress.exception = null;
        }
        if (progress.folder == null) {
            fail(new IllegalStateException("download folder is not set"));
            return;
        }
        File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onStart(progress);
                }
            }
        });
        HttpURLConnection conn = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create folder " + parent);
            }
            long existing = file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(progress.url).openConnection();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code + " for " + progress.url);
            }
            long length = conn.getContentLength();
            progress.currentSize = append ? existing : 0;
            progress.totalSize = length < 0 ? -1 : length + progress.currentSize;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = System.currentTimeMillis();
                long bytesSinceReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopRequested) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    bytesSinceReport += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        progress.speed = bytesSinceReport * 1000 / (now - lastReport);
                        lastReport = now;
                        bytesSinceReport = 0;
                        updateFraction();
                        postProgress();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopRequested) {
                progress.status = Progress.PAUSE;
                progress.speed = 0;
                record();
                postProgress();
                return;
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1f;
            progress.speed = 0;
            progress.status = Progress.FINISH;
            record();
            postFinish(file);
        } catch (Exception e) {
            fail(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void updateFraction() {
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
    }

    private void fail(Throwable e) {
        progress.status = Progress.ERROR;
        progress.speed = 0;
        progress.exception = e;
        record();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onError(progress);
                }
            }
        });
    }

    private void postProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void postFinish(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                    listener.onFinish(file, progress);
                }
            }
        });
    }

    private void record() {
        if (saved) {
            DownloadManager.getInstance().replace(progress);
        }
    }

    private static String defaultFileName(String url) {
        String name = url == null ? "" : url;
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.length() == 0 ? "download_" + System.currentTimeMillis() : name;
    }
}
