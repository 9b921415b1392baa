/*
 * Immutable message carrying the oid of a router that was found.
 */
package com.welvitor.homecare.utils.eventbus;

//找到路由器
public class FoundRouterMessage {
    public final String oid;

    public FoundRouterMessage(String oid) {
        this.oid = oid;
    }
}
