/*
 * Sends a discovery-page event whose id the caller chooses, with a map built from the single pair
 * "title" to the given title and a third argument of false.
 */
package com.welvitor.homecare.utils.EventReporter;

public class DiscoveryEventReporter {
	public final static String EVENT_DiscoveryActivity = "DiscoveryActivity";
	public final static String EVENT_DiscoveryLottery = "DiscoveryLottery";

	/**
	 * eventId (DiscoveryActivity DiscoveryLottery )
	 */
	public static void setDiscoveryEvent(String eventId, String title) {
		BaseEventReporter.onEvent(eventId,
				BaseEventReporter.getBaseMap("title", title), false);
	}
}
