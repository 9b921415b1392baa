/*
 * A lazily created shared instance supplies two pieces of environment data. The first is a
 * request-header string built from the installed package's version name, the device model and the
 * OS release. The second is the "server" preferences of another installed package, returned only
 * when that package's signature matches this app's. Both methods get the application context
 * through AppApplication and catch NameNotFoundException. On that failure they return an empty
 * string or null, and they print the stack trace only when LogSwitch.isLogOn.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

public class CoverityFile {

    public static CoverityFile instance;

    /**
     * 包含APP版本、机型及Android版本的HTTP请求头，获取失败时返回空串
     */
	public String HomecareRequest(){
		String ha = "";
        try {
            PackageManager localPackageManager = AppApplication.getAppContext().getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(AppApplication.getAppContext().getPackageName(), 0);
            String str = localPackageInfo.versionName;
            // With version "2.1.0", model "Pixel 5" and release "13", this yields "Homecare/2.1.0
            // (Pixel 5;Android 13)", with no space after the semicolon.
            ha = "Homecare/" + str + " (" + Build.MODEL + ";" + "Android " + Build.VERSION.RELEASE + ")";
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            if (LogSwitch.isLogOn) {
                localNameNotFoundException.printStackTrace();
            }
        }
		return ha;
	}

    /**
     * 读取changeserver应用中保存的服务器地址配置
     * @return shared，找不到该应用或其签名与本应用不同时为null
     */
    public SharedPreferences MyServerHost(){
        // Stays null when the package is missing or the signature check fails, so callers must
        // check for null before reading keys.
        SharedPreferences shared= null;

        Context context = null;
        try {
            // Reads the preferences of another installed package, so the result is non-null only
            // while that package is installed and signed like this app.
            context = AppApplication.getAppContext().createPackageContext("com.homecare.changeserver.changeserver",
                    Context.CONTEXT_IGNORE_SECURITY);
            if (AppApplication.getAppContext().getPackageManager().checkSignatures(AppApplication.getAppContext().getPackageName(),
                    "com.homecare.changeserver.changeserver") == PackageManager.SIGNATURE_MATCH) {
                // Mode 0 is Context.MODE_PRIVATE, which the check above allows because both
                // packages are signed alike.
                shared = context.getSharedPreferences("server", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return shared;
    }

    public static CoverityFile getInstance(){
        // Created on the first call and reused afterwards, so both methods always run on the same
        // object.
        if(instance == null){
            instance = new CoverityFile();
        }

        return instance;
    }
}
