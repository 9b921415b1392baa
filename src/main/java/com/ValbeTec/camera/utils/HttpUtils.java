/*
 * Builds request query strings, supplies fixed multipart upload fragments and looks up MIME types.
 * map2String stamps each parameter map with the JSONP callback name, the device's time-zone
 * offset, an app type and the locale before encoding it.
 */
package com.ValbeTec.camera.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpUtils {

	public final static String TAG = "HttpUtils";

    /**
     * Ends inside an open quoted filename value; uploadPartTypeFooter closes that quote, so a file
     * name goes between the two, and uploadBoundaryEnd closes the form.
     */
    public final static byte[] uploadPartHeader= "\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy\r\nContent-Disposition: form-data; name=\"file\"; filename=\"".getBytes();
    public final static byte[] uploadPartTypeFooter= "\"\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes();
    public final static byte[] uploadBoundaryEnd= "\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy--".getBytes();

    public static String[] emptyStringList = new String[] {};
    /**
     * -1 means not yet computed; the first map2String call caches the raw zone offset, which
     * excludes daylight saving, so UTC+8 gives 28800.
     */
    public static long timeOffsetInSecond = -1;

	/**
	 * Yields null when the URL has no extension the platform recognises.
	 */
	public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

	public static String map2String(Map<String, String> params) {
        // Mutates the caller's map; an existing apptype is kept, but callback, localtz and locale
        // are overwritten.
        params.put("callback", "callback");
        if(timeOffsetInSecond == -1){
        	timeOffsetInSecond = Calendar.getInstance().get(Calendar.ZONE_OFFSET)/1000;
        }
        params.put("localtz", timeOffsetInSecond+"");
        if(!params.containsKey("apptype")){
          params.put("apptype", "3");
        }
        String country = AppApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
        // A non-empty country becomes a suffix, so language zh and country CN give zh_CN; an empty
        // country leaves the bare language.
        country = TextUtils.isEmpty(country)?country :"_"+country;
        params.put("locale", AppApplication.getAppContext().getResources().getConfiguration().locale.getLanguage()+country);
		StringBuilder builder = new StringBuilder();
		Set<Entry<String, String>> set = params.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				// Only values are percent-encoded as UTF-8; keys are written as given, in the
				// map's iteration order.
				builder.append(key).append("=")
						.append(URLEncoder.encode(value, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			}
		}
		String str = builder.toString();
		// Drops the trailing & left by the loop; the map is never empty here because keys were
		// just added.
		str = str.substring(0, str.length() - 1);
		return str;
	}

}
