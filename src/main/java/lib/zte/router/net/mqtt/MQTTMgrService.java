/*
 * Android service that keeps named MQTT clients and routes caller requests to them on one
 * background thread, then reports each result to the Handler carried by that request. Requests go
 * through sendMessage into a Messenger whose MessageHandler files each one in pendingMessages
 * under its id before subscribing or publishing. A reply passed to SendZteMessageTOUi is matched
 * by its JSON "id" and delivered as RESULT_OK. TimeoutChecker reruns every checkIntervalSeconds,
 * republishing stale requests and reporting expired ones. A session name needs a client from
 * createMQTTClient before its requests can succeed.
 */
package lib.zte.router.net.mqtt;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.peltelin.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.logic.SmartAPI.SEND_TYPE;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNetResult.RESULT_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTMgrService extends Service {
	public static String TAG = "MQTTMgrService";
	static public String SERVICE_NAME = "lib.zte.router.net.mqtt.MQTTMgrService";
	public class MessageHandler extends Handler{

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.obj must be a ZTE_Message or the cast throws and only the log in the catch
				// runs.
				ZTE_Message message  = (ZTE_Message) msg.obj;
				String request = "";
				String sessionId = "";
				int msgId = -1;
				Boolean bRet = false;
				if ((message == null) || (message.request == null) || (message.strSessionId == null)) {

				} else {
					request = message.request.toString();
					LogUtils.logd(TAG, request);

					msgId = message.id;
					sessionId = message.strSessionId;

				}
				// With a null message or missing fields sessionId stays "", so this lookup
				// normally fails and the request falls through to the failure report below.
				if(clients.containsKey(sessionId)){
					MQTTClient mqttClient =  clients.get(sessionId);
					synchronized(lock){
						// Rescales timeOut into checker ticks with integer division: a value of 12
						// becomes 12 / 5 + 1 = 3, and 4 when the client is not yet connected,
						// giving it one extra tick.
						message.timeOut = message.timeOut / checkIntervalSeconds + 1;
						if(!mqttClient.isConnected()){
							message.timeOut = (message.timeOut + 1);
						}
						message.time = System.currentTimeMillis();
						// The request is filed before sending so that a reply arriving on another
						// thread can already find it; a repeated id replaces the earlier entry.
						pendingMessages.put(msgId, message);
						// what 0 subscribes to the request text as a topic and what 1 publishes
						// it; arg1 is forwarded unchanged to the client, and any other what leaves
						// bRet false.
						switch (msg.what) {
						case 0:
							if ((mqttClient == null) || (request == null) || (request.isEmpty())) {
                                break;
							}
							bRet = mqttClient.subscribe(request,msg.arg1);
							break;
						case 1:
							if ((mqttClient == null) || (request == null) || (request.isEmpty())) {
                                break;
							}
							Boolean retVal = mqttClient.publish(new MQTTPacket(request.getBytes(),msgId, System.currentTimeMillis()),msg.arg1, message);
							bRet = retVal;
							break;
						}
					}
				}
				if (message != null){
					// On failure the request is removed from the pending map again, so
					// TimeoutChecker will not report it a second time.
					if(!bRet){
						LogUtils.logd(TAG, "sendMessage fail:" + msgId);
						popPendingMessage(msgId);
						message.response = null;
						if (message.handler != null) {
							Message msgUI = message.handler.obtainMessage();
							ZNetResult res = new ZNetResult(SEND_TYPE.SEND_MQTT,
									message.strSessionId);
							res.resultTpe = RESULT_TYPE.RESULT_CONNECT_ERROR;
							res.response = null;
							// This failure report always uses what 1, whereas success and timeout
							// reports use the request id as what.
							msgUI.what = 1;
							msgUI.obj = res;
							message.handler.sendMessage(msgUI);
						}
					}else{
						LogUtils.logd(TAG, "sendMessage success:" + msgId);
					}
				}
			} catch (Exception e) {
				LogUtils.loge(TAG, "Exception in handle message", e);
			}
		}
		
	}
	public MqttServiceBinder binder;
	public String threadName = "MQTT_Thread";
	public HandlerThread handlerThread = null;
	public Handler handler = null;
	public Looper looper = null;
	/**
	 * Keyed by the session name given to createMQTTClient; the same key is matched against each
	 * ZTE_Message's strSessionId.
	 */
	public Map<String, MQTTClient> clients = new HashMap<String, MQTTClient>();
	/**
	 * Keyed by ZTE_Message.id; read and changed under lock by the MQTT thread and by
	 * popPendingMessage.
	 */
	public Map<Integer, ZTE_Message> pendingMessages = new HashMap<Integer, ZTE_Message>();
	public ConnectivityManager connectivityManager = null;
	public Object lock = new Object();
	public Messenger messenger = null;
	public TimeoutChecker timeoutChecker = null;
	public ImmediateSender immediateSender = null;
	/**
	 * Period of TimeoutChecker and the divisor used to turn a request's timeOut into checker
	 * ticks.
	 */
	public int checkIntervalSeconds = 5;
	public Handler mainHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ZTE_Message mqtt = (ZTE_Message) msg.obj;
				break;

			default:
				break;
			}
			return true;
		}
	});
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((Intent.ACTION_SCREEN_ON.equals(action))
					|| (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))) {
				boolean connected = isNetworkAvailable();
				LogUtils.logd(TAG, "Network change event happened. Network connected : " + connected);
				// Only a connected network triggers reconnects; losing the network leaves clients
				// as they are.
				if (connected) {
					for (Iterator<MQTTClient> iterator= clients.values().iterator(); iterator.hasNext();) {
						MQTTClient mqttClient = iterator.next();
						LogUtils.logd(TAG, "mqtt name: " + mqttClient.toString());
						mqttClient.reStartConnect();
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new MqttServiceBinder(this);
		handlerThread = new HandlerThread(threadName);
		// The thread must be started before getLooper, which would otherwise return null.
		// MessageHandler, TimeoutChecker and ImmediateSender then all run in order on this single
		// looper.
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new Handler(looper);
		messenger = new Messenger(new MessageHandler(looper));
		connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		timeoutChecker = new TimeoutChecker();
		// First check runs one interval after creation; TimeoutChecker reposts itself after every
		// run.
		handler.postDelayed(timeoutChecker, checkIntervalSeconds*1000);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, intentFilter);
		immediateSender = new ImmediateSender();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		LogUtils.logd(TAG, "Service destroyed ");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
		if (handler != null && this.timeoutChecker != null) {
			// Stops the self-rescheduling checker before the thread's looper quits.
			handler.removeCallbacks(timeoutChecker);
		}
		if (handlerThread != null) {
			handlerThread.quit();
		}
		for (Iterator<MQTTClient> iterator = clients.values().iterator(); iterator
				.hasNext();) {
			MQTTClient client = iterator.next();
			client.disconnect(false);
	    }
	}

	public Boolean startConnect(String name){
		if ((name == null) || (name.isEmpty())) {
			return false;
		}
		// Same effect as connect, but without the error log when no client exists.
		if (clients.containsKey(name)){
			MQTTClient curClient = clients.get(name);
			curClient.startConnect();
			return true;
		}
		return false;
	}
	
	public Boolean connect(String name){
		MQTTClient mqttClient = getClient(name);
		if (mqttClient == null) {
			LogUtils.loge(TAG, name + ": connect mqttClient is null");
			return false;
		}
		mqttClient.startConnect();
		return true;
	}

	private MQTTClient getClient(String name){
		if ((name == null) || (name.isEmpty()))
			return null;
		else if (clients.containsKey(name)) {
			return clients.get(name);
		}
		return null;
	}
	public void createMQTTClient(String url,String[] topic,String strPublish,String name,Handler handler){
		if ((name == null) || name.isEmpty())
			return;

		MQTTClient mqttClient;
		// An existing client keeps its original url; only the UI handler and the publish string
		// are updated, and topics are added on every call.
		if (clients.containsKey(name)) {
			mqttClient = clients.get(name);
			mqttClient.addHandler(handler);
			mqttClient.setStrPublish(strPublish);
		} else {
			// The client receives both the service handler, which runs on the MQTT thread, and the
			// caller's handler.
			mqttClient = new MQTTClient(url, name,strPublish,this.handler,handler,
					this);
			clients.put(name, mqttClient);
		}
		if (mqttClient != null) {
			// topic must not be null, since its length is read for new and existing clients alike.
			for(int i=0;i<topic.length;++i){
				mqttClient.addsubscribe(topic[i]);
			}
		}
	}
	public Boolean disConnect(String name){
		if ((name == null) || (name.isEmpty())){
			// An empty or null name returns null, and every other name returns false, including
			// when a disconnect was started.
			return null;
		}
        if (clients.containsKey(name)) {
            MQTTClient client = this.clients.get(name);
            client.disconnect(false);
        }
		return false;
	}
	
	public Boolean isClientConnected(String name) {
		if (clients.containsKey(name)) {
			MQTTClient mqttClient = this.clients.get(name);
			return mqttClient.isConnected();
		}
		return false;
	}
	
	public Boolean isCreateClient(String name){
		if (clients.containsKey(name)) {
			return true;
		}
		return false;
	}
	
	public boolean isNetworkAvailable() {
		// True only when an active network exists and is both available and connected; any
		// exception gives false.
		boolean bFlag = false;
		NetworkInfo nwi = null;
		try {
			if (this.connectivityManager == null) {
				this.connectivityManager = ((ConnectivityManager) getSystemService("connectivity"));
			}
			if (this.connectivityManager != null) {
				nwi = connectivityManager.getActiveNetworkInfo();
				if ((nwi != null) && (nwi.isAvailable())
						&& (nwi.isConnected())) {
					bFlag = true;
				}
			}
        } catch (Exception e) {
        }
        return bFlag;
	}
	
	public void disConnectAll(){
		for (Iterator<MQTTClient> iterator = clients.values().iterator(); iterator
				.hasNext();) {
			MQTTClient client =  iterator.next();
			client.disconnect(false);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				networkReceiver);
	}
	
	public Boolean sendMessage(Message msg){
		try {
			// Delivery is asynchronous: true only means the Messenger accepted the Message, and
			// the real outcome reaches the request's handler later.
			this.messenger.send(msg);
		} catch (RemoteException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
	private ZTE_Message popPendingMessage(Integer msgId) {
		ZTE_Message message = null;
		synchronized (lock) {
			try {
				if (this.pendingMessages.containsKey(msgId)) {
					message = pendingMessages.get(msgId);
					pendingMessages.remove(msgId);
				}
			} catch (Exception e) {
			}
		}
		return message;
	}
	private void publishMessage(ZTE_Message message){
		if(message == null){
			return;
		}
		String request = "";
		String sessionId = "";
		int msgId = -1;
		// Missing fields leave sessionId as "", which normally matches no client, so nothing is
		// sent.
		if ((message == null) || (message.request == null) || (message.strSessionId == null)) {

		} else {
			request = message.request.toString();
			LogUtils.logd(TAG, request);

			msgId = message.id;
			sessionId = message.strSessionId;

		}
		
		if (clients.containsKey(sessionId)) {
			MQTTClient mqttClient = clients.get(sessionId);
			if ((mqttClient != null) && (request != null)
					&& (!request.isEmpty())) {
              	// Resends always pass 1 as the second argument, unlike the first send, which uses
              	// msg.arg1.
              	mqttClient.publish(new MQTTPacket(request.getBytes(),msgId, System.currentTimeMillis()),1, message);
			}
		}
	}

	private Boolean hasPendingMessage(Integer msgId) {
		return (pendingMessages.containsKey(msgId));
	}
	public void SendZteMessageTOUi(String msg){
		Message msgUI;
		LogUtils.logd(TAG, msg);
		try {
			JSONObject  objResp = new JSONObject(msg);
			int msgId = 0;
			if (objResp != null) {
				// A reply without an integer "id" throws JSONException and is dropped without
				// notifying anyone.
				msgId = objResp.getInt("id");
			}
			if(this.hasPendingMessage(msgId)){
				ZTE_Message pendingMsg = popPendingMessage(msgId);
				if (pendingMsg != null) {
					pendingMsg.response = objResp;
					if (pendingMsg.handler != null) {
						msgUI = pendingMsg.handler.obtainMessage();
						ZNetResult res = new ZNetResult(SEND_TYPE.SEND_MQTT, pendingMsg.strSessionId);
						res.resultTpe = RESULT_TYPE.RESULT_OK;
						res.response = objResp;
						// what carries the request id, so one handler can tell apart several
						// requests that are in flight.
						msgUI.what = pendingMsg.id;
						msgUI.obj = res;
						pendingMsg.handler.sendMessage(msgUI);
					}
				}
			}
			
		} catch (JSONException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			LogUtils.logd(TAG, "SendZteMessageTOUi exception");
		}
	}
	public void SendImmediatelyMessage(String name){
		try {
			this.immediateSender.setSessionId(name);
			this.handler.post(immediateSender);		
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}
	public class TimeoutChecker implements Runnable {
		public TimeoutChecker() {
		}
		public void run() {
			synchronized (lock) {
				try {
					long time = System.currentTimeMillis();
					// Ids are collected and removed only after the loop, because removing from the
					// map while iterating its values would throw ConcurrentModificationException.
					List<Integer> msgRemove = new ArrayList();
					for (Iterator<ZTE_Message> iterator = pendingMessages.values()
							.iterator(); iterator.hasNext();) {
						ZTE_Message message = iterator.next();
						if (message.isTimeOut()) {
							msgRemove.add(Integer.valueOf(message.id));
							if (message.handler != null) {
								Message msgUI = message.handler.obtainMessage();
								ZNetResult res = new ZNetResult(
										SEND_TYPE.SEND_MQTT, message.strSessionId);
								Boolean isTimeOut = true;
								// An expired request counts as a connect error only when its
								// client is down and nSendTimes is not positive; otherwise it is
								// reported as a timeout.
								if(!isClientConnected(message.strSessionId) && (message.nSendTimes<=0)){
									res.resultTpe = RESULT_TYPE.RESULT_CONNECT_ERROR;
									isTimeOut = false;
								}
								if(isTimeOut){
									res.resultTpe = RESULT_TYPE.RESULT_TIMEOUT;
								}
								res.response = null;
								msgUI.what = message.id;
								msgUI.obj = res;
								message.handler.sendMessage(msgUI);
							}
						} else {
							// A request that has not expired is resent once it is older than 3000
							// ms and bRetrySend agrees, so a slow reply can come after several
							// resends.
							if (((time - message.time) > 3000L) && (message.bRetrySend()))
								publishMessage(message);
						}
					}
					for (int i = 0; i < msgRemove.size(); i++)
						pendingMessages.remove(msgRemove.get(i));					

				} catch (Exception e) {	
				}
			}
			// Runs outside the lock and after any caught exception, so checking continues until
			// onDestroy removes the callback.
			handler.postDelayed(timeoutChecker, checkIntervalSeconds * 1000);
		}
	}
	public class ImmediateSender implements Runnable{
		/**
		 * One shared instance is used, so a second SendImmediatelyMessage call made before the
		 * post runs replaces the id, and both runs use the later one.
		 */
		public String strSessionId;
		public ImmediateSender(){
			
		}
		public void setSessionId(String SessionId){
			strSessionId = SessionId;
		}
		@Override
		public void run() {
			synchronized (lock) {
				try {
					if (strSessionId != null) {
						for (Iterator<ZTE_Message> iterator = pendingMessages.values()
								.iterator(); iterator.hasNext();) {
							ZTE_Message message =  iterator.next();
							// Resends only this session's requests that are flagged immediate and
							// allowed a retry; they stay in the pending map.
							if(message.strSessionId.equals(strSessionId) && (message.getImmediately()) &&(message.bRetrySend())){
								publishMessage(message);
							}
						}
					}
				} catch (Exception e) {
					LogUtils.loge(TAG,"SendImmediatelyMessage error");
				}
			}
		}
		
	}
}
