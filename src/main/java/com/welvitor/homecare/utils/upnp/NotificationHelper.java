/*
 * Registers the notification channel with id "motionAlert" at high importance, with red lights,
 * vibration and a bundled sound. It is limited to Android O (API 26) and later, since
 * NotificationChannel exists only from that level.
 */
package com.welvitor.homecare.utils.upnp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class NotificationHelper {

    /**
     * 必须在创建第一个通知之前创建通道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        // 创建通知通道
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications must name this id to use the channel's settings; the second argument is
        // the name shown in system settings.
        NotificationChannel channel = new NotificationChannel("motionAlert",
                "\u79fb\u52a8\u544a\u8b66", NotificationManager.IMPORTANCE_HIGH);

        // 通道描述
        channel.setDescription("\u79fb\u52a8\u544a\u8b66\u901a\u77e5");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // Values alternate between wait and vibrate, in milliseconds: start at once, 200 on, 100
        // off, 200 on.
        channel.setVibrationPattern(new long[]{0, 200, 100, 200});
        channel.setSound(Uri.parse("android.resource://com.welvitor.homecare/2131689478"), Notification.AUDIO_ATTRIBUTES_DEFAULT);

        // If a channel with this id already exists, Android keeps its earlier light, vibration and
        // sound settings, so changes here take effect only where the channel did not exist yet.
        notificationManager.createNotificationChannel(channel);
    }
}
