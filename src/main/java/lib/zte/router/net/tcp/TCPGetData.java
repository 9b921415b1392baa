/*
 * Sends one JSON request as a plain text line over a new TCP connection and returns the reply once
 * the bytes read so far parse as a JSON object. doInBackground connects and sets the read timeout,
 * then starts a thread on run() to write the request and reads on its own thread. onPostExecute
 * parses the reply and posts a result with its status to the message's handler. socket, message,
 * resultType and sent are shared across these threads, and run() needs socket and message to be
 * set already.
 */
package lib.zte.router.net.tcp;

import android.os.AsyncTask;
import android.os.Message;

import com.peltelin.LogSwitch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.util.ZNetResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为TCP协议，用于从服务器获取的TCP数据内容，不需要AES加密 内部封装的方法有： 1.从服务器获取TCP返回来的数据内容
 */
public class TCPGetData extends AsyncTask<Message, Void, String> implements Runnable{

	public static String TAG = "TCPGetData";
	public Socket socket;
	public PrintWriter writer = null;
	public Thread thread;
	public String receivedData = "";
	public Message message;
	public volatile ZNetResult.RESULT_TYPE resultType = ZNetResult.RESULT_TYPE.RESULT_OK;
	/**
	 * Becomes true after the request line is flushed; onPostExecute then reports any failure as
	 * RESULT_TIMEOUT.
	 */
	public volatile Boolean sent = false;

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void run() {
		if (null == socket)
			return;
		
		try {
			ZTE_Message zteMsg = (ZTE_Message) message.obj;
			if (null == zteMsg || null == zteMsg.request)
				return;
			
			writer = new PrintWriter(socket.getOutputStream());
			// println appends the line separator, so the request goes out as unencrypted JSON text
			// ending in a newline.
			writer.println(zteMsg.request.toString());
			writer.flush();
			sent = true;
			LogUtils.logd(TAG, "send:" + zteMsg.request.toString());
		} catch (SocketTimeoutException e) {
			LogUtils.loge(TAG, "SocketTimeoutException");
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
			try {
				// Closing the socket makes the blocked read in doInBackground throw
				// SocketException, so that read ends with RESULT_CONNECT_ERROR.
				socket.close();
			} catch (IOException e1) {
				if (LogSwitch.isLogOn) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public String doInBackground(Message... params) {
		message = params[0];
		int destIndex = 0;
		byte []rcvbyte = new byte[8192];
		byte []rcvbyte2 = new byte[8192];
		try {
			ZTE_Message zteMsg = (ZTE_Message) message.obj;
			if (null == zteMsg || null == zteMsg.request)
				return "";

			socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(zteMsg.destAddress, zteMsg.port);
			LogUtils.logd(TAG, "TCP SERVER URL : "+zteMsg.destAddress+":"+zteMsg.port);
			int connectTimeout = 2000;
			JSONObject params2 = zteMsg.request.optJSONObject("params");
			
			if (params2 != null) {
				// The connect timeout is in milliseconds, taken from params.connectTimeout, and
				// defaults to 2000 when missing.
				connectTimeout = params2.optInt("connectTimeout", 2000);
			}
			
			socket.connect(address, connectTimeout);
			if (socket.isConnected()) {
				// A timeOut of 1 or less is raised to 2, which gives a read timeout of at least
				// 2000 ms.
				if (zteMsg.timeOut <= 1) {
					zteMsg.timeOut = 2; // 设置超时时间
				}
				socket.setSoTimeout(zteMsg.timeOut * 1000);				
				DataInputStream inStream = new DataInputStream(socket.getInputStream());
				thread = new Thread(this);
				thread.start();
				
				while (true) {
					int cnt = inStream.read(rcvbyte);
					// If the stream ends before a full JSON object arrives, the result is a
					// connection error and receivedData stays empty.
					if (cnt < 0) {
						resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
						break;
					}
					if (destIndex + cnt > rcvbyte2.length) {
						// The buffer at least doubles when it grows: at 8192 bytes with destIndex
						// 8000 and cnt 500, it becomes max(16384, 8500) = 16384.
						rcvbyte2 = Arrays.copyOf(rcvbyte2, Math.max(rcvbyte2.length * 2, destIndex + cnt));
					}
					System.arraycopy(rcvbyte,0,rcvbyte2,destIndex,cnt);
					if (cnt>=0) {
						// All bytes received so far are decoded together, so a multibyte UTF-8
						// character split across reads is joined again before parsing.
						String jsonStr = new String(rcvbyte2,0,cnt+destIndex,"UTF-8");
						try{
							// The parse only tests whether the reply is complete; the string is
							// kept and the parsed object is discarded.
							new JSONObject(jsonStr);
							receivedData = jsonStr;
							break;
						}catch(JSONException e){
							// 数据尚不完整，继续读取
						}
					}
					destIndex+=cnt;
				}
			}
		} catch (SocketTimeoutException e) {
			LogUtils.loge(TAG, "SocketTimeoutException");
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			// With no connected flag, a timeout while connecting is also reported as
			// RESULT_TIMEOUT.
			resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
		} catch (SocketException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
		} catch (UnknownHostException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
		} catch (IOException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
		}

		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
		LogUtils.logd(TAG, "doInBackground content : " + receivedData);
		return receivedData;
	}

	@Override
	public void onPostExecute(String result) {
		LogUtils.logd(TAG, "recv:" + result);
		ZTE_Message zteMsg = (ZTE_Message) message.obj;
		if (null == zteMsg)
			return;

		JSONObject jsObj = null;

		try {
			// An empty or non-JSON result leaves jsObj null, while a missing id still keeps the
			// parsed object, because getInt throws after the assignment.
			jsObj = new JSONObject(result);
			jsObj.getInt("id");
		} catch (JSONException e) {
			LogUtils.loge(TAG, "onPostExecute is not a json string:" + result);
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

		if (zteMsg.id >= 0) {
			if (zteMsg.handler != null) {
				Message msg = zteMsg.handler.obtainMessage();
				ZNetResult netResult = new ZNetResult(SmartAPI.SEND_TYPE.SEND_TCP);
				netResult.response = jsObj;
				// Once the request was sent, any failure is reported as RESULT_TIMEOUT rather than
				// as a connection error.
				if (sent && (resultType != ZNetResult.RESULT_TYPE.RESULT_OK)){
					resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
				}
				netResult.resultTpe = resultType;
				msg.obj = netResult;
				zteMsg.handler.sendMessage(msg);
			}
		} else {
			LogUtils.logd(TAG, "id ");
		}

		super.onPostExecute(result);
	}

}
