package com.welvitor.homecare.utils.eventbus;

//刷新消息列表消息
public class ReflashNoticeMessage {
}
