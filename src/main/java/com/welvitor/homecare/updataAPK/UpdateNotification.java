/*
 * Builds and posts one app-update download notification with a custom layout holding a state line,
 * a size line, a progress bar and an optional button that starts DownloadServer as a service.
 * notify assembles the notification and hands it to showNotification. showNotification and cancel
 * address the same notification through a fixed tag and id, so the two keys must stay matched. The
 * static lastNotifyTime is shared by all calls and limits vibration to at most one notification
 * every 30 seconds.
 */
package com.welvitor.homecare.updataAPK;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welvitor.homecare.R;

public class UpdateNotification {
	/**
	 * Used with id 0 as the notification key from API 5 on; cancel must pass the same tag and id
	 * or it will not remove what showNotification posted.
	 */
	public static final String NOTIFICATION_TAG = "appDownloadNotification";
	// 上次更新Notification的时间
	public static long lastNotifyTime;

	/**
	 * 展示通知
	 * 
	 * @param context
	 * @param notification
	 */
	@TargetApi(5)
	public static void showNotification(Context context, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// ECLAIR is API 5, where the tag-plus-id overload exists; older platforms fall back to a
		// bare numeric id, and cancel mirrors this split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			notificationManager.notify(NOTIFICATION_TAG, 0, notification);
		} else {
			notificationManager.notify(1141730644, notification);
		}
	}

	@TargetApi(5)
	public static void cancel(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			notificationManager.cancel(NOTIFICATION_TAG, 0);
		} else {
			notificationManager.cancel(1141730644);
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param context
	 * @param title
	 *            下载的状态
	 * @param content
	 *            下载的大小
	 * @param progress
	 *            下载的进度
	 * @param buttonText
	 *            按钮文字，为空时隐藏按钮
	 */
	public static void notify(Context context, String title, String content, int progress, String buttonText) {
		String ticker = context.getResources().getString(R.string.bdp_update_title_download);
		Intent updateCompletedIntent = new Intent(context, DownloadServer.class);

		// With request code 1 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent
		// instead of creating new ones.
		PendingIntent updateCompletedPendingIntent = PendingIntent.getService(context, 1, updateCompletedIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.update_notification);
		remoteView.setOnClickPendingIntent(R.id.button, updateCompletedPendingIntent);
		remoteView.setTextViewText(R.id.download_state, title);
		remoteView.setTextViewText(R.id.download_size, content);
		// A null or empty buttonText hides the button; its text is still set below, so a hidden
		// button simply carries an empty label.
		if (TextUtils.isEmpty(buttonText)) {
			remoteView.setViewVisibility(R.id.button, View.GONE);
		} else {
			remoteView.setViewVisibility(R.id.button, View.VISIBLE);
		}
		remoteView.setTextViewText(R.id.button, buttonText);
		// The bar's maximum is 100, so progress is a percentage: 42 fills 42% of the bar.
		remoteView.setProgressBar(R.id.download_progress, 100, progress, false);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setLights(0xffff0000, 3000, 3000).setSmallIcon(R.drawable.update_img)
				.setContentTitle(title).setContentText(content).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(ticker).setContent(remoteView).setAutoCancel(true);
		// Vibrates only if 30 000 ms have passed since the last vibrating call; calls at t=0 s and
		// t=10 s vibrate once, and a call at t=31 s vibrates again. The pattern waits 0 ms,
		// vibrates 200 ms, pauses 100 ms, then vibrates 200 ms.
		if (System.currentTimeMillis() - lastNotifyTime >= 1000 * 30) {
			lastNotifyTime = System.currentTimeMillis();
			builder.setVibrate(new long[] { 0l, 200l, 100l, 200l });
		}
		showNotification(context, builder.build());
	}
}
