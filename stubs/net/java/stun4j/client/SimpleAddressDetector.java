// Stand-in for stun4j's SimpleAddressDetector: sends a STUN Binding Request (RFC 5389) from the
// given socket to the server and reads the mapped address from the response.
package net.java.stun4j.client;

import net.java.stun4j.StunAddress;
import net.java.stun4j.StunException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

public class SimpleAddressDetector {

    private static final int MAGIC_COOKIE = 0x2112A442;
    private static final int BINDING_REQUEST = 0x0001;
    private static final int BINDING_SUCCESS = 0x0101;
    private static final int ATTR_MAPPED_ADDRESS = 0x0001;
    private static final int ATTR_XOR_MAPPED_ADDRESS = 0x0020;
    private static final int ATTR_XOR_MAPPED_ADDRESS_OLD = 0x8020;
    private static final int[] RETRY_TIMEOUTS_MS = {500, 1000, 2000};

    private final StunAddress serverAddress;
    private final SecureRandom random = new SecureRandom();
    private boolean started;

    public SimpleAddressDetector(StunAddress serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void start() {
        started = true;
    }

    public void shutDown() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns the address the server saw for this socket, or null when it did not answer. */
    public StunAddress getMappingFor(DatagramSocket socket) throws StunException {
        if (!started) {
            throw new StunException("detector not started");
        }
        if (socket == null) {
            throw new StunException("no socket");
        }
        InetSocketAddress server = serverAddress.getSocketAddress();
        if (server.isUnresolved()) {
            throw new StunException("cannot resolve " + server.getHostName());
        }
        byte[] transactionId = new byte[12];
        random.nextBytes(transactionId);
        byte[] request = new byte[20];
        putShort(request, 0, BINDING_REQUEST);
        putShort(request, 2, 0);
        putInt(request, 4, MAGIC_COOKIE);
        System.arraycopy(transactionId, 0, request, 8, 12);

        int oldTimeout = 0;
        try {
            oldTimeout = socket.getSoTimeout();
            byte[] buf = new byte[1500];
            for (int timeout : RETRY_TIMEOUTS_MS) {
                socket.send(new DatagramPacket(request, request.length, server));
                long deadline = System.currentTimeMillis() + timeout;
                while (true) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    socket.setSoTimeout((int) left);
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(p);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    StunAddress mapped = parseResponse(p.getData(), p.getLength(), transactionId);
                    if (mapped != null) {
                        return mapped;
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new StunException("STUN request failed", e);
        } finally {
            try {
                socket.setSoTimeout(oldTimeout);
            } catch (IOException ignored) {
            }
        }
    }

    private static StunAddress parseResponse(byte[] data, int length, byte[] transactionId)
            throws IOException {
        if (length < 20 || getShort(data, 0) != BINDING_SUCCESS) {
            return null;
        }
        if (!Arrays.equals(Arrays.copyOfRange(data, 8, 20), transactionId)) {
            return null;
        }
        int end = Math.min(length, 20 + getShort(data, 2));
        StunAddress plain = null;
        int pos = 20;
        while (pos + 4 <= end) {
            int type = getShort(data, pos);
            int len = getShort(data, pos + 2);
            int value = pos + 4;
            if (value + len > end) {
                break;
            }
            if (len >= 8 && data[value + 1] == 0x01) {
                int port = getShort(data, value + 2);
                byte[] ip = Arrays.copyOfRange(data, value + 4, value + 8);
                if (type == ATTR_XOR_MAPPED_ADDRESS || type == ATTR_XOR_MAPPED_ADDRESS_OLD) {
                    port ^= MAGIC_COOKIE >>> 16;
                    for (int i = 0; i < 4; i++) {
                        ip[i] ^= (byte) (MAGIC_COOKIE >>> (24 - 8 * i));
                    }
                    return new StunAddress(InetAddress.getByAddress(ip), port);
                }
                if (type == ATTR_MAPPED_ADDRESS) {
                    plain = new StunAddress(InetAddress.getByAddress(ip), port);
                }
            }
            pos = value + ((len + 3) & ~3);
        }
        return plain;
    }

    private static int getShort(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 8);
        b[off + 1] = (byte) v;
    }

    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v >>> 16);
        putShort(b, off + 2, v);
    }
}
