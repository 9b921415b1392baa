/*
 * Lists the camera-page event names, covering the add flow, stream quality and toggles, angles,
 * cruise, album, cloud, settings, update and motion alarms. It also offers two setCameraEvent
 * overloads that pass any of these names to BaseEventReporter.onEvent. Both overloads end with
 * isWrite true, so camera events are left untouched in experience mode. The overload taking an oid
 * attaches it through getBaseMap, which leaves the map empty when oid is empty.
 */
package com.welvitor.homecare.utils.EventReporter;

/**
 * 设备主页统计
 */
public class CAEventReporter {

    /**
     * Each value equals the constant name without EVENT_; setCameraEvent accepts any string, so
     * these constants are what keeps callers and reported names consistent.
     */
    public static final String EVENT_CAInstantOpen = "CAInstantOpen";
    public static final String EVENT_CAAutoConnect = "CAAutoConnect";
    public static final String EVENT_CABlueFlash = "CABlueFlash";
    public static final String EVENT_CANotBlueFlash = "CANotBlueFlash";
    public static final String EVENT_CAWifiNext = "CAWifiNext";
    public static final String EVENT_CAAddInvalidSNISee = "CAAddInvalidSNISee";
    public static final String EVENT_CAAddSkip = "CAAddSkip";
    public static final String EVENT_CAAddOk = "CAAddOk";
    /**
     * Same value as AddDevEventReporter.EVENT_CAAddFail; sent from here through setCameraEvent it
     * carries at most an oid, not the error key that setEVENT_ADCFail adds.
     */
    public static final String EVENT_CAAddFail = "CAAddFail";
    public static final String EVENT_CAAddStartUse = "CAAddStartUse";
    public static final String EVENT_CAAddBindByOtherISee = "CAAddBindByOtherISee";
    public static final String EVENT_CAAddSaveName = "CAAddSaveName";

    /**
     * Each stream quality level is a separate event name, so the chosen level is read from the
     * name rather than from a map key.
     */
    public static final String EVENT_CALSQualityHD = "CALSQualityHD";
    public static final String EVENT_CALSQualitySD = "CALSQualitySD";
    public static final String EVENT_CALSQualityLD = "CALSQualityLD";
    public static final String EVENT_CALSQualityFHD = "CALSQualityFHD";
    public static final String EVENT_CALSSelDef = "CALSSelDef";
    public static final String EVENT_CAVoiceSuccess = "CAVoiceSuccess";
    public static final String EVENT_CASetting = "CASetting";
    public static final String EVENT_CAConsoleBtn = "CAConsoleBtn";
    public static final String EVENT_CAImageVoice = "CAImageVoice";
    public static final String EVENT_CAMicrophoneOn = "CAMicrophoneOn";
    public static final String EVENT_CAMicrophoneOff = "CAMicrophoneOff";

    /**
     * Toggles report On and Off as two distinct names; the map holds only the optional oid plus
     * the username and hour that onEvent adds.
     */
    public static final String EVENT_CALSRecordOn = "CALSRecordOn";
    public static final String EVENT_CALSRecordOff = "CALSRecordOff";
    public static final String EVENT_CALSDLANOn = "CALSDLANOn";
    public static final String EVENT_CALSDLANOff = "CALSDLANOff";

    public static final String EVENT_CATFEdit = "CATFEdit";
    public static final String EVENT_CATFCalendar = "CATFCalendar";
    public static final String EVENT_CASaveAngle = "CASaveAngle";
    public static final String EVENT_CAAngleView = "CAAngleView";
    public static final String EVENT_CAAngleDel = "CAAngleDel";
    public static final String EVENT_CAAngleBtn = "CAAngleBtn";
    public static final String EVENT_CAAngleSelectAll = "CAAngleSelectAll";
    public static final String EVENT_CAAngleEdit = "CAAngleEdit";
    public static final String EVENT_CAAngleCancel = "CAAngleCancel";
    /**
     * Cruise stop, horizontal and vertical are three event names, again with no parameter for the
     * mode.
     */
    public static final String EVENT_CAStopCruise = "CAStopCruise";
    public static final String EVENT_CAHorCruise = "CAHorCruise";
    public static final String EVENT_CAVerCruise = "CAVerCruise";
    public static final String EVENT_CASetWifi = "CASetWifi";

