/*
 * Writes timestamped, levelled text lines to a log file and rotates it by size into numbered
 * backups. Instances are shared through the static instances map, keyed by the path with the .log
 * suffix. open creates or returns the instance for a path; every write and clear first checks that
 * the instance is still registered, and close removes it. Each write validates the tag and content
 * and formats a line. Then, under writeLock, it either appends to the current file or rotates
 * first when the size limit would be reached. Callers must open before logging and close when
 * done.
 */
package com.welvitor.homecare.utils.Log;

import com.peltelin.LogSwitch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 使用完毕后需要调用close()关闭
 */
public final class Log {
    /**
     * Results of the write methods: written, failed or rejected, or skipped because the level is
     * below minLevel.
     */
    public final static int WRITE_LOG_SUCCESS = 0;
    public final static int WRITE_LOG_FAIL = 1;
    public final static int WRITE_LOG_LEVEL_ERROR = -1;

    /**
     * Results of clear; NONE_INSTANCE_FOUND_FAIL is returned once this instance has been closed.
     */
    public final static int CLEAR_LOG_SUCCESS = 0;
    public final static int CLEAR_OLD_FAIL = 1;
    public final static int NONE_INSTANCE_FOUND_FAIL = 3;

    // 定义日志等级
    public final static int LEVEL_VERBOSE = 0;
    public final static int LEVEL_DEBUG = 1;
    public final static int LEVEL_INFO = 2;
    public final static int LEVEL_WARNING = 3;
    public final static int LEVEL_ERROR = 4;
    public final static int LEVEL_CRASH = 5;

    /**
     * Indexed by level, so only levels 0 to 4 can be formatted; LEVEL_CRASH has no character here
     * and is refused by isInvalidLevel and setMinLevel.
     */
    public final static char[] LEVEL_CHARS = {'V', 'D', 'I', 'W', 'E'};

    // log的配置
    public final static int DEFAULT_FILE_NUM = 2; // 默认2个日志文件
    /**
     * Both limits count UTF-8 bytes, and reaching the limit is rejected, so the usable maximum is
     * one byte less.
     */
    public final static int MAX_TAG_LENGTH = 88; // 最大tag长度
    public final static int MAX_CONTENT_LENGTH = 1024 * 8; // 最大输出内容长度
    public final static String ENCODING = "UTF-8";

    // 下面是一系列常亮定义
    public static final String SPACE = " ";
    public static final String LOG_SUFFIX = ".log";
    public static final String UNDERSCORE = "_";
    public static final String PATH_SEPARATOR = "/";

    // open()所使用的锁
    public final static byte[] STATIC_LOCK = new byte[]{};

    /**
     * Registry of open logs keyed by path with the .log suffix; guarded by STATIC_LOCK and used to
     * detect closed instances.
     */
    public static final HashMap<String, Log> instances = new HashMap<String, Log>();

    public String logPath;
    public File logFile;// 当前log文件
    /**
     * writer wraps streamWriter, which wraps outputStream; rotate and clear replace all three, and
     * close closes each in turn.
     */
    public BufferedWriter writer;
    public FileOutputStream outputStream;
    public OutputStreamWriter streamWriter;

    // 一些配置信息
    public final byte[] writeLock = new byte[]{};
    /**
     * Bounds used to clamp setFileSize and setFileNum; fileSize and fileNum start at the defaults.
     */
    public final long defaultFileSize = 1024 * 1024; // 1M
    public final int defaultFileNum = 2;
    public final long maxFileSize = 1024 * 1024 * 5; // 5M
    public final int maxFileNum = 10;
    public int fileNum = defaultFileNum;
    public long fileSize = defaultFileSize;
    /**
     * Writes with a lower level are skipped; set by open only when it creates the instance, or
     * later by setMinLevel.
     */
    public int minLevel;

    /**
     * 构造函数
     *
     * @param path 文件路径
     */
    public Log(String path) {
        logPath = path;
    }

    // 判断路径是否非法
    public static boolean isInvalidPath(String path) {
        if (path == null) {
            return true;
        }
        if (path.trim().length() == 0) {
            return true;
        }
        // A path ending in a slash names a directory, not a file, so it is refused like null or
        // blank.
        if (path.endsWith("/")) {
            return true;
        }
        return false;
    }

