/*
 * Stand-in for a STUN server (RFC 5389 Binding): answers each Binding Request on a loopback UDP
 * port with an XOR-MAPPED-ADDRESS holding the sender's address and port, as a server outside a
 * cone NAT would see it. portShift is added to each mapped port to play a NAT that maps ports.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class StunResponder implements AutoCloseable {

    private static final int MAGIC_COOKIE = 0x2112A442;
    private final DatagramSocket socket;
    public volatile int portShift;
    public volatile int requests;

    public StunResponder() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "StunResponder");
        t.setDaemon(true);
        t.start();
    }

    /** "127.0.0.1:port", the form ServerInfo.stunservers holds. */
    public String endPoint() {
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    private void serve() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() < 20 || buf[0] != 0 || buf[1] != 1) {
                    continue;
                }
                requests++;
                byte[] r = new byte[32];
                r[1] = 0x01; r[0] = 0x01;                       // Binding Success Response
                r[3] = 12;                                       // attribute length
                System.arraycopy(buf, 4, r, 4, 16);              // cookie and transaction id
                r[20] = 0x00; r[21] = 0x20; r[23] = 8;           // XOR-MAPPED-ADDRESS, 8 bytes
                r[25] = 0x01;                                    // IPv4
                int port = (p.getPort() + portShift) ^ (MAGIC_COOKIE >>> 16);
                r[26] = (byte) (port >> 8); r[27] = (byte) port;
                byte[] ip = p.getAddress().getAddress();
                for (int i = 0; i < 4; i++) {
                    r[28 + i] = (byte) (ip[i] ^ (MAGIC_COOKIE >>> (24 - 8 * i)));
                }
                socket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
