/*
 * Wraps the Alibaba Cloud Push service from PushServiceFactory to register the device channel,
 * bind an account and tags, unbind tags and read the device id. initOneSDK registers the cloud
 * channel first, then the Xiaomi and Huawei vendor channels. Every method catches any exception
 * and prints it only when LogSwitch.isLogOn, so failures never reach callers. The outcomes of the
 * asynchronous SDK calls are only logged in their callbacks. All tag calls here pass target 1 and
 * the alias "Android".
 */
package com.welvitor.homecare.utils;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.AlibabaPushTag;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;

public class AliPushHelper {
    public final static String TAG = "AliPushHelper";

    public static void initCloudChannel(Context applicationContext) {
        try {
            // Registration is asynchronous, and a failure is only logged; nothing here retries it.
            PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.logd(TAG, "init cloudchannel success");
                }

                @Override
                public void onFailed(String errorCode, String
                        errorMessage) {
                    LogUtils.loge(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }

    }

    public static void bindAccount(String account) {
        try {
            // 绑定Account
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            if (pushService != null) {
                // The new account is bound right after this call is issued, without waiting for
                // the unbind callback.
                pushService.unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        NewLog.debug(TAG, "unbindAccount onSuccess:" + response);

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        NewLog.debug(TAG, "unbindAccount errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                    }
                });
                pushService.bindAccount(account, new CommonCallback() {

                    @Override
                    public void onSuccess(String s) {
                        NewLog.debug(TAG, "bindAccount onSuccess:" + s);

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        NewLog.debug(TAG, "bindAccount errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                    }
                });
                // Binds two tags: the literal "Android" and AlibabaPushTag.currentVersionName as
                // it reads when this runs.
                pushService.bindTag(1, new
                        String[]{"Android", AlibabaPushTag.currentVersionName}, "Android", new CommonCallback
                        () {
                    @Override
                    public void onSuccess(String s) {
                        NewLog.debug(TAG, "bindAccount bindTag onSuccess:" + s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        NewLog.debug(TAG, "bindAccount bindTag errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                    }
                });
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 将传入的域名绑定为新的标签
     *
     * @param hostArray 域名数组
     */
    public static void bindDevHosts(String[] hostArray) {
        try {
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // A null or empty host array skips the call entirely.
            if (pushService != null && hostArray != null && hostArray.length > 0) {
                pushService.bindTag(1, hostArray, "Android", new CommonCallback
                        () {
                    @Override
                    public void onSuccess(String s) {
                        NewLog.debug(TAG, "bindDevHosts bindTag onSuccess:" + s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        NewLog.debug(TAG, "bindDevHosts bindTag errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                    }
                });
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    public static String getDeviceId() {
        try {
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            if (pushService != null) {
                // Callers get null when the service is unavailable or throws.
                return pushService.getDeviceId();
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static void initOneSDK(Context applicationContext) {
        try {
            //初始化推送
            initCloudChannel(applicationContext);
            //注册小米推送
            MiPushRegister.register(applicationContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            //华为
            HuaWeiRegister.register(AppApplication.getInstance());
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    public static void removeTags(String[] tags) {
        try {
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // Same guard as bindDevHosts: a null or empty tag array does nothing.
            if (pushService != null && tags != null && tags.length > 0) {
                pushService.unbindTag(1, tags, "Android", new CommonCallback
                        () {
                    @Override
                    public void onSuccess(String s) {
                        NewLog.debug(TAG, "bindDevHosts unbindTag onSuccess:" + s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        NewLog.debug(TAG, "bindDevHosts unbindTag errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                    }
                });
            }
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }
}
