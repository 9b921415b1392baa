/*
 * Keeps one MQTT connection alive over Paho's asynchronous client and passes incoming payloads to
 * the owning service. Each connection attempt runs as a ReconnectTask posted on the worker
 * handler. The connecting flag lets only one attempt run at a time; failure paths clear it, and
 * most of them reschedule through reStartConnect, which does nothing while autoReconnect is off. A
 * timed partial wake lock keeps the device awake while an attempt is pending. Registered topics
 * carry a subscribed flag that is cleared on connect or loss and resent after each successful
 * connect.
 */
package lib.zte.router.net.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.peltelin.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.net.ZTE_Message;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * mqtt client连接
 *
 */
public class MQTTClient implements MqttCallback {
	private String serverAddress;
	/**
	 * Created once on the first connect and reused for every reconnect, so later changes to
	 * serverAddress or clientId do not reach it.
	 */
	private MqttAsyncClient mqttClient = null;
	/**
	 * Built lazily by prepareConnectOptions and kept for all later attempts.
	 */
	private MqttConnectOptions connectOptions = null;

	private boolean useSsl = true;
	private String clientId = null;

	/**
	 * Static, so the TLS setup from the raw key stores is built once per process and shared by
	 * every instance.
	 */
	private static SocketFactory socketFactory;

	private ReconnectTask reconnectTask = null;
	
	private Handler workHandler = null;
	private MQTTMgrService service = null;
	
	public static String TAG = "MQTTManager";
	// wait for connection over 10s , release lock
	private PowerManager.WakeLock wakeLock;
	private IMqttActionListener connectListener = null;
	
	/**
	 * When false, both reStartConnect overloads stop scheduling; disconnect sets it from its
	 * argument and startConnect sets it back to true.
	 */
	private volatile Boolean autoReconnect = true;
	/**
	 * Set by ReconnectTask before connect runs and cleared on every connect exit or callback, so a
	 * task posted while an attempt is pending does nothing.
	 */
	private volatile AtomicBoolean connecting = new AtomicBoolean(false);
	// <topic, status>
	private Map<String,Boolean> subscriptions = new ConcurrentHashMap<String,Boolean>();

	/**
	 * Filled in the constructor as "MQTTWakeLock" followed by the client id.
	 */
	private String wakeLockTag = "" ;
	private Map<Handler, Boolean> handlers = new HashMap<Handler, Boolean>();
	
	private String publishTopic = null;
	
	/**
	 * Backoff state for computeRetryDelay, in seconds; both retry fields return to zero after a
	 * successful connect.
	 */
	private int retryDelay = 0;
	private volatile int retryCount = 0;
	
	private class ReconnectTask implements Runnable {
		@Override
		public void run() {
			// The compare-and-set makes the check and the claim one step, so two queued tasks
			// cannot both call connect.
			if (connecting.compareAndSet(false, true)) {
				connect();
			}
		}
	}
	
	/**
	 * Resends only topics still flagged false, always at QoS 1; subscribe does nothing here unless
	 * the client is connected.
	 */
	private void resubscribe() {
		for (String key : subscriptions.keySet())
		{
			if (!subscriptions.get(key))
				subscribe(key, 1);
		}
	}
	
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
			// Not reference counted, so one release undoes any number of acquires.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}
	
	/**
	 * A positive value makes the lock expire on its own after that many seconds, for example 10
	 * becomes 10000 ms; zero or less falls back to an untimed acquire.
	 */
	private void acquireWakeLockTimed(int seconds) {
		if(seconds > 0){
			if (wakeLock == null) {
				PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
				wakeLock	.setReferenceCounted(false);
			}
			wakeLock.acquire(seconds*1000);
		}else{
			acquireWakeLock();
		}
		LogUtils.logd(TAG, "Wakelock Acquired");
	}

