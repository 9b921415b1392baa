/*
 * Turns a message-center notification, given as an integer action code and a Bundle of string
 * extras, into an Intent for the screen that should show it, and maps category codes to title
 * strings and icons. The jump methods share one pattern: an http or https "url" extra leads to
 * FAQActivity, a few specific action codes get their own activities, and the crouton, detail and
 * push-click variants send every other code to MessageChildActivity with the category taken as
 * action / 100. The crouton variant checks the URL first and then defers to
 * getJumpIntentForDetail. The push-click and "more" variants work on their own. Several paths
 * return null, so callers must check the result.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ValbeTec.camera.activity.CautionActivity;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.ValbeTec.camera.activity.MessageChildActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;

/**
 * 消息通知相关
 */
public class MessageCenterController {

    /**
     * 功能描述：获取消息跳转
     *
     * @return Intent
     */
    public static Intent getJumpIntentForDetail(Context context, int category,
                                                Bundle bundle) {
        // Stays null for the two UPGRADE action codes, so the method returns null for them.
        Intent intent = null;
        String oid = bundle.getString("oid");
        // Integer division drops the last two digits: an action of 1203 yields a category of 12.
        int cate = category / 100;
        // Writes the action code back into the caller's Bundle, so the Bundle is changed by this
        // call.
        bundle.putInt("action", category);
        switch (category) {
            case EMAction.UPGRADE_SECHOSTROM:
                break;
            case EMAction.UPGRADE_CAMERAROM:
                break;
            case EMAction.DETECTION_MOTION:

                intent = new Intent(context, CautionActivity.class);
                // The object id travels under the key "cid" for this target but under "oid" for
                // the others.
                intent.putExtra("cid", oid);
                break;
            case EMAction.INTERACT_VIDEO:
                String ts = bundle.getString("ts");
                intent = new Intent(context, ListHelloVideoActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("ts", ts);
                break;
            default:
                intent = new Intent(context, MessageChildActivity.class);
                intent.putExtra("cate", cate);
                intent.putExtra("oid", oid);
                intent.putExtra("action", category);
                String emid = bundle.getString("emid");
                // emid is forwarded only when present and non-empty, so MessageChildActivity sees
                // no "emid" extra rather than an empty one.
                if (!TextUtils.isEmpty(emid)) {
                    intent.putExtra("emid", emid);
                }
                break;
        }
        return intent;
    }

     /**
      * A usable web link takes priority over the action code; without one this returns whatever
      * getJumpIntentForDetail returns, including null and its write of "action" into the bundle.
      */
     public static Intent getCroutonJumpIntentForDetail(Context context,
                                                        int category,
                                                        Bundle bundle) {
        if (bundle.containsKey("url")) {
            String url = bundle.getString("url");
            // Lower-cases before testing the scheme, so "HTTPS:" is accepted here, while the
            // push-click and "more" variants compare case-sensitively and reject it.
            if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:"))) {
                Intent intent = new Intent(context, FAQActivity.class);
                intent.putExtra("title", bundle.getString("title"));
                intent.putExtra("type", 9018);
                intent.putExtra("url", url);
                // isRun defaults to true when the Bundle lacks the key.
                intent.putExtra("isRun", bundle.getBoolean("isRun", true));
                return intent;
            }
        }

        return getJumpIntentForDetail(context, category, bundle);
    }

