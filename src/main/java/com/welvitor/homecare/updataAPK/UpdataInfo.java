/*
 * Holds a Context, an APK name and a flag for whether a store update exists, set through the
 * constructors or the setters. The one-argument constructor leaves apkName null and hasStoreUpdata
 * false.
 */
package com.welvitor.homecare.updataAPK;

import android.content.Context;

public class UpdataInfo {

	public Context context;
	public String apkName;// app名字
	public boolean hasStoreUpdata;// 有无商店更新

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public boolean isHasStoreUpdata() {
		return hasStoreUpdata;
	}

	public void setHasStoreUpdata(boolean hasStoreUpdata) {
		this.hasStoreUpdata = hasStoreUpdata;
	}

	public UpdataInfo(Context context, String apkName, boolean hasStoreUpdata) {
		super();
		setContext(context);
		setApkName(apkName);
		setHasStoreUpdata(hasStoreUpdata);
	}
	public UpdataInfo(Context context) {
		super();
		setContext(context);
	}

}
