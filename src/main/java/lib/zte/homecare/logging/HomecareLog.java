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
	/**
	 * Level codes double as Message.what codes: 1 debug, 2 info, 3 warn, 4 error. VERBOSE (0) and
	 * NONE/ALL (-1) match no case, so they are written nowhere.
	 */
	public final static int LEVEL_NONE = -1;
	public final static int LEVEL_ALL = LEVEL_NONE;
	public final static int LEVEL_VERBOSE = 0;
	public final static int LEVEL_DEBUG = LEVEL_VERBOSE + 1;
	public final static int LEVEL_INFO = LEVEL_DEBUG + 1;

	/**
	 * Size limit for one pushLog file before writeToFile moves to the next index.
	 */
	private final static long MAXLOGSIZE = 1024L * 1024L * 2;
	public static ConcurrentHashMap<String, Long> logTimes = new ConcurrentHashMap<String, Long>();
	public static long lastLogTime = -1;
	public static boolean logcatEnabled = false;

	public synchronized static void init(Context paramContext, boolean paramBoolean) {
		// Only a call that turned logcat on makes later calls return early; after an init with
		// false, or after reset(), init runs again.
		if (logcatEnabled)
			return;

		logDir = paramContext.getFilesDir() + "/wostore/pushLog/";
		logEnabled = true;

		logcatEnabled = paramBoolean;

		try {
			context = paramContext;
			deviceModel = getDeviceModel();
		} catch (Exception localException) {
			if (logger == null)
				fileLogEnabled = false;
			if (LogSwitch.isLogOn)
				localException.printStackTrace();
		}

		// File logging is switched off, so the writer thread is never started
		fileLogEnabled = false;

		if (fileLogEnabled && (logThread == null)) {
			logThread = new HandlerThread("NewLog");
			logThread.start();
			logHandler = new Handler(logThread.getLooper()) {
				@Override
				public void handleMessage(Message paramMessage) {
					// The message obj must be a two-element array of {tag, message}; anything else
					// is dropped.
					String[] arrayOfString = (String[]) paramMessage.obj;
					if (arrayOfString.length != 2)
						return;

					String str1 = arrayOfString[1];
					String str2 = arrayOfString[0];
					// A null logger surfaces here as a NullPointerException and the entry is lost.
					try {
						switch (paramMessage.what) {
						case 1:
							getLogger().debug(str2, str1);
							break;
						case 2:
							getLogger().info(str2, str1);
							break;
						case 3:
							getLogger().warn(str2, str1);
							break;
						case 4:
							getLogger().error(str2, str1);
						}
					} catch (NullPointerException localNullPointerException) {
						if (LogSwitch.isLogOn)
							localNullPointerException.printStackTrace();
					}
				}
			};
		}
	}

	/**
	 * Turns logcat off so init can run again; context and model are kept while file logging is on.
	 */
	public synchronized static void reset() {
		logcatEnabled = false;
		if (fileLogEnabled)
			return;
		context = null;
		deviceModel = "";
	} // reset

	public static void logWithThrowable(String paramString1, String paramString2, int paramInt, Throwable paramThrowable) {
		// With a throwable, the message is logged even when logging is disabled.
		if ((paramThrowable == null) && (!logEnabled))
			return;
		String message = formatMessage(paramString2);
		if (paramThrowable != null) {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			PrintWriter localPrintWriter = new PrintWriter(localByteArrayOutputStream);
			if (paramThrowable != null)
				paramThrowable.printStackTrace(localPrintWriter);
			localPrintWriter.flush();
			message = message + "\n" + localByteArrayOutputStream.toString();
		}
		if ((fileLogEnabled) && (logThread != null)) {
			Message localMessage = new Message();
			localMessage.what = paramInt;
			localMessage.obj = new String[] { paramString1, message };
			logHandler.sendMessage(localMessage);
		}
		if (logcatEnabled) {
			switch (paramInt) {
			case 1:
				Log.d(paramString1, message);
				break;
			case 2:
				Log.i(paramString1, message);
				break;
			case 3:
				Log.w(paramString1, message);
				break;
			case 4:
				Log.e(paramString1, message);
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
	 * Produces "|timestamp|model|user|message"; after reset() the model field is empty.
	 */
	public synchronized static String formatMessage(String paramString) {
		StringBuffer localStringBuffer = new StringBuffer();
		String str = getTimestamp();
		String username = getUserName();
		localStringBuffer.append("|").append(str).append("|").append(deviceModel).append("|").append(username).append("|")
				.append(paramString);
		return localStringBuffer.toString();
	}

	public static void log(String tag, String msg, int level) {
		// Errors (level 4) pass even when logging is disabled.
		if ((!logEnabled) && (level != 4))
			return;
		String newMsg = formatMessage(msg);
		if ((fileLogEnabled) && (logThread != null)) {
			Message localMessage = new Message();
			localMessage.what = level;
			localMessage.obj = new String[] { tag, newMsg };
			logHandler.sendMessage(localMessage);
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

	public static void error(String paramString1, String paramString2,
			Throwable paramThrowable) {
		logWithThrowable(paramString1, paramString2, 4, paramThrowable);
	}

	public static void error(String tag, String msg) {
		log(tag, msg, 4);
	}

	public static void writeToFile(String paramString) {
		if (!logEnabled)
			return;

		try {
			// Nothing is written unless external storage reports "mounted".
			boolean bool = "mounted".equals(Environment.getExternalStorageState());
			if (!bool)
				return;
			
			File dir = new File(logDir);
			String filePath = logDir + "pushLog" + 1 + ".txt";
			File localFile = new File(filePath);
			long length = localFile.length();
			int i = 1;
			// Rolls over by size: pushLog1.txt is used until it exceeds 2 MiB (2,097,152 bytes),
			// then pushLog2.txt, and so on. A missing file has length 0, which ends the loop, so
			// the first missing or small file is chosen.
			while (length > MAXLOGSIZE) {
				i++;
				filePath = logDir + "pushLog" + i + ".txt";
				localFile = new File(filePath);
				length = localFile.length();
			}
			if (!dir.exists())
				dir.mkdirs();
			if (!localFile.exists())
				localFile.createNewFile();
			// Each entry is appended as one CRLF-terminated line in UTF-8.
			String contents = DateFormatter.format("yyyyMMddHHmmssSSSS") + "   " + paramString + "\r\n";
			FileOutputStream fileOutputStream = new FileOutputStream(localFile, true);
			try {
				fileOutputStream.write(contents.getBytes("utf-8"));
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception localException) {
			if (LogSwitch.isLogOn)
				localException.printStackTrace();
		}
	}
	
	
}
