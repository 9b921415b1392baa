/*
 * Sends launch-screen events: setLaunchEvent forwards the caller's id, one of the two constants or
 * any other string, with false and no parameter map.
 */
package com.welvitor.homecare.utils.EventReporter;

public class LaunchEventReporter {
	public final static String EVENT_LaunchImage = "LaunchImage";
	public final static String EVENT_LaunchSkip = "LaunchSkip";

	/**
	 * eventId (LaunchImage LaunchSkip)
	 */
	public static void setLaunchEvent(String eventId) {
		BaseEventReporter.onEvent(eventId, false);
	}
}
