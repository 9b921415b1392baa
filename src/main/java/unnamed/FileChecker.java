package unnamed;

import java.io.File;
import java.util.Locale;

/** Whether EXIF data can be read from a file: an existing, readable JPEG. */
public class FileChecker {
    public static boolean isExifReadable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        String name = path.toLowerCase(Locale.US);
        return file.isFile() && file.canRead() && (name.endsWith(".jpg") || name.endsWith(".jpeg"));
    }
}
