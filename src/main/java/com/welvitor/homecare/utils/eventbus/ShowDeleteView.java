/*
 * Immutable message holding one delete flag, fixed at construction and read through isDelete.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 显示删除按钮消息
 */
public class ShowDeleteView {
    public final boolean delete;

    public ShowDeleteView(boolean  forDelete) {
        this.delete = forDelete;

    }

    public boolean isDelete() {
        return delete;
    }
}
