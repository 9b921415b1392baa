package com.welvitor.homecare.dialogManager;

/**
 * dialog消失通知事件
 */
public class DialogDismissEvent {

}
