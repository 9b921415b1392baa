/*
 * Holds process-wide SDK state in static fields: application context, listeners, sign-in data,
 * server info, access token, user agent, clock offset and an account-error flag. init must run
 * first, because it stores the application context that resource lookups and debug logging read,
 * and it sets up the Volley and ServerAPI singletons. Getters either return fields as stored or
 * lazily fill defaults. resetResource clears only the token and sign-in data.
 */
package lib.zte.homecare;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.Calendar;

import lib.zte.homecare.resource.ResourceLookup;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.logging.HomecareLog;
import lib.zte.homecare.volley.APPExitListener;
import lib.zte.homecare.volley.MyVolley;
import lib.zte.homecare.volley.ServerAPI;

public class ZTEHomecareSDK
{

    public static SigninInfo signinInfo;
    public static ServerInfo serverInfo;
    public static Context context;
    public static AppErrorListener errorListener;
    public static String accessToken;
    public static APPExitListener appExitListener;
    public static String userAgent = "";
    public static long timeOffsetInSecond = -1;       //时间偏移（秒），-1 表示尚未设置
    public static boolean accountError = false;

    public static boolean changeServerHost(String newServerIPAndPort)
    {
        if (TextUtils.isEmpty(newServerIPAndPort))
        {
            return false;
        }
        // Only values beginning with "http:" or "https:" are passed whole to ServerAPI; null,
        // empty or bare host strings return false and leave the host unchanged.
        if (newServerIPAndPort.startsWith("http:") || newServerIPAndPort.startsWith("https:"))
        {
            ServerAPI.setHOSTNAME(newServerIPAndPort);
            return true;
        }else {
            return false;
        }
    }

    public static String getAccessToken()
    {
        // A null token, including after resetResource, is replaced by an empty string so callers
        // never receive null.
        if (accessToken == null)
        {
            accessToken = "";
        }
        return accessToken;
    }

    public static APPExitListener getAppExitListener()
    {
        return appExitListener;
    }

    public static Context getContext()
    {
        return context;
    }

    public static AppErrorListener getErrorListener()
    {
        return errorListener;
    }

    public static int getRawID(String name)
    {
        // Resolves against the stored context, so it depends on init having run.
        return ResourceLookup.getInstance().getRawId(context, name);
    }

    public static ServerInfo getServerInfo()
    {
        if (serverInfo == null)
        {
            serverInfo = new ServerInfo();
        }
        return serverInfo;
    }

    public static SigninInfo getSigninfo()
    {
        return signinInfo;
    }

    public static String getString(String name)
    {
        return ResourceLookup.getInstance().getString(context, name);
    }

    public static long getTimeOffsetInSecond()
    {
        return timeOffsetInSecond;
    }

    public static String getUserAgent()
    {
        return userAgent;
    }

    public static boolean init(Context context, AppErrorListener listener)
    {
        try
        {
            // Storing the application context keeps the static field from holding the passed-in
            // component.
            setContext(context.getApplicationContext());
            MyVolley.initInstance(ZTEHomecareSDK.getContext());
            ServerAPI.initInstance(ZTEHomecareSDK.getContext());
            setErrorListener(listener);

            // Set only while still -1, so an earlier value survives a repeated init; ZONE_OFFSET
            // is in milliseconds, so UTC+8 yields 28800000 / 1000 = 28800.
            if (getTimeOffsetInSecond() == -1)
                ZTEHomecareSDK.timeOffsetInSecond = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000;

            // Produces, for example, "Homecare/<versionName> (<model>;Android <release>)"; a
            // failed package lookup lands in the catch and makes init return false.
            userAgent = "Homecare/" + ZTEHomecareSDK.context.getPackageManager().getPackageInfo(ZTEHomecareSDK.context.getPackageName(), 0).versionName
                    + " (" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ")";
            accountError = false;
            return true;
        }
        catch (Exception e)
        {
            // Exceptions are printed only when LogSwitch.isLogOn; otherwise init fails silently
            // with false.
            if (LogSwitch.isLogOn){
            e.printStackTrace();
            }
        }
        return false;
    }

    public static void resetResource()
    {
        setAccessToken(null);
        setSigninfo(null);
    }

    public static void setAccessToken(String access)
    {
        accessToken = access;
    }

    public synchronized static boolean setAccountError(boolean flag)
    {
        // Returns false only when asked to set true while already true, so among concurrent
        // reporters only the first gets true; clearing with false always succeeds. Example: calls
        // with true, true, false return true, false, true.
        if (flag && accountError)
            return false;
        accountError = flag;
        return true;
    }

    public static void setAppExitListener(APPExitListener listerner)
    {
        appExitListener = listerner;
    }

    public static void setContext(Context context)
    {
        ZTEHomecareSDK.context = context;
    }

    /**
     * 开启或关闭调试日志
     */
    public static void setDebugLog(boolean isOn)
    {
        // Uses the stored context, so call it after init.
        if (isOn)
            HomecareLog.init(context, true);
        else
            HomecareLog.reset();
    }

    public static void setErrorListener(AppErrorListener errorListener)
    {
        ZTEHomecareSDK.errorListener = errorListener;
    }

    public static void setServerInfo(ServerInfo serverInfo)
    {
        ZTEHomecareSDK.serverInfo = serverInfo;
    }

    public static void setSigninfo(SigninInfo signinInfo)
    {
        ZTEHomecareSDK.signinInfo = signinInfo;
    }

}
