/*
 * Immutable message holding one reflashOid string set at construction.
 */
package com.ValbeTec.camera.utils.eventbus;

public class RefreshDeviceMessage {

    public final String reflashOid;

    public RefreshDeviceMessage(String reflashOid) {
        this.reflashOid = reflashOid;
    }
}
