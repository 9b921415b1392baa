// Stand-in for the Alibaba Cloud push SDK: the push receiver base class. Nothing arrives by
// itself; a test delivers a message with deliverMessage(...) or a broadcast carrying the
// EXTRA_* values below.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE_ID = "push.messageId";
    public static final String EXTRA_APP_ID = "push.appId";
    public static final String EXTRA_TITLE = "push.title";
    public static final String EXTRA_CONTENT = "push.content";

    /** Hands a message to the receiver as the push channel would. */
    public static void deliverMessage(MessageReceiver receiver, Context context, CPushMessage message) {
        receiver.onMessage(context, message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CONTENT)) {
            return;
        }
        onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT)));
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    public void onNotificationRemoved(Context context, String messageId) {
    }
}
