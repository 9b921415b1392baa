/*
 * Plugin-side IPC client that identifies itself with an app id and key and offers only two
 * blocking token queries. Public send and reply methods are disabled. sendAndWait posts the base
 * class's send onto the handler's thread, then polls a shared flag until a reply, a timeout or a
 * send failure stores a result.
 */
package com.chinamobile.js.pluginsupport.apk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.js.ipc.Client;
import com.chinamobile.js.ipc.ClientInfo;
import com.chinamobile.js.ipc.ReplyCallback;

public abstract class PluginClient extends Client{
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Bound to the Looper of the constructing thread, which performs every send.
	 */
	private Handler handler = new Handler();
	
	public PluginClient(Context context){
		super(context);
	}
	
	/**
	 * APP_ID and APP_KEY are the keys PluginService reads back; a null id or key fails here with
	 * NullPointerException.
	 */
	protected final ClientInfo onInitInfo(){
		String appId = getAppId();
		String appKey = getAppKey();
		
		if(appId == null || appKey == null){
			throw new NullPointerException("getAppId() or getAppKey() can not return null.");
		}
		Bundle b = new Bundle();
		b.putString("APP_ID", appId);
		b.putString("APP_KEY", appKey);
		
		return new ClientInfo(b);
	}
	
	
	public void sendMessage(Bundle data) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginClient.");
	}
	public void sendMessage(Bundle data, ReplyCallback callback, int timeoutMilliSeconds) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginClient.");
	}
	public void replyMessage(Bundle data, String requestId) throws android.os.RemoteException{
		throw new UnsupportedOperationException("Unsupported in PluginClient.");
	}
	protected final void onReceiveMessage(Bundle data, String requestId) {
		
	}
	
	public abstract String getAppId();
	public abstract String getAppKey();
	
	/**
	 * Type 0 is the code PluginService maps to onGetUserToken.
	 */
	public String getUserTokenAsync() throws RemoteException{
		Bundle b = new Bundle();
		b.putInt("type", 0);
		return (String)sendAndWait(b);
	}
	
	private Object sendAndWait(final Bundle request) throws RemoteException{
		// The caller sleeps in a loop, so on the main thread it would freeze the UI, and a
		// main-Looper handler could never run the posted send.
		if(Looper.myLooper() == Looper.getMainLooper()){
			throw new IllegalStateException("current method can not be called in main thread.");
		}
		
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		handler.post(new Runnable(){

			@Override
			public void run() {
				try {
					// The qualified super call reaches Client's sendMessage, since this class's
					// override only throws.
					PluginClient.super.sendMessage(request, new ReplyCallback(){

						@Override
						public void onTimeout() {
							result[0] = new RemoteException("time out");
							done[0] = true;
						}

						@Override
						public void onReplyMessage(Bundle data) {
							Object tmp = data.get("result");
							// An exception sent back under result is wrapped here and rethrown to
							// the caller at the end.
							if(tmp instanceof Exception){
								result[0] = new RemoteException((Exception)tmp);
							}else{
								result[0] = tmp;
							}
							done[0] = true;
						}
						
					}, TIMEOUT_MS);
				} catch (android.os.RemoteException e) {
					result[0] = new RemoteException(e);
					done[0] = true;
				}
			}
			
		});
		// poll until the reply callback has stored a result
		while(!done[0]){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RemoteException(e);
			}
		}
		if(result[0] instanceof RemoteException){
			throw (RemoteException)result[0];
		}
		return result[0];
	}
	
	public String getUserSSOTokenAsync() throws RemoteException{
		Bundle b = new Bundle();
		b.putInt("type", 1);
		return (String)sendAndWait(b);
	}
	
}
