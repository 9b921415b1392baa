// Part of the stand-in for the China Mobile IPC SDK (Client / ServerService): the in-process
// meeting point of one running ServerService and its connected clients, with pending replies.
package com.chinamobile.js.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class IpcHub {

    private static ServerService server;
    private static final List<Client> clients = new ArrayList<Client>();
    private static final Map<String, ReplyCallback> pending = new HashMap<String, ReplyCallback>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private IpcHub() {
    }

    static synchronized ServerService getServer() {
        return server;
    }

    static void setServer(ServerService s) {
        List<Client> dropped;
        synchronized (IpcHub.class) {
            if (server == s) {
                return;
            }
            server = s;
            dropped = new ArrayList<Client>(clients);
            if (s == null) {
                clients.clear();
            }
        }
        if (s == null) {
            for (Client c : dropped) {
                c.serverGone();
            }
        }
    }

    static synchronized void addClient(Client c) {
        if (!clients.contains(c)) {
            clients.add(c);
        }
    }

    static synchronized boolean removeClient(Client c) {
        return clients.remove(c);
    }

    static synchronized Client findClient(ClientInfo info) {
        for (Client c : clients) {
            if (c.getClientInfo() != null && c.getClientInfo().equals(info)) {
                return c;
            }
        }
        return null;
    }

    /** Registers a callback under a new request id; it times out unless answered in time. */
    static String register(final ReplyCallback callback, int timeoutMs) {
        final String requestId = UUID.randomUUID().toString();
        if (callback == null) {
            return requestId;
        }
        synchronized (IpcHub.class) {
            pending.put(requestId, callback);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReplyCallback cb;
                synchronized (IpcHub.class) {
                    cb = pending.remove(requestId);
                }
                if (cb != null) {
                    cb.onTimeout();
                }
            }
        }, Math.max(0, timeoutMs));
        return requestId;
    }

    /** Delivers a reply to the callback waiting on requestId; false if none waits. */
    static boolean reply(String requestId, Bundle data) {
        ReplyCallback cb;
        synchronized (IpcHub.class) {
            cb = requestId == null ? null : pending.remove(requestId);
        }
        if (cb == null) {
            return false;
        }
        cb.onReplyMessage(data);
        return true;
    }
}
