/*
 * Handles the result of the notice request that OfficialNoticeUtil starts. On success it logs the
 * util's notice type, mark and content strings, dismisses any dialog the util is tracking, then
 * shows a dialog for the first content string that matches an entry in the fetched list. On
 * failure it only prints the stack trace when logging is on. It reads and writes the util's state
 * only through OfficialNoticeUtil's static accessors.
 */
package com.welvitor.homecare.utils;

import android.app.Dialog;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.entity.OfficialNotice;
import com.welvitor.homecare.entity.OfficialNoticeEntry;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.List;

public class DefaultNoticeCallback extends OfficialNoticeUtil.Callback {

    public final OfficialNoticeUtil util;

    public DefaultNoticeCallback(OfficialNoticeUtil util) {
        // Callback is an inner class of OfficialNoticeUtil, so this qualified super call binds the
        // callback to the given util as its enclosing instance.
        util.super();
        this.util = util;
    }

    @Override
    public void onFail(Exception error) {
        if (LogSwitch.isLogOn) {
            error.printStackTrace();
        }
    }

    @Override
    public void onSucc(OfficialNotice result) {
        try {
            NewLog.debug(OfficialNoticeUtil.TAG, "we get one notice list for " + OfficialNoticeUtil.getNoticeTypeOf(util) + " (" + OfficialNoticeUtil.getMarkOf(util) + ")");
            NewLog.debug(OfficialNoticeUtil.TAG, "we will check notice list contents for [");
            for (String content : (List<String>) OfficialNoticeUtil.getContentsOf(util)) {
                NewLog.debug(OfficialNoticeUtil.TAG, "\t\"" + content + "\"");
            }
            NewLog.debug(OfficialNoticeUtil.TAG, "]");

            if (OfficialNoticeUtil.getCurrentDialogOf(util) != null) {
                OfficialNoticeUtil.getCurrentDialogOf(util).dismiss();
                OfficialNoticeUtil.setCurrentDialogOf(util, null);
            }
            // Content strings are tried in list order. The first one with a matching entry wins,
            // and the method returns after showing at most one dialog; if none matches, nothing is
            // shown.
            for (String content : (List<String>) OfficialNoticeUtil.getContentsOf(util)) {
                OfficialNoticeEntry entry = OfficialNoticeUtil.findEntry(result.getEntries(), OfficialNoticeUtil.getNoticeTypeOf(util), content);
                if (entry == null) {
                    continue;
                } else {
                    Dialog dialog = util.buildDialog(entry);
                    if (dialog != null) {
                        dialog.show();
                    }
                    return;
                }
            }
        } catch (NullPointerException x) {
            // A null result, or a null returned by any call above, ends the handling here without
            // showing anything.
            if (LogSwitch.isLogOn) {
                x.printStackTrace();
            }
        }



    }

}
