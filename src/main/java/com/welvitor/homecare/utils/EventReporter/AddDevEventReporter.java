/*
 * Routes the device-adding events to BaseEventReporter.onEvent, each method supplying an event
 * name and, for the per-device ones, a map started by getBaseMap(oid) with an extra error, type or
 * proxyId key. The methods without an oid pass isWrite false, so they get the username and hour
 * keys even in experience mode. The oid-based methods use the two-argument onEvent, which passes
 * isWrite true, so they are left untouched when AppApplication.isExperience is set.
 */
package com.welvitor.homecare.utils.EventReporter;

import android.text.TextUtils;

import java.util.Map;

/**
 * 设备添加统计
 */
public class AddDevEventReporter {
    /**
     * Each constant's value is its own name without the EVENT_ prefix, so code and reported
     * strings can be matched by sight.
     */
    public static final String EVENT_SLAddFail = "SLAddFail";
    public static final String EVENT_RTAddFail = "RTAddFail";

    /**
     * Has the same value as CAEventReporter.EVENT_CAAddFail, so both classes produce one event
     * name; setEVENT_ADCFail here adds an error key to it.
     */
    public static final String EVENT_CAAddFail = "CAAddFail";
    public static final String EVENT_CAModifyName = "CAModifyName";
    public static final String EVENT_CANetConfig = "CANetConfig";

    /**
     * 添加设备
     */
    public static final String EVENT_AddCamera = "AddCamera";
    public static final String EVENT_AddScene = "AddScene";
    public static final String EVENT_AddHost = "AddHost";
    public static final String EVENT_AddEnv = "AddEnv";
    public static final String EVENT_AddInfrared = "AddInfrared";
    public static final String EVENT_AddLock = "AddLock";
    public static final String EVENT_AddCurtain = "AddCurtain";
    public static final String EVENT_AddSwitch = "AddSwitch";
    public static final String EVENT_AddManualInput = "AddManualInput";
    public static final String EVENT_AddRouter = "AddRouter";
    public static final String EVENT_CADeviceShare = "CADeviceShare";
    public static final String EVENT_CADeviceShareAdd = "CADeviceShareAdd";

    /**
     * Takes any event name and passes it with an empty map and isWrite false, so experience mode
     * does not suppress it.
     */
    public static void setAddDevEvent(String event) {
        BaseEventReporter.onEvent(event, false);
    }

    public static void setEVENT_ADCFail(String oid, String error) {
        Map<String, String> map = BaseEventReporter.getBaseMap(oid);
        map.put("error", error);
        BaseEventReporter.onEvent(EVENT_CAAddFail, map);
    }

    public static void setEVENT_ADCModifyName(String oid) {
        BaseEventReporter.onEvent(EVENT_CAModifyName, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_ADCNetConfig(String oid, String type) {
        Map<String, String> map = BaseEventReporter.getBaseMap(oid);
        map.put("type", type);
        BaseEventReporter.onEvent(EVENT_CANetConfig, map);
    }

    /**
     * An empty or null gwId is stored as an empty proxyId rather than left out, so the key is
     * present on every SLAddFail event; the oid key is still dropped when oid is empty, as
     * getBaseMap does.
     */
    public static void setEVENT_ADLFail(String oid, String gwId, String error) {
        Map<String, String> map = BaseEventReporter.getBaseMap(oid);
        map.put("proxyId", TextUtils.isEmpty(gwId) ? "" : gwId);
        map.put("error", error);
        BaseEventReporter.onEvent(EVENT_SLAddFail, map);
    }

    public static void setEVENT_ADRFail(String oid, String error) {
        Map<String, String> map = BaseEventReporter.getBaseMap(oid);
        map.put("error", error);
        BaseEventReporter.onEvent(EVENT_RTAddFail, map);
    }

    /**
     * Same effect as setAddDevEvent(EVENT_AddCamera); the lock and router methods below follow the
     * same pattern.
     */
    public static void setEVENT_AddCamera() {
        BaseEventReporter.onEvent(EVENT_AddCamera, false);
    }

    public static void setEVENT_AddLock() {
        BaseEventReporter.onEvent(EVENT_AddLock, false);
    }

    public static void setEVENT_AddRouter() {
        BaseEventReporter.onEvent(EVENT_AddRouter, false);
    }

    /**
     * Sharing events carry only the oid key and go through the two-argument onEvent, so experience
     * mode suppresses them.
     */
    public static void setEVENT_CADeviceShare(String oid) {
        BaseEventReporter.onEvent(EVENT_CADeviceShare, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CADeviceShareAdd(String oid) {
        BaseEventReporter.onEvent(EVENT_CADeviceShareAdd, BaseEventReporter.getBaseMap(oid));
    }
}