	private void connect(){

		try {
			// Clearing connecting before returning lets a later posted task try again.
			if ( ! service.isNetworkAvailable()){
				LogUtils.logd(TAG, "No Network Connection so"
						+ " should not connect");
				connecting.set(false);
				return;
			}
			
			if (!prepareConnectOptions()) {
				connecting.set(false);
				LogUtils.logd(TAG,"connectOption is null");	
				return;
			}

			if (mqttClient == null) {
				String protocol  = (useSsl)?"ssl://":"tcp://";
				String url = protocol + serverAddress;
				// Passing null persistence keeps in-flight state in memory only; setting this as
				// callback routes connectionLost and messageArrived to this class.
				mqttClient = new MqttAsyncClient(url, clientId, null);
				mqttClient.setCallback(this);
			}
			
			if (isConnected()) return;
			
			if ( service.isNetworkAvailable())
			{
				// Timed at 10 s so the lock runs out even if neither listener callback arrives.
				acquireWakeLockTimed(10);
				// Returns at once; the outcome arrives in the connect listener, which clears
				// connecting and releases the lock.
				mqttClient.connect(connectOptions, null, getConnectListener());
				LogUtils.logd(TAG,"token.waitForCompletion....");
			}
			else
			{
				connecting.set(false);
				return;
			}
		} catch (MqttSecurityException e) {
			LogUtils.loge(TAG,"Connect exception MqttSecurityException",e);
			connecting.set(false);
			handleConnectError(e,false);
			releaseWakeLock();
		} catch (MqttException e) {
			LogUtils.loge(TAG,"Connect exception MqttException",e);
			connecting.set(false);
			handleConnectError(e,true);
			releaseWakeLock();
		} catch (Exception e) {
			LogUtils.loge(TAG,"Connect exception",e);
			connecting.set(false);
			reStartConnect();
			releaseWakeLock();
		}
	}
	
	private void postConnectNow(){
		if (workHandler!=null)
		{
			// Jumps ahead of other queued work; with no worker handler nothing is scheduled.
			workHandler.postAtFrontOfQueue(reconnectTask);
		}
	}
	
	private void postConnectDelayed(long delay)
	{
		if (workHandler!=null)
		{
			workHandler.postDelayed(reconnectTask, delay);
		}
	} 
	
	/**
	 * compute delay for the next connecting
	 * a random 1-10 s for the first five tries, then doubled each time up to 120 s
	 * @return seconds to delay
	 */
	private int computeRetryDelay()
	{
		// Example: the first five calls each give a random 1 to 10 s; if the fifth gave 7, the
		// next calls give 14, 28, 56, 112 and then 120, the cap.
		if (retryDelay == 0 || retryCount < 5)
		{
			Random rand = new Random();
			retryDelay = rand.nextInt(10)+1;
			retryCount++;
		}else
		{
			retryDelay = retryDelay * 2;
		}
		if (retryDelay > 120)
			retryDelay = 120;
		else if (retryDelay == 0)
		{
			Random rand = new Random();
			retryDelay = rand.nextInt(10)+1;
		}
		return retryDelay;
	}
	
