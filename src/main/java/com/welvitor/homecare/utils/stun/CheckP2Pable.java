package com.welvitor.homecare.utils.stun;

import android.content.Context;
import android.os.AsyncTask;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import net.java.stun4j.StunAddress;
import net.java.stun4j.StunException;
import net.java.stun4j.client.SimpleAddressDetector;

/**
 * Finds whether the phone's network allows peer-to-peer video: one local UDP socket asks both STUN
 * servers (endpoints "host:port") for its public mapping. The same mapping from both means a
 * cone NAT (P2P possible); different or missing mappings mean it is not. The answer goes to
 * AppApplication.P2Pable.
 */
public class CheckP2Pable extends AsyncTask<Void, Void, Boolean> {

	public static String endPoint1;

	public static String endPoint2;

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
			InetSocketAddress first = mapping(endPoint1, socket);
			InetSocketAddress second = mapping(endPoint2, socket);
			return first != null && first.equals(second);
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
			return false;
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	private static InetSocketAddress mapping(String endPoint, DatagramSocket socket) throws StunException {
		String[] split = endPoint.split(":");
		SimpleAddressDetector sad = new SimpleAddressDetector(new StunAddress(split[0], Integer.parseInt(split[1])));
		sad.start();
		try {
			StunAddress mapped = sad.getMappingFor(socket);
			return mapped == null ? null : mapped.getSocketAddress();
		} finally {
			sad.shutDown();
		}
	}

	@Override
	public void onPostExecute(Boolean p2pable) {
		AppApplication.P2Pable = p2pable;
	}
}
