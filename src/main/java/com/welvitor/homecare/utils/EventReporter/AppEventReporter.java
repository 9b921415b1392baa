/*
 * Defines the app-level event names for login, registration, password recovery and the four main
 * tabs, and the methods that pass them to BaseEventReporter.onEvent. Every method here passes
 * isWrite false, so these events get the username and hour keys even when
 * AppApplication.isExperience is set.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.HashMap;

public class AppEventReporter {

    /**
     * KEY: app_version，phone_model，os_version
     */
    public static final String EVENT_APPLogin = "APPLogin";

    public static final String EVENT_APPRegest = "APPRegest";

    public static final String EVENT_APPFindPwd = "APPFindPwd";

    public static final String EVENT_APPMainDevices = "APPMainDevices";

    public static final String EVENT_APPMainFind = "APPMainFind";

    public static final String EVENT_APPMainMessage = "APPMainMessage";

    public static final String EVENT_APPMainMyself = "APPMainMyself";


    /**
     * Only login carries extra data: the three keys listed on EVENT_APPLogin, put into a fresh
     * HashMap because onEvent then adds username and hour to that same map.
     */
    public static void setEVENT_APPLogin(String version, String model, String osVersion) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("app_version", version);
        map.put("phone_model", model);
        map.put("os_version", osVersion);
        BaseEventReporter.onEvent(EVENT_APPLogin, map, false);
    }

    public static void setEVENT_APPRegest() {

        BaseEventReporter.onEvent(EVENT_APPRegest, false);
    }

    public static void setEVENT_APPFindPwd() {

        BaseEventReporter.onEvent(EVENT_APPFindPwd, false);
    }

    public static void setEVENT_MainDevices(){
        BaseEventReporter.onEvent(EVENT_APPMainDevices,false);
    }

    public static void setEVENT_MainFind(){
        BaseEventReporter.onEvent(EVENT_APPMainFind,false);
    }

    public static void setEVENT_MainMessage(){
        BaseEventReporter.onEvent(EVENT_APPMainMessage,false);
    }

    public static void setEVENT_MainMyself() {
        BaseEventReporter.onEvent(EVENT_APPMainMyself,false);
    }

}
