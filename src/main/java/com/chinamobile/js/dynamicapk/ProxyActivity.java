package com.chinamobile.js.dynamicapk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Hosts a plugin module that DynamicApkManager starts: the plugin package's path comes in
 * EXTRA_APK_PATH, the other extras of the original intent come with it. A path that holds no
 * readable package ends the screen.
 */
public class ProxyActivity extends Activity {
	protected String apkPath;
	protected PackageInfo pluginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apkPath = getIntent().getStringExtra("EXTRA_APK_PATH");
		pluginInfo = apkPath == null ? null
				: getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (pluginInfo == null) {
			finish();
		}
	}
}
