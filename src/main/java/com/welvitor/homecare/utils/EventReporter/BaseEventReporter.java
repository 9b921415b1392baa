/*
 * Builds and fills the parameter maps for the event reporters: getBaseMap starts a map with an
 * optional oid, and the shorter onEvent overloads supply isWrite and an empty map where the caller
 * gives none, all ending in the three-argument onEvent.
 */
package com.welvitor.homecare.utils.EventReporter;

import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件工具基类
 */
public class BaseEventReporter {

    public static Map<String,String> getBaseMap(String oid){
        return getBaseMap("oid",oid);
    }
    /**
     * Returns a new mutable HashMap so callers can add keys; a null or empty key or value yields
     * an empty map, e.g. getBaseMap("oid", "") gives {}.
     */
    public static Map<String, String> getBaseMap(String key,String value) {
        Map<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
            map.put(key,value);
        }
        return map;
    }

    /**
     * @param eventID Event Name
     * @param map     Event KEYs Name
     * @param isWrite true:体验模式下不记录
     */
    public static void onEvent(String eventID, Map<String, String> map, boolean isWrite) {
        // Skips only when isWrite is true and experience mode is on; otherwise the map must be
        // non-null and mutable, and any username key already in it is overwritten.
        if (!(isWrite && AppApplication.isExperience)) {
            map.put("username", AppApplication.UserName);


            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // Local 24-hour clock in the default time zone, so an event at 14:30 gets hour "14".
            int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            map.put("hour", hour + "");
        }
    }

    public static void onEvent(String eventId, boolean isWrite) {
        Map<String, String> map = new HashMap<String, String>();
        onEvent(eventId, map, isWrite);
    }

    /**
     * The one-argument overloads default isWrite to true.
     */
    public static void onEvent(String eventId) {
        onEvent(eventId, true);
    }

    public static void onEvent(String eventId, Map<String, String> map) {
        onEvent(eventId, map, true);
    }
}
