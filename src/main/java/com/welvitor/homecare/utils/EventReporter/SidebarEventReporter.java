/*
 * Reports taps on side-bar entries through BaseEventReporter: user settings, novice tutorial, hot
 * events, message center and video square. Each method sends only its event-name constant with
 * false as the second argument, and none builds a parameter map.
 */
package com.welvitor.homecare.utils.EventReporter;

/**
 * 侧边栏
 */
public class SidebarEventReporter {
   public static final String NOVICE_TUTORIAL_EVENT = "APPNoviceTutorial"; //新手教程
    public static final String MESSAGE_CENTER_EVENT ="APPMessageCenter";       //消息中心
    public static final String USER_SETTING_EVENT = "APPUserSetting";
    public static final String  HOT_EVENTS_EVENT = "APPHotEvents";   //热点事件
    public static final String  VIDEO_SQUARE_EVENT = "APPVideoSquare"; //视频广场
    //侧边栏-我的用户设置
    public static void setEVENT_MyUserSetting() {

            // All five methods use this same two-argument onEvent form; a new entry should match
            // it to be reported the same way.
            BaseEventReporter.onEvent(USER_SETTING_EVENT, false);
    }
    //侧边栏-新手教程
    public static void setEVENT_NoviceTutorial() {

        BaseEventReporter.onEvent(NOVICE_TUTORIAL_EVENT, false);
    }
    public static void setEVENT_HotEvents() {

        BaseEventReporter.onEvent(HOT_EVENTS_EVENT, false);
    }
    //侧边栏-消息中心
    public static void setEVENT_MessageCenter() {

        BaseEventReporter.onEvent(MESSAGE_CENTER_EVENT, false);
    }

    //侧边栏-视频广场
    public static void setEVENT_VideoSquare() {

        BaseEventReporter.onEvent(VIDEO_SQUARE_EVENT, false);
    }
}
