/*
 * Sends hot-update diagnostics to Android logcat and, for errors only, also appends them with a
 * timestamp to a log file under external storage. Both error overloads end in appendLog, which
 * gets the file through getLogFile. On its first call, getLogFile builds the directory and file
 * and keeps them in the shared static logFile. Once the file passes 10MB, trimLogFile replaces it
 * with all but its first 5MB. Write failures are printed and not rethrown to callers.
 */
package react.bridge.hotupdate;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Logger {

    /** 最大日志容量10MB */
    private static final int MAX_LOG_SIZE = 10 * 1024 * 1024;

    /** 裁剪出5MB */
    private static final int TRIM_SIZE = 5 * 1024 * 1024;

    private static final String TAG = "Hotupdate";

    private static final String LOG_FILE_NAME = "splitterCheck.log";

    /**
     * Null until the first error is written, then reused; trimLogFile swaps in a new instance.
     */
    private static File logFile;

    /**
     * Must end with a separator because file names are joined to it by string concatenation.
     */
    private static String logDir = "/";

    public static void info(String content) {
        Log.i(TAG, content);
    }

    public static void error(String content) {
        Log.e(TAG, content);
        // Only errors reach the file, and the prefix marks them there.
        appendLog("ERROR:" + content);
    }

    public static void error(final Throwable throwable) {
        String content = stackTraceToString(throwable);
        // An empty trace, as when the throwable is null or printing it failed, writes nothing.
        if (StringUtil.isEmpty(content))
            return;
        error(content);
    }

    private static void appendLog(String content) {
        FileWriter fw = null;

        try {
            File logFile = Logger.getLogFile();
            if (logFile == null)
                return;

            // Append mode, so each entry is timestamp, space, text and CRLF after earlier entries.
            fw = new FileWriter(logFile, true);
            fw.write(DateUtil.format(new Date()));
            fw.write(" ");
            fw.write((content + "\r\n"));
            fw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    private static File getLogFile() {
        try {
            // The directory and file are set up once; later calls skip straight to the size check.
            if (logFile == null) {
                Logger.initLogDir();

                File logDirFolder = new File(logDir);
                if (!logDirFolder.exists())
                    logDirFolder.mkdirs();

                logFile = new File(logDir + LOG_FILE_NAME);
                logFile.createNewFile();
            }

            /** 如果数据大于阈值，则进行裁剪 */
            if (logFile.length() > MAX_LOG_SIZE) {
                trimLogFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logFile;
    }

    private static void trimLogFile() throws IOException {
        InputStream is = null;
        OutputStream os = null;
        File oldLogFile = new File(logDir + "old_" + LOG_FILE_NAME);
        // The full file moves aside so a fresh file can take the original name.
        logFile.renameTo(oldLogFile);

        logFile = new File(logDir + LOG_FILE_NAME);
        logFile.createNewFile();

        try {
            is = new FileInputStream(oldLogFile);
            os = new FileOutputStream(logFile);
            byte[] buffer = new byte[1024];
            int len;

            // Dropping the first 5MB keeps the newest entries: a 12MB file becomes about 7MB.
            long skipTotal = is.skip(TRIM_SIZE);
            if (skipTotal == -1)
                return;

            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        oldLogFile.delete();
    }

    private static String stackTraceToString(Throwable throwable) {
        String ret = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            ret = sw.toString();
            pw.close();
        } catch (Exception ex) {
            Log.e("LOGGER ERROR", ex.toString());
        }
        return ret;
    }

    private static void initLogDir() {
        // Fixed path under the external storage root, ending in a slash to suit logDir
        // concatenation.
        Logger.logDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/hotupdate" + "/log/";
    }
}
