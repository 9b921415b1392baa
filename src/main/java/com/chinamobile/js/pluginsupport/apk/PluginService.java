/*
 * Host-side IPC service that answers plugin token requests. Each message carries a type, and the
 * requesting client's APP_ID and APP_KEY, taken from its connection info, are passed to the
 * matching abstract token method. The token goes back under result. Sending, public replies and
 * connection callbacks are disabled.
 */
package com.chinamobile.js.pluginsupport.apk;

import android.os.Bundle;
import android.util.Log;

import com.chinamobile.js.ipc.ClientInfo;
import com.chinamobile.js.ipc.ReplyCallback;
import com.chinamobile.js.ipc.ServerService;

public abstract class PluginService extends ServerService{
	
	private static final String TAG  = PluginService.class.getSimpleName();
	protected final void onReceiveMessage(ClientInfo clientInfo, Bundle data,
			String requestId) {
		
		Bundle b = clientInfo.getInfo();
		final String appId = b.getString("APP_ID");
		final String appKey = b.getString("APP_KEY");
		// A missing type reads as 0 and is served as a user-token request; types other than 0 and
		// 1 get no reply, so the client waits until its timeout.
		int type = data.getInt("type");
		
		if(type == 0){
			String token = this.onGetUserToken(appId, appKey);
			Bundle reply = new Bundle();
			reply.putString("result", token);
			try {
				// Goes through ServerService's replyMessage because this class's override only
				// throws; a failed reply is only logged.
				super.replyMessage(clientInfo, reply, requestId);
			} catch (android.os.RemoteException e) {
				Log.e(TAG, "reply message failed.", e);
			}
		}else if(type == 1){
			String token = this.onGetUserSSOToken(appId, appKey);
			Bundle reply = new Bundle();
			reply.putString("result", token);
			try {
				super.replyMessage(clientInfo, reply, requestId);
			} catch (android.os.RemoteException e) {
				Log.e(TAG, "reply message failed.", e);
			}
		}
		
	}
	public void sendMessage(ClientInfo clientInfo, Bundle data) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginService.");
	}
	public void sendMessage(ClientInfo clientInfo, Bundle data,
			ReplyCallback callback, int timeoutMilliSeconds) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginService.");
	}
	public void replyMessage(ClientInfo clientInfo, Bundle data,
			String requestId) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginService.");
	}

	protected final void onClientConnected(ClientInfo clientInfo) {
		
	}

	protected final void onClientDisconnected(ClientInfo clientInfo) {

	}
	
	protected abstract String onGetUserToken(String appId, String appKey);
	protected abstract String onGetUserSSOToken(String appId, String appKey);
	
}
