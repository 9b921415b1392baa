/*
 * Connects a plugin to its host app through PluginClient, forwarding service connect and
 * disconnect notifications to an optional listener. The app id and key getters return fixed
 * strings.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;

import com.chinamobile.js.pluginsupport.apk.PluginClient;

/**
 * 和宿主app的通信组件。
 *
 */
public class CMCCPluginClient extends PluginClient {

    private final CMCCConnectListener listener;

    public CMCCPluginClient(Context ctx, CMCCConnectListener listener) {
        super(ctx);
        this.listener = listener;
    }

    @Override
    protected void onServiceConnected() {
        // The listener may be null, and then connection events are dropped.
        if (null != listener) {
            listener.onConnected();
        }
    }

    @Override
    protected void onServiceDisconnected() {
        if (null != listener) {
            listener.onDisConnected();
        }
    }

    @Override
    public String getAppId() {
        return "APP_ID";
    }

    @Override
    public String getAppKey() {
        return "APP_KEY";
    }

    public interface CMCCConnectListener {

        public void onConnected();

        public void onDisConnected();
    }
}
