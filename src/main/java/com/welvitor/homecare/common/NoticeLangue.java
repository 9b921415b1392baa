/*
 * Three language constants, named by two-letter language codes.
 */
package com.welvitor.homecare.common;

public enum NoticeLangue {
	zh,
	en,
	ja
}
