/*
 * Process-wide static holders: request and response maps, an app-status map and a VLC status list.
 * HashMap and ArrayList are unsynchronised, so writes from several threads need outside locking.
 */
package com.welvitor.homecare.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalLog {
	public static final Map<String, String> networkRequest = new HashMap<String, String>();
	//接口，返回
	public static final Map<String, String> networkResponse = new HashMap<String, String>();
	
	/**
	 * Unlike the two final maps, appStatus and vlcStatus are not final and can be swapped for new
	 * objects, which leaves any reference held elsewhere pointing at the old one.
	 */
	public static Map<String, String> appStatus = new HashMap<String, String>();
	
	public static List<String> vlcStatus = new ArrayList<String>();
	
}
