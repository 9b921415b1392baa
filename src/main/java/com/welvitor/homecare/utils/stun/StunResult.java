package com.welvitor.homecare.utils.stun;

import java.net.InetSocketAddress;

/**
 * One STUN mapping: a local UDP port and the public address the STUN server saw it as.
 */
public class StunResult {

	public final int localPort;

	public final InetSocketAddress mappedAddress;

	public StunResult(final int localPort, final InetSocketAddress mappedAddress) {
		this.localPort = localPort;
		this.mappedAddress = mappedAddress;
	}

	@Override
	public String toString() {
		return localPort + "->" + mappedAddress;
	}
}