    /**
     * 功能描述：点推送后跳转
     *
     * @return Intent
     */
    public static Intent getJumpIntentForSplashActivity(Context context,
                                                        Bundle bundle) {
        Intent intent = null;
        // Bundle.getInt returns 0 for a missing key, so a Bundle without "action" falls into the
        // default branch with category 0.
        Integer category = bundle.getInt("action");
        switch (category) {
            case EMAction.UPGRADE_CAMERAROM:
                intent = new Intent(context, MainActivity.class);
                // Sent as the string "true", not a boolean, so the receiver must read it with
                // getStringExtra.
                intent.putExtra("upgrade_from_notice", "true");
                break;
            case EMAction.DETECTION_MOTION:
                intent = new Intent(context, CautionActivity.class);
                intent.putExtra("cid", bundle.getString("oid"));
                break;
            case EMAction.INTERACT_VIDEO:

                intent = new Intent(context, ListHelloVideoActivity.class);
                intent.putExtra("oid", bundle.getString("oid"));
                intent.putExtra("ts", bundle.getString("ts"));
                break;

            // Yields null when the url is missing, empty or not http/https, since intent is
            // assigned only inside the check.
            case EMAction.NOTICE_WITH_URL:
                if (bundle.containsKey("url")) {
                    String url = bundle.getString("url");
                    if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                        intent = new Intent(context, FAQActivity.class);
                        intent.putExtra("title", bundle.getString("title"));
                        intent.putExtra("type", 9018);
                        intent.putExtra("url", url);
                        intent.putExtra("isRun", bundle.getBoolean("isRun", true));
                    }
                }
                break;
            default:
                intent = new Intent(context, MessageChildActivity.class);
                // Same action / 100 derivation as getJumpIntentForDetail, but this method does not
                // write "action" back into the bundle.
                intent.putExtra("cate", category / 100);
                intent.putExtra("oid", bundle.getString("oid"));
                intent.putExtra("action", category);
                String emid = bundle.getString("emid");
                if (!TextUtils.isEmpty(emid)) {
                    intent.putExtra("emid", emid);
                }
                break;
        }
        return intent;
    }

    /**
     * 功能描述：点“更多”按钮后跳转
     *
     * @return Intent
     */
    public static Intent getJumpIntentForMoreDetail(Context context,
                                                    Bundle bundle) {
        // Returns an intent only for an http or https link; any other bundle yields null.
        if (bundle.containsKey("url")) {
            String url = bundle.getString("url");
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                Intent intent = new Intent(context, FAQActivity.class);
                intent.putExtra("title", bundle.getString("title"));
                intent.putExtra("type", 9018);
                intent.putExtra("url", url);
                intent.putExtra("isRun", bundle.getBoolean("isRun", true));
                return intent;
            }
        }
        return null;
    }

    public static Handler hHandler = new Handler();

    /**
     * Falls back to the generic "other" title for any code not listed.
     */
    public static int getTitle(int code) {
        switch (code) {
            case EMCate.UPGRADE:
                return R.string.emc_title_upgrade;
            case EMCate.SMOKE:
                return R.string.emc_title_smoke;
            case EMCate.BREAKIN:
                return R.string.emc_title_breakin;
            case EMCate.WARN:
                return R.string.emc_title_warn;
            case EMCate.DETECTION:
                return R.string.emc_title_detection;
            case EMCate.GAS:
                return R.string.emc_title_gas;
            case EMCate.SOS:
                return R.string.emc_title_sos;
            case EMCate.FAULT:
                return R.string.emc_title_fault;
            case EMCate.INTERACT:
                return R.string.emc_title_interact;
            case EMCate.NOTICE:
                return R.string.emc_title_notice;
            default:
                return R.string.emc_title_other;
        }
    }

    /**
     * Small list icon per category; INTERACT has no case and gets the default warning icon, while
     * WARN and NOTICE share em_caution.
     */
    public static int getDrawable(int code) {
        switch (code) {
            case EMCate.UPGRADE:
                return R.drawable.em_upgrade;
            case EMCate.SMOKE:
                return R.drawable.zandra_list_fire_abnormal;
            case EMCate.BREAKIN:
                return R.drawable.zandra_list_thief_abnormal;
            case EMCate.WARN:
                return R.drawable.em_caution;
            case EMCate.DETECTION:
                return R.drawable.em_detection;
            case EMCate.GAS:
                return R.drawable.zandra_list_poison_abnormal;
            case EMCate.SOS:
                return R.drawable.zandra_list_sos_abnormal;
            case EMCate.FAULT:
                return R.drawable.em_fault;
            case EMCate.NOTICE:
                return R.drawable.em_caution;
            default:
                return R.drawable.warning;
        }
    }

    /**
     * Larger icon variant; WARN, NOTICE, INTERACT and any unknown code all fall through to
     * em_caution.
     */
    public static int getDrawableBig(int code) {
        switch (code) {
            case EMCate.UPGRADE:
                return R.drawable.em_upgrade;
            case EMCate.SMOKE:
                return R.drawable.em_fire;
            case EMCate.BREAKIN:
                return R.drawable.em_thief;
            case EMCate.DETECTION:
                return R.drawable.em_detection;
            case EMCate.GAS:
                return R.drawable.em_poison;
            case EMCate.SOS:
                return R.drawable.em_sos;
            case EMCate.FAULT:
                return R.drawable.em_fault;
            default:
                return R.drawable.em_caution;
        }
    }
}
