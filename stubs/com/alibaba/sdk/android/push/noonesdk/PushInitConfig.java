// Stand-in for the Alibaba Cloud push SDK: init options given to PushServiceFactory.init.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

/**
 * Immutable options built through Builder, whose setters each store one value and return the
 * builder; build copies the three values into a new config.
 */
public class PushInitConfig {
    private final Application application;
    private final boolean disableChannelProcess;
    private final boolean disableChannelProcessHeartbeat;

    private PushInitConfig(Builder b) {
        application = b.application;
        disableChannelProcess = b.disableChannelProcess;
        disableChannelProcessHeartbeat = b.disableChannelProcessHeartbeat;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isDisableChannelProcess() {
        return disableChannelProcess;
    }

    public boolean isDisableChannelProcessHeartbeat() {
        return disableChannelProcessHeartbeat;
    }

    public static class Builder {
        private Application application;
        private boolean disableChannelProcess;
        private boolean disableChannelProcessHeartbeat;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder disableChannelProcess(boolean disable) {
            this.disableChannelProcess = disable;
            return this;
        }

        public Builder disableChannelProcessheartbeat(boolean disable) {
            this.disableChannelProcessHeartbeat = disable;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
