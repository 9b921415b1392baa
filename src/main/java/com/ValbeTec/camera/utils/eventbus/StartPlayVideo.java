/*
 * Immutable message holding one oid string, set once in the constructor.
 */
package com.ValbeTec.camera.utils.eventbus;

public class StartPlayVideo {

    public final String oid;

    public StartPlayVideo(String oid) {
        this.oid = oid;
    }

}
