/*
 * Sends one JSON request over a new TCP connection, encrypted with Aes, and returns the decrypted
 * reply. doInBackground connects and sets the read timeout, then starts a thread on run() that
 * encrypts and writes the request, and keeps reading on its own thread. After each chunk it
 * retries decryption until one succeeds. socket, message, resultType and sent are shared by both
 * threads, and run() works only after doInBackground has set socket and message. onPostExecute
 * turns the reply into JSON and posts a result with its status to the handler carried by the
 * message.
 */
package lib.zte.router.net.tcp;

import android.os.AsyncTask;
import android.os.Message;

import com.peltelin.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * 该类为TCP协议进行AES加密 内部封装的方法有： 1.从服务器获取TCP返回来的数据内容 2.加密解密
 */
public class TCPAesData extends AsyncTask<Message, Void, String> implements Runnable{

	public static String TAG = "TCPGetData";
	public Socket socket;
	public PrintWriter writer = null;
	public OutputStream out = null;
	public InputStream in = null;
	public Thread thread;
	/**
	 * Stays empty unless a reply decrypts, in which case onPostExecute's JSON parse fails and no
	 * response object is passed on.
	 */
	public String receivedData = "";
	public Message message;
	/**
	 * Written by both the sender thread and the reader and read in onPostExecute; it stays
	 * RESULT_OK unless a caught failure changes it.
	 */
	public volatile ZNetResult.RESULT_TYPE resultType = ZNetResult.RESULT_TYPE.RESULT_OK;
	/**
	 * Becomes true only after the encrypted request has been flushed; onPostExecute uses it to
	 * report any later failure as a timeout.
	 */
	public volatile Boolean sent = false;
	
	/**
	 * 将byte转换为字符串
	 * @param buf 需要转换的字节数组
	 * @return 转换成功的字符串
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void run() {
		// run() relies on doInBackground having created socket and set message before starting
		// this thread.
		if (null == socket)
			return;
		
		try {
			ZTE_Message zteMsg = (ZTE_Message) message.obj;
			if (null == zteMsg || null == zteMsg.request)
				return;
			
			LogUtils.logd("tldg","send data src :"+zteMsg.request.toString());
			// The whole request is encrypted in one call and written raw, with no length prefix or
			// terminator, so the reader can only find the end of the reply by trying to decrypt
			// it.
			byte[] srcData = Aes.encrypt(zteMsg.request.toString().getBytes());
			LogUtils.logd("tldg","send data encrypt :"+parseByte2HexStr(srcData));
			out = socket.getOutputStream();
			out.write(srcData);
			out.flush();
			sent = true;
			LogUtils.logd(TAG, "send:" + zteMsg.request.toString());
		} catch (SocketTimeoutException e) {
			LogUtils.loge(TAG, "SocketTimeoutException");
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			// Only resultType changes here; the socket stays open, so doInBackground keeps reading
			// until its own timeout.
			resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
			try {
				// Closing the socket makes the read blocked in doInBackground throw
				// SocketException, which ends it with RESULT_CONNECT_ERROR.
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
		// 连接建立之后的超时视为响应超时，连接时的超时视为连接错误
		boolean connected = false;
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
				// The connect timeout is in milliseconds and comes from the request's params
				// object, defaulting to 2000 when params or the key is absent.
				connectTimeout = params2.optInt("connectTimeout", 2000);
			}
			
			socket.connect(address, connectTimeout);
			connected = true;

			if (socket.isConnected()) {
				// A timeOut of 1 or less becomes 2, so the read timeout is at least 2000 ms; for
				// example 0 becomes 2 and setSoTimeout gets 2000.
				if (zteMsg.timeOut <= 1) {
					zteMsg.timeOut = 2; // 设置超时时间
				}
				socket.setSoTimeout(zteMsg.timeOut * 1000);				
				in = socket.getInputStream();
				// The request is written on a separate thread while this thread goes straight into
				// the blocking read loop.
				thread = new Thread(this);
				thread.start();
				
				while (true) {
					int cnt = in.read(rcvbyte);
					LogUtils.logd("tldg","recv data src :"+parseByte2HexStr(rcvbyte));
					// rcvbyte2 holds every byte received so far and grows to exactly the length
					// needed; for example destIndex 8000 plus cnt 500 becomes 8500.
					if (destIndex + cnt > rcvbyte2.length) {
						rcvbyte2 = Arrays.copyOf(rcvbyte2, destIndex + cnt);
					}
					// At end of stream read returns -1, which arraycopy rejects with an exception,
					// so the loop ends through the generic catch as RESULT_CONNECT_ERROR.
					System.arraycopy(rcvbyte,0,rcvbyte2,destIndex,cnt);
					if (cnt>=0) {
						byte [] rbyte = new byte[cnt+destIndex];
						System.arraycopy(rcvbyte2,0,rbyte,0,rbyte.length);
						try{
							// When a prefix fails to decrypt, the exception is swallowed and the
							// loop reads more; the first prefix that decrypts becomes the reply.
							byte [] destByte = Aes.decrypt(rbyte);
							LogUtils.logd("tldg","recv data decrypt :"+parseByte2HexStr(rbyte));
							String jsonStr = new String(destByte,"UTF-8");
							LogUtils.logd("tldg","recv data decrypt end :"+jsonStr);
							receivedData = jsonStr;
							break;
						}catch(JSONException e){
							if (LogSwitch.isLogOn) {
								e.printStackTrace();
							}
						}catch(Exception e){
							if (LogSwitch.isLogOn) {
								e.printStackTrace();
							}
						}
					}
					destIndex+=cnt;
				}
			}
		} catch (SocketTimeoutException e) {
			LogUtils.loge("tldg", "SocketTimeoutException");
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			// A timeout before the connection was made counts as a connection error, and one after
			// it counts as a response timeout.
			if (connected) {
				resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
			} else {
				resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
			}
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
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
		}

		// The socket is closed on every path that created it, including successful replies.
		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
		LogUtils.logd("tldg", "doInBackground content : " + receivedData);
		return receivedData;
	}

	@Override
	public void onPostExecute(String result) {
		ZTE_Message zteMsg = (ZTE_Message) message.obj;
		if (null == zteMsg)
			return;

		JSONObject jsObj = null;

		try {
			// An empty or non-JSON result leaves jsObj null, while a JSON object without an
			// integer id still keeps jsObj, because the exception comes from getInt after the
			// assignment.
			jsObj = new JSONObject(result);
			jsObj.getInt("id");
		} catch (JSONException e) {
			LogUtils.loge(TAG, "onPostExecute is not a json string:" + result);
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

		// A result is posted only when the message has a non-negative id and a handler.
		if (zteMsg.id >= 0) {
			if (zteMsg.handler != null) {
				Message msg = zteMsg.handler.obtainMessage();
				ZNetResult netResult = new ZNetResult(SmartAPI.SEND_TYPE.SEND_TCP);
				netResult.response = jsObj;
				// Once the request was sent, any failure, including a connection error caused by a
				// closed socket, is reported as RESULT_TIMEOUT.
				if (sent && (resultType != ZNetResult.RESULT_TYPE.RESULT_OK)){
					resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
				}
				netResult.resultTpe = resultType;
				msg.obj = netResult;
				zteMsg.handler.sendMessage(msg);
			}
		} else {
			LogUtils.loge(TAG, "id ");
		}

		super.onPostExecute(result);
	}
}
