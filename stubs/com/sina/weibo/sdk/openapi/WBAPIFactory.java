// Stand-in for the Sina Weibo share SDK. The Weibo app counts as installed when the package
// manager knows its package; sharing has no Weibo host here, so the message is only kept.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(Context context) {
        return new LocalWBAPI(context);
    }

    public static class LocalWBAPI implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;
        private WeiboMultiMessage lastMessage;

        LocalWBAPI(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            lastMessage = message;
        }

        public AuthInfo getAuthInfo() {
            return authInfo;
        }

        public WeiboMultiMessage getLastMessage() {
            return lastMessage;
        }
    }
}
