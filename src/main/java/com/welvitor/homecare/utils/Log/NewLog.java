/*
 * Routes tagged log messages by level to logcat, a local file log and NetLog's UDP sender.
 * debugfileopen sets the shared static switches, reopens the file log when fileLogEnabled is
 * already on, and starts one HandlerThread. Its handler forwards each queued {tag, text} pair
 * first to NetLog and then to the file log. logInternal and logWithThrowable format the text with
 * timestamp, device model and user name, queue it when an output is on, and write logcat output
 * directly on the calling thread. Levels are ints (1 debug, 2 info, 3 warning, 4 error, 5 crash
 * upload). debugLog writes to rotating push log files on its own.
 */
package com.welvitor.homecare.utils.Log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.FrameworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新日志模块(logcat, file, udp...)
 */
public class NewLog {

    /**
     * 本地文件日志路径(相对于日志目录)
     */
    public static final String logFilePath = "/newlog/log.txt";

    // 日志级别列表
    public static final int LEVEL_OFF = 0;
    /**
     * Level values double as Message.what, and warning, error and crash use the literals 3, 4 and
     * 5 throughout this class.
     */
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_NONE = -1;
    public static final int LEVEL_UNKNOWN =-1;

    /**
     * Gate for every level but error: when false, logInternal drops levels other than 4 and
     * logWithThrowable drops calls without a throwable. Here it is only set, to true, by
     * debugfileopen.
     */
    public static boolean isDebug = false;
    // UDP上报开关(服务器日志分析系统)
    public static boolean netLogEnabled = false;
    // 文件日志开关
    public static boolean fileLogEnabled = false;

    /**
     * Kept only while logging is open, and cleared by debugfileclose, or by debugConsoleClose when
     * file logging is off.
     */
    public static Context appContext = null;
    /**
     * Filled by debugfileopen and inserted into every formatted message, so messages formatted
     * before that show null.
     */
    public static String deviceModel;

    /**
     * One worker serves both file and UDP output, and the queueing code checks it under the class
     * lock before using handler.
     */
    public static HandlerThread handlerThread = null;
    public static Handler handler = null;
    /**
     * debugfileopen and debugConsoleClose both switch logcat output off.
     */
    public static boolean logcatEnabled = false;

    /**
     * Opened by debugfileopen under the homecare image directory and written only from the handler
     * thread.
     */
    public static Log fileLog = null;

    public static ConcurrentHashMap<String, Long> lastTimeMap = new ConcurrentHashMap<String, Long>();// 记录上次日志的时间
    public static long lastLogTime = -1;// 记录上次日志的时间

    public static boolean isNetLogEnabled() {
        return netLogEnabled;
    }

    public static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    public static Log getFileLog() {
        return fileLog;
    }

    /**
     * 获取当前时间戳
     *
     * @return
     */
    public static String getTimestamp() {
        // Local time with milliseconds, 24-hour clock and a literal T between date and time.
        String format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        return FrameworkUtils.getCurrentDateByFormat(format);
    }

    /**
     * 获取当前设备的机型
     *
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前的用户帐号信息
     *
     */
    public static String getUserName() {
        return AppApplication.UserName;
    }

    /**
     * 格式化消息
     *
     * @param msg
     *            原始日志消息
     * @return 日志格式如：|时间戳|机型|用户名|消息
     */
    public synchronized static String formatMessage(String msg) {

        // For msg "boot" the result is |timestamp|model|user|boot.
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("|");
        msgBuilder.append(getTimestamp());
        msgBuilder.append("|");
        msgBuilder.append(deviceModel);
        msgBuilder.append("|");
        msgBuilder.append(getUserName());
        msgBuilder.append("|");
        msgBuilder.append(msg);

        return msgBuilder.toString();
    }

