/*
 * Holds no data, so only its type conveys anything to a receiver.
 */
package com.ValbeTec.camera.utils.eventbus;

public class CautionMessage {

    public CautionMessage() {

    }

}
