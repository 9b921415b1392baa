/*
 * Formats each log line as a pipe-separated record of timestamp, device model, signed-in username
 * and message, then sends it to Android logcat by level and, when a writer thread exists, to a
 * background handler that passes it to a LogWriter. Levels 1 to 4 map to debug, info, warn and
 * error. init records the context and device model and turns logging on, while reset and release
 * clear that state. writeToFile appends separately timestamped lines to rolling pushLogN.txt files
 * under logDir. All state is static and shared by every caller.
 */
package lib.zte.homecare.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peltelin.LogSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;

import lib.zte.homecare.ZTEHomecareSDK;

public class HomecareLog {

	public static final String logFilePath = "/newlog/log.txt";

	public static boolean logEnabled = false;
	public static LogWriter logger;
	public static boolean fileLogEnabled;
	public static String deviceModel;
	public static Context context;
	public static HandlerThread logThread;
	public static Handler logHandler;
	// Directory of the pushLogN.txt files
	public static String logDir;
	public final static int LEVEL_NONE = -1;
	public final static int LEVEL_ALL = LEVEL_NONE;
	public final static int LEVEL_VERBOSE = 0;
	public final static int LEVEL_DEBUG = LEVEL_VERBOSE + 1;
	public final static int LEVEL_INFO = LEVEL_DEBUG + 1;

	/**
	 * Size limit for one pushLogN.txt file: 2 MiB, or 2,097,152 bytes; writeToFile moves to the
	 * next index once a file is larger than this.
	 */
	private final static long MAXLOGSIZE = 1024L * 1024L * 2;
	public static ConcurrentHashMap<String, Long> logTimes = new ConcurrentHashMap<String, Long>();
	public static long lastLogTime = -1;
	public static boolean logcatEnabled = false;