    /**
     * 打开文件调试<br>
     *
     * @param context
     *            只能用appContext，不能用activity或service之类的,否则会导致activity或者service的资源不能及时回收，占用内存。
     */
    public static synchronized void debugfileopen(Context context) {

        NetLog.clear();//netlog一定要调用一次它的clear函数， 来销毁掉里面的HandlerThread, 避免重复打开线程

        isDebug = true;// debug开关置位 默认
        // Logcat and UDP are forced off, so after an open only the file switch can start the
        // worker unless netLogEnabled is later set true.
        logcatEnabled = false;
        netLogEnabled = false;
        try {

            // The file log opens only if fileLogEnabled was already true, and any open log is
            // closed first so a reopen leaves one handle.
            if (fileLogEnabled) {// 文件开关开启
                String dirPath = AppApplication.fileIO
                        .getImageFileDirectory("homecare") + logFilePath;
                if (fileLog != null) {
                    fileLog.close();
                    fileLog = null;
                }
                fileLog = Log.open(dirPath, 1);
                fileLogEnabled = true;
            }
            NewLog.appContext = context;
            deviceModel = getDeviceModel();
        } catch (Exception e) {
            if (fileLog == null) {// 打开失败，此后不再尝试写日志
                fileLogEnabled = false;
            }
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        // 启动handlerThread，负责处理各个message
        if ((fileLogEnabled || netLogEnabled) && handlerThread == null) {
            // Created only once, so later opens reuse the running thread and handler.
            handlerThread = new HandlerThread("NewLog");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Messages that do not carry exactly two strings are ignored, with index 0 the
                    // tag and index 1 the formatted text.
                    String[] strArr = (String[]) msg.obj;
                    if (strArr.length != 2)
                        return;
                    String logMsg = strArr[1];
                    String tag = strArr[0];
                    try {
                        // Holds the class lock while writing, so the synchronized open and close
                        // methods cannot swap fileLog or stop output mid-write.
                        synchronized (NewLog.class) {

                            // 先写网络日志，然后才是本地文件日志
                            // 处理网络日志
                            if (isNetLogEnabled()) {
                                // Called before each network write because NetLog queues nothing
                                // until initUDP has created its handler.
                                NetLog.getInstance().initUDP();
                                switch (msg.what) {
                                case LEVEL_DEBUG:
                                    NetLog.getInstance().debug(tag, logMsg);
                                    break;

                                case LEVEL_INFO:
                                    NetLog.getInstance().info(tag, logMsg);

                                    break;

                                case 5:
                                    // Level 5 uploads the stored crash file instead of the message
                                    // text, and the file log has no case for it.
                                    NetLog.getInstance().crash();
                                    break;

                                case 3:
                                    NetLog.getInstance().warning(tag, logMsg);
                                    break;

                                case 4:
                                    NetLog.getInstance().error(tag, logMsg);
                                    break;

                                }
                            }

                            // 处理文件日志
                            if (isFileLogEnabled()) {
                                // Any other level, including 5, writes nothing to the file.
                                switch (msg.what) {
                                case LEVEL_DEBUG:
                                    getFileLog().debug(tag, logMsg);
                                    break;

                                case LEVEL_INFO:
                                    getFileLog().info(tag, logMsg);
                                    break;

                                case 3:
                                    getFileLog().warning(tag, logMsg);
                                    break;

                                case 4:
                                    getFileLog().error(tag, logMsg);
                                    break;
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        // Only a NullPointerException, such as from a null file log, is swallowed
                        // here.
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    /**
     * 关闭文件调试
     */
    public static synchronized void debugfileclose() {

        if (handlerThread != null) {
            // Quitting drops queued messages, and nulling handler stops logInternal and
            // logWithThrowable from queueing more.
            handlerThread.quit();// 停止HandlerThread, 结束相关工作线程
            handlerThread = null;
            handler = null;
        }
        if (fileLogEnabled)
            fileLogEnabled = false;
        // Closed but left assigned, and debugfileopen closes any existing log before opening a new
        // one.
        if (fileLog != null)
            fileLog.close();
        if (appContext != null)
            appContext = null;

    }

    /********************************************************
     * 关闭logcat日志输出
     **********************************************************/
    public static synchronized void debugConsoleClose() {
        // File and UDP output are unaffected, and the context and model are released only when
        // file logging is also off.
        logcatEnabled = false;

        // 若没在写文件了，释放资源
        if (fileLogEnabled == false) {
            appContext = null;
            deviceModel = "";

        }
    }

    /**
     * 调试级别日志
     * @param msg 日志消息
     */
    public static void debug(String tag, String msg) {
        logInternal(tag, msg, LEVEL_DEBUG);
    }

    /**
     * 错误级别日志
     *
     * @param msg
     */
    public static void error(String tag, String msg) {
        logInternal(tag, msg, 4);
    }

    /**
     * 消息加到到IO消息队列,交由线程分发写网络日志和本地文件日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志消息
     * @param level
     *            日志级别
     */
    public static void logInternal(String tag, String msg, int level) {

        // 开关打开了才写
        if (!isDebug && level != 4) {
            return;
        }

        // Formatting happens before the lock, so the timestamp reflects the caller's time rather
        // than the write time.
        msg = formatMessage(msg);
        // The check and sendMessage share the class lock with debugfileclose, so handler cannot be
        // nulled between the test and the send.
        synchronized (NewLog.class) {
            // 没打开不写（文件，网络....）
            if ((fileLogEnabled || netLogEnabled) && handlerThread != null) {
                // 分发消息
                Message message = new Message();
                message.what = level;
                message.obj = new String[] { tag, msg };
                handler.sendMessage(message);
            }
        }
        // Logcat gets the formatted text on the caller's thread, and level 5 has no logcat case.
        if (logcatEnabled) {
            switch (level) {
                case LEVEL_DEBUG:
                    android.util.Log.d(tag, msg);
                    break;
                case LEVEL_INFO:
                    android.util.Log.i(tag, msg);
                    break;
                case 3:
                    android.util.Log.w(tag, msg);
                    break;
                case 4:
                    android.util.Log.e(tag, msg);
                    break;
            }
        }
    }

    /**
     * 仅仅把日志写到文件里
     *
     * @param msg
     */
    public static void debugLog(String msg) {
        // Writes on the calling thread, bypassing the handler and the file and network switches.
        if (!isDebug)
            return;

        String path = AppApplication.fileIO.getLibraryFileDirectory()
                + "/wostore/pushLog/";

        File sdDir = new File(path);
        String filePathOne = path + "pushLog1.txt";
        File sdFileOne = new File(filePathOne);

        // Rotation starts at pushLog1.txt and the index rises while the file exceeds 2,097,152
        // bytes, so with files 1 and 2 full the text goes to pushLog3.txt. A missing file has
        // length 0 and ends the search.
        long fileSize = sdFileOne.length();
        int i = 1;
        while (fileSize > 2 * 1024 * 1024) {
            sdFileOne = new File(path + "pushLog" + (++i) + ".txt");
            fileSize = sdFileOne.length();
        }
        try {

            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }

            if (!sdFileOne.exists()) {
                sdFileOne.createNewFile();
            }
            // Each record is timestamp, three spaces, message and CRLF, appended in UTF-8.
            String inBuf = FrameworkUtils.getCurrentDateByFormat("yyyyMMddHHmmssSSSS")
                    + "   " + msg + "\r\n";
            FileOutputStream fl = null;
            try {
                fl = new FileOutputStream(sdFileOne, true);
                fl.write(inBuf.getBytes("utf-8"));

            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fl != null)
                        fl.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 错误级别日志，附带异常堆栈</br>
     *
     * @param throwable
     *            exception to display messages and stacktrace.
     */
    public static void error(String tag, String msg, Throwable throwable) {
        logWithThrowable(tag, msg, 4, throwable);
    }

    /**
     * 消息加到到IO消息队列,交由线程分发写本地文件日志
     *
     * @param tag
     * @param msg
     * @param level
     * @param throwable
     *            exception to display messages and stacktrace
     */
    public static void logWithThrowable(String tag, String msg, int level, Throwable throwable) {

        // With a throwable the call proceeds even when debug is off, whatever the level.
        if (null == throwable && !isDebug) {
            return;
        }

        msg = formatMessage(msg);
        if (throwable != null) {
            // The stack trace text is appended after a newline, and ByteArrayOutputStream.toString
            // decodes it with the default charset.
            ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
            PrintWriter stackWriter = new PrintWriter(
                    stackTrace);
            throwable.printStackTrace(stackWriter);
            stackWriter.flush();
            msg = msg + "\n" + stackTrace;
        }

        // Only the file switch is checked here, so nothing is queued while file logging is off,
        // but when both outputs are on the worker still forwards the text to NetLog.
        synchronized (NewLog.class) {
            // 没打开不写
            if (fileLogEnabled && handlerThread != null) {
                // 分发消息
                Message message = new Message();
                message.what = level;
                message.obj = new String[] { tag, msg };
                handler.sendMessage(message);
            }
        }
        if (logcatEnabled) {
            switch (level) {
                case LEVEL_DEBUG:
                    android.util.Log.d(tag, msg);
                    break;
                case LEVEL_INFO:
                    android.util.Log.i(tag, msg);
                    break;
                case 3:
                    android.util.Log.w(tag, msg);
                    break;
                case 4:
                    android.util.Log.e(tag, msg);
                    break;
            }
        }
    }

    /**
     * 信息级别日志
     *
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        logInternal(tag, msg, LEVEL_INFO);
    }

    /**
     * 警告日志
     * @param msg 日志消息
     */
    public static void warning(String tag, String msg) {
        logInternal(tag, msg, 3);
    }

    public static void crashLog() {
        // Queues level 5 with empty tag and text, which logInternal drops unless isDebug is set,
        // and the worker then calls NetLog.crash if network logging is on.
        logInternal("", "", 5);
    }

}
