package com.welvitor.homecare.entity;

import com.welvitor.homecare.common.NoticeLangue;
import com.welvitor.homecare.common.NoticeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One official notice: its type, text per language, validity dates, show frequency and the
 * contents (keys/urls) it applies to. toString() is the notice's identity for the shown-state
 * records, so it holds the served fields only.
 */
public class OfficialNoticeEntry {
    private NoticeType type;
    private int freqType;
    private String startDate, endDate;
    private List<String> contents;
    private Map<NoticeLangue, String> description;
    private transient Map<String, Boolean> clientMsgIsShow;
    private transient boolean show, newMessage;

    public NoticeType getType() { return type; }
    public int getFreqType() { return freqType; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public List<String> getContents() { return contents; }
    public Map<NoticeLangue, String> getDescription() { return description; }

    public Map<String, Boolean> getClientMsgIsShow() {
        if (clientMsgIsShow == null) {
            clientMsgIsShow = new HashMap<>();
        }
        return clientMsgIsShow;
    }

    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public boolean isNewMessage() { return newMessage; }
    public void setNewMessage(boolean newMessage) { this.newMessage = newMessage; }

    @Override
    public String toString() {
        return "OfficialNoticeEntry{type=" + type + ", freqType=" + freqType + ", startDate=" + startDate
                + ", endDate=" + endDate + ", contents=" + contents + ", description=" + description + "}";
    }
}
