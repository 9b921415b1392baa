package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新工具箱消息
 */


public class RefreshToolBoxMessage {

}
