/*
 * Serializable holder for the cameras, routers and locks, with counts, a bulk copy and camera
 * lookups by oid. The count getters and clear tolerate lists that were set to null through the
 * setters, while copy uses the lists directly.
 */
package com.welvitor.homecare.entity.DevHost;

import com.peltelin.LogSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.DevData.Router.Router;

public final class DevHosts implements Serializable {

	public List<Camera> cameras = new ArrayList<Camera>();
	public List<Router> routers = new ArrayList<Router>();
	public List<LockCommonSet> locks = new ArrayList<LockCommonSet>();


	public void clear() {
		if (cameras != null) {
			cameras.clear();
		}
		if (routers != null) {
			routers.clear();
		}
		if (locks != null) {
			locks.clear();
		}
	}

	public List<Camera> getCameras() {
		return cameras;
	}

	public void setCameras(List<Camera> cameras) {
		this.cameras = cameras;
	}

	public List<Router> getRouters() {
		return routers;
	}

	public void setRouters(List<Router> routers) {
		this.routers = routers;
	}

	public List<LockCommonSet> getLocks() {
		return locks;
	}

	public void setLocks(List<LockCommonSet> locks) {
		this.locks = locks;
	}

	public int getDevHostsCount() {
		return getCamerasCount() + getRoutersCount() + getLocksCount();
	}

	public int getCamerasCount() {
		if (cameras == null)
			return 0;
		else
			return cameras.size();
	}

	public int getRoutersCount() {
		if (routers == null)
			return 0;
		else
			return routers.size();
	}

	public int getLocksCount() {
		if (locks == null)
			return 0;
		else
			return locks.size();
	}

	public void copy(final DevHosts dhs) {

		if (dhs == null)
			return;

		// Replaces the contents rather than the list objects, so other holders of these lists see
		// the new elements; the elements themselves are shared with dhs, not duplicated.
		cameras.clear();
		routers.clear();
		locks.clear();
		cameras.addAll(dhs.getCameras());
		routers.addAll(dhs.getRouters());
		locks.addAll(dhs.getLocks());
	}
	
	//获取设备支持的能力值
	public CameraModel getCameraCapabilityByOid(String oid) {
		// Returns null when no camera matches or when the search throws, for example on a camera
		// with a null oid; the stack trace is printed only when logging is on.
		try {
			for (Camera devHost : cameras) {
				if (devHost.getOid().equals(oid)) {
					return devHost.getCapAbility();
				}
			}
		} catch (Exception e) {
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取camera
	 */
	public Camera getCamera(String oid) {
		try {
			for (Camera devHost : cameras) {
				if (devHost.getOid().equals(oid)) {
					return devHost;
				}
			}
		} catch (Exception e) {
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setCamera(Camera camera){
		if(camera==null||cameras.isEmpty())
			return;
		int size = cameras.size();
		// Swaps the first camera with the same oid in place, keeping list order; a camera with an
		// unknown oid is not added.
		for(int i=0;i<size;i++){
			if(cameras.get(i).getOid().equals(camera.getOid())){
				cameras.remove(i);
				cameras.add(i,camera);
				break;
			}
		}

	}
}
