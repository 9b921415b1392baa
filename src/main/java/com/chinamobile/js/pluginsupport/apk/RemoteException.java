package com.chinamobile.js.pluginsupport.apk;

/** A failed or timed-out call to the host app, as PluginClient reports it to the plug-in. */
public class RemoteException extends Exception {

	public RemoteException(String message) {
		super(message);
	}

	public RemoteException(Exception cause) {
		super(cause);
	}
}
