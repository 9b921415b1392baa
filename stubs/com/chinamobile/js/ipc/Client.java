// Stand-in for the China Mobile IPC SDK Client: connects in-process to the running ServerService
// (no cross-app binding), sends it messages, and gets replies or a timeout.
package com.chinamobile.js.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Each connect() made while not connected names the ClientInfo from onInitInfo as the class name,
 * "#" and a process-wide counter, registers the client with IpcHub and tells the server; sends
 * that carry a callback get an IpcHub request id, and replyMessage settles one through the same
 * hub.
 */
public abstract class Client {

    private static int counter;

    private final Context context;
    private ClientInfo clientInfo;
    private boolean connected;

    public Client(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Connects to the running ServerService; false when none runs. */
    public boolean connect() {
        ServerService server = IpcHub.getServer();
        if (server == null) {
            return false;
        }
        if (!connected) {
            ClientInfo info = onInitInfo();
            synchronized (Client.class) {
                info.clientName = getClass().getName() + "#" + (++counter);
            }
            clientInfo = info;
            connected = true;
            IpcHub.addClient(this);
            server.clientConnected(info);
            onServiceConnected();
        }
        return true;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            IpcHub.removeClient(this);
            ServerService server = IpcHub.getServer();
            if (server != null) {
                server.clientDisconnected(clientInfo);
            }
            onServiceDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    ClientInfo getClientInfo() {
        return clientInfo;
    }

    void serverGone() {
        if (connected) {
            connected = false;
            onServiceDisconnected();
        }
    }

    void deliver(Bundle data, String requestId) {
        onReceiveMessage(data, requestId);
    }

    private ServerService requireServer() throws RemoteException {
        ServerService server = IpcHub.getServer();
        if (!connected || server == null) {
            throw new RemoteException("not connected");
        }
        return server;
    }

    public void sendMessage(Bundle data) throws RemoteException {
        requireServer().receive(clientInfo, data, null);
    }

    public void sendMessage(Bundle data, ReplyCallback callback, int timeoutMilliSeconds)
            throws RemoteException {
        ServerService server = requireServer();
        String requestId = IpcHub.register(callback, timeoutMilliSeconds);
        server.receive(clientInfo, data, requestId);
    }

    /** Answers a message the server sent with a reply callback. */
    public void replyMessage(Bundle data, String requestId) throws RemoteException {
        requireServer();
        if (!IpcHub.reply(requestId, data)) {
            throw new RemoteException("no request " + requestId);
        }
    }

    protected abstract ClientInfo onInitInfo();

    protected abstract void onReceiveMessage(Bundle data, String requestId);

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();
}
