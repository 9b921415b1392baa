/*
 * Five update states; ordinals follow the order declared here.
 */
package com.welvitor.homecare.common;

/**
 * Update state
 */
public enum UpdateState {
    SUCCESS,
    FAIL,
    PROCESSING,
    TIMEOUT,
    EXIT
}