	private IMqttActionListener getConnectListener(){
		if (connectListener == null)
		{
			// Created once and reused for every attempt.
			connectListener = new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					retryDelay = 0;
					retryCount = 0;
					// Clean sessions are on, so the broker keeps no subscriptions; every topic is
					// flagged false and sent again.
					markAllUnsubscribed();
					resubscribe();
					if (service != null){
						service.SendImmediatelyMessage(clientId);
					}
					connecting.set(false);
					LogUtils.logd(TAG,"getConnectListener onSuccess");
					releaseWakeLock();
					}

				@Override
				public void onFailure(IMqttToken asyncActionToken,
						Throwable exception) {
					markAllUnsubscribed();
					connecting.set(false);
					LogUtils.logd(TAG,"getConnectListener onFailure");
					// Failed attempts use the growing backoff instead of the fixed 10 s restart.
					reStartConnect(computeRetryDelay());
					releaseWakeLock();
				}
			};
		}
		
		return connectListener;
	}
	
	private SocketFactory createSocketFactory(){
		InputStream clientIn = null;
		InputStream caIn = null;
		try
		{
			// A failure below leaves socketFactory null, and prepareConnectOptions then tries
			// again on the next attempt.
			if (socketFactory == null)
			{
		       KeyStore storeCa = KeyStore.getInstance("BKS");
		       KeyStore storeClient = KeyStore.getInstance("BKS");
		       clientIn = service.getResources().openRawResource(ZTERouterSDK.getRawID("client"));
		       storeClient.load(clientIn, "<keystore-password>".toCharArray());
		       KeyManagerFactory keyManager = KeyManagerFactory.getInstance("X509");
		       keyManager.init(storeClient, "<keystore-password>".toCharArray());
		       caIn = service.getResources().openRawResource(ZTERouterSDK.getRawID("ca"));
		       storeCa.load(caIn, "<keystore-password>".toCharArray());
		       
			   // trust only the bundled CA
			   TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
		       trustFactory.init(storeCa);
		    	TrustManager[] tms = trustFactory.getTrustManagers();
		    	SSLContext context = SSLContext.getInstance("TLS");
		    	context.init(keyManager.getKeyManagers(), tms, new SecureRandom());
		    	socketFactory =  context.getSocketFactory();
			}
		}catch (Exception e){
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}finally{
			closeQuietly(clientIn);
			closeQuietly(caIn);
		}
		return socketFactory;
	}

	private static void closeQuietly(InputStream in){
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
	
	private void handleConnectError(MqttException e,boolean needRestart)
	{	
		// The Paho reason code decides the retry: some codes retry after a fixed 1 or 2 s, some
		// after 10 s, some after the computed backoff, and some do not retry.
		switch(e.getReasonCode())
		{
		case 32000:
			reStartConnect(2);
			break;
		case 32001:
		case 32201:
			break;
		case 32202:
			// disconnect(true) keeps autoReconnect on so the restarts below can still be
			// scheduled.
			this.disconnect(true);
			reStartConnect();
			reStartConnect(1);
			break;
		case 0:{
			LogUtils.loge(TAG, "Exception : " + e.getCause().getMessage());
			// A failed host lookup is not retried from here.
			if (e.getCause() instanceof UnknownHostException) {
				LogUtils.loge(TAG, "DNS Failure , Connect using ips");
				break;
			}
			reStartConnect();
			break;
		}
		case 1:
		case 2:
		case 4:
		case 5:
			break;
		case 3:
		case 6:
			reStartConnect();
			break;
		case 32100:
		case 32105:
		case 32106:
		case 32107:
		case 32108:
		case 32110:
		case 32111:
			break;
		case 32101:
			LogUtils.loge(TAG, "Client already disconnected.");
			reStartConnect();
			break;
		case 32102:
			reStartConnect(1);
			break;
		case 32103:
			reStartConnect(computeRetryDelay());
			break;
		case 32104:
			LogUtils.loge(TAG, "Client not connected retry connection");
			reStartConnect(2);
			break;
		case 32109:
			LogUtils.loge(TAG, "Client not connected retry connection");
			reStartConnect(computeRetryDelay());
			break;
		default:{
			reStartConnect(computeRetryDelay());
			break;
		}
		}
	}
	
	private void releaseWakeLock()
	{
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			LogUtils.logd(TAG, "Wakelock Released");
		}
	}
	
	/**
	 * Returns false when SSL is on but no socket factory could be built, so connect gives up this
	 * attempt instead of connecting without TLS setup.
	 */
	private Boolean prepareConnectOptions(){
		if (connectOptions == null) {
			connectOptions = new MqttConnectOptions();
			connectOptions.setCleanSession(true);
			// Keep-alive is 100 s and the connect timeout 10 s, matching the timed wake lock used
			// in connect.
			connectOptions.setKeepAliveInterval(100);
			connectOptions.setConnectionTimeout(10);
			if (this.useSsl) {
				connectOptions.setSocketFactory(createSocketFactory());
			}
		}		
		if (this.useSsl && connectOptions.getSocketFactory() == null) {
			connectOptions.setSocketFactory(createSocketFactory());
		}
		return (connectOptions==null || (this.useSsl && connectOptions.getSocketFactory() == null))?false:true;
	}
	
	/**
	 * Keeps the set of keys and changes only the flags.
	 */
	private void markAllUnsubscribed(){
		for (String key : subscriptions.keySet())
		{
			subscriptions.put(key, false);
		}
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		//do nothing	
	}

	/**
	 * 参数说明
	 * serverAddress: 服务器地址
	 * clientIdTmp: clientId
	 * publishTopic : 发布的topic
	 * wkHandler:子线程handler用于处理连接
	 * uiHandler: 发送UI线程handler用于接受消息
	 */
	public MQTTClient(String serverAddress,String clientIdTmp,String publishTopic, Handler wkHandler,final Handler uiHandler,MQTTMgrService service){
		reconnectTask = new ReconnectTask();
		this.serverAddress = serverAddress;
		clientId = clientIdTmp;
		workHandler = wkHandler;
		this.service = service;
		// Including the client id gives each client its own lock tag.
		wakeLockTag = wakeLockTag + "MQTTWakeLock" + clientIdTmp;
		this.publishTopic = publishTopic;
		addHandler(uiHandler);
	}
	
	public void addHandler(Handler handler){
		if (handler != null){
			handlers.put(handler, true);
		}
	}
	
	/**
	 * Only registers the topic; it is sent on the next successful connect through resubscribe, and
	 * an already known topic keeps its flag.
	 */
	public void addsubscribe(String topic){
		if (!subscriptions.containsKey(topic)){
			subscriptions.put(topic, false);
		}
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		LogUtils.loge(TAG, "connectionLost ,begin restart");
		markAllUnsubscribed();
		// Cleared before rescheduling so the posted task can start a new attempt.
		connecting.set(false);
		reStartConnect();
	}
	
	public IMqttToken disconnect(boolean reset){
		IMqttToken token = null;
		// Passing false stops automatic reconnects until startConnect runs again.
		autoReconnect = reset;
		
		try {
			if (mqttClient != null && mqttClient.isConnected()) {
				LogUtils.logd(TAG, "==== disconnect begin  ===");
				// The 5 is Paho's quiesce time in milliseconds for finishing pending work before
				// disconnecting.
				token = mqttClient.disconnect(5, null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						LogUtils.logd(TAG,"Explicit Disconnection success");
					}
					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						LogUtils.loge(TAG,"Explicit Disconnection failed",exception);
					}					
				});
			}
		} catch (MqttException e1) {
			if(LogSwitch.isLogOn){
				e1.printStackTrace();
			}
		} catch(Exception e){
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}
		// Cleared even when no disconnect was sent.
		connecting.set(false);
		return token;
	}
	
	public boolean isConnected()
	{
		if(mqttClient == null){
			return false;
		}else{
			return mqttClient.isConnected();
		}
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		try{
			
			if (service == null)
				return;
			
			byte[] msg = message.getPayload();
			// Decoded with the platform default charset before being passed on to the UI through
			// the service.
			String strResult = new String(msg);
			LogUtils.logd(TAG,"messageArrived content : " + strResult);
			service.SendZteMessageTOUi(strResult);
		}catch(Exception e){
			LogUtils.loge(TAG,"Exception when msg arrived : ",e);
		}
	}
	
	/**
	 * Returns true both when the message was handed to Paho and when only a connect was started,
	 * so true does not mean the message was sent.
	 */
	public Boolean publish( MQTTPacket message, int qos, ZTE_Message ltMessage){
		if (!service.isNetworkAvailable())
		{
			LogUtils.logd(TAG, "publish No Network Connection so should not connect");
			return false;
		}
		
		if (!isConnected()){
			startConnect();
		}else{
			try {
				LogUtils.logd(TAG, "MQTT publish SERVER URL: " + mqttClient.getServerURI());
				// The packet is passed as user context so onSuccess can read its id back from the
				// token.
				mqttClient.publish(publishTopic, message.getMessage(), qos,false,  message,new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken token) {
						try{
							MQTTPacket msg = (MQTTPacket)token.getUserContext();
							if (msg!=null && msg.getMsgId()>0){
								Long msgId = msg.getMsgId();
								LogUtils.logd(TAG, "Recieved S status for msg with id : " + msgId);
							}
						}catch (Exception e){
							LogUtils.loge(TAG,"Exception in publish success",e);
						}
					}

					@Override
					public void onFailure(IMqttToken token, Throwable exception) {
						LogUtils.loge(TAG, "Message delivery failed for : "
								+ token.getMessageId() + ", exception : "
								+ exception.getMessage());
					}
				});
				// Reached only after Paho accepted the publish call without throwing.
				if (ltMessage != null)
					ltMessage.bSetRetryEnd();
			} catch (MqttPersistenceException e) {
				LogUtils.loge(TAG,"Exception",e);
				connecting.set(false);
				return false;
			}catch (MqttException e) {
				LogUtils.loge(TAG, "e.getReasonCode :"+e.getReasonCode());
				connecting.set(false);
				handleConnectError(e,true);
				return false;
			}catch (Exception e) {
				reStartConnect();
				connecting.set(false);
				reStartConnect();
				return false;
			}	
		}
		return true;
	}
	
	/**
	 * Fixed 10 s delay, used for restarts that do not need backoff.
	 */
	public void reStartConnect(){
		if (autoReconnect){
			LogUtils.loge(TAG,"start reStartConnect");	
			postConnectDelayed(10*1000);
		}
	}
	
	public void setStrPublish(String publishTopic){
		this.publishTopic = publishTopic;
	}
	
	public void startConnect(){
	   	autoReconnect = true;
		postConnectNow();
	}
	
	/**
	 * When offline it only starts a connect; the topic is sent later only if it was registered
	 * with addsubscribe.
	 */
	public Boolean subscribe(String topicFilter, int qos) {
		if (!isConnected()) {
			startConnect();
		} else {
			try {
				LogUtils.logd(TAG, "MQTT subscribe SERVER URL: "
						+ mqttClient.getServerURI());
				mqttClient.subscribe(topicFilter, qos, null,
						new IMqttActionListener() {
							@Override
							public void onSuccess(IMqttToken asyncActionToken) {
								String[] topics = asyncActionToken.getTopics();
								// Only topics already in the map are flagged true, so unregistered
								// topics are never tracked.
								for (int i = 0; i < topics.length; i++) {
									if (subscriptions.containsKey(topics[i]))
										subscriptions.put(topics[i], true);
								}

							}

							@Override
							public void onFailure(IMqttToken token,
									Throwable exception) {
								LogUtils.loge(TAG, "Message delivery failed for : "
												+ token.getMessageId()
												+ ", exception : "
												+ exception.getMessage());
							}
						});
			} catch (MqttPersistenceException e) {
				return false;
			} catch (MqttException e) {
				reStartConnect();
				handleConnectError(e, true);
				return false;
			} catch (Exception e) {
				reStartConnect();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Takes seconds; for example 2 becomes a 2000 ms delay on the worker handler.
	 */
	public void reStartConnect(int delay){
		if (autoReconnect){
			LogUtils.loge(TAG, "start reStartConnect");	
			postConnectDelayed(delay*1000);
		}
	}
	
	
	
}
