/*
 * Shows an official notice of one NoticeType taken from AppApplication.systemNotice, choosing a
 * styled or short dialog by type. isValid scans that list and, as a side effect, stores the entry
 * it finds in notice. showDialog builds the dialog from that entry, so if isValid has not run,
 * createDialog returns null and nothing is shown or saved. ClientCenter notices are also keyed by
 * noticeKey: the string of its hashCode indexes the entry's clientMsgIsShow map. After showing,
 * the display is recorded through DialogDateValid.saveShowInfo.
 */
package com.welvitor.homecare.dialogManager.dialogType;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.NoticeLangue;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.dialogManager.DialogDateValid;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.entity.OfficialNoticeEntry;

import de.greenrobot.event.EventBus;

public class SystemNoticeOperator implements Operator {
    public Context context;
    public NoticeType noticeType;
    /**
     * Empty when built with the two-argument constructor; only ClientCenter notices read it.
     */
    public String noticeKey;
    /**
     * Set by isNoticeShown to the last entry of the requested type it looked at; null until then.
     */
    public OfficialNoticeEntry notice;

    public SystemNoticeOperator(Context context, NoticeType noticeType) {
        this(context, noticeType, "");
    }

    public SystemNoticeOperator(Context context, NoticeType noticeType, String noticeKey) {
        this.context = context;
        this.noticeKey = noticeKey;
        this.noticeType = noticeType;
    }

    /**
     * 查找给定类型的公告，并判断其是否需要显示
     */
    private boolean isNoticeShown(NoticeType type, String contentKey) {
        try {
            // Any exception here, including a null systemNotice list, is caught and the method
            // returns false. For ClientCenter, entries whose contents lack contentKey are passed
            // over, so notice is left at the last ClientCenter entry scanned.
            for (OfficialNoticeEntry noticeOfficial : AppApplication.systemNotice) {
                if (noticeOfficial.getType() != type) {
                    continue;
                }
                notice = noticeOfficial;
                if (NoticeType.ClientCenter == type) {
                    if (contentKey != null && !contentKey.isEmpty() && noticeOfficial.getContents().contains(contentKey)) {
                        // The map key is the decimal string of contentKey.hashCode(); for "ab"
                        // that is 97 * 31 + 98 = 3105, so the key is "3105". A missing key gives
                        // null, and unboxing it throws, which the catch turns into false.
                        return noticeOfficial.getClientMsgIsShow().get("" + contentKey.hashCode());
                    }
                } else {
                    return noticeOfficial.isShow();
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private Dialog createDialog() {
        if (notice == null) {
            return null;
        }
        NoticeLangue language;
        try {
            // The device language code is matched to a NoticeLangue constant by name; a code with
            // no such constant falls back to zh.
            language = NoticeLangue.valueOf(AppApplication.getAppResources().getConfiguration().locale.getLanguage());
        } catch (IllegalArgumentException e) {
            language = NoticeLangue.zh;
        }
        try {
            String info = notice.getDescription().get(language);
            // Showing clears the new-message flag. For freqType 3 or 1, the notice is also marked
            // as not to show again, per noticeKey hash for ClientCenter, so a later isValid for
            // the same notice returns false.
            notice.setNewMessage(false);
            if (3 == notice.getFreqType() || 1 == notice.getFreqType()) {
                if (NoticeType.ClientCenter == noticeType) {
                    notice.getClientMsgIsShow().put("" + noticeKey.hashCode(), false);
                } else {
                    notice.setShow(false);
                }
            }
            // OSSX uses the styled layout, and MessageCenter and ClientCenter use the short one.
            // Any other type, or an exception while reading the entry, returns null.
            switch (notice.getType()) {
                case OSSX:
                    return new StyledNoticeDialog(context, info);
                case MessageCenter:
                case ClientCenter:
                    return new ShortNoticeDialog(context, info);
                default:
                    break;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isValid() {
        return isNoticeShown(noticeType, noticeKey);
    }

    @Override
    public void showAgain() {

    }

    @Override
    public void showDialog() {
        Dialog dialog = createDialog();
        // A null dialog is skipped, and in that case no DialogDismissEvent is posted. A shown
        // dialog posts the event when it is dismissed or cancelled.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EventBus.getDefault().post(new DialogDismissEvent());
                }
            });
            dialog.show();
        }

        // Show info is saved whenever notice is set, even if no dialog was created. ClientCenter
        // passes the noticeKey hash string as an extra argument.
        if (notice != null) {
            if (NoticeType.ClientCenter == noticeType) {
                DialogDateValid.saveShowInfo(notice.getStartDate(), notice.getEndDate(), notice.getFreqType(), notice.toString(), "" + noticeKey.hashCode());
            } else {
                DialogDateValid.saveShowInfo(notice.getStartDate(), notice.getEndDate(), notice.getFreqType(), notice.toString());
            }
        }
    }

    /**
     * Inner dialog that ignores outside touches but lets back cancel it. The exit view dismisses
     * it, which triggers the listener set in showDialog.
     */
    public class ShortNoticeDialog extends Dialog {
        public ShortNoticeDialog(@NonNull Context context, String info) {
            super(context, R.style.OfficialNoticeDialog);
            setContentView(R.layout.view_official_notice_dialog_short);
            TextView description = (TextView) findViewById(R.id.notice_dialog_description);
            description.setText(info);
            TextView exit = (TextView) findViewById(R.id.notice_dialog_exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }
    }

    /**
     * Behaves like ShortNoticeDialog, but uses the styled layout and a Button as the exit view.
     */
    public class StyledNoticeDialog extends Dialog {

        public StyledNoticeDialog(@NonNull Context context, String info) {
            super(context, R.style.OfficialNoticeDialog);
            setContentView(R.layout.view_official_notice_dialog_style);
            TextView description = (TextView) findViewById(R.id.notice_dialog_description);
            description.setText(info);
            Button exit = (Button) findViewById(R.id.notice_dialog_exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }
    }
}
