/*
 * Decides whether the welcome screen should show. As side effects it updates the first-open and
 * rating flags and posts an AgreePrivateEvent on the default EventBus on each call.
 */
package com.welvitor.homecare.utils;

import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.eventbus.AgreePrivateEvent;

import de.greenrobot.event.EventBus;

public class SpashUtils {

    public static final boolean ENABLE_FLAG = true;
    public static final int VERSION_LIMIT = 99;

    public static boolean hasWelcom() {
        int curlVersion = MyPreferenceManager.getInstance().getCurlVersion();
        // setScore runs before setCurVersion, so it tests isFirstOpen before setFirstOpen is
        // called.
        setScore();
        setCurVersion();
        EventBus.getDefault().post(new AgreePrivateEvent());
        LogUtils.logd("====gpr=====","curlVersion:"+curlVersion+"=====Utils.getVersionCode():"+Utils.getVersionCode());
        // True only when the stored version differs from the current version code and is below 99:
        // stored 5 with code 7 gives true, stored 7 gives false, stored 120 gives false.
        if (curlVersion != Utils.getVersionCode() && curlVersion < VERSION_LIMIT) {
            return ENABLE_FLAG;
        } else {
            return !ENABLE_FLAG;
        }

    }


    public static void setCurVersion() {
        if (MyPreferenceManager.getInstance().isFirstOpen()) {
            MyPreferenceManager.getInstance().setFirstOpen();
        }
    }

    public static void setScore() {
        if (MyPreferenceManager.getInstance().isFirstOpen()) {
            MarketUtils.setEnableScore();
        }
    }

}
