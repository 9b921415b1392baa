/*
 * Sends the same UDP datagram to one address and port every two seconds until close is called or
 * an exception ends the loop. A socket passed to the constructor is never closed here; one created
 * by run is owned and closed by close.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

import com.peltelin.LogSwitch;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UdpSendRunnable implements Runnable {

    public final String address;

    public final int port;

    public final String payload;

    public MulticastSocket socket;

    /**
     * Volatile, so a close from another thread ends the loop at its next check.
     */
    public volatile boolean closed;

    /**
     * True only when run made the socket itself.
     */
    public boolean isManagedSocket;

    public UdpSendRunnable(String ip, int port, String payload) {
        address = ip;
        this.port = port;
        this.payload = payload;
    }

    public UdpSendRunnable(MulticastSocket socket, String address,
        int port, String payload) {
        this.socket = socket;
        this.address = address;
        this.port = port;
        this.payload = payload;
    }

    public void close() {
        closed = true;
        try {
            // A caller-supplied socket stays open for its owner.
            if (isManagedSocket && socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            if (socket == null) {
                socket = new MulticastSocket();
                isManagedSocket = true;
            }
            // The address is resolved and the packet built once, then reused for every send.
            InetAddress group = InetAddress.getByName(address);
            DatagramPacket packet =
                new DatagramPacket(payload.getBytes(),
                    payload.getBytes().length, group, port);
            while (!closed) {
                socket.send(packet);
                // An interrupt during sleep exits through the catch, and finally still closes.
                Thread.sleep(2000);
            }
        } catch (IOException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            close();
        }
    }

}
