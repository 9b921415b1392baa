/*
 * String key names for the network-type, connection-quality, gateway IP and gateway MAC status
 * entries; the class holds constants only.
 */
package com.welvitor.homecare.entity;

public class AppStatus {
	/**
	 *网络类型
	 */
	public static final String IsConnected = "IsConnected";
	public static final String IsConnectedWifi = "IsConnectedWifi";
	public static final String IsConnectedMobile = "IsConnectedMobile";
	/**
	 *网络状态
	 */
	public static final String IsConnectedFast = "IsConnectedFast";
	
	/**
	 *当前连接网关的IP
	 */
	public static final String IP = "IP";
	/**
	 * The gateway MAC key sits with the IP key under the current-gateway heading.
	 */
	public static final String Gateway_MAC = "Gateway_MAC";
}
