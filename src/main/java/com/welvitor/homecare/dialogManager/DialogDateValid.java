/*
 * Decides whether a scheduled popup may be shown now and records that it was shown, keeping
 * per-message state in the "dialog_detailer" shared preferences. Times are compared as UTC strings
 * in one fixed-width pattern, so plain string comparison orders them like instants. Each message
 * is keyed by the hash code of its uuid, or of startTime+endTime+freqType when the uuid is empty,
 * with the suffixes "#show", "#curDate" and "#newData" added to that key. isValid reads what
 * saveShowInfo writes. deleteInvalideData drops every message whose #newData mark is false, so
 * current messages must be re-marked through isValid(..., true) after changeNewDataFlagToFalse and
 * before the purge.
 */
package com.welvitor.homecare.dialogManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 弹窗有效性判断工具类
 */
public class DialogDateValid {
    /**
     * 一天显示一次
     */
    public final static int ONCE_A_DAY = 1;
    /**
     * 每次都显示
     */
    public final static int EVERY_TIME = 2;
    /**
     * 只显示一次
     */
    public final static int ONLY_ONCE = 3;

    /**
     * A new instance is returned on each call, since SimpleDateFormat keeps mutable state; it uses
     * the default zone, so callers set UTC themselves.
     */
    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * 校验dialog是否在有效期内
     *
     * @param startTime 开始时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param endTime   结束时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param freqType  频次类型 1 一天显示一次 2每次都显示 3只显示一次
     * @param msgUuid   能标识该消息的唯一udi 可为null
     * @return true有效 false无效
     */
    public static boolean isValid(String startTime, String endTime, int freqType, String msgUuid) {
        // Delegates with isNeedChangeNewTag false, so the message's #newData mark is left
        // untouched.
        return isValid(startTime, endTime, freqType, msgUuid, false);
    }

    /**
     * 校验dialog是否在有效期内
     *
     * @param startTime         开始时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param endTime           结束时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param freqType          频次类型 1 一天显示一次 2每次都显示 3只显示一次
     * @param msgUuid           能标识该消息的唯一udi 可为null
     * @param isNeedChangeNewTag 是否需要改变信息的新旧标记
     * @return true有效 false无效
     */
    public static boolean isValid(String startTime, String endTime, int freqType, String msgUuid, boolean isNeedChangeNewTag) {
        // An empty tag leaves the keys unsuffixed, e.g. hash + "#show".
        return isValid(startTime, endTime, freqType, msgUuid, isNeedChangeNewTag,"");
    }

    // tag 作为保存显示记录时键名的后缀
    public static boolean isValid(String startTime, String endTime, int freqType, String msgUuid, boolean isNeedChangeNewTag,String tag) {
        // With no window and no positive frequency type nothing is tracked, so the dialog is
        // always allowed.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) && freqType <= 0) {
            return true;
        }
        SimpleDateFormat sdf = createDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting now in UTC gives a string of the same width and pattern as startTime and
        // endTime, so compareTo orders them by time; a bound equal to now still passes.
        String current = sdf.format(System.currentTimeMillis());
        if ((!TextUtils.isEmpty(startTime) && current.compareTo(startTime) < 0) || (!TextUtils.isEmpty(endTime) && current.compareTo(endTime) > 0)) {
            // 不在有效期内
            return false;
        }

