/*
 * Carries three fixed boolean flags and an optional reflashOid string. The three-argument
 * constructor leaves reflashOid null and the four-argument one sets it. Because reflashOid is not
 * final, it can still be changed after construction.
 */
package com.ValbeTec.camera.utils.eventbus;

public class RefreshDeviceListMessage {

    public final boolean forDelete;
    public final boolean forUpdate;
    public final boolean forCaution;
    public String reflashOid;

    public RefreshDeviceListMessage(boolean forDelete, boolean forUpdate, boolean forCaution) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;
    }

    public RefreshDeviceListMessage(boolean forDelete, boolean forUpdate, boolean forCaution, String reflashOid) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;
        this.reflashOid = reflashOid;
    }
}
