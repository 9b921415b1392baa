/*
 * Reports router home-page analytics events through BaseEventReporter. Each static method builds
 * the base map from its param argument with getBaseMap, may add one extra entry, and sends the map
 * under one of the event-name constants. The extra entry is a caller-supplied "type" string for
 * the optimize, blacklist, security and extended-function events, or a boolean "state" for
 * parental controls and guest Wi-Fi. No state is kept between calls.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.Map;

/**
 * 路由器-主页
 */
public class RouterHomeEventReporter {

    /**
     * Event names are passed verbatim as the first argument of onEvent, so editing a value changes
     * the name under which that event is reported.
     */
    public static final String USER_MANAGER_EVENT = "RTUserManager"; //设备管理(用户使用设备列表页)/设备列表
    public static final String ADD_BLACK_EVENT = "RTAddBlack";   //添加黑名单
    public static final String SECURITY_PROTECTION_EVENT = "RTSecurityProtection";  // 安全防护
    public static final String OPTIMIZE_NET_EVENT = "RTOptimizeNet";     //优化网络
    public static final String VISITOR_WIFI_EVENT = "RTVisitorWiFi"; //访客WiFi
    public static final String PARENT_CONTROLS_EVENT = "RTParentCotrols"; //家长控制
    public static final String EXTEND_FUNCTION_EVENT = "RTExtendFunction"; //扩展功能
    public static final String FIRMWARE_UP_EVENT = "RTFirmwareUp"; //固件升级



    public static void setEVENT_RHOptNet(String param, String type) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        // The type string is stored as given; this class does no checking, and any null handling
        // is left to the map returned by getBaseMap.
        mapEvent.put("type", type);
        BaseEventReporter.onEvent(OPTIMIZE_NET_EVENT, mapEvent);
    }

    public static void setEVENT_RHParCotrols(String param, boolean state) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        // String.valueOf turns the boolean into the text "true" or "false" before it goes into the
        // map.
        mapEvent.put("state", String.valueOf(state));
        BaseEventReporter.onEvent(PARENT_CONTROLS_EVENT, mapEvent);
    }

    public static void setEVENT_RHVisWiFi(String param, boolean state) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        mapEvent.put("state", String.valueOf(state));
        BaseEventReporter.onEvent(VISITOR_WIFI_EVENT, mapEvent);
    }
    public static void setEVENT_RHBlack(String param, String type) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        mapEvent.put("type", type);
        BaseEventReporter.onEvent(ADD_BLACK_EVENT, mapEvent);
    }

    public static void setEVENT_RHSecPro(String param, String type) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        mapEvent.put("type", type);
        BaseEventReporter.onEvent(SECURITY_PROTECTION_EVENT, mapEvent);
    }

    public static void setEVENT_RHExtFunc(String param, String type) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        mapEvent.put("type", type);
        BaseEventReporter.onEvent(EXTEND_FUNCTION_EVENT, mapEvent);
    }
    /**
     * The firmware-upgrade and user-manager events carry only the entries that getBaseMap put in
     * the map.
     */
    public static void setEVENT_RHFirmwareUp(String param) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        BaseEventReporter.onEvent(FIRMWARE_UP_EVENT, mapEvent);
    }
    public static void setEVENT_RHUserManager(String param) {
        Map<String, String> mapEvent = BaseEventReporter.getBaseMap(param);
        BaseEventReporter.onEvent(USER_MANAGER_EVENT, mapEvent);
    }

}
