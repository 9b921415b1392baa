/*
 * Starts a plugin package by launching ProxyActivity with the package path in the EXTRA_APK_PATH
 * extra. The second variant copies an existing intent so its extras carry over, then retargets it
 * to ProxyActivity.
 */
package com.chinamobile.js.dynamicapk;

import android.content.Context;
import android.content.Intent;

public final class DynamicApkManager {

	/**
	 * 私有构造器
	 */
	private DynamicApkManager() {
	}

	/**
	 * 启动插件模块（指定插件包路径）
	 * 
	 * @param context
	 * @param apkFilePath
	 *            插件包路径
	 */
	public static void launchApk(Context context, String apkFilePath) {
		Intent intent = new Intent(context, ProxyActivity.class);
		intent.putExtra("EXTRA_APK_PATH", apkFilePath);
		context.startActivity(intent);
	}

	/**
	 * 启动插件模块（指定插件包路径）
	 * 
	 * @param context
	 * @param originalIntent
	 * @param apkFilePath 插件包路径
	 */
	public static void launchApk(Context context, Intent originalIntent,
			String apkFilePath) {
		// 收集原生Intent中的Extra信息，替换目标Intent
		Intent intent = new Intent(originalIntent);
		intent.setClass(context, ProxyActivity.class);
		// Clearing the action stops the original intent's action from reaching ProxyActivity.
		intent.setAction(null);
		intent.putExtra("EXTRA_APK_PATH", apkFilePath);
		context.startActivity(intent);
	}
}
