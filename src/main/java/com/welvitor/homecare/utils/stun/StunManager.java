/*
 * Runs a STUN lookup in the background on two new UDP sockets and records, for each one, its local
 * port and the public address the STUN server reports for it. doInBackground takes "host:port" as
 * its first argument and maps the first socket. It then keeps opening a second socket until both
 * its local port and its mapped port differ by at least 2 from the first socket's. When both
 * mappings succeed, onPostExecute, which AsyncTask runs on the UI thread, passes them with
 * sourceId and targetId to helper.p2pX; on any failure it calls helper.stunNoMatch.
 */
package com.welvitor.homecare.utils.stun;

import android.os.AsyncTask;

import com.peltelin.LogSwitch;

import java.net.DatagramSocket;
import java.net.SocketException;

import net.java.stun4j.StunAddress;
import net.java.stun4j.StunException;
import net.java.stun4j.client.SimpleAddressDetector;

import org.videolan.video.gui.video.PoliceHelper;

public class StunManager extends AsyncTask<String, Integer, Boolean> {

	public static final String TAG = StunManager.class.getSimpleName();

	public final String sourceId;

	public final String targetId;

	/**
	 * Index 0 holds the first socket's local port and index 1 the second socket's; doInBackground
	 * fills both.
	 */
	public final int localPorts[] = new int[2];

	public final StunResult mappedResults[] = new StunResult[2];

	public final PoliceHelper helper;

	/**
	 * Stays null until both mappings succeed, then refers to the same array as mappedResults;
	 * onPostExecute checks it for null.
	 */
	public StunResult results[];

	public StunManager(final String sourceId, final String targetId,
			final PoliceHelper helper) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.helper = helper;

	}

	@Override
	public Boolean doInBackground(final String... server) {
		SimpleAddressDetector sad = null;
		try {
			// For an argument such as "host:3478", split[0] is "host" and split[1] is parsed to
			// the port 3478.
			final String[] split = server[0].split(":");
			final StunAddress stunServerAddress = new StunAddress(split[0],
					Integer.parseInt(split[1]));
			sad = new SimpleAddressDetector(
					stunServerAddress);

			sad.start();
			DatagramSocket socket = null;
			DatagramSocket firstSocket = null;

			// Makes up to ten attempts to open a socket on an ephemeral port; the first success
			// breaks out.
			for (int i = 0; i < 10; i++) {
				try {
					firstSocket = new DatagramSocket();
					firstSocket.setReuseAddress(true);
					localPorts[0] = firstSocket.getLocalPort();
					break;
				} catch (SocketException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}

			final StunAddress firstMapping = sad.getMappingFor(firstSocket);
			
			// If the first socket cannot be mapped, the task shuts the detector down and returns
			// false.
			if (null == firstMapping || null == firstMapping.getSocketAddress()) {
				sad.shutDown();
				return false;
			}

			mappedResults[0] = new StunResult(localPorts[0], firstMapping.getSocketAddress());

			// Each pass opens a new second socket and asks for its mapping; the loop ends only
			// through a return.
			while (true) {
				for (int i = 0; i < 10; i++) {
					try {
						// Closes the socket from the previous pass first, so at most one second
						// socket is open at a time.
						if (null != socket)
							socket.close();
						socket = new DatagramSocket();
						socket.setReuseAddress(true);
						localPorts[1] = socket.getLocalPort();
						// Local ports less than 2 apart, e.g. 50000 and 50001, are rejected and
						// another socket is tried within the ten attempts.
						if (Math.abs(localPorts[1] - localPorts[0]) < 2)
							continue;
						break;
					} catch (SocketException e) {
						if (LogSwitch.isLogOn)
							e.printStackTrace();
					}
				}
				
				final StunAddress secondMapping = sad.getMappingFor(socket);
				
				// mapped ports lie too close together: retry with a new socket
				if(null != secondMapping && Math.abs(secondMapping.getSocketAddress().getPort() - firstMapping.getSocketAddress().getPort()) < 2)
				{
					continue;
				}

				// The distance check above already lets a null mapping through, so the null case
				// is handled here.
				if(null == secondMapping) {
					sad.shutDown();
					return false;
				}
				
				mappedResults[1] = new StunResult(localPorts[1], secondMapping.getSocketAddress());
				
				// The detector is shut down before each return so that its resources are released.
				sad.shutDown();
				results = mappedResults;
				return true;
			}

		} catch (final StunException e) {
			// sad is still null only if the exception came before the detector was constructed.
			if (null != sad)
				sad.shutDown();
			return false;
		}
	}

	@Override
	public void onPostExecute(final Boolean isSuccess) {
		// results is non-null only when doInBackground reached its success return.
		if (isSuccess && null != results) {
			helper.p2pX(sourceId, targetId, results);
		} else {
			helper.stunNoMatch();
		}

	}
}
