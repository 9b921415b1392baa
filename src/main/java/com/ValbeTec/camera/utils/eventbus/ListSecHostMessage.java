/*
 * Carries a list of SecHost objects; the constructor keeps the caller's list reference, so later
 * changes to it are visible.
 */
package com.ValbeTec.camera.utils.eventbus;

import com.welvitor.homecare.entity.sechost.SecHost;

import java.util.List;

public class ListSecHostMessage {

    public final List<SecHost> secHostList;

    public ListSecHostMessage(List<SecHost> secHostList) {
        this.secHostList = secHostList;
    }
}
