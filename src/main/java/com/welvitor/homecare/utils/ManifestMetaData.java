/*
 * Reads values from the app's own manifest meta-data through PackageManager with GET_META_DATA and
 * returns the raw bundle value. The typed getters cast that value, so the type written in the
 * manifest must match the getter that is called.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * <pre>
 *     desc   : 清单文件中配置的MetaData工具助手
 *              <pre>清单文件配置如下：
 *              \<meta-data
 *                  android:name="TEST_KEY"
 *                  android:value="test_value" /></pre>
 * </pre>
 */
public class ManifestMetaData {

    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info =
                context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key that is not in the bundle yields null.
            return info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Not being able to look up the package info gives null, the same as a key that is
            // absent.
            return null;
        }
    }

    public static Object get(Context context, String key) {
        return getMetaData(context, key);
    }

    public static Boolean getBoolean(Context context, String key) {
        return (Boolean) getMetaData(context, key);
    }

    public static int getInt(Context context, String key) {
        // The cast and unboxing require the manifest value to be an integer.
        return (Integer) getMetaData(context, key);
    }

    public static String getString(Context context, String key) {
        return (String) getMetaData(context, key);
    }
}