    public static final String EVENT_CAAlbumPhoneShare = "CAAlbumPhoneShare";
    public static final String EVENT_CAAlbumPhoneDel = "CAAlbumPhoneDel";
    public static final String EVENT_CAAlbumPhoneView = "CAAlbumPhoneView";
    public static final String EVENT_CAMoveTrackOff = "CAMoveTrackOff";
    public static final String EVENT_CAMoveWarnImage = "CAMoveWarnImage";
    public static final String EVENT_CAFullScreen = "CAFullScreen";
    public static final String EVENT_CAHPShare = "CAHPShare";
    public static final String EVENT_CAHPMovWarn = "CAHPMovWarn";
    public static final String EVENT_CACloudInstantOpen = "CACloudInstantOpen";
    public static final String EVENT_CACloudOn = "CACloudOn";
    public static final String EVENT_CACloudOff = "CACloudOff";

    public static final String EVENT_CACloudCalendar = "CACloudCalendar";
    public static final String EVENT_CACloudWhatIsCloud = "CACloudWhatIsCloud";
    public static final String EVENT_CACloudBuy = "CACloudBuy";
    public static final String EVENT_CASetCommon = "CASetCommon";
    public static final String EVENT_CASetNetwork = "CASetNetwork";
    public static final String EVENT_CASetUpdate = "CASetUpdate";
    /**
     * Voice wakeup and the gravity pair below follow the same On/Off naming as the stream toggles.
     */
    public static final String EVENT_CAVoiceWakeupOn = "CAVoiceWakeupOn";
    public static final String EVENT_CAVoiceWakeupOff = "CAVoiceWakeupOff";
    public static final String EVENT_CASetSusceptive = "CASetSusceptive";
    public static final String EVENT_CAUpdateCancel = "CAUpdateCancel";
    public static final String EVENT_CAUpdateFinish = "CAUpdateFinish";
    public static final String EVENT_CAUpdateRetry = "CAUpdateRetry";
    public static final String EVENT_CAUpdateBtn = "CAUpdateBtn";
    public static final String EVENT_CAVertical = "CAVertical";
    public static final String EVENT_CAInverted = "CAInverted";
    public static final String EVENT_CAGravityOn = "CAGravityOn";

    public static final String EVENT_CAGravityOff = "CAGravityOff";


    /**
     * 动态报警录像统计
     */
    public static final String EVENT_CAMotionBtn = "CAMotionBtn";
    public static final String EVENT_CAMotionEdit = "CAMotionEdit";
    public static final String EVENT_CAMotionDel = "CAMotionDel";
    public static final String EVENT_CAMotionView = "CAMotionView";
    public static final String EVENT_CAMotionDelList = "CAMotionDelList";
    public static final String EVENT_CAMotionCancel = "CAMotionCancel";
    public static final String EVENT_CAMotionCalendar = "CAMotionCalendar";
    public static final String EVENT_CAMotionViewAll = "CAMotionViewAll";
    // 动态分享统计
    public static final String EVENT_CAMotionShare = "CAMotionShare";
    /**
     * These three names sit beside the generic CAMotionShare as separate events; nothing here
     * links them, so each must be reported explicitly.
     */
    public static final String EVENT_CAMotionWXShare = "CAMotionWXShare";
    public static final String EVENT_CAMotionWeiboShare = "CAMotionWeiboShare";
    public static final String EVENT_CAMotionMomentsShare = "CAMotionMomentsShare";


    /**
     * Attaches the oid via getBaseMap and uses the two-argument onEvent, which passes isWrite
     * true; an empty oid gives a map with no oid key.
     */
    public static void setCameraEvent(String oid,String event) {
        BaseEventReporter.onEvent(event, BaseEventReporter.getBaseMap(oid));
    }

    /**
     * Without an oid the event still gets username and hour unless experience mode is on, since
     * isWrite is true here too.
     */
    public static void setCameraEvent(String event) {
        BaseEventReporter.onEvent(event, true);
    }
}
