/*
 * Carries an int type code, posted on EventBus to ask subscribers to refresh the lock log list.
 */
package com.talletia.smartlock.adapter;

/**
 * 该消息为单纯的通知刷新列表
 */
public class RefrshLockLogListViewMsg {

    public int getType() {
        return type;
    }

    public final int type;

    public RefrshLockLogListViewMsg(int type) {
        this.type = type;
    }
}
