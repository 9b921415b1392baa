// Stand-in for stun4j's StunAddress: a host and port as a socket address.
package net.java.stun4j;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StunAddress {

    private final InetSocketAddress socketAddress;

    public StunAddress(String host, int port) {
        this.socketAddress = new InetSocketAddress(host, port);
    }

    public StunAddress(InetAddress address, int port) {
        this.socketAddress = new InetSocketAddress(address, port);
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    @Override
    public String toString() {
        return socketAddress.toString();
    }
}
