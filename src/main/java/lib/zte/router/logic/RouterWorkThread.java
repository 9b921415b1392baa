/*
 * A background HandlerThread named by threadName, handed out as a lazily created static instance.
 * Callers start it and then obtain Handlers bound to its Looper, either on its own no-op callback
 * or on a callback they supply.
 */
package lib.zte.router.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.peltelin.LogSwitch;

public class RouterWorkThread extends HandlerThread implements Handler.Callback {
	public Handler uiHandler = null;
	public Handler myHandler = null;
	public static String threadName = "SRM_PROC_MANG";
	public static RouterWorkThread instance;
	

	public static RouterWorkThread getInstance() {
		if (instance == null) {
			instance = new RouterWorkThread();
		}
		return instance;
	}

	public Handler getMyHandler() {
		// HandlerThread.getLooper returns null while the thread is not alive and waits while it is
		// preparing, so start must run before this.
		if (myHandler == null && getLooper() != null){
			 myHandler = new Handler(getLooper(), this);
		}
		
		return myHandler;
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public void setUIHandler(Handler uiHandler, Class<?> class1) {
		this.uiHandler = uiHandler;
	}

	public RouterWorkThread() {
		super(threadName);
	}

	/**
	 * 开启线程，重复启动时的异常被忽略
	 * 
	 */
	@Override
	public void start() {
		try {
			super.start();
		} catch (Exception e) {
				 if (LogSwitch.isLogOn) {
					 e.printStackTrace();
				 }
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning true marks each message as handled, so messages sent to the handler from
		// getMyHandler() are consumed and dropped.
		return true;
	}

	
	/**
	 * Builds a new Handler on each call, unlike getMyHandler(), and returns null when no Looper is
	 * available.
	 */
	public Handler getMyHandler(Handler.Callback callBack) {
		Handler handler = null;
		if (getLooper() != null)
			handler = new Handler(getLooper(), callBack);
		return handler;
	}
}
