// Stand-in for the vendor mDNS listener task (com.mediatek.elian.JmdnsRecvTask): joins the given
// multicast group and port and waits for a packet that names the device oid. Sends message 1 to
// the content's handler when one arrives, 0 on timeout or when the socket cannot be opened;
// nothing after stop(). It listens on the network the system property homecare.mdns.interface names by
// one of its addresses (the tests name 127.0.0.1), else on the system's default one.
package com.mediatek.elian;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

public class JmdnsRecvTask extends AsyncTask<JmdnsTaskContent, Integer, Integer> {

    private final Context context;
    private volatile boolean stopped;
    private volatile MulticastSocket socket;
    private JmdnsTaskContent content;

    public JmdnsRecvTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(JmdnsTaskContent... params) {
        content = params[0];
        long deadline = System.currentTimeMillis() + content.timeoutMs;
        MulticastSocket s = null;
        try {
            s = new MulticastSocket(content.port);
            socket = s;
            InetAddress group = InetAddress.getByName(content.mdnsAddress);
            String on = System.getProperty("homecare.mdns.interface");
            if (on == null) {
                s.joinGroup(group);
            } else {
                s.joinGroup(new InetSocketAddress(group, content.port), NetworkInterface.getByInetAddress(InetAddress.getByName(on)));
            }
            byte[] buf = new byte[9000];
            while (!stopped && System.currentTimeMillis() < deadline) {
                s.setSoTimeout((int) Math.max(1, Math.min(1000, deadline - System.currentTimeMillis())));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String text = new String(p.getData(), p.getOffset(), p.getLength(), "ISO-8859-1");
                if (content.oid != null && text.toLowerCase().contains(content.oid.toLowerCase())) {
                    return 1;
                }
            }
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (s != null) {
                s.close();
            }
            socket = null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (!stopped && content != null && content.handler != null) {
            content.handler.sendEmptyMessage(result == null ? 0 : result);
        }
    }

    public void stop() {
        stopped = true;
        MulticastSocket s = socket;
        if (s != null) {
            s.close();
        }
        cancel(true);
    }
}
