/*
 * Carries one integer orientation, fixed at construction; the code puts no range on it.
 */
package com.ValbeTec.camera.utils.eventbus;

public class OrientationMessage {

    public final int orientation;

    public OrientationMessage(int orientation) {
        this.orientation = orientation;

    }
}
