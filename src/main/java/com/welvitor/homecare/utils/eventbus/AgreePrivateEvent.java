package com.welvitor.homecare.utils.eventbus;

/**
 * 点击“同意隐私协议”消息
 */
public class AgreePrivateEvent{

}
