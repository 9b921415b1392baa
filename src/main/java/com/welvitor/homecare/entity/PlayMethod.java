/*
 * Int codes for how a stream is reached. The values run from 0 to 5, then jump to 9, so 6 to 8 are
 * unassigned.
 */
package com.welvitor.homecare.entity;

public class PlayMethod {
	/** 局域网连接 */
	public static final int LAN = 0;
	/** UPNP端口映射 */
	public static final int UPNP = 1;
	/** 手机与设备都走P2P认证接口 */
	public static final int P2P = 2;
	/** 走mcp的透传接口 */
	public static final int TCP_RELAY = 3;
	/** 手机、P2P认证、透传、中继 */
	public static final int P2PX = 4;
	/** rtmp中继模式 */
	public static final int RTMP_RELAY = 5;
	/** http 中继 */
	public static final int HTTP_RELAY = 9; 
}
