package com.welvitor.homecare.common;

/**
 * Talk type
 */

public enum TalkType {
    /**
     * These are the only two talk modes.
     */
    DUPLEX, HALF_DUPLEX
}
