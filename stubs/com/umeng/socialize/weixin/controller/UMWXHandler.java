// Stand-in for the Umeng social SDK: WeChat platform handler (no WeChat host here).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private boolean toCircle;
    private boolean added;

    public UMWXHandler(Context context, String appId) {
        this.appId = appId;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public boolean isToCircle() {
        return toCircle;
    }

    /**
     * Only sets a flag in this stub; the Umeng SDK registers the handler with its share platforms.
     */
    public void addToSocialSDK() {
        added = true;
    }

    public boolean isAdded() {
        return added;
    }

    public String getAppId() {
        return appId;
    }
}
