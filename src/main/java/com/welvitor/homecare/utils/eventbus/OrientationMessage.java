/*
 * Carries a screen orientation int exactly as the sender passes it, with no range check.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 屏幕方向变化消息
 */
public class OrientationMessage {
    public final int orientation;

    public OrientationMessage(int orientation) {
        this.orientation = orientation;
    }
}