        // With an empty uuid and freqType 1 the flag is startTime+endTime+"1"; its hash becomes
        // the key prefix.
        String realMsgFlag = TextUtils.isEmpty(msgUuid) ? startTime + endTime + freqType : msgUuid;
        realMsgFlag = "" + realMsgFlag.hashCode();
        // 获取保存数据
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        boolean isValid = true;
        // Marks the message as current before the frequency check, so deleteInvalideData keeps its
        // records even when this call returns false.
        if (isNeedChangeNewTag) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(realMsgFlag + "#newData", true);
            edit.commit();
        }
        // No #show record for this tag means never shown, so the result stays true whatever the
        // type.
        if (sp.getBoolean(realMsgFlag + "#show" + tag, false)) {
            if (freqType == ONCE_A_DAY) { // 一天显示一次
                String lastDate = sp.getString(realMsgFlag + "#curDate" + tag, "");
                // The first 11 characters are the date plus 'T'; if saveShowInfo stored today's
                // prefix, they match and the dialog is refused until the UTC date changes.
                isValid = !current.substring(0, 11).equals(lastDate);
            } else if (freqType == EVERY_TIME) { // 每次都显示
                isValid = true;
            } else if (freqType == ONLY_ONCE) { // 只显示一次
                isValid = false;
            } else {
                // Types other than 1 to 3 are shown every time.
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * 保存弹窗显示信息
     *
     * @param startTime 开始时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param endTime   结束时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param freqType  频次类型 1 一天显示一次 2每次都显示 3只显示一次
     * @param msgUuid   能标识该消息的唯一udi 可为null
     */
    public static void saveShowInfo(String startTime, String endTime, int freqType, String msgUuid) {

        saveShowInfo(startTime, endTime, freqType, msgUuid,"");
    }

    public static void saveShowInfo(String startTime, String endTime, int freqType, String msgUuid,String tag) {
        // Only freqType exactly 0 with no window skips recording; a negative type with no window
        // is still recorded.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) && freqType == 0) {
            return;
        }
        SimpleDateFormat sdf = createDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String current = sdf.format(System.currentTimeMillis());
        if ((!TextUtils.isEmpty(startTime) && current.compareTo(startTime) < 0) || (!TextUtils.isEmpty(endTime) && current.compareTo(endTime) > 0)) {
            // 不在有效期内
            return;
        }
        String msgFlag = TextUtils.isEmpty(msgUuid) ? startTime + endTime + freqType : msgUuid;
        String realMsgFlag = "" + msgFlag.hashCode();
        // 获取已经保存数据
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        // Already shown: only once-a-day messages need an update, refreshing the stored day
        // prefix.
        if (sp.getBoolean(realMsgFlag + "#show" + tag, false)) {
            if (freqType == ONCE_A_DAY) { // 一天保存一次
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(realMsgFlag + "#curDate" + tag, current.substring(0, 11));
                edit.commit();
            }
        } else {
            SharedPreferences.Editor edit = sp.edit();
            // The raw flag is stored under the bare hash key, which deleteInvalideData also
            // removes.
            edit.putString(realMsgFlag, msgFlag);
            edit.putBoolean(realMsgFlag + "#show" + tag, true);
            if (freqType == ONCE_A_DAY) { // 一天保存一次
                edit.putString(realMsgFlag + "#curDate" + tag, current.substring(0, 11));
            }
            edit.commit();
        }
    }
    /**
     * 将所有消息的新旧数据标识设置为否，用以代表说也消息都是非最新消息
     */
    public static void changeNewDataFlagToFalse(){
        // 获取所有数据
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // 遍历所有信息重新处理
        for(String itemUuid : sp.getAll().keySet()){
            // Every key containing "newData" is reset to false until isValid(..., true) marks its
            // message again.
            if(itemUuid.contains("newData")){
                edit.putBoolean(itemUuid,false);
            }
        }
        edit.commit();
    }
    public static void deleteInvalideData(){
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
        // 遍历所有信息得到所有newData为false的信息 并删除对应的数据
        SharedPreferences.Editor edit = sp.edit();
        ArrayList<String> deletedKeys = new ArrayList<>();
        for(String itemUuid : sp.getAll().keySet()){
            if(itemUuid.contains("newData")){
                if(!sp.getBoolean(itemUuid,false)){
                    // 该信息为旧消息
                    String orginKey = itemUuid.split("#")[0];
                    deletedKeys.add(orginKey);
                }
            }
        }

        // A second pass removes the bare hash key and every suffixed key of each stale message;
        // break stops after the first match.
        for(String itemUuid : sp.getAll().keySet()){
            for(String deletedKey : deletedKeys){
                if(itemUuid.equals(deletedKey) || itemUuid.startsWith(deletedKey + "#")) {
                    edit.remove(itemUuid);
                    break;
                }
            }
        }
        edit.commit();
    }

    /**
     * 判断dialog有没有显示
     *
     * @param startTime 开始时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param endTime   结束时间 UTC时间 格式yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param freqType  频次类型 1 一天显示一次 2每次都显示 3只显示一次
     * @param msgUuid   能标识该消息的唯一udi 可为null
     */
    public static boolean hasShown(String startTime, String endTime, int freqType, String msgUuid) {
        // True here means "treat as already shown", both when nothing is tracked and when outside
        // the window; only the untagged #show key is read.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) && freqType <= 0) {
            return true;
        }
        SimpleDateFormat sdf = createDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String current = sdf.format(System.currentTimeMillis());
        if ((!TextUtils.isEmpty(startTime) && current.compareTo(startTime) < 0) || (!TextUtils.isEmpty(endTime) && current.compareTo(endTime) > 0)) {
            // 不在有效期内
            return true;
        } else {
            String realMsgFlag = TextUtils.isEmpty(msgUuid) ? startTime + endTime + freqType : msgUuid;
            realMsgFlag = "" + realMsgFlag.hashCode();
            // 获取保存数据
            SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("dialog_detailer", Activity.MODE_PRIVATE);
            return sp.getBoolean(realMsgFlag + "#show", false);
        }
    }


}
