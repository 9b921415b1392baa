/*
 * Four notice categories; Unknown is declared first, so its ordinal is 0.
 */
package com.welvitor.homecare.common;

public enum NoticeType {
	Unknown,
	OSSX,
	MessageCenter,
	ClientCenter
}
