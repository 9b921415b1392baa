/*
 * Immutable message holding one oid string, set once in the constructor.
 */
package com.ValbeTec.camera.utils.eventbus;

public class UpdateRomMessage {

    public final String oid;

    public UpdateRomMessage(String oid) {
        this.oid = oid;
    }
}
