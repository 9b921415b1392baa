/*
 * Starts, binds and stops an Android MQTTMgrService and keeps the bound service in the static
 * mqttService, which SmartAPI reads when sending. A caller passes a MqttServerInterface to
 * startMqttServer. It learns the result at once when the service is already bound or fails to
 * start, or later from the ServiceConnection callback. The listener is cleared after that.
 */
package lib.zte.router.net;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.peltelin.LogSwitch;

import lib.zte.router.net.mqtt.MQTTMgrService;
import lib.zte.router.net.mqtt.MqttServiceBinder;
import lib.zte.router.util.MqttServerInterface;

public class NetUtils {
	
	public static String tag = "NetUtils";

	/**
	 * Static fields are shared by all NetUtils instances, while connection and netReceiver belong
	 * to each instance.
	 */
	public static Context appContext;

	public static MQTTMgrService mqttService;
	public static MqttServerInterface mqttServerInterface;
	
	/**
	 * The same instance that bound must call stopMqttService, because unbindService needs the
	 * connection object that was used for binding.
	 */
	public MqttServiceConnection connection = new MqttServiceConnection();

	private void dispatchConnectResult(boolean isconnectSuccess) {
		try {
			if (mqttServerInterface != null) {
				mqttServerInterface.onServiceConnected(isconnectSuccess);
			}
			// Cleared after each dispatch, so a listener hears at most one result and a later
			// disconnect notifies no one unless a new listener is set.
			mqttServerInterface = null;

		} catch (Exception e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
		}
	}

	public boolean startMqttServer(Context ctx) {
		return startMqttServer(ctx, null);
	}

	public static void notifyConnected(NetUtils netUtils, boolean isSuccess) {
		netUtils.dispatchConnectResult(isSuccess);
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	public static void setMqttServerInterface(MqttServerInterface mqttServerInterface) {
		NetUtils.mqttServerInterface = mqttServerInterface;
	}
	
    /**
     * 启动路由器长连接
     */
	public boolean startMqttServer(Context cxt, MqttServerInterface mqttServerInterface) {
		setMqttServerInterface(mqttServerInterface);
		appContext = cxt;
		if (mqttService == null) {
			Intent intent = new Intent();
			intent.setClassName(appContext, MQTTMgrService.SERVICE_NAME);
			// startService returns null when the service component cannot be found, which is
			// reported to the listener as failure at once.
			ComponentName comp = appContext.startService(intent);

			if (comp == null) {
				dispatchConnectResult(false);
				return false;
			}
			// Flag 0 binds without auto-create, which works because the service was started just
			// above; mqttService is set later in onServiceConnected.
			appContext.bindService(intent, connection, 0);
		} else {
			dispatchConnectResult(true);
		}

		
		return true;
	}

	public void stopMqttService(Context cxt) {
		try {
			if (mqttService != null) {
				mqttService.disConnectAll();
				cxt.unbindService(connection);
				mqttService.stopSelf();
			}
		} catch (Exception e) {
			
		} finally {
			// The finally block clears the static reference even if disconnect or unbind throws,
			// so the next startMqttServer starts and binds again.
			mqttService = null;
		}
	}
	
	public BroadcastReceiver netReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!Intent.ACTION_SCREEN_ON.equals(action)) {
				ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
			}

		}

	};

	public final class MqttServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a MqttServiceBinder is accepted; any other binder leaves mqttService null and
			// notifies no one.
			if (service instanceof MqttServiceBinder) {
				NetUtils.mqttService = ((MqttServiceBinder) service).getService();
				NetUtils.notifyConnected(NetUtils.this, true);
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			stopMqttService(NetUtils.getAppContext());
			
			NetUtils.notifyConnected(NetUtils.this, false);
		}
		
	}

}
