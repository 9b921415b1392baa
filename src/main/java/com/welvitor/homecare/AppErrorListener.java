/*
 * Reacts to error codes reported through the lib.zte.homecare listener interface by changing
 * app-wide state held in AppApplication. Codes 8000 and 8001 set a shared flag and post two
 * refresh events on the default EventBus. Codes 9100 and 9101 clear the stored account and, when a
 * user name is set, go to the login screen and stop the rsync backup manager. Code 9102 also
 * clears the account but shows TirenDialog instead of going straight to login. Every other code is
 * only logged.
 */
package com.welvitor.homecare;

import android.content.Intent;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

public class AppErrorListener implements lib.zte.homecare.AppErrorListener {

    /*
    * 清空accessToken，并弹出被踢下线的提示对话框；失败时直接跳转到登录界面。
    * */
    private void showTirenDialog(){
        // The token is cleared before the activity start, so it stays empty even if the start
        // throws. FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
        // context rather than from an activity. On any exception the user is sent straight to
        // login instead.
        try {
            AppApplication.access_token = "";
            final Intent intent = new Intent(AppApplication.getAppContext(), TirenDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
            AppApplication.getInstance().goToLoginAndClear(AppApplication.getAppContext());
        }
    }

    @Override
    public void onError(String URL_NOTIFIER, int errorCode) {
        NewLog.debug("AppErrorListener", "onError(\"" + URL_NOTIFIER + "\", " + errorCode + ")");

        // Codes other than those listed reach default and have no effect beyond the debug log
        // above.
        switch (errorCode){
            case 8000:
            case 8001:{
                AppApplication.isCameraOfflineOrAnylock = true;
                EventBus.getDefault().post(new RefreshDevMessage());
                EventBus.getDefault().post(new RefreshDeviceListMessage(false,false,false));
            }
            break;

            /*
	        * 清除本地的Account，跳转到登录界面
	        * */
            case 9100:
            case 9101:{
                FreeLoginHelper.getInstance().clearUserDataAccount();
                // The account is cleared in every case, but navigation and stopping the backup
                // only happen while UserName is non-empty.
                if (!AppApplication.UserName.isEmpty()) {
                    AppApplication.getInstance().goToLoginAndClear(AppApplication.getAppContext());
                    // getInstance() can return null here, so stopRsyncManager is only called when
                    // a manager exists.
                    if(PhoneBackupToRouterByRsyncManager.getInstance() != null){
                        PhoneBackupToRouterByRsyncManager.getInstance().stopRsyncManager();
                    }
                }
            }
            break;
            /*
            * 清除本地的Account，弹出被踢下线的提示对话框
            * */
            case 9102:
                FreeLoginHelper.getInstance().clearUserDataAccount();
                // Unlike 9100 and 9101, the backup is stopped before the dialog is shown rather
                // than after navigation.
                if (!AppApplication.UserName.isEmpty()) {
                    if(PhoneBackupToRouterByRsyncManager.getInstance() != null){
                        PhoneBackupToRouterByRsyncManager.getInstance().stopRsyncManager();
                    }
                    showTirenDialog();
                }
                break;
            default:
                break;
        }
    }
}
