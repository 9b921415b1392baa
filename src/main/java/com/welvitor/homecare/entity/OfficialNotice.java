package com.welvitor.homecare.entity;

import java.util.List;

/** The official notice list as served (the notice URL's JSON). */
public class OfficialNotice {
    private List<OfficialNoticeEntry> entries;

    public List<OfficialNoticeEntry> getEntries() { return entries; }

    @Override
    public String toString() {
        return "OfficialNotice{entries=" + entries + "}";
    }
}
