/*
 * Reports router settings events through BaseEventReporter: internet setup, restart, delete and
 * extended backup. Each method builds the base map from param with getBaseMap and sends it under
 * its constant. Only setEVENT_RSInterSet adds an entry, the caller-supplied type.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.Map;

/**
 * 路由器-设置
 */
public class RouterSetEventReporter {

    /**
     * Event names are sent verbatim, so renaming a value splits reports across two names.
     */
    public static final String INTERNET_SET_EVENT = "RTInternetSet";  //网络设置
    public static final String RESTART_EVENT = "RTRestart";      //立即重启
    public static final String DELETE_EVENT = "RTDelete";       //删除
    public static final String EXT_BACKUP_EVENT = "RTExtBackup"; // 扩展设置



    public static void setEVENT_RSDel(String param) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);

        BaseEventReporter.onEvent(DELETE_EVENT, mapEvent);
    }

    public static void setEVENT_RSInterSet(String param, String type) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        mapEvent.put("type", type);
        BaseEventReporter.onEvent(INTERNET_SET_EVENT, mapEvent);
    }

    public static void setEVENT_RSRestart(String param) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);

        BaseEventReporter.onEvent(RESTART_EVENT, mapEvent);
    }

    public static void setEVENT_RTExtBackup(String param) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);

        BaseEventReporter.onEvent(EXT_BACKUP_EVENT, mapEvent);
    }
}
