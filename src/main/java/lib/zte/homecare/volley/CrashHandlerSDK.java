/*
 * Installs itself as the process-wide default uncaught-exception handler and writes each crash to
 * a text log. The log holds app version fields, the readable fields of android.os.Build, and the
 * stack traces. init must be called first: it stores the Context used for package lookups and
 * remembers the previous default handler. On a crash, uncaughtException runs handleException,
 * which fills deviceInfo through collectDeviceInfo and then has saveCrashLog write the file. After
 * that, the app-exit listener registered with the SDK, if there is one, is told to exit.
 */
package lib.zte.homecare.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.peltelin.LogSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.logging.HomecareLog;

public class CrashHandlerSDK implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = "CrashHandler";
	
	/**
	 * Singleton created on the first getInstance call.
	 */
	public static CrashHandlerSDK instance;
	
	/**
	 * Handler that was installed before init; it only receives throwables that handleException
	 * rejects, and that happens only for null.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler;
	
	public Context context;
	
	/**
	 * Key/value pairs written at the top of each crash log; a later crash overwrites the entries
	 * but never clears them.
	 */
	public final Map<String, String> deviceInfo = new HashMap<String, String>();
	
	/**
	 * Formats the local time to the second for the file name; the millisecond timestamp appended
	 * after it keeps two crashes in the same second apart.
	 */
	public final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	/**
	 * Returns a path that ends in a slash, so saveCrashLog can append the file name directly.
	 */
	private String getLogDirectory()
	{
		String dstPath = null;
		
		// 外部存储已挂载时写到外部存储，否则写到应用私有目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists())
		{
			dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crashlog/";
		}
		else
		{
			dstPath = ZTEHomecareSDK.getContext().getFilesDir().getAbsolutePath() + "/crashlog/";
		}
		
		return dstPath;
	}
	
	/**
	 * Returns false only for a null throwable, which lets the previous handler take it; otherwise
	 * it collects info and saves the log, and returns true whether or not the write succeeded.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
		{
			return false;
		}
		collectDeviceInfo(context);
		
		saveCrashLog(ex);
		return true;
	}
	
	/**
	 * Builds the log as key=value lines followed by the stack traces, and returns the file name it
	 * wrote, or null if creating or writing the file threw.
	 */
	private String saveCrashLog(Throwable ex)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Stack traces go into the log only when LogSwitch is on; otherwise the file holds just
		// the device info.
		if (LogSwitch.isLogOn)
		{
			ex.printStackTrace(printWriter);
		}
		
		// Walks the cause chain so that each nested cause is printed as its own trace.
		Throwable cause = ex.getCause();
		while (cause != null)
		{
			if (LogSwitch.isLogOn)
			{
				cause.printStackTrace(printWriter);
			}
			cause = cause.getCause();
		}
		printWriter.close();
		sb.append(writer.toString());// 获得错误信息
		
		FileOutputStream fos = null;
		String fileName = null;
		
		try
		{
			long timestamp = System.currentTimeMillis();
			// Gives a name shaped like crash-<formatted time>-<epoch millis>.txt.
			fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".txt";
			
			String path = getLogDirectory();
			File dir = new File(path);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			File file = new File(path + fileName);
			
			if (!file.exists())
			{
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			// getBytes encodes with the platform default charset.
			fos.write(sb.toString().getBytes());
		}
		catch (Exception e)
		{
			fileName = null;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					if (LogSwitch.isLogOn)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return fileName;
	}
	
	public static CrashHandlerSDK getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandlerSDK();
		}
		return instance;
	}
	
	/**
	 * If the package lookup fails, the version keys stay unset. Each Build field is read
	 * reflectively with null as the target, so an instance field or a null value throws; that
	 * field is logged and skipped.
	 */
	public void collectDeviceInfo(Context context)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				HomecareLog.debug(TAG, field.getName() + " : " + field.get(null));
			}
			catch (Exception e)
			{
				HomecareLog.debug(TAG, "an error occured when collect crash info");
			}
		}
	}
	
	public void init(Context context)
	{
		this.context = context;
		// Saved before it is replaced, so uncaughtException can fall back to the earlier handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// A null throwable with a prior handler is passed on and returns early; every handled
		// crash falls through to the exit listener.
		if (!handleException(ex) && defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		if (ZTEHomecareSDK.getAppExitListener() != null)
		{
			ZTEHomecareSDK.getAppExitListener().onExit();
		}
	}
}
