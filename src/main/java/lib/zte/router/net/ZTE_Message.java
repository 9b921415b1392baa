/*
 * Carries one JSON request, its response slot and delivery state between SmartAPI's builders and
 * the senders. bSetRetryEnd counts sends, and bRetrySend refuses any further send once SendOlyOne
 * is set and at least one send has been counted. isTimeOut lowers timeOut by one on each call.
 */
package lib.zte.router.net;

import android.os.Handler;

import com.peltelin.LogSwitch;

import lib.zte.router.business.CPEManage;

import org.json.JSONObject;

/**
 * 该类用于IP消息传递
 */
public class ZTE_Message {
	public JSONObject response = null;
	public JSONObject request = null;
	public int timeOut = -1;
	public int id;
	public Handler handler = null;
	public String destAddress = null;
	public int port = -1;
	public String strSessionId = null;
	public long time = 0;// 记录当前请求时间
	public Boolean SendOlyOne = false;//发送一次
	public Boolean SendImmediately = false;//是否立即发送
	public int nSendTimes = 0;
	/**
	 * @Title: bRetrySend
	 * @Description: 是否需要在发送一次 另一种理解  是否允许失败重试
	 * @return Boolean
	 */
	public Boolean bRetrySend() {
		// When SendOlyOne is false this returns true every time, so the send count imposes no
		// limit.
		if((SendOlyOne == true) && (nSendTimes >= 1)){
			if (LogSwitch.isLogOn) {
				System.out.println("===========bRetrySend : end================" + nSendTimes);
			}
			return false;
		}
		
		return true;
		
	}
	
	public void bSetRetryEnd(){
		nSendTimes ++;
		if(LogSwitch.isLogOn) {
			System.out.println("===========bSetRetryEnd :================"+ nSendTimes);
		}
	}
	
	public int getID() {
		return id;
	}

	public Boolean getImmediately() {
		return SendImmediately;
	}
	
	public Boolean isTimeOut() {
		// Post-decrement tests the value before lowering it: a timeOut of 2 gives false, false,
		// then true on the third call, and the default -1 gives true at once.
		return ((timeOut-- <= 0) ? true : false);
	}

	public void sendImmediately(Boolean isImmediately) {
		SendImmediately = isImmediately;
	}

	public ZTE_Message(Handler handler, String sessionID, int processID,Boolean SendOlyOne, int timeOut,
			JSONObject request){
		this.id = processID;
		this.strSessionId = sessionID;
		this.timeOut = timeOut;
		this.request = request;
		this.handler = handler;
		this.SendOlyOne = SendOlyOne;
	}
	
	public ZTE_Message(Handler handler, String sessionID, int processID, int timeOut,
			JSONObject request) {
		this.id = processID;
		this.strSessionId = sessionID;
		this.timeOut = timeOut;
		this.request = request;
		this.handler = handler;
	}
	
	public ZTE_Message(Handler handler, int processID, int timeOut,
			JSONObject request) { 
		this.id = processID;
		// If no CPE device is current, strSessionId stays null.
		if(CPEManage.getInstance().getCurrentCPEDeivce() != null)
			this.strSessionId = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
		this.timeOut = timeOut;
		this.request = request;
		this.handler = handler;
	}
	
	public ZTE_Message(Handler handler, String destAddress,int port, int processID,
			int timeOut, JSONObject request) {
		this.id = processID;
		this.destAddress = destAddress;
		this.timeOut = timeOut;
		this.request = request;
		this.handler = handler;
		this.port = port;
	}
	
	/**
	 * Sets only handler and timeOut; request, id, session and address keep their defaults, which
	 * is the form searchDevice uses.
	 */
	public ZTE_Message(Handler handler, final  int timeOut) {
		this.timeOut = timeOut;
		this.handler =  handler;
	}
	
}
