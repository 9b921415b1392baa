package com.welvitor.homecare.utils.stun;

import android.content.Context;
import android.os.AsyncTask;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

import java.net.DatagramSocket;

import net.java.stun4j.StunAddress;
import net.java.stun4j.client.SimpleAddressDetector;

/**
 * Tells whether this network allows peer-to-peer video: one local UDP socket is mapped by the two
 * STUN servers of the server info ("host:port"); the same public address from both means a cone
 * NAT, and AppApplication.P2Pable is set from that.
 */
public class CheckP2Pable extends AsyncTask<Void, Void, Boolean> {
    private static String endPoint1, endPoint2;
    public final Context context;

    public CheckP2Pable(Context context) {
        this.context = context;
    }

    public static void setEndPoint1(String endPoint) {
        endPoint1 = endPoint;
    }

    public static void setEndPoint2(String endPoint) {
        endPoint2 = endPoint;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            StunAddress first = map(endPoint1, socket);
            StunAddress second = map(endPoint2, socket);
            return first != null && second != null && first.getSocketAddress().equals(second.getSocketAddress());
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return false;
        } finally {
            if (socket != null) socket.close();
        }
    }

    private static StunAddress map(String endPoint, DatagramSocket socket) throws Exception {
        String[] split = endPoint.split(":");
        SimpleAddressDetector sad = new SimpleAddressDetector(new StunAddress(split[0], Integer.parseInt(split[1])));
        sad.start();
        try {
            return sad.getMappingFor(socket);
        } finally {
            sad.shutDown();
        }
    }

    @Override
    public void onPostExecute(Boolean p2pable) {
        AppApplication.P2Pable = p2pable;
    }
}
