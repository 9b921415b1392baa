// Stand-in for the OkGo HTTP library: the saved download records. They are kept in memory and,
// once OkGo.init has given a context, in a file of the app's files folder.
package com.lzy.okgo.db;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Records are serialized to one file here, whereas OkGo keeps them in its SQLite database.
 */
public class DownloadManager {
    private static final String FILE_NAME = "okgo_downloads.ser";
    private static final DownloadManager INSTANCE = new DownloadManager();

    private LinkedHashMap<String, Progress> records;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<Progress>(records().values());
    }

    public synchronized Progress get(String tag) {
        return records().get(tag);
    }

    public synchronized void replace(Progress progress) {
        records().put(progress.tag, progress);
        write();
    }

    public synchronized void delete(String tag) {
        if (records().remove(tag) != null) {
            write();
        }
    }

    public synchronized void clear() {
        records().clear();
        write();
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Progress> records() {
        if (records == null) {
            records = new LinkedHashMap<String, Progress>();
            File file = storeFile();
            if (file != null && file.isFile()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        records.putAll((LinkedHashMap<String, Progress>) in.readObject());
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    records.clear();
                }
            }
        }
        return records;
    }

    private void write() {
        File file = storeFile();
        if (file == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(records);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            file.delete();
        }
    }

    private static File storeFile() {
        Context context = OkGo.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }
}
