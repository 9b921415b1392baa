/*
 * Keeps one shared holder for a camera oid and a flag that says whether configuration is part of
 * adding a device. SmartConfigWireActivity reads that flag to choose between the rename page and
 * the camera settings.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.content.Context;
import android.content.Intent;

import com.welvitor.homecare.activity.RenameCameraActivity;

/** 摄像头配网管理类 */
public class CNetConfigManger {

	public String oid = "";
	public static CNetConfigManger instance;

	public boolean addDeviceToConfigNet;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CNetConfigManger getInstance() {
		if (instance == null) {
			instance = new CNetConfigManger();
		}
		return instance;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/** 跳转到为摄像头改名的页面 */
	public void gotoChangeNameActivity(Context context) {
		Intent intent = new Intent(context, RenameCameraActivity.class);
		intent.putExtra("oid", getOid());
		context.startActivity(intent);
	}

	public boolean isAddDeviceToConfigNet() {
		return addDeviceToConfigNet;
	}

	public void setAddDeviceToConfigNet(boolean addDeviceToConfigNet) {
		this.addDeviceToConfigNet = addDeviceToConfigNet;
	}
}