    // 判断等级
    public static boolean isInvalidLevel(final int level) {
        // Only VERBOSE through ERROR pass; any other value makes open return null.
        if ((level != LEVEL_DEBUG) && (level != LEVEL_INFO) && (level != LEVEL_ERROR)
                && (level != LEVEL_VERBOSE) && (level != LEVEL_WARNING)) {
            return true;
        }
        return false;
    }

    private void checkContent(final String content, final int maxLength) {
        // Blank content throws IllegalArgumentException, which writeLog catches and turns into
        // WRITE_LOG_FAIL.
        if ((content == null) || (content.trim().length() == 0)) {
            throw new IllegalArgumentException("param[content] is empty");
        }
        try {
            // Counts encoded bytes, not chars: 3000 three-byte characters make 9000 bytes, over
            // 8192, and are rejected. If the encoding were unavailable, the check is skipped and
            // the content passes.
            if (content.getBytes(ENCODING).length >= maxLength) {
                throw new IllegalArgumentException("param[content]" + SPACE + "length more than "
                        + maxLength);
            }
        } catch (UnsupportedEncodingException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    // 检测tag
    private void checkTag(final String tag, final int maxLength) {
        // A null tag is allowed and appears as the text null in the formatted line.
        if (tag == null) {
            return;
        }
        try {
            if (tag.getBytes(ENCODING).length >= maxLength) {
                throw new IllegalArgumentException("param[tag]" + SPACE + "length more than "
                        + maxLength);
            }
        } catch (UnsupportedEncodingException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    // 初始化
    private void initLogFile(String path) throws IOException {
        File tempFile = new File(path);
        // When nothing exists at the path, the parent directories are created so that
        // FileOutputStream can create the file. A bare name with no parent throws IOException, and
        // open then returns null.
        if (!tempFile.isFile() && !tempFile.isDirectory()) { // 如果文件不存在则创建其所在目录
            File dir = tempFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            } else {
                throw new IOException();
            }
        }
        logFile = tempFile;
        logPath = path;
        // Opens in append mode, so entries from earlier runs are kept.
        writer = openWriter(logFile, true);
    }

    private BufferedWriter openWriter(File file, boolean append) throws IOException {
        outputStream = new FileOutputStream(file, append);
        streamWriter = new OutputStreamWriter(outputStream, ENCODING);
        return new BufferedWriter(streamWriter);
    }

    private void rotate() throws IOException {
        // Closing flushes buffered text into the current file before it is renamed.
        if (writer != null) {
            writer.close();
        }
        String basePath = getBasePath();
        // Shifts backups from the highest number down, so no rename lands on a file not yet moved.
        // With fileNum 3 and base app, app_2.log is deleted, app_1.log becomes app_2.log, then
        // app.log becomes app_1.log. With the default of 2, app_1.log is simply deleted.
        for (int num = fileNum - 1; num > 0; num--) {
            File temp = new File(basePath + UNDERSCORE + num + LOG_SUFFIX);
            if (!temp.exists()) {
                continue;
            }
            if (temp.exists()) {
                if (num != fileNum - 1) {
                    temp.renameTo(new File(basePath + UNDERSCORE + (num + 1) + LOG_SUFFIX));
                } else {
                    temp.delete();
                }
            }
        }

        // 备份文件名为数字
        logFile.renameTo(new File(basePath + UNDERSCORE + 1 + LOG_SUFFIX));
        // Reopens the original path in append mode; after the rename this creates a new, empty
        // file.
        logFile = new File(logPath);
        outputStream = new FileOutputStream(logFile, true);
        streamWriter = new OutputStreamWriter(outputStream, ENCODING);
        writer = new BufferedWriter(streamWriter);

    }

    private String getBasePath() {
        // Strips the .log suffix so backups are named base_N.log; for logs/app.log the base is
        // logs/app.
        int pos = logPath.lastIndexOf(LOG_SUFFIX);
        if (pos == -1) {
            return logPath;
        } else {
            return logPath.substring(0, pos);
        }
    }

    private String formatLog(int level, String tag, String content, String dateFormat) {
        int year, month, date, hour, minute, second;
        Calendar cal = new GregorianCalendar();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the plus one.
        month = 1 + cal.get(Calendar.MONTH);
        date = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);

        // Fields come from a GregorianCalendar in the default time zone and are joined as date,
        // time, level char, tag and content, separated by spaces and ended by a newline.
        return "" + year + "-" + padTwoDigits(month) + "-" + padTwoDigits(date) + SPACE
                + padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second)
                + SPACE + LEVEL_CHARS[level] + SPACE + tag + SPACE + content + "\n";
    }

    private String padTwoDigits(int number) {
        String result = "" + number;
        // Only 0 to 9 get a leading zero: 7 gives 07, and 12 stays 12.
        if ((number >= 0) && (number < 10)) {
            result = "0" + result;
        }
        return result;
    }

    // 打印日志
    private int writeLog(int level, String tag, String content) {
        int result = WRITE_LOG_FAIL;
        Log log;
        // Looks itself up by logPath to detect a close; only this registry read is done under
        // STATIC_LOCK.
        synchronized (STATIC_LOCK) {
            log = instances.get(logPath);
        }
        // Thrown outside the try, so a closed log raises NullPointerException to the caller
        // instead of returning a code.
        if (log == null) {
            throw new NullPointerException("This Log Object is closed!");
        }
        // Checked before validation, so a skipped entry returns WRITE_LOG_LEVEL_ERROR even if its
        // content is empty.
        if (level < minLevel) {
            return WRITE_LOG_LEVEL_ERROR;
        }
        try {
            String str;
            // Validation failures throw IllegalArgumentException and are caught below, so the
            // method returns WRITE_LOG_FAIL instead of throwing.
            this.checkTag(tag, MAX_TAG_LENGTH);
            this.checkContent(content, MAX_CONTENT_LENGTH);
            str = formatLog(level, tag, content, "yyyy-MM-dd HH:mm:ss");
            // Holding writeLock keeps the size check, rotation and write together, so concurrent
            // writers on this instance do not both rotate or split each other's lines.
            synchronized (writeLock) { // 多线程访问
                // appendLog返回true表示写入失败
                if (!appendLog(str)) {
                    result = WRITE_LOG_SUCCESS;
                }
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        }
        return result;
    }

    /**
     * 把字符串写到文件
     */
    private boolean appendLog(String str) throws IOException {
        // Compares the file's byte length plus the entry's char count with fileSize. With fileSize
        // 1048576, a file at 1048500 bytes and an 80-char entry give 1048580, so the log rotates
        // and the entry starts the fresh file.
        if (logFile.length() + str.length() < fileSize) {
            return write(str);
        } else {
            rotate();
            return write(str);
        }
    }

    /**
     * 写入文件，没有可用的writer时返回true
     */
    private boolean write(String str) throws IOException {
        // A return of true means nothing was written, and writeLog keeps WRITE_LOG_FAIL. Flushing
        // each entry keeps the file length that appendLog reads up to date.
        if (writer == null) {
            return true;
        }
        writer.write(str);
        writer.flush();
        return false;
    }

    public static Log open(String dir, String name) {
        if ((dir == null) || (dir.trim().length() == 0)) {
            return null;
        }
        if ((name == null) || (name.trim().length() == 0)) {
            return null;
        }
        // For dir logs and name app, this opens logs/app.log at LEVEL_DEBUG.
        String path = dir + PATH_SEPARATOR + name + LOG_SUFFIX;
        return open(path, LEVEL_DEBUG);
    }

    /**
     * 对文件进行操作 open log by specific path.
     *
     * @param path File path.
     * @param minLogLevel Log level.
     * @return The open log or null as an error has occurred.
     */
    public static Log open(String path, int minLogLevel) {
        Log log = null;
        if (isInvalidPath(path)) {
            return null;
        }
        if (isInvalidLevel(minLogLevel)) {
            return null;
        }
        // Normalizes the key so that app and app.log map to the same registry entry and file.
        if (!path.endsWith(LOG_SUFFIX)) {
            path = path + LOG_SUFFIX;
        }
        // 当多个不同instance时 synchronized read
        synchronized (STATIC_LOCK) {
            // An existing instance is returned unchanged, so minLogLevel is ignored for a path
            // that is already open.
            log = instances.get(path);
            if (log == null) {
                try {
                    log = new Log(path);
                    log.initLogFile(path);
                    // Set only after initLogFile succeeds; on IOException nothing is registered
                    // and null is returned.
                    log.minLevel = minLogLevel;
                    instances.put(path, log);
                } catch (IOException e) {
                    return null;
                }
            }

            return log;
        }
    }

    /**
     * clear() deletes the logs until now, and the steps are listed below,
     * delete the rotated log files, then reopen the current log file
     * truncated.
     *
     * @return The clear result of this operation.
     */
    public synchronized int clear() {
        Log log;
        synchronized (STATIC_LOCK) {
            log = instances.get(logPath);
        }
        if (log == null) {
            return NONE_INSTANCE_FOUND_FAIL;
        }
        // Deletes backups from _1 upward and stops at the first gap, then reopens the current file
        // without append, which truncates it to zero length.
        String path = getBasePath();

        // delete log files
        for (int i = 1; i < fileNum; i++) {
            File file = new File(path + UNDERSCORE + i + LOG_SUFFIX);
            if (!file.exists()) {
                break;
            }
            file.delete();
        }

        // redirect Log buffer
        try {
            if (writer != null) {
                writer.close();
            }
            // The same logFile is kept; only its content is discarded.
            writer = openWriter(logFile, false);
        } catch (IOException e) {
            return CLEAR_OLD_FAIL;
        }

        return CLEAR_LOG_SUCCESS;
    }

    /**
     * 设置日志文件大小
     */
    public void setFileSize(long size) {
        // Clamped to 1 MB through 5 MB: 512 KB becomes 1 MB and 8 MB becomes 5 MB. The new size
        // takes effect at the next write's check.
        if (size > maxFileSize) {
            this.fileSize = maxFileSize;
        } else if (size < defaultFileSize) {
            this.fileSize = defaultFileSize;
        } else {
            this.fileSize = size;
        }
    }

    /**
     * 获取日志文件大小
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 日志文件保留数量
     */
    public void setFileNum(int num) {
        // Clamped to 2 through 10; the count includes the current file, since rotate keeps fileNum
        // minus one backups.
        if (num > maxFileNum) {
            this.fileNum = maxFileNum;
        } else if (num < defaultFileNum) {
            this.fileNum = defaultFileNum;
        } else {
            this.fileNum = num;
        }
    }

    /**
     * 获取日志文件保留数量
     */
    public int getFileNum() {
        return fileNum;
    }

    public void setMinLevel(int minLevel) {
        // Values outside VERBOSE to ERROR are ignored without notice, and the previous level
        // stays.
        if ((minLevel >= Log.LEVEL_VERBOSE) && (minLevel <= Log.LEVEL_ERROR)) {
            this.minLevel = minLevel;
        }
    }

    public int getMinLevel() {
        // A stored level of 0 (VERBOSE) is reported as 1 (DEBUG), while writeLog still filters on
        // the stored value.
        if (minLevel == 0) {
            return 1;
        } else {
            return minLevel;
        }
    }

    // 关闭文件
    public synchronized void close() {
        // Removing the instance from the registry makes later writes throw and clear return
        // NONE_INSTANCE_FOUND_FAIL; opening the path again then creates a new instance.
        try {
            if (writer != null) {
                writer.close();
            }
            synchronized (STATIC_LOCK) {
                instances.remove(logPath);
            }
        } catch (IOException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // Each stream is closed in its own try, so one failure does not stop the rest.
        try {
            if (streamWriter != null) {
                streamWriter.close();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输出verbose级别日志
     */
    public int verbose(String tag, String content) throws NullPointerException {
        // Each level method returns WRITE_LOG_SUCCESS, WRITE_LOG_FAIL or WRITE_LOG_LEVEL_ERROR,
        // and throws NullPointerException after close.
        return writeLog(LEVEL_VERBOSE, tag, content);
    }

    public int debug(String tag, String content) throws NullPointerException {
        return writeLog(LEVEL_DEBUG, tag, content);
    }

    public int info(String tag, String content) throws NullPointerException {
        return writeLog(LEVEL_INFO, tag, content);
    }

    public int warning(String tag, String content) throws NullPointerException {
        return writeLog(LEVEL_WARNING, tag, content);
    }

    public int error(String tag, String content) throws NullPointerException {
        return writeLog(LEVEL_ERROR, tag, content);
    }

    @Override
    public String toString() {
        return "Log{" + "logPath='" + logPath + '\'' + ", logLevel=" + minLevel + ", file="
                + logFile + ", bw=" + writer + ", defaultFileSize=" + defaultFileSize
                + ", defaultFileNum=" + defaultFileNum + ", maxFileSize=" + maxFileSize
                + ", maxFileNum=" + maxFileNum + ", fileNum=" + fileNum + ", fileSize=" + fileSize
                + '}';
    }
}
