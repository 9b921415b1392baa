/*
 * Immutable message holding one oid string, set once at construction.
 */
package com.ValbeTec.camera.utils.eventbus;

public class ChangeFragmentMessage {

    public final String oid;

    public ChangeFragmentMessage(String oid) {
        this.oid = oid;
    }

}
