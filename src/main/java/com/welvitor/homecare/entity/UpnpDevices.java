/*
 * Stores Cling devices keyed by serial number, so adding a device whose serial is already present
 * replaces the old entry; it also picks a list icon from a model string.
 */
package com.welvitor.homecare.entity;

import com.welvitor.homecare.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/**
 * Upnp 设备管理容器，类HashMap
 * 
 */
public class UpnpDevices implements Serializable{
	
	/**
	 * Checks substrings in order, so "C520" gives c520icon, and text without either model, such as
	 * "C330", falls back to c320icon.
	 */
	public static int getIcon(String device) {
		if (device.contains("C320"))
			return R.drawable.c320icon;
		else if (device.contains("C520"))
			return R.drawable.c520icon;
		else
			return R.drawable.c320icon;
	}

	public final HashMap<String, Device> mDevices = new HashMap<String, Device>();

    public void add(Device device) {
        mDevices.put(device.getDetails().getSerialNumber(),device);
    }
    
    public void del(Device device) {
    	mDevices.remove(device.getDetails().getSerialNumber());
    }
    
    public void del(String serialNumber) {
        mDevices.remove(serialNumber);
    }

    public Device get(String serialNumber) {
        return mDevices.get(serialNumber);
    }
    
	// 序号不连贯（HashMap 键的顺序不固定）。
    public Device get(int index) {
		// Copies the keys into a new list on every call; an index at or above size returns null,
		// while a negative index throws from ArrayList.get.
		if (index >= mDevices.size())
			return null;
		List<String> deviceKey = new ArrayList<String>(mDevices.keySet());
		return mDevices.get(deviceKey.get(index));
	}

    public int size() {
        return mDevices.size();
    }
    
    // 清理容器。
    public void clear() {
    	mDevices.clear();
    }
}
