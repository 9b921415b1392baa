/*
 * Drives device search and login for binding a lock. start registers for discovery callbacks and,
 * on a new thread, fires one native query and queues message 2 for 7.5 s later. Each discovered
 * proxyId is appended once, compared case-insensitively, to BindLockActivity.hostList. loginHost
 * posts message 2 with a uid, searchHandler turns it into a DeviceLoginAction login on a new
 * thread, and deviceLogin relays the result for that uid to the host handler. Success sends
 * message 1 after 2 s and failure sends 2 at once.
 */
package com.talletia.smartlock.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.miterio.wioi.sdk.Native;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.utils.Log.NewLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索登录设备类
 * 
 * 
 */
public class SearchMainFrame implements ICmdListener.QAListener, DeviceLoginAction.onDeviceLogin {

	public final Handler searchHandler;
	public final Context context;

	public Handler hostHandler;

	public DeviceLoginAction deviceLoginAction;

	public String loginUid;

	public final String tag = "Search";

	public SearchMainFrame(Context context) {
		this.context = context;
		this.deviceLoginAction = new DeviceLoginAction(context);
		deviceLoginAction.setDeviceLoginListener(this);
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one.
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages posted without obj, such as the delayed one from searchDevices, give a
				// null uid and so start no login.
				final String uid = (String) msg.obj;
				final int what = msg.what;
				new Thread(){
					public void run() {
						startDeviceLogin(uid, what);
					};
				}.start();
			}
		};
	}

	private void startDeviceLogin(String uid, int what) {
		switch (what) {
		case 2:
			// Drops any other queued 2, such as the delayed search one, so that it does not fire
			// later.
			searchHandler.removeMessages(2);// 先移除
			// Copied once because stop can null the field on another thread.
			DeviceLoginAction action = this.deviceLoginAction;
			if (action != null && !TextUtils.isEmpty(uid)) {
				action.deviceLogin(uid, "888888",
						1);// 设备登录
			}
			break;

		default:
			break;
		}
	}

	private void searchDevices() {
		searchHandler.removeMessages(2);
		int netState = WifiUtil.checkNet(context);
		if (netState == -1) {
			// 257 reaches startDeviceLogin's default case and is ignored.
			searchHandler.sendEmptyMessage(257);
		} else if (netState == 1) {
			searchHandler.sendEmptyMessageDelayed(2, 7500);// 7.5秒后发送消息2
			Native nativeUtil = new Native();
			for (int i = 0; i < 1; i++) {// 发送一次
				nativeUtil.wioiQueryAllDeice(0);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		} else {
			searchHandler.removeMessages(2);
		}
	}

	/**
	 * 移除所有待处理消息
	 */
	private void cancelPendingMessages() {
		if (searchHandler != null) {
			searchHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void deviceLogin(int result, String uid) {
		if (!TextUtils.isEmpty(this.loginUid) && this.loginUid.equals(uid)) {
			NewLog.debug("lock", "isFindDevice:" + (result == 0) + " uid:"
					+ uid);
			// Cleared before notifying so that a later reply or timeout for the same uid is not
			// relayed again.
			this.loginUid = null;
			if (result == 0) {// 成功
				if (hostHandler != null) {
					hostHandler.sendEmptyMessageDelayed(
							1, 2000);// 发送Msg
				}
			} else {// 失败
				if (hostHandler != null) {
					hostHandler.sendEmptyMessage(2);// 发送Msg
				}
			}
		}
	}

	/**
	 * 
	 * @param handler
	 *            继续绑定流程
	 * @param loginUid
	 */
	public void loginHost(Handler handler, String loginUid) {
		this.hostHandler = handler;
		this.loginUid = loginUid;
		Message msg = searchHandler.obtainMessage();
		msg.what = 2;
		msg.obj = loginUid;
		searchHandler.sendMessage(msg);
	}

	@Override
	public void onFindDevice(String proxyId, String productType, int pv, long ts) {
		boolean isFind = false;
		for (JSONObject json : BindLockActivity.hostList) {
			if (proxyId.equalsIgnoreCase(json.optString("proxyId"))) {
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			JSONObject json = new JSONObject();
			try {
				json.put("proxyId", proxyId);
				json.put("type", 0);// 初始状态
				BindLockActivity.hostList.add(json);
			} catch (JSONException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}

	}

	public void start() {
		CmdListenerManage.getInstance().addQaListener(this);
		new Thread() {
			@Override
			public void run() {
				searchDevices();
			}
		}.start();
	}

	/**
	 * 销毁
	 */
	public void stop() {
		cancelPendingMessages();
		if (this.deviceLoginAction != null) {
			deviceLoginAction.mFinish();
			this.deviceLoginAction = null;
		}
		CmdListenerManage.getInstance().removeQaListener(this);
	}

	/**
	 * 仅销毁
	 */
	public void unReceiver() {
		// Unlike stop, this leaves the discovery listener registered, so found devices still go
		// into hostList.
		cancelPendingMessages();
		if (this.deviceLoginAction != null) {
			deviceLoginAction.mFinish();
			this.deviceLoginAction = null;
		}
	}

}
