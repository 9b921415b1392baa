/*
 * Opens the file once, in append mode, when the object is constructed, creating any missing parent
 * directories, and keeps one UTF-8 writer for the object's life. All four level methods funnel
 * into a single synchronized write, so lines from several threads never interleave. After close
 * the writer is null, and later writes return silently.
 */
package lib.zte.homecare.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends log lines "time level/tag: message" (UTF-8, CRLF) to one file.
 */
public class LogWriter {
    private Writer writer;

    public LogWriter(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
    }

    public void debug(String tag, String message) {
        write("D", tag, message);
    }

    public void info(String tag, String message) {
        write("I", tag, message);
    }

    public void warn(String tag, String message) {
        write("W", tag, message);
    }

    public void error(String tag, String message) {
        write("E", tag, message);
    }

    private synchronized void write(String level, String tag, String message) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(DateFormatter.format("yyyy-MM-dd HH:mm:ss.SSS") + " " + level + "/" + tag + ": " + message + "\r\n");
            // Flushing after each line keeps the file current if the process dies, at the cost of
            // one disk write per line.
            writer.flush();
        } catch (IOException ignored) {
            // A full or removed disk only loses the line.
        }
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
