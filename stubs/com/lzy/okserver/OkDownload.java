// Stand-in for the OkServer download library: the download manager (tasks by tag, the target
// folder and the thread pool).
package com.lzy.okserver;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<String, DownloadTask>();
    private final XExecutor threadPool = new XExecutor(3);
    /**
     * Starts null here, so tasks made before setFolder fail when they run; OkDownload defaults to
     * a download folder on external storage.
     */
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A new task for tag, or the task already held under that tag. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request.getUrl(), request.getHeaders());
                INSTANCE.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Tasks for saved records (not started). */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        synchronized (INSTANCE) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    INSTANCE.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder;
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }

    public synchronized boolean hasTask(String tag) {
        return taskMap.containsKey(tag);
    }

    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    /**
     * Returns a copy here, so changes to it do not reach the held tasks; OkDownload returns its
     * live map.
     */
    public synchronized Map<String, DownloadTask> getTaskMap() {
        return new LinkedHashMap<String, DownloadTask>(taskMap);
    }

    public synchronized DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    /** Removes every task and its record; deleteFile also deletes the downloaded files. */
    public void removeAll(boolean deleteFile) {
        List<DownloadTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<DownloadTask>(taskMap.values());
        }
        for (DownloadTask task : tasks) {
            task.remove(deleteFile);
        }
        DownloadManager.getInstance().clear();
    }
}
