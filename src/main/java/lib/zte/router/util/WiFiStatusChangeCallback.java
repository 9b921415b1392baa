package lib.zte.router.util;

import android.os.Handler;
import android.os.Message;

import com.peltelin.LogSwitch;

import lib.zte.router.business.WiFiManage;

/**
 * Handler callback for Wi-Fi changes sent by WiFiManage: arg1 the previous Wi-Fi state, arg2 1
 * when connected.
 */
public abstract class WiFiStatusChangeCallback implements Handler.Callback {

    public abstract boolean OnWiFiStatusChange(int prevState, boolean isConnect) throws ZException;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != WiFiManage.WIFI_STATUS_CHANGED) {
            return false;
        }
        try {
            return OnWiFiStatusChange(msg.arg1, msg.arg2 == 1);
        } catch (ZException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        }
    }
}
