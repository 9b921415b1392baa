/*
 * Builds and posts the app's single new-message notification. Both notify methods assemble a
 * NotificationCompat on the "motionAlert" channel, pick the tap target from whether the app is
 * running, and hand the result to postNotification. postNotification always uses the same tag, so
 * each post replaces the previous one, and cancel removes it by that tag. The static
 * lastVibrateTime is shared by both builders, so vibration fires at most once per 30 seconds
 * across all posts.
 */
package com.welvitor.homecare.uicomponent;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SplashActivity;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.MessageCenterController;

public class NewMessageNotification {

	/**
	 * Tag under which the notification is posted and cancelled; its hashCode serves as the numeric
	 * id on platform levels without tagged notify.
	 */
	public static final String notificationTag = "NewMessage";


    /**
     * Wall-clock millis of the last post that vibrated; it starts at 0, so the first post after
     * process start always vibrates.
     */
    public static long lastVibrateTime;

	@TargetApi(5)
	public static void postNotification(Context context, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = notificationTag.hashCode();

		// From API 5 the tag plus the fixed id 0 identify the notification; older levels fall back
		// to the tag's hash as id, so post and cancel must branch the same way to reach the same
		// entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			notificationManager.notify(notificationTag, 0, notification);
		} else {
			notificationManager.notify(notificationId, notification);
		}
	}

	@TargetApi(5)
	public static void cancel(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = notificationTag.hashCode();

		// Mirrors the branching in postNotification so the cancel hits the same tag/id pair.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			notificationManager.cancel(notificationTag, 0);
		} else {
			notificationManager.cancel(notificationId);
		}
	}

	/**
	 * Shows the notification, or updates a previously shown notification of
	 * this type, with the given parameters.
	 *
	 * @see #cancel(Context)
	 */
	public static void notify(final Context context, String title, String text, Bundle data, boolean isAppRuning) {

		Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_trans);
		Intent launchIntent = null;
		String tickerText = context.getResources().getString(R.string.ticker_new_message);
		// When the app is not running, the bundle is marked isRun=false before
		// MessageCenterController builds the jump target; data must be non-null here and at the
		// action lookups below.
		if(!isAppRuning) {
			// 添加isRun即app是否运行状态
			data.putBoolean("isRun", isAppRuning);
			launchIntent = MessageCenterController.getJumpIntentForNotification(context, data);
		}else {
			launchIntent = MessageCenterController.getJumpIntentForSplashActivity(context, data);
		}
		
		// Without a target nothing is posted at all.
		if (launchIntent == null) {
			return;
		}
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		int id = R.string.app_name;
		
		// Both notify methods pass R.string.app_name as the request code; with FLAG_UPDATE_CURRENT
		// a matching existing PendingIntent is reused and takes the new extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Integer division groups actions by hundreds, e.g. action 305 gives category 3, which
		// selects the small icon.
		int category = data.getInt("action")/100;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "motionAlert")
				.setLights(Color.RED, 3000, 3000)
				.setSmallIcon(MessageCenterController.getDrawable(category))
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setLargeIcon(large_icon)
				.setTicker(tickerText)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

				int action = data.getInt("action");
				// Video-interaction actions get their own bundled sound; every other action uses
				// the same sound that notifyThenToMain always sets.
				if (action == EMAction.INTERACT_VIDEO) {
					builder.setSound(Uri.parse("android.resource://com.welvitor.homecare/2131689483"));
				} else {
					builder.setSound(Uri.parse("android.resource://com.welvitor.homecare/2131689478"));
				}


			// With lastVibrateTime at 100000, a post at 120000 does not vibrate (20000 < 30000),
			// while one at 130000 vibrates and resets the stamp; the pattern is no delay, vibrate
			// 200 ms, pause 100 ms, vibrate 200 ms.
			if (System.currentTimeMillis() - lastVibrateTime >= 30000){
				lastVibrateTime = System.currentTimeMillis();
                long [] pauses = new long[]{0, 200, 100, 200};
                builder.setVibrate(pauses);
            }
				postNotification(context, builder.build());

	}

	/**
	 * Shows the notification, or updates a previously shown notification of
	 * this type, with the given parameters.
	 *
	 * @see #cancel(Context)
	 */
	public static void notifyThenToMain(final Context context, String title, String text, Bundle data, boolean isAppRuning) {

		Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_trans);
		String tickerText = context.getResources().getString(R.string.ticker_new_message);
		Intent launchIntent = null;
		// Not running: the tap opens the splash screen as a new launcher-style task.
		if(!isAppRuning){
			launchIntent = new Intent(context,SplashActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setAction(Intent.ACTION_MAIN);
		}else{              //app正在处于运行中
			// This runs while the notification is being built, not when the user taps it.
			AppApplication.finishToActivity(MainActivity.class);
			launchIntent = new Intent(context,MainActivity.class);
		}

		int id = R.string.app_name;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int category = data.getInt("action")/100;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "motionAlert")
				.setLights(Color.RED, 3000, 3000)
				.setSmallIcon(MessageCenterController.getDrawable(category))
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setLargeIcon(large_icon)
				.setTicker(tickerText)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		// Always the default sound here, whatever the action.
		builder.setSound(Uri.parse("android.resource://com.welvitor.homecare/2131689478"));
		if (System.currentTimeMillis() - lastVibrateTime >= 30000) {
			lastVibrateTime = System.currentTimeMillis();
			long[] pauses = new long[]{0, 200, 100, 200};
			builder.setVibrate(pauses);
		}
				postNotification(context, builder.build());

	}

}
