// Stand-in for the Baidu Frontia push SDK: the push receiver base class. Nothing arrives by
// itself; a test delivers a message with deliverMessage(...) or a broadcast carrying
// EXTRA_MESSAGE (and optionally EXTRA_CUSTOM_CONTENT).
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "push.message";
    public static final String EXTRA_CUSTOM_CONTENT = "push.customContent";

    /** Hands a pass-through message to the receiver as the push channel would. */
    public static void deliverMessage(FrontiaPushMessageReceiver receiver, Context context,
            String message, String customContent) {
        receiver.onMessage(context, message, customContent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MESSAGE)) {
            return;
        }
        onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContent);
}
