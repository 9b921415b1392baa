// Stand-in for the Alibaba Cloud push SDK: a pushed (non-notification) message.
package com.alibaba.sdk.android.push.notification;

/**
 * Plain holder of id, app id, title and content; the empty constructor leaves all four null.
 */
public class CPushMessage {
    private String messageId;
    private String appId;
    private String title;
    private String content;

    public CPushMessage() {
    }

    public CPushMessage(String messageId, String appId, String title, String content) {
        this.messageId = messageId;
        this.appId = appId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