	/**
	 * Returns at once if logcat output is already on, so calling init again after init(ctx, true)
	 * does nothing until reset clears logcatEnabled. A call with enableLogcat false does not block
	 * later calls. logDir and logEnabled are set only here, so writeToFile and most log calls do
	 * nothing before init.
	 */
	public synchronized static void init(Context appContext, boolean enableLogcat) {
		if (logcatEnabled)
			return;

		logDir = appContext.getFilesDir() + "/wostore/pushLog/";
		logEnabled = true;

		logcatEnabled = enableLogcat;

		try {
			context = appContext;
			deviceModel = getDeviceModel();
		} catch (Exception e) {
			if (logger == null)
				fileLogEnabled = false;
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}

		// File logging is switched off, so the writer thread is never started
		fileLogEnabled = false;

		if (fileLogEnabled && (logThread == null)) {
			logThread = new HandlerThread("NewLog");
			logThread.start();
			logHandler = new Handler(logThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Each message carries a two-element array of tag then text, with the level in
					// what; any other length is dropped. If getLogger() returns null, the
					// NullPointerException is caught below.
					String[] tagAndMessage = (String[]) msg.obj;
					if (tagAndMessage.length != 2)
						return;

					String message = tagAndMessage[1];
					String tag = tagAndMessage[0];
					try {
						switch (msg.what) {
						case 1:
							getLogger().debug(tag, message);
							break;
						case 2:
							getLogger().info(tag, message);
							break;
						case 3:
							getLogger().warn(tag, message);
							break;
						case 4:
							getLogger().error(tag, message);
						}
					} catch (NullPointerException e) {
						if (LogSwitch.isLogOn)
							e.printStackTrace();
					}
				}
			};
		}
	}

	/**
	 * Turns logcat output off, which lets init run again. Context and device model are kept while
	 * file logging is on.
	 */
	public synchronized static void reset() {
		logcatEnabled = false;
		if (fileLogEnabled)
			return;
		context = null;
		deviceModel = "";
	} // reset

	/**
	 * A non-null throwable is logged even while logging is disabled, with its stack trace appended
	 * on a new line after the formatted message.
	 */
	public static void logWithThrowable(String tag, String msg, int level, Throwable throwable) {
		if ((throwable == null) && (!logEnabled))
			return;
		String message = formatMessage(msg);
		if (throwable != null) {
			ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(stackTrace);
			if (throwable != null)
				throwable.printStackTrace(writer);
			writer.flush();
			message = message + "\n" + stackTrace.toString();
		}
		if ((fileLogEnabled) && (logThread != null)) {
			Message logMessage = new Message();
			logMessage.what = level;
			logMessage.obj = new String[] { tag, message };
			logHandler.sendMessage(logMessage);
		}
		if (logcatEnabled) {
			switch (level) {
			case 1:
				Log.d(tag, message);
				break;
			case 2:
				Log.i(tag, message);
				break;
			case 3:
				Log.w(tag, message);
				break;
			case 4:
				Log.e(tag, message);
			}
		}
	}

	public static void info(String tag, String msg) {
		log(tag, msg, LEVEL_INFO);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg, LEVEL_DEBUG);
	}

	/**
	 * Synchronized so that concurrent callers do not interleave the shared timestamp and username
	 * lookups. The result looks like "|<timestamp>|<model>|<user>|text". Before init, deviceModel
	 * is still null and shows as "null".
	 */
	public synchronized static String formatMessage(String msg) {
		StringBuffer buffer = new StringBuffer();
		String timestamp = getTimestamp();
		String username = getUserName();
		buffer.append("|").append(timestamp).append("|").append(deviceModel).append("|").append(username).append("|")
				.append(msg);
		return buffer.toString();
	}

	/**
	 * Levels 1 to 4 go to Log.d, Log.i, Log.w and Log.e. Level 4 is sent even while logging is
	 * disabled. LEVEL_VERBOSE (0) and LEVEL_NONE (-1) match no case, so logcat gets nothing for
	 * them.
	 */
	public static void log(String tag, String msg, int level) {
		if ((!logEnabled) && (level != 4))
			return;
		String newMsg = formatMessage(msg);
		if ((fileLogEnabled) && (logThread != null)) {
			Message logMessage = new Message();
			logMessage.what = level;
			logMessage.obj = new String[] { tag, newMsg };
			logHandler.sendMessage(logMessage);
		}
		if (logcatEnabled) {
			switch (level) {
			case LEVEL_DEBUG:
				Log.d(tag, newMsg);
				break;
			case LEVEL_INFO:
				Log.i(tag, newMsg);
				break;
			case 3:
				Log.w(tag, newMsg);
				break;
			case 4:
				Log.e(tag, newMsg);
			}
		}
	}

	/**
	 * Stops the writer thread's looper and closes the logger. logHandler and logThread keep their
	 * references afterwards.
	 */
	public synchronized static void release() {

		if (logThread != null)
			logThread.quit();
		if (fileLogEnabled)
			fileLogEnabled = false;
		if (logger != null)
			logger.close();
		if (context != null)
			context = null;
	}

	public static LogWriter getLogger() {
		return logger;
	}

	public static String getUserName() {
		// Gives an empty username when the SDK has no sign-in info.
		return ZTEHomecareSDK.getSigninfo() != null ? ZTEHomecareSDK.getSigninfo().getUsername() : "";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getTimestamp() {
		return DateFormatter.format("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	public static boolean isLogcatEnabled() {
		return logcatEnabled;
	}

	public static void warn(String tag, String msg) {
		log(tag, msg, 3);
	}

	public static void error(String tag, String msg,
			Throwable throwable) {
		logWithThrowable(tag, msg, 4, throwable);
	}

	public static void error(String tag, String msg) {
		log(tag, msg, 4);
	}

	public static void writeToFile(String msg) {
		if (!logEnabled)
			return;

		try {
			boolean mounted = "mounted".equals(Environment.getExternalStorageState());
			if (!mounted)
				return;
			
			File dir = new File(logDir);
			// Probes pushLog1.txt, pushLog2.txt and so on until it finds one of at most 2 MiB. A
			// missing file reports length 0, which ends the loop. For example, with pushLog1 at 3
			// MB and pushLog2 at 1 MB, the line goes to pushLog2.
			String filePath = logDir + "pushLog" + 1 + ".txt";
			File file = new File(filePath);
			long length = file.length();
			int i = 1;
			while (length > MAXLOGSIZE) {
				i++;
				filePath = logDir + "pushLog" + i + ".txt";
				file = new File(filePath);
				length = file.length();
			}
			if (!dir.exists())
				dir.mkdirs();
			if (!file.exists())
				file.createNewFile();
			String contents = DateFormatter.format("yyyyMMddHHmmssSSSS") + "   " + msg + "\r\n";
			// Opens in append mode and closes in finally, so the stream is released even if the
			// write fails. Any exception is only printed when LogSwitch allows it.
			FileOutputStream fileOutputStream = new FileOutputStream(file, true);
			try {
				fileOutputStream.write(contents.getBytes("utf-8"));
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
	}
	
	
}
