/*
 * Keeps one process-wide list of video downloads and the ids of those still running. Each download
 * starts through a native controller, created on first use, that reports back to this object as
 * its watcher. Every start, stop or state report posts an empty message 0 to the handler a screen
 * registered, so that screen can reread getList and getDownloadingNum. All state changes are
 * synchronized on the singleton.
 */
package com.welvitor.homecare.download;

import android.os.Environment;
import android.os.Handler;

import org.videolan.libijk.VideoDownloadBean;
import org.videolan.libijk.VideoDownloadControler;
import org.videolan.libijk.VideoDownloadWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads of cloud/TF/LAN videos to the phone through the player's download natives; the
 * screen showing the count registers a handler that is told of each change.
 */
public class VideoDownloadManager implements VideoDownloadWatcher {
    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/homecare/download/";
    private static final VideoDownloadManager instance = new VideoDownloadManager();
    /**
     * Every bean handed to download, whether or not it started; only initDownloadList empties it.
     */
    private final List<VideoDownloadBean> list = new ArrayList<>();
    /**
     * Ids of downloads the controller accepted and has not yet reported on; its size is the
     * downloading count.
     */
    private final Set<Integer> running = new HashSet<>();
    private VideoDownloadControler controler;
    private Handler uiHandler;

    public static VideoDownloadManager getInstance() {
        return instance;
    }

    public List<VideoDownloadBean> getList() {
        return list;
    }

    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    /** Starts over with no downloads (after a login, for the new account). */
    public synchronized void initDownloadList() {
        stopAll();
        list.clear();
    }

    public synchronized boolean isExist(String stream) {
        for (VideoDownloadBean b : list) {
            if (stream != null && stream.equals(b.getStream())) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getDownloadingNum() {
        return running.size();
    }

    public synchronized void download(VideoDownloadBean bean) {
        new File(downloadDir).mkdirs();
        if (controler == null) {
            controler = new VideoDownloadControler();
        }
        list.add(bean);
        // The bean is listed before start, so a failed start still shows in getList but is not
        // counted as running.
        if (controler.start(bean.getId(), bean.getDownloadUrl(), bean.getDownloadFilePath(), bean.getDuration(),
                bean.getType(), this, 0, "")) {
            running.add(bean.getId());
        }
        notifyUi();
    }

    public synchronized void stopAll() {
        // Ids only enter running after controler exists, so controler is not null whenever this
        // loop body runs.
        for (Integer id : running) {
            controler.stop(id);
        }
        running.clear();
        notifyUi();
    }

    public synchronized void exit() {
        stopAll();
        uiHandler = null;
    }

    @Override
    public synchronized void downloadState(VideoDownloadBean bean) {
        if (bean != null) {
            running.remove(bean.getId());
        }
        notifyUi();
    }

    private void notifyUi() {
        Handler h = uiHandler;
        if (h != null) {
            h.sendEmptyMessage(0);
        }
    }
}
