// Stand-in for the China Mobile IPC SDK ServerService: while created it is the in-process server
// that Client instances connect to; it receives their messages and replies to them.
package com.chinamobile.js.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IpcHub.setServer(this);
    }

    @Override
    public void onDestroy() {
        if (IpcHub.getServer() == this) {
            IpcHub.setServer(null);
        }
        super.onDestroy();
    }

    /** Clients connect in-process; there is no binder to hand out. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void clientConnected(ClientInfo info) {
        onClientConnected(info);
    }

    void clientDisconnected(ClientInfo info) {
        onClientDisconnected(info);
    }

    void receive(ClientInfo info, Bundle data, String requestId) {
        onReceiveMessage(info, data, requestId);
    }

    private Client requireClient(ClientInfo clientInfo) throws RemoteException {
        Client c = IpcHub.findClient(clientInfo);
        if (c == null) {
            throw new RemoteException("client not connected");
        }
        return c;
    }

    public void sendMessage(ClientInfo clientInfo, Bundle data) throws RemoteException {
        requireClient(clientInfo).deliver(data, null);
    }

    public void sendMessage(ClientInfo clientInfo, Bundle data, ReplyCallback callback,
            int timeoutMilliSeconds) throws RemoteException {
        Client c = requireClient(clientInfo);
        c.deliver(data, IpcHub.register(callback, timeoutMilliSeconds));
    }

    /** Answers a client message that was sent with a reply callback. */
    public void replyMessage(ClientInfo clientInfo, Bundle data, String requestId)
            throws RemoteException {
        requireClient(clientInfo);
        if (!IpcHub.reply(requestId, data)) {
            throw new RemoteException("no request " + requestId);
        }
    }

    protected abstract void onReceiveMessage(ClientInfo clientInfo, Bundle data, String requestId);

    protected abstract void onClientConnected(ClientInfo clientInfo);

    protected abstract void onClientDisconnected(ClientInfo clientInfo);
}
