// Stand-in for the Alibaba Cloud push SDK: a local push service with no server. It keeps the
// registration, bound account and tags in memory; messages arrive only through
// MessageReceiver.deliverMessage (a test's own call).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One shared LocalPushService serves every caller; init only records the config, and register
 * fails with NOT_INIT until it has been called, then makes a 32-character hex device id once and
 * keeps it. Account and tag calls fail with NOT_REGISTERED before that; success callbacks run
 * after the lock is released, and a null callback is skipped.
 */
public class PushServiceFactory {
    private static PushInitConfig config;
    private static final LocalPushService SERVICE = new LocalPushService();

    public static synchronized void init(PushInitConfig initConfig) {
        config = initConfig;
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** The in-memory push service; tests may cast to it to read its state. */
    public static class LocalPushService implements CloudPushService {
        private String deviceId;
        private String account;
        private final Set<String> tags = new LinkedHashSet<String>();

        @Override
        public void register(Context context, CommonCallback callback) {
            synchronized (this) {
                if (!isInitialized()) {
                    fail(callback, "NOT_INIT", "PushServiceFactory.init was not called");
                    return;
                }
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
            }
            succeed(callback, "register success");
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            synchronized (this) {
                if (deviceId == null) {
                    fail(callback, "NOT_REGISTERED", "device is not registered");
                    return;
                }
                if (account == null || account.length() == 0) {
                    fail(callback, "INVALID_ACCOUNT", "account is empty");
                    return;
                }
                this.account = account;
            }
            succeed(callback, account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            synchronized (this) {
                if (deviceId == null) {
                    fail(callback, "NOT_REGISTERED", "device is not registered");
                    return;
                }
                account = null;
            }
            succeed(callback, "unbind success");
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            synchronized (this) {
                if (deviceId == null) {
                    fail(callback, "NOT_REGISTERED", "device is not registered");
                    return;
                }
                if (tags != null) {
                    for (String t : tags) {
                        if (t != null) this.tags.add(t);
                    }
                }
            }
            succeed(callback, "bind tag success");
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            synchronized (this) {
                if (deviceId == null) {
                    fail(callback, "NOT_REGISTERED", "device is not registered");
                    return;
                }
                if (tags != null) {
                    for (String t : tags) {
                        this.tags.remove(t);
                    }
                }
            }
            succeed(callback, "unbind tag success");
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        public synchronized String getAccount() {
            return account;
        }

        public synchronized Set<String> getTags() {
            return new LinkedHashSet<String>(tags);
        }

        private static void succeed(CommonCallback callback, String response) {
            if (callback != null) callback.onSuccess(response);
        }

        private static void fail(CommonCallback callback, String code, String message) {
            if (callback != null) callback.onFailed(code, message);
        }
    }
}
