/*
 * Immutable message holding a date string; the constructor parameter named forDelete is that date.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 显示时间消息
 */
public class ShowTitleView {
    public final String date;

    public ShowTitleView(String forDelete) {
        date = forDelete;

    }

    public String getDate() {
        return date;
    }
}
