/*
 * Fetches the official notice list from the URL given by the SDK's server info and shows the
 * matching notice as a dialog. Each util holds a context, a notice type, a mark (initially the
 * type's name), the content strings to match and its own callback. start() sends an AQuery ajax
 * request with a five second timeout, and the nested Callback parses the body with Gson and routes
 * it to onSucc or onFail. findEntry picks an entry by type and content, and buildDialog turns it
 * into a large or short dialog in the device language. Callback and both dialog classes are inner
 * classes, so each needs an enclosing util.
 */
package com.welvitor.homecare.utils;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.NoticeLangue;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.common.base.BaseCallback;
import com.welvitor.homecare.entity.OfficialNotice;
import com.welvitor.homecare.entity.OfficialNoticeEntry;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.ZTEHomecareSDK;

public class OfficialNoticeUtil {

    public static final String TAG = "OfficialNoticeUtil";

    /**
     * Milliseconds, passed to the callback's timeout before every request.
     */
    public static final int                                TIMEOUT_MS = 5000;
    /**
     * Resolved once, when the class is first loaded, from AppApplication.requestUrl.
     */
    public static final String                 SERVER_ROOT_URL = AppApplication.requestUrl.optString("homecare-apprls.oss-cn-shanghai.aliyuncs.com/apps");
    public final Context                                   context;
    public final Callback                                  callback;
    public final List<String>                              contents;
    /**
     * Dismissed and cleared by DefaultNoticeCallback before a new notice is shown.
     */
    public Dialog currentDialog;
    public String mark;
    public final NoticeType    noticeType;

    public OfficialNoticeUtil(Context context, NoticeType forType) {
        // The callback is built before the other fields are set; its constructor only stores this
        // reference, so no unset field is read yet.
        callback = new DefaultNoticeCallback(this);
        this.context = context;
        mark = forType.toString();
        noticeType = forType;
        contents = new ArrayList();
        // findEntry treats an empty target as matching any entry of the type, so this constructor
        // shows the first entry of its type.
        contents.add("");
    }

    public OfficialNoticeUtil(Context context, NoticeType forType, String content) {
        callback = new DefaultNoticeCallback(this);
        this.context = context;
        mark = forType.toString();
        noticeType = forType;
        contents = new ArrayList();
        List contents = this.contents;
        String newContent = content;
        contents.add(newContent);
    }

    public OfficialNoticeUtil(Context context, NoticeType forType, List<String> contents) {
        callback = new DefaultNoticeCallback(this);
        this.context = context;
        mark = forType.toString();
        noticeType = forType;
        // The caller's list is kept by reference, not copied, so later changes to it affect which
        // entry is matched.
        this.contents = contents;
    }

    public static NoticeType getNoticeTypeOf(OfficialNoticeUtil util) {
        return util.noticeType;
    }

    public static String getMarkOf(OfficialNoticeUtil util) {
        return util.mark;
    }

    public static List getContentsOf(OfficialNoticeUtil util) {
        return util.contents;
    }

    public static Dialog getCurrentDialogOf(OfficialNoticeUtil util) {
        return util.currentDialog;
    }

    public static Dialog setCurrentDialogOf(OfficialNoticeUtil util, Dialog dialog) {
        util.currentDialog = dialog;
        return dialog;
    }

