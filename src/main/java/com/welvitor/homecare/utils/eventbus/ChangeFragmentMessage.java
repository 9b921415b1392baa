/*
 * Immutable message carrying one oid string, set once at construction.
 */
package com.welvitor.homecare.utils.eventbus;

//切换fragment
public class ChangeFragmentMessage {
    public final String oid;

    public ChangeFragmentMessage(String oid) {
        this.oid = oid;
    }
}
