/*
 * Process-wide holder for the host's token provider: each constructed subclass replaces the static
 * instance, so getInstance returns the most recent one, or null before any exists. launchPlugin
 * starts a plugin package through DynamicApkManager in a new task.
 */
package com.chinamobile.js.pluginsupport.dex;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.js.dynamicapk.DynamicApkManager;

public abstract class PluginPlatform {
	private static PluginPlatform instance;
	
	public static PluginPlatform getInstance(){
		return instance;
	}
	
	public PluginPlatform(){
		instance = this;
	}
	
	public abstract String getUserToken(String appId, String appKey);
	public abstract String getUserSSOToken(String appId, String appKey);
	
	public void launchPlugin(Context currentContext, String pluginZipPath){
		Intent src = new Intent();
		src.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DynamicApkManager.launchApk(currentContext, src, pluginZipPath);
	}
}