    public Dialog buildDialog(OfficialNoticeEntry entry) {

        NoticeLangue useLangue;
        try {
            // The locale's language code, for example "en", must equal a NoticeLangue constant
            // name exactly; otherwise valueOf throws and Chinese is used.
            useLangue = NoticeLangue.valueOf(AppApplication.getAppResources().getConfiguration().locale.getLanguage());
        } catch (IllegalArgumentException x) {
            useLangue = NoticeLangue.zh;
        }

        try {
            // A null entry, or a null description map, throws here and is caught below, so the
            // method returns null.
            String description = entry.getDescription().get(useLangue);
            // OSSX gets the full-size dialog, and MessageCenter and ClientCenter get the short
            // one. Any other type falls through to return null, and the caller then shows nothing.
            switch (entry.getType()) {
                case OSSX: {
                    return new GrandeNoticeDialog(context, description);
                }
                case MessageCenter:
                case ClientCenter: {
                    return new ShortNoticeDialog(context, description);
                }
            }
        } catch (Exception x) {
            if (LogSwitch.isLogOn) {
                x.printStackTrace();
            }
        }

        return null;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * Returns the first entry of the given type whose contents are null or empty, or that contains
     * the target; a null or empty target matches any entry of the type. Example: contents
     * ["a","b"] with target "c" are skipped, while target "" matches. A null list is caught and
     * gives null.
     */
    public static OfficialNoticeEntry findEntry(List<OfficialNoticeEntry> entries, NoticeType type, String targetContent) {
        try {
            for (OfficialNoticeEntry entry : entries) {
                if (entry.getType() != type) {
                    continue;
                }

                if ((entry.getContents() != null && !entry.getContents().isEmpty()) &&
                        (targetContent != null && !targetContent.isEmpty()) &&
                        !entry.getContents().contains(targetContent)) {
                    continue;
                }

                return entry;
            }
        } catch (Exception x) {
            if (LogSwitch.isLogOn) {
                x.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The timeout is set on the callback before the request; the response comes back through
     * Callback.callback.
     */
    public void start() {
        NewLog.debug(TAG, "we will try to get notice list for " + noticeType + " (" + mark + ")");
        callback.timeout(TIMEOUT_MS);
        new AQuery(context).ajax(ZTEHomecareSDK.getServerInfo().getOfficialNoticeURL(), String.class, callback);
    }

    /**
     * Same request as start(), but the result goes to the given callback and no start message is
     * logged.
     */
    public void start(Callback mcallback) {
        mcallback.timeout(TIMEOUT_MS);
        new AQuery(context).ajax(ZTEHomecareSDK.getServerInfo().getOfficialNoticeURL(), String.class, mcallback);
    }

    /**
     * The exit image closes the dialog. Touches outside it do not, but the back key does, because
     * the dialog is cancelable.
     */
    public class GrandeNoticeDialog extends Dialog {

        public GrandeNoticeDialog(@NonNull Context context, String description) {
            super(context, R.style.OfficialNoticeDialog);
            setContentView(R.layout.view_official_notice_dialog_grande);
            ((TextView) findViewById(R.id.notice_dialog_description)).setText(description);
            ((ImageView) findViewById(R.id.notice_dialog_exit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrandeNoticeDialog.this.dismiss();
                }
            });
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

    }

    /**
     * Like GrandeNoticeDialog, but it uses the short layout and its exit control is a text view.
     */
    public class ShortNoticeDialog extends Dialog {

        public ShortNoticeDialog(@NonNull Context context, String description) {
            super(context, R.style.OfficialNoticeDialog);
            setContentView(R.layout.view_official_notice_dialog_short);
            ((TextView) findViewById(R.id.notice_dialog_description)).setText(description);
            ((TextView) findViewById(R.id.notice_dialog_exit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShortNoticeDialog.this.dismiss();
                }
            });
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

    }

    /**
     * Subclasses supply onSucc and onFail; callback converts every outcome into exactly one of
     * those two calls.
     */
    public abstract class Callback extends AjaxCallback<String> implements BaseCallback<OfficialNotice, Exception> {

        @Override
        public void callback(String url, String object, AjaxStatus status) {

            try {
                NewLog.debug(TAG, "AjaxCallback(\"" + url + "\", object, " + status.getCode() + ")");
                // Any status other than 200, such as 404, becomes a NetworkErrorException and is
                // sent to onFail.
                if (status.getCode() != 200) {
                    throw new NetworkErrorException("AjaxCallback failed with errCode " + status.getCode());
                }

                NewLog.debug(TAG, "----- JSON begin -----\n");
                NewLog.debug(TAG, object);
                NewLog.debug(TAG, "\n----- JSON end -----\n");

                Gson gson = new GsonBuilder().create();
                // Malformed JSON throws here. An empty body makes Gson return null, so the
                // toString below throws. Both cases go to onFail.
                OfficialNotice theObject = gson.fromJson(object, OfficialNotice.class);
                NewLog.debug(TAG, "----- Class begin -----\n");
                NewLog.debug(TAG, theObject.toString());
                NewLog.debug(TAG, "\n----- Class end -----\n");

                // onSucc runs inside the try, so an exception it throws and does not catch is also
                // delivered to onFail.
                onSucc(theObject);
            } catch (Exception x) {
                onFail(x);
            }
        }

    }

}
