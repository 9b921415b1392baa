/*
 * Reports album actions on one camera: viewing phone, SD-card or cloud recordings, and deleting
 * them by day or by selection. Each method sends an event name plus the camera's oid through
 * BaseEventReporter.onEvent with isWrite true.
 */
package com.welvitor.homecare.utils.EventReporter;

/**
 * 摄像机相册
 */
public class CameraAlbumEventReporter {

    /**
     * 手机录像点击查看
     */
    public static final String EVENT_CAAlbumPhone = "CAAlbumPhone";
    /**
     * SD录像点击预览
     */
    public static final String EVENT_CAAlbumTF = "CAAlbumTF";
    /**
     * 云录像点击预览
     */
    public static final String EVENT_CAAlbumCloud = "CAAlbumCloud";

    public static final String EVENT_CATFDayDel = "CATFDayDel";

    public static final String EVENT_CATFSelectDel = "CATFSelectDel";

    public static final String EVENT_CACloudSelectDel = "CACloudSelectDel";

    public static final String EVENT_CACloudDayDel = "CACloudDayDel";

    /**
     * Every method here has this shape; an empty oid just leaves the oid key out.
     */
    public static void setEVENT_CACloudDayDel(String oid) {

        BaseEventReporter.onEvent(EVENT_CACloudDayDel, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CACloudSelectDel(String oid) {

        BaseEventReporter.onEvent(EVENT_CACloudSelectDel, BaseEventReporter.getBaseMap(oid));
    }


    /**
     * Method names differ from constant names here: CAPhoneSee reports CAAlbumPhone, CATFSee
     * reports CAAlbumTF and CACloudSee reports CAAlbumCloud.
     */
    public static void setEVENT_CAPhoneSee(String oid) {

        BaseEventReporter.onEvent(EVENT_CAAlbumPhone, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CATFDayDel(String oid) {
        BaseEventReporter.onEvent(EVENT_CATFDayDel, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CATFSee(String oid) {
        BaseEventReporter.onEvent(EVENT_CAAlbumTF, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CATFSelectDel(String oid) {
        BaseEventReporter.onEvent(EVENT_CATFSelectDel, BaseEventReporter.getBaseMap(oid));
    }

    public static void setEVENT_CACloudSee(String oid) {

        BaseEventReporter.onEvent(EVENT_CAAlbumCloud,BaseEventReporter.getBaseMap(oid));
    }
}
