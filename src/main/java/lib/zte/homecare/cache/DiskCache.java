package lib.zte.homecare.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in one folder, one per key. An edit writes to "key.tmp" and commit() moves it to "key",
 * so a reader never sees a half-written entry.
 */
public class DiskCache {
    private final File directory;

    public DiskCache(File directory) {
        this.directory = directory;
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public File getFile(String key) {
        return new File(directory, key);
    }

    public Editor edit(String key) {
        return new Editor(key);
    }

    public class Editor {
        private final String key;
        private final File temp;

        Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + ".tmp");
        }

        /** index: value slot; this cache keeps one value per key, so only 0 is used. */
        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(temp);
        }

        public void commit() throws IOException {
            File target = getFile(key);
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot commit " + target);
            }
        }

        public void abort() {
            temp.delete();
        }
    }
}
