/*
 * Builds JSON-RPC 2.0 request envelopes wrapped in ZTE_Message objects inside Android Messages,
 * and sends them either over the MQTT service held by NetUtils or through TCP AsyncTasks. Each
 * buildMessage overload takes a fresh id from the shared counter, fills jsonrpc, id, method and
 * params, and replaces a non-positive timeout with defaultTimeOut. The overloads differ in which
 * ZTE_Message constructor they pick: session id, destination address and port, or the current CPE
 * device. Callers build a Message first and pass it to SendMessage, while searchDevice starts a
 * UDP discovery task on its own.
 */
package lib.zte.router.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.concurrent.Executors;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.net.NetUtils;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.net.mqtt.MQTTMgrService;
import lib.zte.router.net.tcp.TCPAesData;
import lib.zte.router.net.tcp.TCPGetData;
import lib.zte.router.net.udp.DeviceSearchTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartAPI {
	/**
	 * SendMessage acts only on SEND_MQTT and SEND_TCP; every other value makes it return false.
	 */
	public enum SEND_TYPE {
		SEND_AUTO,
		SEND_HTTPS,
		SEND_TCP,
		SEND_MQTT,
		SEND_UDP,
		SEND_ALL,
	};
	
	/**
	 * Starting value for ZTE_Message's timeOut countdown when a caller passes zero or less;
	 * isTimeOut decrements that countdown once per call.
	 */
	public static int defaultTimeOut = 8;
	
	
	/**
	 * Shared request counter, changed in nextId under the SmartAPI class lock because that method
	 * is static synchronized.
	 */
	public static Integer sequenceId = 0;

	/**
	 * SmartAPI的核心方法，发送消息到路由器
	 * 
	 * @param sendType
	 *            发送方式，仅支持SEND_MQTT与SEND_TCP
	 * 
	 * @param crc_key
	 *            为空时使用TCPGetData，否则使用TCPAesData
	 * 
	 * @param msg
	 *            msg.obj为{@link ZTE_Message} 用于发送的消息
	 * 
	 * @return 不支持的发送方式返回false
	 */
	public static boolean SendMessage(SEND_TYPE sendType, String crc_key, Message msg) {
		Boolean mqtt = false;
		Boolean tcp = false;
		
		if (sendType == SEND_TYPE.SEND_MQTT) {
			 mqtt = true;
		} else if (sendType == SEND_TYPE.SEND_TCP) {
			tcp = true;
		}
		
		if (mqtt) {
            LogUtils.logd("tldg", "send by mqtt");
            MQTTMgrService service = NetUtils.mqttService;
            
            // 如果没有连接上服务器，就不发送消息
            if (service == null) {
                return true;
            }
            
            try {
            	// Overwrites whatever what the caller set, so the MQTT service always receives 1.
            	msg.what = 1;
                return service.sendMessage(msg);
            } catch (Exception e) {
                // The send failed, so report it to the caller.
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                return false;
            }
        } else if (tcp) {
            // A null or empty crc_key picks the plain TCP task and any other key picks the AES
            // task; the key is used only for this choice and is not passed to the task.
            if (TextUtils.isEmpty(crc_key)) {
                LogUtils.logd("tldg", "send by tcp ");
                TCPGetData tcpGetTask = new TCPGetData();
                // The task runs on a newly created cached thread pool, and SendMessage returns
                // true once it is queued, not when it completes.
                tcpGetTask.executeOnExecutor(Executors.newCachedThreadPool(), msg);
            } else {
	
	            LogUtils.logd("tldg", "send by tcp with aes");
	            TCPAesData task = new TCPAesData();
	            task.executeOnExecutor(Executors.newCachedThreadPool(), msg);
            	
            }
        } else {
        	return false;
        }
		
		return true;
	}
	
	/**
	 * Wraps after passing 0xFFFFFF: when the counter is 16777216 it is reset to 0 and then
	 * incremented, so ids run from 1 to 16777216 and then restart at 1.
	 */
	public synchronized static Integer nextId() {
		if (sequenceId > 0xFFFFFF) {
			sequenceId = 0;
		}
		sequenceId++;

		return sequenceId;
	}
	
	public static void searchDevice(Handler handler){
		// Discovery runs on AsyncTask's serial executor, so searches queue behind each other; the
		// 10 is stored as the ZTE_Message timeOut.
		DeviceSearchTask gDeviceSearch = new DeviceSearchTask();
		ZTE_Message zte_Message = new ZTE_Message(handler, 10);
		gDeviceSearch.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, zte_Message);
		
	}

	/**
	 * SmartAPI的核心方法，生成数据交换的ZTE_Message
	 * 
	 * @param method
	 *            String 属性路径
	 * 
	 * @param sessionId
	 *            String 会话ID
	 * 
	 * @param timeOut
	 *            int 超时时间 小于等于0使用默认时间
	 * 
	 * @param retry
	 *            Boolean 是否只发送一次
	 * 
	 * @param bImmediately
	 *            Boolean 是否立即发送
	 * 
	 * @param params
	 *            JSONObject 请求参数
	 * 
	 * @param handler
	 *            Handler Callback
	 * 
	 * @return Message 返回msg.obj为ZTE_Message
	 */
	public static Message buildMessage(String method, String sessionId,
			int timeOut, Boolean retry,Boolean bImmediately, JSONObject params, Handler handler) {
		// Every overload returns null on JSONException, so callers must check the result before
		// passing it to SendMessage.
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			// The id goes into the JSON as a string but into ZTE_Message as an int.
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			
			// For example, a timeOut of 0 or -3 becomes defaultTimeOut, which is 8, while 5 stays
			// 5.
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			
			// Only this overload passes retry, which ZTE_Message stores as SendOlyOne, and sets
			// the immediate-send flag.
			message = new ZTE_Message(handler, sessionId, id, retry,timeOut, request);
			message.sendImmediately(bImmediately);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	/**
	 * Same steps as the first overload, but SendOlyOne and SendImmediately keep ZTE_Message's
	 * false defaults.
	 */
	public static Message buildMessage(String method, String sessionId,
			int timeOut, JSONObject params, Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, sessionId, id, timeOut, request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	/**
	 * JSONArray variant: the array itself is placed under params.
	 */
	public static Message buildMessage(String method, String sessionId,
			int timeOut, JSONArray params, Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, sessionId, id, timeOut, request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	/**
	 * Addresses the message by destination address and port instead of a session id, so
	 * strSessionId stays null.
	 */
	public static Message buildMessage(String method,
			String destAddress, int port, int timeOut, JSONObject params 
			, Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, destAddress, port, id, timeOut,
					request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	public static Message buildMessage(String method,
			String destAddress, int port, int timeOut, JSONArray params 
			, Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, destAddress, port, id, timeOut,
					request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	/**
	 * Takes no session id; the ZTE_Message constructor uses the current CPE device's oid if a
	 * device is set.
	 */
	public static Message buildMessage(String method,
			int timeOut, JSONArray params , Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, id, timeOut,
					request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
	
	/**
	 * JSONObject form of the overload above, with the same session id lookup through the current
	 * CPE device.
	 */
	public static Message buildMessage(String method,
			int timeOut, JSONObject params , Handler handler) {
		Message msg = Message.obtain();
		JSONObject request = new JSONObject();
		ZTE_Message message;
		Integer id = nextId();
		try {
			request.put("jsonrpc", "2.0");
			request.put("id", id.toString());
			request.put("method", method);
			request.put("params", params);
			if (timeOut <= 0)
				timeOut = defaultTimeOut;
			message = new ZTE_Message(handler, id, timeOut,
					request);
			msg.obj = message;
			return msg;
		} catch (JSONException e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
			return null;
		}
	}
}
