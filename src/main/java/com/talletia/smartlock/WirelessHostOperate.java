package com.talletia.smartlock;

import android.os.AsyncTask;
import android.os.Message;

import com.peltelin.LogSwitch;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one JSON-RPC request (MessageData.msgContent) to the wireless lock gateway at ip:port over
 * UDP and waits for its answer, trying tryTimes times (3 s each). The answer text, or "error" when
 * none came, reaches the MessageData's handler as obj with what = the message type; without a
 * handler the request is only sent.
 */
public class WirelessHostOperate extends AsyncTask<MessageData, Void, String> {
    public static final int TIMEOUT = 3000;

    public MessageData messageData;

    @Override
    protected String doInBackground(MessageData... params) {
        messageData = params[0];
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            byte[] data = messageData.getMsgContent().getBytes("UTF-8");
            DatagramPacket request = new DatagramPacket(data, data.length,
                    InetAddress.getByName(messageData.getIp()), messageData.getPort());
            byte[] buf = new byte[8 * 1024];
            for (int i = 0; i < Math.max(1, messageData.getTryTimes()); i++) {
                socket.send(request);
                if (messageData.getHandler() == null) {
                    return null;
                }
                try {
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    socket.receive(reply);
                    return new String(buf, 0, reply.getLength(), "UTF-8");
                } catch (java.net.SocketTimeoutException e) {
                    // try again
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String result) {
        if (messageData != null && messageData.getHandler() != null) {
            Message msg = messageData.getHandler().obtainMessage(messageData.getType(), result);
            messageData.getHandler().sendMessage(msg);
        }
    }
}
