/*
 * Keeps one process-wide list per callback kind and fans incoming device events out to whoever is
 * registered. Action objects register through the singleton's add methods before sending a command
 * and remove themselves in mFinish, while the receiving side calls the static notify methods, each
 * of which calls every listener of its kind in turn. All lists are static, so the singleton
 * carries no state of its own and the static getters return those same lists. The lists are
 * copy-on-write, so a notify loop walks a snapshot while listeners are added or removed.
 */
package com.talletia.smartlock.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理CMD监听类
 * 
 */
public class CmdListenerManage {
	/**
	 * Created lazily by getInstance; it holds no fields of its own.
	 */
	public static CmdListenerManage instance;
	// 静态变量，用于管理CMD监听响应
	public static final List<ICmdListener.QAListener> qaListeners = new CopyOnWriteArrayList<ICmdListener.QAListener>();
	public static final List<ICmdListener.CLListener> clListeners = new CopyOnWriteArrayList<ICmdListener.CLListener>();
	public static final List<ICmdListener.DPListener> dpListeners = new CopyOnWriteArrayList<ICmdListener.DPListener>();
	public static final List<ICmdListener.DeviceJoinListener> djListeners = new CopyOnWriteArrayList<ICmdListener.DeviceJoinListener>();
	public static final List<ICmdListener.TableReadListener> trListeners = new CopyOnWriteArrayList<ICmdListener.TableReadListener>();

	/**
	 * 获取设备登录监听集合
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.CLListener> getClLister() {
		return clListeners;
	}
	
	/**
	 * 获取设备加入网络监听集合
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.DeviceJoinListener> getDjLister() {
		return djListeners;
	}

	/**
	 * 获取设备属性监听集合
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.DPListener> getDpLister() {
		return dpListeners;
	}

	/**
	 * Synchronized on the class so that concurrent first calls create a single instance.
	 */
	public static final synchronized CmdListenerManage getInstance() {
		if (instance == null) {
			instance = new CmdListenerManage();
		}
		return instance;
	}

	/**
	 * 获取发现设备监听集合
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.QAListener> getQaLister() {
		return qaListeners;
	}

	/**
	 * 设备加入时 通知应用层
	 * 
	 * @param mDeviceId
	 *            设备ID
	 * @param errCode
	 *            错误码
	 * @param deviceState
	 *            设备状态
	 */
	public synchronized static void onDeviceJoin(String mDeviceId, int errCode,
			int deviceState) {
		// Listeners run in registration order on the caller's thread; if one throws, the exception
		// leaves this method and later listeners are not called.
		if (djListeners != null && !djListeners.isEmpty()) {
			for (ICmdListener.DeviceJoinListener listener : djListeners) {
				listener.onDeviceJoin(mDeviceId, errCode, deviceState);
			}
		}
	}

	/**
	 * 透传指令 通知应用层，属性类型固定以"p1"上报
	 * 
	 * @param mDeviceId
	 *            设备ID
	 * @param PT
	 *            协议类型
	 * @param strValues
	 *            字节型的主体部分
	 */
	public synchronized static void setDeviceProperty(String mDeviceId,
			String PT, byte[] strValues) {
		if (dpListeners != null && !dpListeners.isEmpty()) {
			for (ICmdListener.DPListener listener : dpListeners) {
				// The PT argument is dropped, and DevicePropertyAction only accepts a reply whose
				// type equals its own propertyType, so only actions started with "p1" receive
				// these.
				listener.onDeviceProperty(mDeviceId, "p1", strValues);
			}
		}
	}

	/**
	 * 发现新的设备 通知应用层
	 * 
	 * @param proxyId
	 *            代理ID
	 * @param productType
	 *            产品名称
	 * @param PV
	 *            版本号
	 * @param ts
	 *            时间戳
	 */
	public synchronized static void setOnFindDevice(String proxyId,
			String productType, int PV, long ts) {
		if (qaListeners != null && !qaListeners.isEmpty()) {
			for (ICmdListener.QAListener listener : qaListeners) {
				listener.onFindDevice(proxyId, productType, PV, ts);
			}
		}
	}

	/**
	 * 通知应用层设备登录结果
	 * 
	 * @param uid
	 *            设备UID
	 * @param result
	 *            登录结果 ：0-成功；其它值-失败
	 */
	public synchronized static void setOnLoginDevice(String uid, int result) {
		if (clListeners != null && !clListeners.isEmpty()) {
			for (ICmdListener.CLListener listener : clListeners) {
				listener.onLoginDevice(uid, result);
			}
		}
	}

	/**
	 * 添加设备登录监听回调类
	 * 
	 * @param clListener
	 */
	public synchronized void addClListener(ICmdListener.CLListener clListener) {
		// contains uses equals, so adding the same listener twice is ignored and each event
		// reaches it once.
		if (!clListeners.contains(clListener)) {
			clListeners.add(clListener);
		}
	}
	
	/**
	 * 添加设备加入网络监听回调类
	 * 
	 * @param clListener
	 */
	public synchronized void addDjListener(ICmdListener.DeviceJoinListener clListener) {
		if (!djListeners.contains(clListener)) {
			djListeners.add(clListener);
		}
	}

	/**
	 * 添加设备属性监听回调类
	 * 
	 * @param dpListener
	 */
	public synchronized void addDpListener(ICmdListener.DPListener dpListener) {
		if (!dpListeners.contains(dpListener)) {
			dpListeners.add(dpListener);
		}
	}

	/**
	 * 添加发现设备监听回调类
	 * 
	 * @param qaListener
	 */
	public synchronized void addQaListener(ICmdListener.QAListener qaListener) {
		if (!qaListeners.contains(qaListener)) {
			qaListeners.add(qaListener);
		}
	}
	
	/**
	 * 添加table同步数据回调
	 * @param tableReadListener
	 */
	public synchronized void addTrListener(ICmdListener.TableReadListener tableReadListener){
		if(!trListeners.contains(tableReadListener)){
			trListeners.add(tableReadListener);
		}
	}
	
	/**
	 * 获取table同步数据回调监听集合
	 * @return
	 */
	public synchronized List<ICmdListener.TableReadListener> getTrLister(){
		// Unlike the other getters this is an instance method, so it is reached through
		// getInstance; it returns the same static list.
		return trListeners;
	}

	/**
	 * 删除设备登录监听回调类
	 * 
	 * @param clListener
	 */
	public synchronized void removeClListener(ICmdListener.CLListener clListener) {
		// Removing a listener that was never added leaves the list unchanged.
		clListeners.remove(clListener);
	}
	
	/**
	 * 删除设备加入网络监听回调类
	 * 
	 * @param clListener
	 */
	public synchronized void removeDjListener(ICmdListener.DeviceJoinListener clListener) {
		djListeners.remove(clListener);
	}

	/**
	 * 删除设备属性监听回调类
	 * 
	 * @param dpListener
	 */
	public synchronized void removeDpListener(ICmdListener.DPListener dpListener) {
		dpListeners.remove(dpListener);
	}

	/**
	 * 删除发现设备监听回调类
	 * 
	 * @param qaListener
	 */
	public synchronized void removeQaListener(ICmdListener.QAListener qaListener) {
		qaListeners.remove(qaListener);
	}
	
	/**
	 * 删除table同步数据回调监听
	 * @param tableReadListener
	 */
	public synchronized void removeTrListener(ICmdListener.TableReadListener tableReadListener){
		trListeners.remove(tableReadListener);
	}
}
