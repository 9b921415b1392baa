/*
 * Immutable message naming the router to delete by its mac string.
 */
package com.welvitor.homecare.utils.eventbus;

// 删除路由器
public class DelRouterMessage {
    public final String mac;

    public DelRouterMessage(String mac) {
        this.mac = mac;
    }
}
